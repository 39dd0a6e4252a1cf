package cl.belvevo.controlinventarioingresomercaderia.interfaces;

import cl.belvevo.controlinventarioingresomercaderia.responses.PagoRespuestaApi;

import retrofit2.Call;
import retrofit2.http.GET;

/**
 * MetodoDePagoService es una interfaz que define los endpoints de la API relacionados con los métodos de pago.
 * Utiliza Retrofit para realizar las solicitudes HTTP y obtener respuestas estructuradas.
 * Esta interfaz contiene un método para obtener los métodos de pago disponibles.
 */
public interface MetodoDePagoService {

    /**
     * El endpoint "pagos" se utiliza para obtener los métodos de pago disponibles.
     * Esta es una solicitud GET donde el servidor devuelve una lista de métodos de pago en formato JSON.
     * @return Call<PagoRespuestaApi>: El objeto Call que se espera para recibir la respuesta de la API,
     *         que contiene los datos de los métodos de pago encapsulados en la clase PagoRespuestaApi.
     */
    @GET("pagos")
    Call<PagoRespuestaApi> obtenerPago(); // Método para realizar la solicitud GET y obtener la información de los métodos de pago.
}
