package cl.belvevo.controlinventarioingresomercaderia.interfaces;

import cl.belvevo.controlinventarioingresomercaderia.responses.ProductoRespuestaApi;

import retrofit2.Call;
import retrofit2.http.GET;

/**
 * ProductoService es una interfaz que define los endpoints de la API relacionados con la gestión de productos.
 * Utiliza Retrofit para realizar llamadas a la API REST y recibir respuestas estructuradas.
 * Esta interfaz contiene métodos para obtener información sobre los productos.
 */
public interface ProductoService {

    /**
     * El endpoint "producto" se utiliza para obtener información sobre los productos disponibles.
     * Esta es una solicitud GET donde el servidor devuelve una lista de productos en formato JSON.
     * @return Call<ProductoRespuestaApi>: El objeto Call que se espera para recibir la respuesta de la API,
     *         que contiene los datos de los productos encapsulados en la clase ProductoRespuestaApi.
     */
    @GET("producto")
    Call<ProductoRespuestaApi> obtenerProducto();  // Método para realizar la solicitud GET y obtener la información de los productos.
}
