/*
 * Groups the Retrofit service interfaces into one type, so any implementation of it exposes all
 * their endpoints plus the two tipoDocumento calls declared here.
 */
package cl.belvevo.controlinventarioingresomercaderia.interfaces;

import cl.belvevo.controlinventarioingresomercaderia.responses.EncabezadosOb;
import cl.belvevo.controlinventarioingresomercaderia.responses.TipoDocResponse;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface TipoDocR extends
        BodegaService,
        CentroCostoService,
        ProveedorService,
        ProductoService,
        CodbarService,
        MetodoDePagoService,
        ImportacionService,
        PreviosService,
        MovencPreviosService {

    @GET("tipoDocumento")
    Call<TipoDocResponse> ValidarDocumento(@Query("codClase") Integer codClase);// segun el codigo de la clase, trae los tipo de doc asociados

    /**
     * Unlike ValidarDocumento, which sends codClase as a query parameter, this call puts codigo in
     * the path and returns an EncabezadosOb.
     */
    @GET("tipoDocumento/{codigo}")
    Call<EncabezadosOb> getEncabezado(@Path("codigo") Integer codigo);
}
