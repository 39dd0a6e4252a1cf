package cl.belvevo.controlinventarioingresomercaderia.herramientas;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import cl.belvevo.controlinventarioingresomercaderia.ApiHelpers.ApiClientUserPassword;
import cl.belvevo.controlinventarioingresomercaderia.SQL.DatabaseHelper;
import cl.belvevo.controlinventarioingresomercaderia.interfaces.LoginService;
import cl.belvevo.controlinventarioingresomercaderia.sesiones.SesionBasica;
import cl.belvevo.controlinventarioingresomercaderia.sesiones.SesionResponse;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Polls the server for the user's sessions every CHECK_INTERVAL ms on the Handler's thread and
 * calls the listener once MAX_STRIKES consecutive checks fail to find session id.
 */
public class SessionChecker {
    private static final int CHECK_INTERVAL = 2000; // Intervalo de verificación (2 segundos)
    private static final int MAX_STRIKES = 5; // Número máximo de "strikes" antes de marcar la sesión como finalizada
    private Handler handler; // Handler para manejar la ejecución periódica
    private LoginService loginService; // Interfaz para realizar solicitudes HTTP
    private int rut, id; // Datos de sesión
    private String baseUrl, aplicacion; // URL base y nombre de la aplicación
    private Runnable sessionChecker; // Tarea que se ejecuta periódicamente para verificar la sesión
    private boolean isChecking = false; // Indica si se está realizando una verificación
    private SessionCheckerListener listener; // Listener para manejar eventos de sesión inválida

    // Interfaz para escuchar eventos de invalidación de sesión
    public interface SessionCheckerListener {
        void onSessionInvalid();
    }

    // Constructor de la clase SessionChecker
    public SessionChecker(int rut, String baseUrl, String aplicacion, int id, SessionCheckerListener listener) {
        this.rut = rut; // Asignación del RUT del usuario
        this.baseUrl = baseUrl; // Asignación de la URL base
        this.aplicacion = aplicacion; // Asignación del nombre de la aplicación
        this.id = id; // Asignación del ID de la sesión
        this.listener = listener; // Asignación del listener para los eventos
        // The no-argument Handler binds to the creating thread's Looper, so this must be built on
        // a thread that has one, typically the main thread.
        this.handler = new Handler(); // Inicialización del Handler
        this.loginService = ApiClientUserPassword.getLoginServicePOS(rut, baseUrl); // Configuración del servicio HTTP para la API

        initSessionChecker(); // Inicialización del verificador de sesión
    }

    // Método para inicializar el verificador de sesión
    private void initSessionChecker() {
        // Usamos AtomicInteger en lugar de int para la variable strike
        AtomicInteger strike = new AtomicInteger(0); // Inicializamos un contador de "strikes"
        // Definición de la tarea periódica
        sessionChecker = new Runnable() {
            // Reschedules itself each run, so one post keeps the loop alive until removeCallbacks
            // is called.
            @Override
            public void run() {
                // Si ya se está realizando una verificación, se omite esta vuelta y se reprograma la siguiente
                if (isChecking) {
                    // A slow request is not duplicated; the tick is skipped and retried after
                    // another interval.
                    handler.postDelayed(this, CHECK_INTERVAL);
                    return;
                }

                isChecking = true; // Marcamos que se está realizando una verificación
                // Llamada al servicio para obtener la sesión
                Call<SesionResponse> call = loginService.obtenerSesión(rut);
                // Retrofit on Android delivers callbacks on the main thread, which is what lets
                // isChecking be a plain boolean shared with run.
                call.enqueue(new Callback<SesionResponse>() {
                    @Override
                    public void onResponse(Call<SesionResponse> call, Response<SesionResponse> response) {
                        // Maneja la respuesta recibida
                        handleResponse(response, strike);
                        isChecking = false; // Marcamos que la verificación ha finalizado
                    }

                    @Override
                    public void onFailure(Call<SesionResponse> call, Throwable t) {
                        // Maneja el fallo de la llamada
                        handleFailure(strike);
                        isChecking = false; // Marcamos que la verificación ha finalizado
                    }
                });

                // Reprogramar la próxima verificación de sesión
                handler.postDelayed(this, CHECK_INTERVAL);
            }
        };

        // Starts polling from the constructor, so startChecking afterwards would add a second
        // chain of runs.
        handler.post(sessionChecker); // Iniciamos la verificación periódica
    }

    // Maneja la respuesta recibida desde el servidor
    private void handleResponse(Response<SesionResponse> response, AtomicInteger strike) {
        // Any non-2xx status or empty body counts as a strike, same as a missing session.
        if (response.isSuccessful() && response.body() != null) {
            List<SesionBasica> sesiones = response.body().getDatos(); // Obtenemos la lista de sesiones

            if (sesiones != null && !sesiones.isEmpty()) {
                boolean sessionFound = false; // Variable para verificar si la sesión está activa

                // Verificamos si la sesión está presente en la lista
                for (SesionBasica sesion : sesiones) {
                    if (sesion.getId() == id) {
                        sessionFound = true;
                        // Strikes only count consecutive misses; one match resets to zero, e.g.
                        // miss, miss, hit leaves 0.
                        strike.set(0); // Reiniciar el contador de strikes si la sesión es válida
                        break; // Salimos del bucle si encontramos la sesión activa
                    }
                }

                // Si no se encontró la sesión, incrementamos el contador de strikes
                if (!sessionFound) {
                    incrementStrike(strike);
                }
            } else {
                incrementStrike(strike); // Incrementamos si la lista de sesiones está vacía
            }
        } else {
            incrementStrike(strike); // Incrementamos si la respuesta no fue exitosa
        }
    }


    // Maneja el fallo de la llamada
    private void handleFailure(AtomicInteger strike) {
        incrementStrike(strike); // Incrementamos el contador de "strikes"
    }

    // Incrementa el contador de strikes y detiene la verificación si alcanza el máximo
    private void incrementStrike(AtomicInteger strike) {
        int currentStrike = strike.incrementAndGet(); // incrementamos el strike
        Log.d("TAG", "Strike: " + currentStrike); // Log para monitorear el strike actual

        // Five misses at 2000 ms each mean roughly 10 seconds without the session before the
        // listener fires.
        if (currentStrike >= MAX_STRIKES) {
            stopChecking(); // Detenemos la verificación si el número de strikes es alto
            // A request already in flight can still report and push the count past the maximum, so
            // the listener may be invoked more than once.
            listener.onSessionInvalid(); // Llamamos al listener para notificar sesión invalida
        }
    }

    // Guarda el historial en la BD
    public void autoGuardar(Context context, String jsonHistorial, String tipoEntrada, String proveedor)
    {
        DatabaseHelper dbHelper = new DatabaseHelper(context);
        // Stores rut as text; a null id is treated as a failed insert.
        String idHistorial  = dbHelper.guardarHistorial(String.valueOf(rut), jsonHistorial,tipoEntrada,proveedor);

        if (idHistorial != null) {
            Log.d("SessionChecker", "Historial guardado correctamente");
        } else {
            Log.e("SessionChecker", "Error al guardar el historial");
        }
    }


    // Inicia el verificador de sesión
    public void startChecking() {
        handler.post(sessionChecker);
    }

    // Detiene el verificador de sesión
    public void stopChecking() {
        // Only removes queued runs; an enqueued HTTP call still completes and can add strikes.
        handler.removeCallbacks(sessionChecker);
    }
}
