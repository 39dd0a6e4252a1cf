/*
 * Drives MainActivity and usuario_login under Robolectric against the servidor object inherited
 * from ConServidor. The assertions check toasts through clicYToast, started activities, dialogs
 * and the requests recorded in servidor.peticiones as method plus path. The RUT-screen tests cover
 * how the field is formatted and filtered, the checks made before any licence request, the
 * seven-tap environment switch, a refused licence and validation of a stored session at start. The
 * login tests build the intent MainActivity would send and cover both login hosts, incomplete and
 * rejected input, persisted terms and going back.
 */
package cl.belvevo.controlinventarioingresomercaderia;

import static cl.belvevo.controlinventarioingresomercaderia.Pantallas.clicYToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cl.belvevo.controlinventarioingresomercaderia.Autentificacion.MainActivity;
import cl.belvevo.controlinventarioingresomercaderia.Autentificacion.usuario_login;
import cl.belvevo.controlinventarioingresomercaderia.SQL.DatabaseHelper;
import cl.belvevo.controlinventarioingresomercaderia.herramientas.correccionesRut;
import cl.belvevo.controlinventarioingresomercaderia.menus.menudocs;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import servidor.Sesiones;

public class AutentificacionTest extends ConServidor {

    private MainActivity pantallaRut() {
        return abrir(MainActivity.class, new Intent(app, MainActivity.class));
    }

    /** The extras MainActivity sends to usuario_login after a valid licence. */
    private Intent intentLogin() {
        Intent intent = new Intent(app, usuario_login.class);
        intent.putExtra("RUT_EXTRA", RUT);
        intent.putExtra("razonSocial_EXTRA", "Comercial Demo SpA");
        intent.putExtra("DigitoVerificador", "5");
        intent.putExtra("IPAddress", "10.0.0.7");
        intent.putExtra("MacAddress", "02:00:00:00:00:00");
        intent.putExtra("TerminalAddress", "robolectric");
        // The cast selects the String overload of putExtra; a bare null would be ambiguous, and
        // with the cast the extra exists with a null value.
        intent.putExtra("nombreTerminal", (String) null);
        intent.putExtra("estado", false);
        intent.putExtra("rutCompleto", "76.123.456-5");
        return intent;
    }

    private usuario_login llenar(String usuario, String clave) {
        usuario_login login = abrir(usuario_login.class, intentLogin());
        ((EditText) login.findViewById(R.id.usuario)).setText(usuario);
        ((EditText) login.findViewById(R.id.contraseña)).setText(clave);
        ((CheckBox) login.findViewById(R.id.checkBoxTerminos)).setChecked(true);
        return login;
    }

    @Test
    public void rutFormateadoYLicenciaRechazadaMuestraElDialogo() {
        MainActivity pantalla = pantallaRut();
        EditText rut = pantalla.findViewById(R.id.IngresoRut);
        // Nine digits are reformatted as they are typed, e.g. 761234565 becomes 76.123.456-5.
        rut.setText("761234565");
        assertEquals("76.123.456-5", rut.getText().toString());

        // This company's licence is refused, so the click yields the refusal toast and opens the
        // dialog.
        assertEquals("Licencia no válida", clicYToast(pantalla.findViewById(R.id.button)));
        assertTrue(servidor.peticiones.contains("GET /WsLic/licencia"));
        Dialog dialogo = ShadowDialog.getLatestDialog();
        assertTrue(dialogo.isShowing());
        assertEquals("Licencia no válida", ((TextView) dialogo.findViewById(R.id.titleTextView)).getText().toString());
        dialogo.findViewById(R.id.acceptButton).performClick();
        assertFalse(dialogo.isShowing());
        // After a refusal no activity is started; the user stays on the RUT screen.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void formatoYFiltroDelRut() {
        // The last character becomes the check digit and the rest is grouped in thousands, e.g.
        // 1234567 gives 123.456-7. A single character gives an empty result.
        assertEquals("12.345.678-9", correccionesRut.formatearRUT("123456789"));
        assertEquals("1.234.567-k", correccionesRut.formatearRUT("1.234.567-k"));
        assertEquals("123.456-7", correccionesRut.formatearRUT("1234567"));
        assertEquals("", correccionesRut.formatearRUT("9"));

        EditText rut = pantallaRut().findViewById(R.id.IngresoRut);
        // A letter other than k empties the field, e.g. 7612a. A trailing k is kept as the check
        // digit, so 1k becomes 1-k.
        rut.setText("7612a");
        assertEquals("", rut.getText().toString());
        rut.setText("1k");
        assertEquals("1-k", rut.getText().toString());
    }

