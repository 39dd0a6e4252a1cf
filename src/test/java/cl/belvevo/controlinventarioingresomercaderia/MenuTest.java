/*
 * Tests menudocs, the document menu, and the session watch of detalleProducto against the local
 * server. One test seeds SQLite with a saved history entry, opens it from the menu and then clears
 * the history. Another logs out from the navigation drawer and checks that the server received the
 * DELETE and dropped the session. The last closes the session on the server side and moves the
 * main-looper clock on until the app notices, saves its history and returns to MainActivity.
 */
package cl.belvevo.controlinventarioingresomercaderia;

import static cl.belvevo.controlinventarioingresomercaderia.Pantallas.clicYToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import cl.belvevo.controlinventarioingresomercaderia.Autentificacion.MainActivity;
import cl.belvevo.controlinventarioingresomercaderia.ControladorHistorial.HistorialManager;
import cl.belvevo.controlinventarioingresomercaderia.SQL.DatabaseHelper;
import cl.belvevo.controlinventarioingresomercaderia.menus.Encabezados;
import cl.belvevo.controlinventarioingresomercaderia.menus.detalleProducto;
import cl.belvevo.controlinventarioingresomercaderia.menus.menudocs;
import cl.belvevo.controlinventarioingresomercaderia.sesiones.SesionBasica;

import com.google.android.material.navigation.NavigationView;
import com.google.gson.Gson;

import java.math.BigDecimal;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

public class MenuTest extends ConServidor {

    /**
     * Taps a row of a list dialog. A null view is passed, so only the position and id reach the
     * dialog's item listener.
     */
    private static void elegir(AlertDialog dialogo, int posicion) {
        dialogo.getListView().performItemClick(null, posicion, posicion);
    }

    @Test
    public void tiposDeDocumentoEHistorialGuardado() throws Exception {
        DatabaseHelper db = new DatabaseHelper(app);
        // One line of 3 units of product 1001, serialized with Gson as a one-element array, as the
        // history JSON.
        HistorialManager.ProductoEscaneado linea = new HistorialManager.ProductoEscaneado(0, "N", 0, "1001", 3.0,
                "Arroz grado 1 1kg", "", new BigDecimal("1200"), "UN", "", "", 1, "V", "");
        // The entry is keyed by the company RUT as a string and carries the document type and
        // supplier names shown in the menu.
        db.guardarHistorial(String.valueOf(RUT), new Gson().toJson(List.of(linea)), "Recepción de Compra", "Distribuidora Andes Ltda");

        SesionBasica sesion = abrirSesion();
        menudocs menu = abrir(menudocs.class, intentSesion(menudocs.class, sesion));
        assertEquals("76.123.456-5", ((TextView) menu.findViewById(R.id.txtCodEmpresa)).getText().toString());
        LinearLayout botones = menu.findViewById(R.id.linearlayout);
        // The menu buttons are built from a server answer and two are expected. The first opens
        // the header for document type 101 and passes the session id on.
        assertTrue(Pantallas.esperar(() -> botones.getChildCount() == 2));
        botones.getChildAt(0).performClick();
        Intent encabezado = siguiente();
        assertEquals(Encabezados.class.getName(), encabezado.getComponent().getClassName());
        assertEquals(101, encabezado.getIntExtra("codigo", 0));
        assertEquals(sesion.getId(), encabezado.getIntExtra("id", 0));

        // imageButton2 lists the saved histories. Row 0 opens a screen with idJson "1", the key of
        // the only seeded entry, and detalleProducto loads it as one line.
        menu.findViewById(R.id.imageButton2).performClick();
        elegir((AlertDialog) ShadowDialog.getLatestDialog(), 0);
        Intent guardado = siguiente();
        assertEquals("1", guardado.getStringExtra("idJson"));
        detalleProducto detalle = abrir(detalleProducto.class, guardado);
        RecyclerView lista = detalle.findViewById(R.id.recyclerViewHistorial);
        assertEquals(1, lista.getAdapter().getItemCount());

        // The neutral button of the same list opens a second dialog. Its first row empties the
        // saved history, after which the button shows only the "Historial vacio " toast.
        menu.findViewById(R.id.imageButton2).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        ShadowLooper.idleMainLooper();
        elegir((AlertDialog) ShadowDialog.getLatestDialog(), 0);
        assertTrue(db.obtenerHistorialDesdeBD().isEmpty());
        assertEquals("Historial vacio ", clicYToast(menu.findViewById(R.id.imageButton2)));
    }

    @Test
    public void cerrarSesionDesdeElMenuLateral() throws Exception {
        SesionBasica sesion = abrirSesion();
        menudocs menu = abrir(menudocs.class, intentSesion(menudocs.class, sesion));
        NavigationView lateral = menu.findViewById(R.id.navigationView);
        // The drawer header shows the user name given in the UsuarioExtra extra.
        assertEquals("juan", ((TextView) lateral.getHeaderView(0).findViewById(R.id.textViewUser)).getText().toString());
        lateral.getHeaderView(0).findViewById(R.id.manual).performClick();
        // The manual is opened through an ACTION_VIEW intent, which Robolectric records without
        // launching anything.
        assertEquals(Intent.ACTION_VIEW, siguiente().getAction());
        lateral.getHeaderView(0).findViewById(R.id.btnCerrarSesion).performClick();

        assertEquals(MainActivity.class.getName(), siguiente().getComponent().getClassName());
        // Logging out must send a DELETE with this session's id under the IMMovil path, leave no
        // open session for the RUT, and finish the menu.
        assertTrue(servidor.peticiones.contains("DELETE /WsLogin/login/IMMovil/" + sesion.getId()));
        assertTrue(servidor.sesiones.abiertas(RUT).isEmpty());
        assertTrue(menu.isFinishing());
    }

    @Test
    public void sesionCerradaEnElServidorFuerzaLaSalidaYGuardaElHistorial() throws Exception {
        SesionBasica sesion = abrirSesion();
        Intent intent = intentSesion(detalleProducto.class, sesion);
        intent.putExtra("descripcionTipo", "Recepción de Compra");
        detalleProducto detalle = abrir(detalleProducto.class, intent);
        DatabaseHelper db = new DatabaseHelper(app);

        // Listed session: the checks find it and nothing happens
        int antes = ShadowToast.shownToastCount();
        // Three 2-second steps let the watch check while the session is still listed, so no new
        // toast may appear.
        avanzar(3);
        assertEquals(antes, ShadowToast.shownToastCount());

        // Closing the session on the server makes the next check fail. The loop advances at most
        // 15 steps and stops at the first new toast.
        servidor.sesiones.cerrar(RUT, sesion.getAplicacion(), sesion.getId());
        for (int i = 0; i < 15 && ShadowToast.shownToastCount() == antes; i++) {
            avanzar(1);
        }
        assertEquals("Sesion Cerrada", ShadowToast.getTextOfLatestToast());
        // Before leaving, the screen stores its history in SQLite as one entry.
        assertEquals(1, db.obtenerHistorialDesdeBD().size());
        assertEquals(MainActivity.class.getName(), siguiente().getComponent().getClassName());
        assertTrue(detalle.isFinishing());
    }

    /** Moves the clock on by checks of the session watch (2 s each), letting each answer arrive. */
    private static void avanzar(int veces) throws InterruptedException {
        // idleFor moves the looper's fake clock 2 s so the scheduled check runs. The sleep gives
        // the network call on its own thread time to answer, and the second idle delivers the
        // answer posted back to the main looper.
        for (int i = 0; i < veces; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            Thread.sleep(300);
            ShadowLooper.idleMainLooper();
        }
    }
}
