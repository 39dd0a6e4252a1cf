/*
 * Validates a company licence from a RUT typed by the user, or from the last stored session at
 * startup, before handing over to usuario_login. Typed input is limited by FiltroRUT and
 * reformatted by a TextWatcher into the rut field. The Enter key or the button then calls
 * realizarLlamadaAPI, which splits off the check digit and sends the numeric body to the licence
 * service asynchronously. On a 200 response whose check digit matches, it stores the session with
 * the active base URLs and the dev flag, passes device data as Intent extras and finishes. Tapping
 * the image seven times toggles between the dev and prod URL pairs.
 */
package cl.belvevo.controlinventarioingresomercaderia.Autentificacion;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import cl.belvevo.controlinventarioingresomercaderia.ApiHelpers.ApiClient;
import cl.belvevo.controlinventarioingresomercaderia.R;
import cl.belvevo.controlinventarioingresomercaderia.SQL.DatabaseHelper;
import cl.belvevo.controlinventarioingresomercaderia.herramientas.CustomDialog;
import cl.belvevo.controlinventarioingresomercaderia.herramientas.correccionesRut;
import cl.belvevo.controlinventarioingresomercaderia.interfaces.Licencia;
import cl.belvevo.controlinventarioingresomercaderia.responses.ApiResponseEmpresa;

