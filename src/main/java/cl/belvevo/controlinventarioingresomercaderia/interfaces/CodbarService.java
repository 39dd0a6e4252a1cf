package cl.belvevo.controlinventarioingresomercaderia.interfaces;

import cl.belvevo.controlinventarioingresomercaderia.responses.CodbarRespuestaApi;

import retrofit2.Call;
import retrofit2.http.GET;

/**
 * CodbarService es una interfaz que define los endpoints de la API relacionados con la obtención de códigos de barra de productos.
 * Utiliza Retrofit para realizar llamadas a la API REST y recibir respuestas estructuradas.
 * Esta interfaz contiene métodos para obtener códigos de barra asociados a productos.
 */
public interface CodbarService {

    /**
     * El endpoint "codbar" se utiliza para obtener los códigos de barra de los productos.
     * Esta es una solicitud GET que devuelve los códigos de barra asociados a los productos en formato JSON.
     * @return Call<CodbarRespuestaApi>: El objeto Call que se espera para recibir la respuesta de la API,
     *         que contiene los datos de los códigos de barra encapsulados en la clase CodbarRespuestaApi.
     */
    @GET("codbar")
    Call<CodbarRespuestaApi> obtenercodproducto();  // Método para realizar la solicitud GET y obtener la información de los códigos de barra de los productos.
}
