package cl.belvevo.controlinventarioingresomercaderia.interfaces;

import cl.belvevo.controlinventarioingresomercaderia.responses.CentroCostoRespuestaApi;

import retrofit2.Call;
import retrofit2.http.GET;

/**
 * CentroCostoService es una interfaz que define los endpoints de la API relacionados con la gestión de centros de costo.
 * Utiliza Retrofit para realizar llamadas a la API REST y recibir respuestas estructuradas.
 * Esta interfaz contiene métodos para obtener información sobre los centros de costo.
 */
public interface CentroCostoService {

    /**
     * El endpoint "centrocosto" se utiliza para obtener información sobre los centros de costo disponibles.
     * Esta es una solicitud GET donde el servidor devuelve una lista de centros de costo en formato JSON.
     * @return Call<CentroCostoRespuestaApi>: El objeto Call que se espera para recibir la respuesta de la API,
     *         que contiene los datos de los centros de costo encapsulados en la clase CentroCostoRespuestaApi.
     */
    @GET("centrocosto")
    Call<CentroCostoRespuestaApi> obtenercentrocosto(); // Método para realizar la solicitud GET y obtener la información de los centros de costo.
}
