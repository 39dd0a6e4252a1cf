package cl.belvevo.controlinventarioingresomercaderia.interfaces;

import cl.belvevo.controlinventarioingresomercaderia.responses.BodegaRespuestaApi;

import retrofit2.Call;
import retrofit2.http.GET;

/**
 * BodegaService es una interfaz que define los endpoints de la API relacionados con la gestión de bodegas.
 * Utiliza Retrofit para realizar llamadas a la API REST y recibir respuestas estructuradas.
 * Esta interfaz contiene métodos para obtener datos de bodegas.
 */
public interface BodegaService {

    /**
     * El endpoint "bodega" se utiliza para obtener información sobre las bodegas disponibles.
     * Esta es una solicitud GET donde el servidor devuelve una lista de bodegas en formato JSON.
     * @return Call<BodegaRespuestaApi>: El objeto Call que se espera para recibir la respuesta de la API,
     *         que contiene los datos de las bodegas encapsulados en la clase BodegaRespuestaApi.
     */
    @GET("bodega")
    Call<BodegaRespuestaApi> obtenerBodega();  // Método para realizar la solicitud GET y obtener la información de las bodegas.
}
