/*
 * Closes a user's session on the server and, on success, sends the app back to MainActivity.
 * cerrarSesion picks a LoginService endpoint by versionDB, sends the call asynchronously, and a
 * Retrofit callback either navigates or shows an error Toast.
 */
package cl.belvevo.controlinventarioingresomercaderia.sesiones.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import cl.belvevo.controlinventarioingresomercaderia.ApiHelpers.ApiClientUserPassword;
import cl.belvevo.controlinventarioingresomercaderia.Autentificacion.MainActivity;
import cl.belvevo.controlinventarioingresomercaderia.interfaces.LoginService;
import cl.belvevo.controlinventarioingresomercaderia.sesiones.SesionBasica;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CerrarSesion {

    public CerrarSesion() { }
    public void cerrarSesion(Integer rut, String aplicacion,Integer id, String BASE_URL, Context context, int versionDB) {

        Call<SesionBasica> call;
        // Version 4 uses the POS service and its custom close endpoint; any other value, such as 3
        // or 0, uses the standard endpoint.
        if (versionDB == 4) {
            LoginService loginServiceCustom = ApiClientUserPassword.getLoginServicePOS(rut, BASE_URL);
            call = loginServiceCustom.CerrarSesioncustom(rut, aplicacion,id);
        } else {
             LoginService loginService = ApiClientUserPassword.getLoginService(rut, BASE_URL);
             call = loginService.CerrarSesion(rut, aplicacion,id);
        }

        // Realizar la solicitud asincrónica
        call.enqueue(new Callback<SesionBasica>() {
            @Override
            public void onResponse(Call<SesionBasica> call, Response<SesionBasica> response) {
                // Only 204 counts as success; a 200 or any other status falls to the error branch
                // even though it is a successful HTTP code.
                if (response.code() == 204) {
                    Log.d("Responsecorrecta", "onResponse: " + response.code() + ":" + response.message());

                    // Navegar a MainActivity
                    Intent intent = new Intent(context, MainActivity.class);

                 // NEW_TASK lets a non-Activity context start the activity; CLEAR_TASK empties the
                 // back stack, so the user cannot navigate back into the closed session.
                 intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    context.startActivity(intent);
                   if (context instanceof Activity) {
                        ((Activity) context).finish();
                    }
                } else {
                    Log.d("RESPONSE", "Response failed: " + response.code() + ": " + response.message());
                    // Mostrar un mensaje de error en un Toast
                    Toast.makeText(context, "Error al cerrar sesión", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<SesionBasica> call, Throwable t) {
                // Runs on network or conversion errors, not on HTTP error statuses, which reach
                // onResponse instead.
                Log.e("FAILURE", "Request failed: " + t.getMessage());
                // Mostrar un mensaje de error en un Toast
                Toast.makeText(context, "Error en la conexión", Toast.LENGTH_SHORT).show();
            }
        });
    }

}
