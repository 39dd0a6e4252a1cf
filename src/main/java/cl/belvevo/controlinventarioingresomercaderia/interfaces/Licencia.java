package cl.belvevo.controlinventarioingresomercaderia.interfaces;

import cl.belvevo.controlinventarioingresomercaderia.responses.ApiResponseEmpresa;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Query parameters passed as null are left out of the URL by Retrofit, so the server must tolerate
 * missing values.
 */
public interface Licencia {
    /**
     * El método validarLicenciaEmpresa se usa para realizar una solicitud GET al servidor con
     * la información de la licencia para validar si es válida.
     */
    @GET("licencia")
    Call<ApiResponseEmpresa> validarLicenciaEmpresa(
            @Query("aplicacion") String aplicacion,  // Parámetro indicando la aplicación a verificar.
            @Query("vmayor") Integer vmayor,        // Parámetro indicando la versión mayor.
            @Query("vmenor") Integer vmenor,        // Parámetro indicando la versión menor.
            @Query("empresa") Integer empresa         // Parámetro indicando el código de la empresa.
    );
}
