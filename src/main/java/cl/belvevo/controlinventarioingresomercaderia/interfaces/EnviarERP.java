package cl.belvevo.controlinventarioingresomercaderia.interfaces;

import cl.belvevo.controlinventarioingresomercaderia.ControladorHistorial.HistorialManager;
import cl.belvevo.controlinventarioingresomercaderia.responses.FolioResponse;
import cl.belvevo.controlinventarioingresomercaderia.responses.MovencRespuestaApi;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

/**
 * Base URL comes from the Retrofit instance that creates this interface.
 */
public interface EnviarERP {

    // Endpoint para obtener el folio por recepción
    @GET("historial/folio/{codigo}")
    Call<List<MovencRespuestaApi.movenc>> getFolio(
            @Path("codigo") Long codigo // Código recibido por parámetro
    );

    // Endpoint para enviar la lista de productos escaneados; responde con un FolioResponse
    @POST("historial")
    Call<FolioResponse> enviarJson(
            @Body List<HistorialManager.ProductoEscaneado> listaHistorial
    );
}
