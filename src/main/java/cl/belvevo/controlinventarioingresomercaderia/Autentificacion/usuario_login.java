/*
 * Signs a user in for the company that MainActivity passes in extras, using two chained
 * asynchronous calls. ingresar validates the fields and asks the POS host for the backend version;
 * iniciarSesion then logs in on the host that version picks. On a session it opens menudocs with
 * the company and session extras and finishes. The hosts follow the estado flag, and a POS URL
 * stored in DatabaseHelper replaces the default. Terms acceptance is kept in the database, and
 * going back clears the stored session and terms before returning to MainActivity.
 */
package cl.belvevo.controlinventarioingresomercaderia.Autentificacion;

import android.content.Intent;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import cl.belvevo.controlinventarioingresomercaderia.ApiHelpers.ApiClientUserPassword;
import cl.belvevo.controlinventarioingresomercaderia.R;
import cl.belvevo.controlinventarioingresomercaderia.SQL.DatabaseHelper;
import cl.belvevo.controlinventarioingresomercaderia.menus.menudocs;
import cl.belvevo.controlinventarioingresomercaderia.responses.RespuestaDbVersion;
import cl.belvevo.controlinventarioingresomercaderia.responses.loginOb;
import cl.belvevo.controlinventarioingresomercaderia.sesiones.SesionBasica;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * User login of the company validated on MainActivity. The backend version decides which
 * service takes the login: version 4 logs in on the POS service, any other on the login service.
 */
public class usuario_login extends AppCompatActivity {

