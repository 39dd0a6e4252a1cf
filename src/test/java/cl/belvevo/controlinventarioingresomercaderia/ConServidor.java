package cl.belvevo.controlinventarioingresomercaderia;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import dalvik.system.CloseGuard;

import cl.belvevo.controlinventarioingresomercaderia.ApiHelpers.ApiClientUserPassword;
import cl.belvevo.controlinventarioingresomercaderia.responses.loginOb;
import cl.belvevo.controlinventarioingresomercaderia.sesiones.SesionBasica;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import servidor.ServidorLocal;

/** Base of the tests: the stand-in server of stubs/, started for each test, and the app pointed at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class ConServidor {

    static final int RUT = 76123456;

    protected ServidorLocal servidor;
    protected Application app;

    @Before
    public void iniciarServidor() throws Exception {
        // The app leaves some cursors open; their leak reports would bury the test output
        CloseGuard.setEnabled(false);
        // Port 0 lets the system pick a free port, so tests never fight over one; url() then
        // carries the port that was picked.
        servidor = new ServidorLocal(0);
        // Set before any screen or client of the test is built, so each of them reads this
        // server's URL.
        System.setProperty("ws.local", servidor.url());
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void detenerServidor() {
        // Cleared so that no later test can see the URL of a server that is already stopped.
        System.clearProperty("ws.local");
        servidor.detener();
    }

    /** Logs in as usuario_login does, with the app's own login service, and returns the session. */
    protected SesionBasica abrirSesion() throws Exception {
        loginOb credenciales = new loginOb();
        credenciales.setUsuario("juan");
        credenciales.setPassword("clave");
        // execute() runs the call on this thread. Retrofit gives a null body on a non-2xx answer,
        // and intentSesion would then fail on it.
        return ApiClientUserPassword.getLoginService(RUT, "https://ws.servicio.example/WsLogin/")
                .loginUser(RUT, credenciales).execute().body();
    }

    /** The session extras that usuario_login hands to menudocs and each screen passes on. */
    protected Intent intentSesion(Class<? extends Activity> pantalla, SesionBasica sesion) {
        Intent intent = new Intent(app, pantalla);
        // The same RUT goes under two keys. Keep both in step with RUT.
        intent.putExtra("RUT_EXTRA", RUT);
        intent.putExtra("rut", RUT);
        // This is the formatted form of RUT with its check digit, and it must match
        // DigitoVerificador. Change these values together.
        intent.putExtra("rutCompleto", "76.123.456-5");
        intent.putExtra("DigitoVerificador", "5");
        intent.putExtra("razonsocial_EXTRA", "Comercial Demo SpA");
        intent.putExtra("UsuarioExtra", "juan");
        intent.putExtra("aplicacionExtra", sesion.getAplicacion());
        intent.putExtra("idExtra", sesion.getId());
        intent.putExtra("versionDB", 3);
        intent.putExtra("estado", false);
        return intent;
    }

    protected <T extends Activity> T abrir(Class<T> pantalla, Intent intent) {
        // setup() runs create, start, resume and visible, so the views are laid out before the
        // test touches them.
        return Robolectric.buildActivity(pantalla, intent).setup().get();
    }

    /** Waits for the next activity the app starts and returns its intent. */
    protected Intent siguiente() {
        // A one-element array, because a lambda can only capture effectively final locals and must
        // still hand the polled intent out.
        Intent[] siguiente = new Intent[1];
        // getNextStartedActivity consumes what it returns, so each started activity is seen once.
        // Polling also covers starts that happen after a network answer.
        assertTrue("no se abrió otra pantalla", Pantallas.esperar(() -> (siguiente[0] = shadowOf(app).getNextStartedActivity()) != null));
        return siguiente[0];
    }
}