    @Test
    public void rutVacioOConCuerpoNoNumericoNoConsultaLaLicencia() {
        MainActivity pantalla = pantallaRut();
        // An empty field fails the length rule before anything else is checked.
        assertEquals("Ingrese un RUT válido (mínimo 9 caracteres)", clicYToast(pantalla.findViewById(R.id.button)));
        ((EditText) pantalla.findViewById(R.id.IngresoRut)).setText("12k4-5");
        // A non-numeric body before the check digit gets its own message.
        assertEquals("Ingrese un Rut válido", clicYToast(pantalla.findViewById(R.id.button)));
        // Neither rejected RUT reached the server.
        assertTrue(servidor.peticiones.isEmpty());
    }

    @Test
    public void enterConsultaLaLicenciaConOchoCaracteres() {
        EditText rut = pantallaRut().findViewById(R.id.IngresoRut);
        KeyEvent enter = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER);
        // Enter applies an 8-character minimum with a different message from the button's.
        rut.setText("1234");
        rut.dispatchKeyEvent(enter);
        assertEquals("La clave debe tener como minimo 8 caracteres", ShadowToast.getTextOfLatestToast());
        rut.setText("761234565");
        // The count is taken before Enter because the licence answer arrives asynchronously;
        // esperar waits until a new toast appears.
        int antes = ShadowToast.shownToastCount();
        rut.dispatchKeyEvent(enter);
        assertTrue(Pantallas.esperar(() -> ShadowToast.shownToastCount() > antes));
        assertEquals("Licencia no válida", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sieteToquesCambianDeEntorno() {
        MainActivity pantalla = pantallaRut();
        EditText rut = pantalla.findViewById(R.id.IngresoRut);
        rut.setText("761234565");
        // Six taps change nothing visible; the seventh switches to DEV and clears the typed RUT.
        for (int i = 0; i < 6; i++) {
            pantalla.findViewById(R.id.imgdevprod).performClick();
        }
        assertEquals("76.123.456-5", rut.getText().toString());
        assertEquals("ENTORNO DEV ACTIVADO", clicYToast(pantalla.findViewById(R.id.imgdevprod)));
        assertEquals("", rut.getText().toString());
        for (int i = 0; i < 6; i++) {
            pantalla.findViewById(R.id.imgdevprod).performClick();
        }
        // Another seven taps switch back to PROD.
        assertEquals("ENTORNO PROD ACTIVADO", clicYToast(pantalla.findViewById(R.id.imgdevprod)));
    }

    @Test
    public void sesionGuardadaSeValidaAlIniciar() {
        // With a stored session, MainActivity validates the licence as it opens, without any
        // click.
        new DatabaseHelper(app).guardarSesion("76123456-5", "https://ws.servicio.example/WsLic/", "https://ws.servicio.example/WsPOS/", false);
        int antes = ShadowToast.shownToastCount();
        pantallaRut();
        assertTrue(Pantallas.esperar(() -> ShadowToast.shownToastCount() > antes));
        assertEquals("Licencia no válida", ShadowToast.getTextOfLatestToast());
        assertTrue(servidor.peticiones.contains("GET /WsLic/licencia"));
    }

    @Test
    public void ingresaYElMenuMuestraLosTiposDeDocumento() {
        usuario_login login = llenar("juan", "clave");
        assertEquals("Comercial Demo SpA\n76.123.456-5", ((TextView) login.findViewById(R.id.rutVisionUser)).getText().toString());
        login.findViewById(R.id.button2).performClick();

        Intent menu = siguiente();
        // The id the menu receives must be the id of the session the server opened for RUT.
        Sesiones.Sesion sesion = servidor.sesiones.abiertas(RUT).get(0);
        assertEquals(menudocs.class.getName(), menu.getComponent().getClassName());
        assertEquals("IMMovil", menu.getStringExtra("aplicacionExtra"));
        assertEquals(sesion.id, menu.getIntExtra("idExtra", 0));
        assertEquals("juan", menu.getStringExtra("UsuarioExtra"));
        // Without setVersionDb(4) the login goes to the WsLogin host.
        assertTrue(servidor.peticiones.contains("POST /WsLogin/login"));
        assertTrue(login.isFinishing());

        menudocs pantallaMenu = abrir(menudocs.class, menu);
        LinearLayout botones = pantallaMenu.findViewById(R.id.linearlayout);
        // The menu adds its buttons asynchronously; the wait ends once both document types are
        // shown.
        assertTrue(Pantallas.esperar(() -> botones.getChildCount() == 2));
        assertEquals("Recepción de Compra", ((Button) botones.getChildAt(0)).getText().toString());
        assertEquals("Recepción Simple", ((Button) botones.getChildAt(1)).getText().toString());
    }

    @Test
    public void datosIncompletosOTerminosSinAceptarNoEnvianElIngreso() {
        // The empty password is reported before the terms check, even though the box is ticked.
        usuario_login login = llenar("juan", "");
        assertEquals("Ingrese usuario y contraseña", clicYToast(login.findViewById(R.id.button2)));
        ((CheckBox) login.findViewById(R.id.checkBoxTerminos)).setChecked(false);
        ((EditText) login.findViewById(R.id.contraseña)).setText("clave");
        assertEquals("Debe aceptar los términos y condiciones", clicYToast(login.findViewById(R.id.button2)));
        // Neither attempt sent the version request, so no request at all was recorded.
        assertTrue(servidor.peticiones.isEmpty());
    }

    @Test
    public void claveRechazadaPorElServidor() {
        // Three spaces are not trimmed from the password, so the request is made and the server
        // rejects it.
        assertEquals("Usuario o contraseña rechazados", clicYToast(llenar("juan", "   ").findViewById(R.id.button2)));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void conVersion4IngresaPorElServicioPos() {
        // Version 4 routes the login to the POS host, whose path carries the numeric RUT.
        servidor.sesiones.setVersionDb(4);
        llenar("juan", "clave").findViewById(R.id.button2).performClick();
        Intent menu = siguiente();
        // The version chosen at login travels on to the menu.
        assertEquals(4, menu.getIntExtra("versionDB", 0));
        assertTrue(servidor.peticiones.contains("POST /WsPOS/" + RUT + "/login"));
        assertFalse(servidor.peticiones.contains("POST /WsLogin/login"));
    }

    @Test
    public void terminosSeAceptanUnaVezYVolverOlvidaLaEmpresa() {
        DatabaseHelper db = new DatabaseHelper(app);
        // A stored session lets the test confirm that going back removes it.
        db.guardarSesion("76123456-5", "https://ws.servicio.example/WsLic/", "https://ws.servicio.example/WsPOS/", false);
        usuario_login login = abrir(usuario_login.class, intentLogin());
        ((CheckBox) login.findViewById(R.id.checkBoxTerminos)).setChecked(true);
        // The checkbox listener stored the acceptance, which is read back as true.
        assertEquals("true", db.obtenerConfirmacionTerminos());
        // A new login screen starts with the box ticked from the stored acceptance.
        assertTrue(((CheckBox) abrir(usuario_login.class, intentLogin()).findViewById(R.id.checkBoxTerminos)).isChecked());

        // Back clears both the session and the terms, then opens MainActivity.
        login.onBackPressed();
        assertNull(db.obtenerUltimaSesion());
        assertNull(db.obtenerConfirmacionTerminos());
        assertEquals(MainActivity.class.getName(), siguiente().getComponent().getClassName());
    }
}