    private EditText usuario, contraseña;
    private CheckBox checkBoxTerminos;
    private int rut;
    private String razonSocial, digitoVerificador, IPAddress, MacAddress, TerminalAddress, nombreTerminal, rutCompleto;
    private boolean Estado;
    private String URL_LOGIN, URLpos;
    private DatabaseHelper dbHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_usuario);
        dbHelper = new DatabaseHelper(this);

        Intent intent = getIntent();
        // A missing RUT_EXTRA leaves rut at 0, and that value is still sent in both service calls.
        rut = intent.getIntExtra("RUT_EXTRA", 0);
        razonSocial = intent.getStringExtra("razonSocial_EXTRA");
        digitoVerificador = intent.getStringExtra("DigitoVerificador");
        IPAddress = intent.getStringExtra("IPAddress");
        MacAddress = intent.getStringExtra("MacAddress");
        TerminalAddress = intent.getStringExtra("TerminalAddress");
        nombreTerminal = intent.getStringExtra("nombreTerminal");
        // true selects the dev.* hosts below; when the extra is absent it defaults to false, which
        // selects the ws.* hosts.
        Estado = intent.getBooleanExtra("estado", false);
        rutCompleto = intent.getStringExtra("rutCompleto");

        // Same hosts as the other screens; the POS URL stored by MainActivity wins when present.
        if (Estado) {
            URL_LOGIN = "https://dev.servicio.example/WsLogin/";
            URLpos = "https://dev.servicio.example/WsPOS/";
        } else {
            URL_LOGIN = "https://ws.servicio.example/WsLogin/";
            URLpos = "https://ws.servicio.example/WsPOS/";
        }
        // Only the POS URL can be overridden this way; URL_LOGIN always follows estado.
        String urlPosGuardada = dbHelper.obtenerURLPOS();
        if (urlPosGuardada != null) {
            URLpos = urlPosGuardada;
        }

        TextView rutVisionUser = findViewById(R.id.rutVisionUser);
        // Shows the company name above the formatted RUT, e.g. "Comercial Demo SpA" and
        // "76.123.456-5" on two lines.
        rutVisionUser.setText(razonSocial + "\n" + rutCompleto);

        usuario = findViewById(R.id.usuario);
        contraseña = findViewById(R.id.contraseña);

        CheckBox checkBoxMostrarContraseña = findViewById(R.id.checkBoxMostrarContraseña);
        checkBoxMostrarContraseña.setOnCheckedChangeListener((boton, mostrar) -> {
            // HideReturnsTransformationMethod shows the password as plain text. The selection is
            // then set to the text length so the cursor sits after the last character once the
            // field redraws.
            contraseña.setTransformationMethod(mostrar ? HideReturnsTransformationMethod.getInstance() : PasswordTransformationMethod.getInstance());
            contraseña.setSelection(contraseña.getText().length());
        });

        // The terms are accepted once; the stored acceptance checks the box on later logins.
        checkBoxTerminos = findViewById(R.id.checkBoxTerminos);
        checkBoxTerminos.setChecked("true".equals(dbHelper.obtenerConfirmacionTerminos()));
        checkBoxTerminos.setOnCheckedChangeListener((boton, aceptado) -> {
            // Unchecking never withdraws a stored acceptance. Checking writes it only when none is
            // stored, so toggling the box again does not write a second time.
            if (aceptado && !"true".equals(dbHelper.obtenerConfirmacionTerminos())) {
                dbHelper.guardarTerminos("1");
            }
        });
        TextView textViewTerminos = findViewById(R.id.textViewTerminos);
        // Toggling the box from the label runs the same listener as a direct tap.
        textViewTerminos.setOnClickListener(v -> checkBoxTerminos.toggle());

        Button button2 = findViewById(R.id.button2);
        button2.setOnClickListener(v -> ingresar());
    }

    private void ingresar() {
        // The user is trimmed but the password is taken as typed. A password of only spaces
        // therefore passes the empty check and reaches the server.
        String user = usuario.getText().toString().trim();
        String password = contraseña.getText().toString();
        if (user.isEmpty() || password.isEmpty()) {
            Toast.makeText(this, "Ingrese usuario y contraseña", Toast.LENGTH_SHORT).show();
            return;
        }
        // Empty fields are reported before unaccepted terms, so a user missing both sees the field
        // message first.
        if (!checkBoxTerminos.isChecked()) {
            Toast.makeText(this, "Debe aceptar los términos y condiciones", Toast.LENGTH_SHORT).show();
            return;
        }

        // This first call only asks the POS host for the database version; its answer decides
        // which login service iniciarSesion uses.
        Call<RespuestaDbVersion> call = ApiClientUserPassword.getLoginServicePOS(rut, URLpos).obtenerSesióncustom(rut);
        call.enqueue(new Callback<RespuestaDbVersion>() {
            @Override
            public void onResponse(Call<RespuestaDbVersion> call, Response<RespuestaDbVersion> response) {
                // A non-2xx status, an empty body and a null version all become 0, which routes to
                // the regular login service. Only onFailure, with no answer at all, stops the flow
                // here.
                Integer version = response.isSuccessful() && response.body() != null ? response.body().getVersionDB() : null;
                iniciarSesion(version == null ? 0 : version, user, password);
            }

            @Override
            public void onFailure(Call<RespuestaDbVersion> call, Throwable t) {
                Toast.makeText(usuario_login.this, "Error de conexión: " + t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void iniciarSesion(int versionDB, String user, String password) {
        loginOb credenciales = new loginOb();
        credenciales.setUsuario(user);
        credenciales.setPassword(password);
        // The credentials carry the formatted rutCompleto, while the service calls themselves take
        // the numeric rut.
        credenciales.setRut(rutCompleto);
        credenciales.setIp(IPAddress);
        credenciales.setMac(MacAddress);
        credenciales.setIdTerminal(TerminalAddress);
        credenciales.setNombreTerminal(nombreTerminal);

        Call<SesionBasica> call;
        // Example: a version of 4 posts to loginUserCustom on URLpos, while 0, 3 or 5 go to
        // loginUser on URL_LOGIN.
        if (versionDB == 4) {
            call = ApiClientUserPassword.getLoginServicePOS(rut, URLpos).loginUserCustom(rut, credenciales);
        } else {
            call = ApiClientUserPassword.getLoginService(rut, URL_LOGIN).loginUser(rut, credenciales);
        }
        call.enqueue(new Callback<SesionBasica>() {
            @Override
            public void onResponse(Call<SesionBasica> call, Response<SesionBasica> response) {
                SesionBasica sesion = response.body();
                // Any non-2xx status or empty body is shown as rejected credentials, whatever the
                // real cause.
                if (response.isSuccessful() && sesion != null) {
                    Log.d("usuario_login", "Sesión " + sesion.getAplicacion() + " " + sesion.getId());
                    Intent intent = new Intent(usuario_login.this, menudocs.class);
                    intent.putExtra("RUT_EXTRA", rut);
                    intent.putExtra("rutCompleto", rutCompleto);
                    // The session's aplicacion and id, together with versionDB, go to menudocs so
                    // the following screens know the session and the service choice.
                    intent.putExtra("aplicacionExtra", sesion.getAplicacion());
                    intent.putExtra("idExtra", sesion.getId());
                    intent.putExtra("UsuarioExtra", user);
                    intent.putExtra("DigitoVerificador", digitoVerificador);
                    intent.putExtra("razonsocial_EXTRA", razonSocial);
                    intent.putExtra("versionDB", versionDB);
                    intent.putExtra("estado", Estado);
                    startActivity(intent);
                    // finish removes the login from the back stack, so Back from the menu does not
                    // return to this screen.
                    finish();
                } else {
                    Toast.makeText(usuario_login.this, "Usuario o contraseña rechazados", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<SesionBasica> call, Throwable t) {
                Toast.makeText(usuario_login.this, "Error de conexión: " + t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Both tables are cleared before MainActivity starts, so it finds no stored company and the
     * terms have to be accepted again.
     */
    @Override
    public void onBackPressed() {
        // Going back forgets the stored company, so the RUT is asked again.
        dbHelper.borrarRegistrosTablaSesion();
        dbHelper.borrarRegistrosTablaTerminos();
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
