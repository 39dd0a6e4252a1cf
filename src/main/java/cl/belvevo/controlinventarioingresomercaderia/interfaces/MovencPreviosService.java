/*
 * Declares two Retrofit GET calls whose arguments all go into the URL path: one fetches movenc
 * data by codigo and codpersona, the other fetches previous details by codigo and numerodoc.
 */
package cl.belvevo.controlinventarioingresomercaderia.interfaces;

import cl.belvevo.controlinventarioingresomercaderia.responses.DetallesPrevioRespuestaApi;
import cl.belvevo.controlinventarioingresomercaderia.responses.MovencRespuestaApi;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

public interface MovencPreviosService {

    @GET("movenc/{codigo}/{codpersona}")
    Call<MovencRespuestaApi> obtenerMovenc(
            @Path("codigo") Integer codigo,
            @Path("codpersona") Integer codpersona
    );

    /**
     * numerodoc is typed Long, unlike codigo.
     */
    @GET("movenc/detalles/{codigo}/{numerodoc}")
    Call<DetallesPrevioRespuestaApi> obtenerDetallesPrevios(
            @Path("codigo") Integer codigo,
            @Path("numerodoc") Long numerodoc
    );
}
