package cl.belvevo.controlinventarioingresomercaderia.interfaces;

import cl.belvevo.controlinventarioingresomercaderia.responses.ProveedorRespuestaApi;

import retrofit2.Call;
import retrofit2.http.GET;

/**
 * ProveedorService es una interfaz que define los endpoints de la API relacionados con la gestión de proveedores.
 * Utiliza Retrofit para realizar llamadas a la API REST y recibir respuestas estructuradas.
 * Esta interfaz contiene métodos para obtener información sobre los proveedores.
 */
public interface ProveedorService {

    /**
     * El endpoint "proveedor" se utiliza para obtener información sobre los proveedores disponibles.
     * Esta es una solicitud GET donde el servidor devuelve una lista de proveedores en formato JSON.
     * @return Call<ProveedorRespuestaApi>: El objeto Call que se espera para recibir la respuesta de la API,
     *         que contiene los datos de los proveedores encapsulados en la clase ProveedorRespuestaApi.
     */
    @GET("proveedor")
    Call<ProveedorRespuestaApi> obtenerproveedor(); // Método para realizar la solicitud GET y obtener la información de los proveedores.
}