import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MainActivity extends AppCompatActivity {

    private EditText editTextrut;
    /**
     * Holds the field text with dots removed, set by the TextWatcher; hyphens are stripped later
     * in realizarLlamadaAPI.
     */
    private String rut;
    /**
     * Raw field text captured at each validation and forwarded as the "rutCompleto" extra.
     */
    private String rutCompleto;

    private Button buttonIngreso;
    private String rutFormateado;
    private String sesionobtenida;
    /**
     * Licence service base URL given to ApiClient; read from the database, or the prod URL when
     * none is stored.
     */
    private String URL;
    private String infoTerminal;
    /**
     * Second base URL, saved with the session and never used for a request here.
     */
    private String URLpos;

    /**
     * Taps counted on imgdevprod; reset to 0 after each environment toggle, so every switch needs
     * seven fresh taps.
     */
    private int contadorPresiones = 0;
    private int cantidadPresionesNecesarias = 7;
    private ImageView imgdevprod;
    /**
     * True while the dev URLs are active; starts false, so the first toggle selects dev.
     */
    private boolean Estado;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_rut);
        DatabaseHelper dbhelper = new DatabaseHelper(this);

        // Inicialización de vistas y listeners
        editTextrut = findViewById(R.id.IngresoRut);
        editTextrut.getText().toString().trim();
        URLpos = "https://ws.servicio.example/WsPOS/";
        // A stored session is the "body-digit" string that realizarLlamadaAPI saves, for example
        // "12345678-5".
        sesionobtenida = dbhelper.obtenerUltimaSesion();
        URL = dbhelper.obtenerURL();

        if (URL == null) {

            URL = "https://ws.servicio.example/WsLic/";

        }

        // Revalidates the saved RUT right away, so a device with a session skips typing and goes
        // straight to usuario_login if the licence is still valid.
        if (sesionobtenida != null) {

            realizarLlamadaAPI(sesionobtenida);

        } else {
            Log.d("TAG", "onCreate:  no contiene sesion");
        }

        imgdevprod = findViewById(R.id.imgdevprod);
        imgdevprod.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onClick(View v) {
                contadorPresiones++; // Incrementa el contador de presiones

                // Si el contador de presiones alcanza la cantidad necesaria, mostramos el Toast
                if (contadorPresiones >= cantidadPresionesNecesarias) {
                    // Flips Estado and replaces both URLs together, overriding any URL loaded from
                    // the database.
                    if (Estado) {
                        Estado = false; // Cambia el estado
                        Toast.makeText(MainActivity.this, "ENTORNO PROD ACTIVADO", Toast.LENGTH_SHORT).show();
                        URL = "https://ws.servicio.example/WsLic/";
                        URLpos = "https://ws.servicio.example/WsPOS/";
                    } else {
                        Estado = true; // Cambia el estado
                        Toast.makeText(MainActivity.this, "ENTORNO DEV ACTIVADO", Toast.LENGTH_SHORT).show();
                        URL = "https://dev.servicio.example/WsLic/";
                        URLpos = "https://dev.servicio.example/WsPOS/";
                    }
                    // Imprimir valores de Estado y URL en el Log
                    Log.d("Estado", "onClick: " + Estado + " URL: " + URL + " URLpos: " + URLpos);

                    // Clearing the field fires afterTextChanged, which sets rut to "", so the
                    // button then refuses to submit until a RUT is typed again.
                    editTextrut.setText("");
                    contadorPresiones = 0; // Reinicia el contador para que el Toast se muestre de nuevo con la misma cantidad de presiones
                }
            }
        });

        buttonIngreso = findViewById(R.id.button);
        buttonIngreso.setOnClickListener(new ButtonRutClickListener());
        // Filter is set before the watcher sees typed text, so rejected characters never reach
        // rut.
        editTextrut.setFilters(new InputFilter[]{new FiltroRUT()});
        editTextrut.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Verifica si se ha presionado la tecla "Enter"
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                    // Verifica si el texto tiene al menos 8 caracteres
                    if (rut != null && rut.length() >= 8) {
                        // Valida la licencia con el RUT ingresado
                        realizarLlamadaAPI(rut);
                        // Returning true consumes the key; any other key or a short rut returns
                        // false so the field still handles it.
                        return true;
                    } else {
                        // Muestra un Toast indicando que se necesitan más caracteres
                        Toast.makeText(MainActivity.this, "La clave debe tener como minimo 8 caracteres", Toast.LENGTH_SHORT).show();
                    }
                }
                return false;
            }
        });
        editTextrut.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                rut = editTextrut.getText().toString();
                // Each line reassigns from s, so only the last one counts: rut keeps hyphens and
                // loses dots.
                rut = s.toString().replace("-", "");
                rut = s.toString().replace(".", "");
                rutFormateado = correccionesRut.formatearRUT(rut);
                if (!rutFormateado.equals("")) {
                    // The watcher is detached while setText runs; otherwise setText would call
                    // afterTextChanged again and keep reformatting. The cursor is then moved to
                    // the end.
                    editTextrut.removeTextChangedListener(this);
                    editTextrut.setText(rutFormateado);
                    editTextrut.setSelection(rutFormateado.length());
                    editTextrut.addTextChangedListener(this);
                    Log.d("asdasdasdasd", "afterTextChanged: " + rutFormateado);
                }
            }
        });
    }

    private class ButtonRutClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // An empty or unset rut is rejected here, before realizarLlamadaAPI takes substrings
            // of it.
            if (rut != null && !rut.isEmpty()) {
                realizarLlamadaAPI(rut);
            } else {
                Toast.makeText(MainActivity.this, "Ingrese un RUT válido (mínimo 9 caracteres)", Toast.LENGTH_SHORT).show();
            }
        }
    }

    //filtro para solo ingresar numeros con atajo a los puntos y guion
    private static class FiltroRUT implements InputFilter {
        @Override
        public CharSequence filter(CharSequence fuente, int inicio, int fin, Spanned destino, int dInicio, int dFin) {
            // Builds the text the field would hold after the edit by splicing the inserted slice
            // over the replaced range. If the result has any character outside digits, k, K, dot
            // and hyphen, returning "" drops the whole insertion; returning null keeps it
            // unchanged. Example: with "12.3" typed, inserting "a" gives "12.3a", which fails, so
            // the field stays "12.3".
            StringBuilder constructor = new StringBuilder(destino);
            constructor.replace(dInicio, dFin, fuente.subSequence(inicio, fin).toString());
            if (!esEntradaValida(constructor.toString())) {
                return "";
            }
            return null;
        }

        private boolean esEntradaValida(String entrada) {
            return entrada.matches("[0-9kK.-]*");
        }
    }

    private boolean HayInternet() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            // Counts as online only when an active network exists and reports itself connected.
            return networkInfo != null && networkInfo.isConnected();
        }
        return false;
    }

    @SuppressLint("MissingPermission")
    private void realizarLlamadaAPI(String rut) {
        // Eliminar guiones del RUT
        String rutLimpio = rut.replaceAll("[-]", "");

        // Extraer el dígito verificador y la parte del RUT sin el dígito verificador
        String digitoVerificador = rutLimpio.substring(rutLimpio.length() - 1);
        // Example: "12345678-5" loses its hyphen to become "123456785", leaving check digit "5"
        // and body "12345678".
        String rutcorto = rutLimpio.substring(0, rutLimpio.length() - 1);
        // Reads the field, not the argument; on the startup call with a stored session this is
        // whatever the field holds at that moment.
        rutCompleto = editTextrut.getText().toString();

        try {
            // A "k" in the body, an empty body or more than ten digits (above Integer.MAX_VALUE)
            // throws NumberFormatException and ends in the "Ingrese un Rut válido" toast. For body
            // 12345678, rutdb becomes "12345678-5".
            int rutcompleto = Integer.parseInt(rutcorto);
            String rutdb = rutcompleto + "-" + digitoVerificador;
            // Offline returns before any service or device lookup, with only a toast.
            if (!HayInternet()) {
                Toast.makeText(this, "No hay conexión a Internet. Por favor, conéctese a una red.", Toast.LENGTH_SHORT).show();
                return;
            }

            Licencia apiService = ApiClient.getApiService(rutcompleto, URL);
            if (!rutcorto.matches("\\d+")) {
                Toast.makeText(this, "Ingrese un RUT válido (solo dígitos)", Toast.LENGTH_SHORT).show();
                return;
            }
            // Device data is read now and captured by the callback for the Intent extras.
            String IPAddress = getIPAddress();
            String MacAddress = getMacAddress();
            infoTerminal = obtenerInformacionTerminal();
            String nombreTerminal = getImei(getApplicationContext());
            if (infoTerminal == null) {
                if (nombreTerminal != null) {
                    // Si no hay información del terminal se usa el IMEI
                    infoTerminal = nombreTerminal;
                } else {
                    // Se requiere un valor por defecto aquí
                    infoTerminal = "terminal_imm_default";
                }
            }


            Call<ApiResponseEmpresa> call = apiService.validarLicenciaEmpresa("IMMovil", 1, 0, rutcompleto);
            Log.d("TAG", "realizarLlamadaAPI:  " + call);

            // Retrofit runs this later, on Android's main thread, so the Toasts and startActivity
            // in it are allowed; exceptions thrown inside it never reach this method's catch
            // blocks.
            call.enqueue(new Callback<ApiResponseEmpresa>() {
                @Override
                public void onResponse(Call<ApiResponseEmpresa> call, Response<ApiResponseEmpresa> response) {
                    if (response.isSuccessful()) {
                        ApiResponseEmpresa apiResponse = response.body();
                        // A null body is reported as an invalid licence, the same as any non-200
                        // success code.
                        if (apiResponse != null && response.code() == 200) {
                            ApiResponseEmpresa.Rut rutResponse = apiResponse.getRut();
                            String digitoVerificadorAPI = rutResponse.getDigitoVerificador();
                            String razonSocial = apiResponse.getRazonSocial();
                            // The licence counts as valid only when the check digit typed locally
                            // equals the one returned by the service for that body.
                            if (digitoVerificador.equals(digitoVerificadorAPI)) {
                                DatabaseHelper dbhelper = new DatabaseHelper(MainActivity.this);
                                String sesionobtenida = dbhelper.obtenerUltimaSesion();
                                // Saves only when the RUT differs from the last stored session, so
                                // a startup revalidation does not store a duplicate row.
                                if (!Objects.equals(sesionobtenida, rutdb)) {
                                    dbhelper.guardarSesion(rutdb, URL, URLpos,Estado);
                                } else {
                                    Log.d("TAG", "onResponse: sesion no guardada");
                                }
                                Log.d("MainActivity", "Dígitos verificadores coinciden");
                                Toast.makeText(MainActivity.this, "Licencia válida", Toast.LENGTH_SHORT).show();
                                Intent intent = new Intent(MainActivity.this, usuario_login.class);

                                intent.putExtra("RUT_EXTRA", rutcompleto);
                                intent.putExtra("razonSocial_EXTRA", razonSocial);
                                intent.putExtra("DigitoVerificador", digitoVerificador);
                                intent.putExtra("IPAddress", IPAddress);
                                intent.putExtra("MacAddress", MacAddress);
                                intent.putExtra("TerminalAddress", infoTerminal);
                                intent.putExtra("nombreTerminal", nombreTerminal);
                                intent.putExtra("estado", Estado);
                                intent.putExtra("rutCompleto", rutCompleto);

                                startActivity(intent);
                                // finish removes this screen, so Back from usuario_login does not
                                // return to RUT entry.
                                finish();
                            } else {
                                Log.d("MainActivity", "Dígitos verificadores no coinciden");
                                Toast.makeText(MainActivity.this, "Licencia no válida", Toast.LENGTH_SHORT).show();
                                CustomDialog.show(MainActivity.this);
                            }
                        } else {
                            Log.d("MainActivity", "Respuesta no exitosa o estatus no 200");
                            Toast.makeText(MainActivity.this, "Licencia no válida", Toast.LENGTH_SHORT).show();
                            CustomDialog.show(MainActivity.this);
                        }
                        if (response.code() == 500) {
                            Log.d("MainActivity", "Respuesta 500");
                            Toast.makeText(MainActivity.this, "Ocurrio un error en el Servidor, Porfavor espere un momento", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // Non-2xx responses show the HTTP code instead of the licence dialog.
                        Log.d("MainActivity", "Respuesta no exitosa: Código " + response.code());
                        Toast.makeText(MainActivity.this, "Error en la respuesta: " + response.code(), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<ApiResponseEmpresa> call, Throwable t) {
                    // Network or parse failures only show the message; the user can retry from the
                    // field.
                    Toast.makeText(MainActivity.this, "Error en la solicitud: " + t.getMessage(), Toast.LENGTH_SHORT).show();
                    Log.d("fallo", "onFailure: " + t.getMessage());
                }
            });

        } catch (NumberFormatException e) {
            Toast.makeText(this, "Ingrese un Rut válido", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            // Any other exception raised before enqueue returns shows the licence dialog as if the
            // licence were refused.
            Toast.makeText(this, "licencia no válida", Toast.LENGTH_SHORT).show();
            CustomDialog.show(this);
        }
    }

    // Método para obtener la dirección IP local
    private String getIPAddress() {
        // Stays "" on networks other than Wi-Fi or mobile, when there is no active network, or on
        // any exception.
        String ipAddress = "";
        try {
            ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connMgr != null) {
                NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
                if (networkInfo != null) {
                    if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) { // NetworkCapabilities.TRANSPORT_WIFI
                        WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
                        if (wifiManager != null) {
                            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                            int ipInt = wifiInfo.getIpAddress();
                            // WifiInfo stores the address low byte first, so the octets are taken
                            // from the lowest byte upward: 0x0101A8C0 becomes 192.168.1.1.
                            ipAddress = String.format("%d.%d.%d.%d",
                                    (ipInt & 0xff),
                                    (ipInt >> 8 & 0xff),
                                    (ipInt >> 16 & 0xff),
                                    (ipInt >> 24 & 0xff)
                            );
                        }
                    } else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) { // NetworkCapabilities.TRANSPORT_CELLULAR
                        // Mobile addresses come from ApiClient.getIPAddress with true.
                        ipAddress = ApiClient.getIPAddress(true);
                    }
                }
            }
        } catch (Exception e) {
            Log.e("MainActivity", "Error al obtener la dirección IP: " + e.getMessage());
        }
        return ipAddress;
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    private String getMacAddress() {
        // Returns "" on an exception; otherwise whatever WifiInfo reports.
        String macAddress = "";
        try {
            WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
            if (wifiManager != null) {
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                macAddress = wifiInfo.getMacAddress();
            }
        } catch (Exception e) {
            Log.e("MainActivity", "Error al obtener la dirección MAC: " + e.getMessage());
        }
        return macAddress;
    }

    private String obtenerInformacionTerminal() {
        StringBuilder infoTerminal = new StringBuilder();

        // Only the device model is used, so the returned text is never null.
        infoTerminal.append(Build.MODEL);

        return infoTerminal.toString();
    }


    @SuppressLint("MissingPermission")
    public static String getImei(Context context) {
        // Without READ_PHONE_STATE the method returns null, and the "nombreTerminal" extra carries
        // null.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            // On multi-SIM devices slot 0 is read, so the same identifier is sent whichever SIM is
            // active.
            if (telephonyManager.getPhoneCount() > 1) {
                // Multi-SIM devices
                return telephonyManager.getImei(0);
            } else {
                // Single SIM devices
                return telephonyManager.getImei();
            }
        }
        return null;
    }
}
