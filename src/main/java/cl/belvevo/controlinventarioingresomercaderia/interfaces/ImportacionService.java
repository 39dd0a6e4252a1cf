package cl.belvevo.controlinventarioingresomercaderia.interfaces;

import cl.belvevo.controlinventarioingresomercaderia.responses.ImportacionRespuestaApi;

import retrofit2.Call;
import retrofit2.http.GET;

/**
 * ImportacionService es una interfaz que define las rutas y métodos para interactuar con la API relacionada con la importación.
 * Los métodos de esta interfaz se utilizan para realizar solicitudes HTTP utilizando Retrofit.
 */
public interface ImportacionService {

    /**
     * El método getImportacion se utiliza para realizar una solicitud GET a la API en la ruta "importacion".
     * Este método devuelve un objeto de tipo Call, que puede ser procesado para obtener la respuesta de la API.
     * @return Call<ImportacionRespuestaApi>: Este objeto Call se utilizará para hacer la solicitud HTTP y recibir la respuesta.
     */
    @GET("importacion")
    Call<ImportacionRespuestaApi> getImportacion();
}
