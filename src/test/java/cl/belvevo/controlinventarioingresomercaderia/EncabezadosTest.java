/*
 * Exercises the header screen Encabezados against the local server started for each test. Its
 * static helpers open the screen with session extras and a document code, pick warehouse, supplier
 * and spinner values, and answer the question about previos; PreviosTest reuses them. Each screen
 * test waits on the main looper until the adapters filled from the network are set. It then
 * presses Siguiente (button3) and checks either a toast or the intent of the next screen. The last
 * test uses SpinnerProveedorArrayAdapter on its own, with a fixed supplier list, to pin down its
 * name and code filters.
 */
package cl.belvevo.controlinventarioingresomercaderia;

import static cl.belvevo.controlinventarioingresomercaderia.Pantallas.clicYToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import cl.belvevo.controlinventarioingresomercaderia.Adaptadores.SpinnerProveedorArrayAdapter;
import cl.belvevo.controlinventarioingresomercaderia.ObjetosSpinners.SpinnerProveedor;
import cl.belvevo.controlinventarioingresomercaderia.SQL.DatabaseHelper;
import cl.belvevo.controlinventarioingresomercaderia.menus.Encabezados;
import cl.belvevo.controlinventarioingresomercaderia.menus.detalleProducto;
import cl.belvevo.controlinventarioingresomercaderia.sesiones.SesionBasica;

import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/**
 * Each test inherits a fresh server from the base class, along with the ws.local property that
 * points the app at it.
 */
public class EncabezadosTest extends ConServidor {

    /** Encabezados as menudocs opens it for a document type. */
    static Encabezados abrirEncabezado(ConServidor prueba, int codigo) throws Exception {
        // Logs in first, so the id and application extras come from a real login answer of the
        // server.
        SesionBasica sesion = prueba.abrirSesion();
        Intent intent = prueba.intentSesion(Encabezados.class, sesion);
        // codigo selects the document type, and 101 and 102 lead to different required fields in
        // the tests below.
        intent.putExtra("codigo", codigo);
        // Adds the session values again under the shorter keys aplicacion and id, besides the
        // aplicacionExtra and idExtra keys that intentSesion puts.
        intent.putExtra("aplicacion", sesion.getAplicacion());
        intent.putExtra("id", sesion.getId());
        Encabezados encabezado = prueba.abrir(Encabezados.class, intent);
        Spinner importacion = encabezado.findViewById(R.id.spinnerImportacion);
        AutoCompleteTextView proveedor = encabezado.findViewById(R.id.autoCompleteTextView2);
        // The five adapters and the private descripcion field are filled from server answers that
        // arrive on the main looper. esperar keeps idling it until all are set or 10 s pass, and
        // the assert fails the test on a timeout.
        assertTrue(Pantallas.esperar(() -> importacion.getAdapter() != null && proveedor.getAdapter() != null
                && ((Spinner) encabezado.findViewById(R.id.spinner2)).getAdapter() != null
                && ((Spinner) encabezado.findViewById(R.id.spinner3)).getAdapter() != null
                && ((Spinner) encabezado.findViewById(R.id.spinner4)).getAdapter() != null
                && ReflectionHelpers.getField(encabezado, "descripcion") != null));
        return encabezado;
    }

    /** Picks the first supplier that the typed text finds, as a tap on the list does. */
    static void elegirProveedor(Encabezados encabezado, String texto) {
        AutoCompleteTextView proveedor = encabezado.findViewById(R.id.autoCompleteTextView2);
        proveedor.setText(texto);
        // Typing starts the adapter's asynchronous filter. The wait ensures at least one match
        // before the dropdown opens; otherwise its list would be empty and there would be no item
        // 0.
        assertTrue(Pantallas.esperar(() -> proveedor.getAdapter().getCount() > 0));
        proveedor.showDropDown();
        // The dropdown is a popup window, so its ListView is taken from the latest popup
        // Robolectric recorded, not from the activity's view tree.
        ListView lista = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // performItemClick at position 0 runs the AutoCompleteTextView's item-click handling for
        // the first match, as a tap would.
        lista.performItemClick(lista.getAdapter().getView(0, null, lista), 0, 0);
    }

