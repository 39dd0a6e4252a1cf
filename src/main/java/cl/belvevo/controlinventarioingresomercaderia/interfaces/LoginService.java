package cl.belvevo.controlinventarioingresomercaderia.interfaces;

import cl.belvevo.controlinventarioingresomercaderia.responses.RespuestaDbVersion;
import cl.belvevo.controlinventarioingresomercaderia.responses.loginOb;
import cl.belvevo.controlinventarioingresomercaderia.sesiones.SesionBasica;
import cl.belvevo.controlinventarioingresomercaderia.sesiones.SesionResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;

/**
 * Interfaz `LoginService` para definir los métodos utilizados en la comunicación con el servicio de autenticación.
 * Proporciona métodos para iniciar sesión y obtener información de sesiones de usuario.
 * Utiliza Retrofit para realizar peticiones HTTP.
 */
public interface LoginService {
    /**
     * Método para obtener las sesiones activas de un usuario dado su RUT.
     *
     * Este endpoint obtiene la lista de sesiones activas asociadas al usuario con el RUT proporcionado.
     *
     * @param rut RUT del usuario.
     * @return `Call<SesionResponse>` que representa la respuesta del servidor con la lista de sesiones.
     */
    @GET("{rut}/login/sesiones")
    Call<SesionResponse> obtenerSesión(@Path("rut") Integer rut);


    /**
     * Método para obtener versión del sistema.
     *
     * Este endpoint obtiene la información de versión del backend.
     *
     * @param rut RUT del usuario.
     * @return `Call<RespuestaDbVersion>` que representa la respuesta del servidor con la versión.
     */
    @GET("{rut}/soporte/backend")
    Call<RespuestaDbVersion> obtenerSesióncustom(@Path("rut") Integer rut);

    /**
     * Método para cerrar una sesión específica de un usuario.
     *
     * Este método elimina la sesión especificada por el ID y la aplicación proporcionada por el usuario.
     *
     * @param rut         RUT del usuario.
     * @param aplicacion  Nombre de la aplicación a la que pertenece la sesión.
     * @param id          ID de la sesión.
     * @return `Call<SesionBasica>` que representa la respuesta del servidor al intentar cerrar la sesión.
     */
    @DELETE("{rut}/login/{aplicacion}/{id}")
    Call<SesionBasica> CerrarSesioncustom(@Path("rut") Integer rut, @Path("aplicacion") String aplicacion, @Path("id") Integer id);

    /**
     *
     * Método para cerrar una sesión específica (el rut va en la cabecera, no en la ruta).
     *
     * */
    @DELETE("login/{aplicacion}/{id}")
    Call<SesionBasica> CerrarSesion(@Header("rut") Integer rut, @Path("aplicacion") String aplicacion, @Path("id") Integer id);


    /**
     * Método para iniciar sesión de un usuario.
     *
     * Este endpoint autentica a un usuario con las credenciales proporcionadas en el cuerpo de la petición.
     *
     * @param codEmpresa  Código de la empresa a la que pertenece el usuario.
     * @param credentials Objeto `loginOb` que contiene las credenciales del usuario.
     * @return `Call<SesionBasica>` que representa la respuesta del servidor con la información de la sesión.
     */
    @POST("login")
    Call<SesionBasica> loginUser(@Header("codEmpresa") Integer codEmpresa, @Body loginOb credentials);


    /**
     * Método para login con el rut en la ruta
     *
     *
     * */
    @POST("{rut}/login")
    Call<SesionBasica> loginUserCustom(@Path("rut") Integer rut, @Body loginOb credentials);

}
