/*
 * Declares one Retrofit GET call that puts codigo into the path previos/pr/{codigo} and returns a
 * PreviosRespuestaAPi.
 */
package cl.belvevo.controlinventarioingresomercaderia.interfaces;

import cl.belvevo.controlinventarioingresomercaderia.responses.PreviosRespuestaAPi;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

public interface PreviosService {

    /***
     * Retorna los previos desde el servidor
     */
    @GET("previos/pr/{codigo}")
    Call<PreviosRespuestaAPi> obtenerPrevios(@Path("codigo") Integer codigo);

}