    static void elegir(Encabezados encabezado, int spinner, int posicion) {
        ((Spinner) encabezado.findViewById(spinner)).setSelection(posicion);
        // Spinner selection callbacks are posted to the looper, so idling it lets the screen react
        // before the caller checks anything.
        ShadowLooper.idleMainLooper();
    }

    /** First press of "Siguiente": answers the question about previos. */
    static void responderPrevios(Encabezados encabezado, int boton) {
        // On the first press, Siguiente shows a question dialog instead of moving on, and the
        // latest dialog is taken to be that question.
        encabezado.findViewById(R.id.button3).performClick();
        AlertDialog pregunta = (AlertDialog) ShadowDialog.getLatestDialog();
        // BUTTON_POSITIVE answers yes and leads to SeleccionPrevios (see PreviosTest).
        // BUTTON_NEGATIVE stays on the header so its rules can be checked.
        pregunta.getButton(boton).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void reglasDelEncabezadoYCargaDeProductos() throws Exception {
        // The asserts below show that code 101 is Recepción de Compra: warehouse and cost centre
        // are required, payment form is visible, and the import spinner and its label are gone.
        Encabezados encabezado = abrirEncabezado(this, 101);
        responderPrevios(encabezado, DialogInterface.BUTTON_NEGATIVE);
        assertEquals("Recepción de Compra", ((TextView) encabezado.findViewById(R.id.txvForma)).getText().toString());
        assertEquals("Bodega *", ((TextView) encabezado.findViewById(R.id.txvBodega)).getText().toString());
        assertEquals("Centro Costo *", ((TextView) encabezado.findViewById(R.id.txvCentroCosto)).getText().toString());
        assertEquals(View.VISIBLE, encabezado.findViewById(R.id.spinner3).getVisibility());
        assertEquals("Forma de Pago", ((TextView) encabezado.findViewById(R.id.txvPago)).getText().toString());
        assertEquals(View.VISIBLE, encabezado.findViewById(R.id.spinner4).getVisibility());
        assertEquals(View.GONE, encabezado.findViewById(R.id.spinnerImportacion).getVisibility());
        assertEquals(View.GONE, encabezado.findViewById(R.id.txvImportacion).getVisibility());

        // Position 1 of spinner2 later appears as warehouse B01. With a warehouse and a supplier
        // but no cost centre, the press is still refused.
        elegir(encabezado, R.id.spinner2, 1);
        elegirProveedor(encabezado, "Distri");
        assertEquals("Por favor, rellena los campos necesarios", clicYToast(encabezado.findViewById(R.id.button3)));

        elegir(encabezado, R.id.spinner3, 2);
        encabezado.findViewById(R.id.button3).performClick();
        // With every required field set, the press starts detalleProducto, and siguiente waits for
        // that start and returns its intent.
        Intent detalle = siguiente();
        assertEquals(detalleProducto.class.getName(), detalle.getComponent().getClassName());
        assertEquals("B01", detalle.getStringExtra("codigoBodega"));
        assertEquals("CC02", detalle.getStringExtra("codigoCosto"));
        assertEquals(76111111, detalle.getIntExtra("rutProveedor", 0));
        assertEquals("Distribuidora Andes Ltda", detalle.getStringExtra("descripcionSeleccionadaProveedor"));
        // No payment form was chosen, so codigopago arrives as an empty string rather than
        // missing.
        assertEquals("", detalle.getStringExtra("codigopago"));
        // Moving on also stores the catalogue in SQLite. The test expects 6 rows and a barcode
        // lookup that resolves to product 1003.
        DatabaseHelper db = new DatabaseHelper(app);
        assertEquals(6, db.obtenerCantidadTotalRegistros());
        assertEquals("1003", db.obtenerCodigoProductoDesdeCodBar("7800000000035"));
    }

    @Test
    public void sinBodegaOProveedorNoAvanza() throws Exception {
        // Code 102 hides the cost-centre label and drops the asterisk from Bodega. The screen
        // still refuses to go on without a valid warehouse, and then without a supplier, each with
        // its own toast.
        Encabezados encabezado = abrirEncabezado(this, 102);
        responderPrevios(encabezado, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(View.INVISIBLE, encabezado.findViewById(R.id.txvCentroCosto).getVisibility());
        assertEquals("Bodega", ((TextView) encabezado.findViewById(R.id.txvBodega)).getText().toString());
        assertEquals("Por favor, selecciona un codigo valido", clicYToast(encabezado.findViewById(R.id.button3)));
        elegir(encabezado, R.id.spinner2, 2);
        assertEquals("Por favor, rellena Proveedor", clicYToast(encabezado.findViewById(R.id.button3)));
        // A lower-case fragment with an accent must still find a supplier, so the name filter does
        // not depend on letter case.
        elegirProveedor(encabezado, "pacíf");
        encabezado.findViewById(R.id.button3).performClick();
        // Position 2 of the warehouse spinner gives B02.
        assertEquals("B02", siguiente().getStringExtra("codigoBodega"));
    }

    @Test
    public void sinRespuestaDelServidorPideLaBodega() throws Exception {
        // The login happens while the server runs. It is stopped only afterwards, so that only the
        // screen's own calls fail.
        Intent intent = intentSesion(Encabezados.class, abrirSesion());
        intent.putExtra("codigo", 101);
        servidor.detener();
        // With no answers, the spinners are never filled. The test expects the same toast as when
        // no warehouse is chosen.
        Encabezados encabezado = abrir(Encabezados.class, intent);
        responderPrevios(encabezado, DialogInterface.BUTTON_NEGATIVE);
        assertEquals("Por favor, selecciona un codigo valido", clicYToast(encabezado.findViewById(R.id.button3)));
    }

    @Test
    public void filtroDeProveedoresPorNombreYPorCodigo() {
        // The third supplier has a null razon social, so both filters have to cope with a missing
        // name.
        List<SpinnerProveedor> proveedores = List.of(
                new SpinnerProveedor(1, "K", 76111111, "Distribuidora Andes Ltda"),
                new SpinnerProveedor(2, "5", 77222222, "Importadora Pacífico SpA"),
                new SpinnerProveedor(3, "9", 78333333, null));
        SpinnerProveedorArrayAdapter adaptador = new SpinnerProveedorArrayAdapter(app, proveedores);
        // An adapter that has never been filtered starts empty; items appear only after a filter
        // has run.
        assertEquals(0, adaptador.getCount());

        // Filtering publishes its results through the main looper, so each count is awaited.
        // "ANDES" matches only the first supplier's name, regardless of case.
        adaptador.getFilter().filter("ANDES");
        assertTrue(Pantallas.esperar(() -> adaptador.getCount() == 1));
        assertEquals("Distribuidora Andes Ltda", adaptador.getItem(0).getRazonsocial());

        // In the default name mode, a string of digits matches no name, so the count drops to 0.
        adaptador.getFilter().filter("7722");
        assertTrue(Pantallas.esperar(() -> adaptador.getCount() == 0));

        adaptador.setFilterMode(SpinnerProveedorArrayAdapter.FilterMode.BY_CODE);
        // In BY_CODE mode, the text with the RUT 78333333 and a check digit finds the third
        // supplier, the one whose codigo is 3.
        adaptador.getFilter().filter("78333333-3");
        assertTrue(Pantallas.esperar(() -> adaptador.getCount() == 1));
        assertEquals(3, (int) adaptador.getItem(0).getCodigo());

        // An empty filter brings back the whole list, including the supplier with no name.
        adaptador.getFilter().filter("");
        assertTrue(Pantallas.esperar(() -> adaptador.getCount() == 3));
        assertNotNull(adaptador.getItem(2));
    }
}
