/*
 * Tests detalleProducto, the scanning screen of a reception, and EnviarGuardar, which sends it.
 * abrirRecepcion fetches products and barcodes from the server with the app's own client and
 * writes them to SQLite. It then opens the screen with the header's extras and keeps the database,
 * the activity and the history adapter in fields for the helpers. The tests type or scan codes and
 * add lines with the historial button. They check quantities, lots, series, editing, deletion, the
 * JSON handed to EnviarGuardar, and sending or saving with and without the server.
 */
package cl.belvevo.controlinventarioingresomercaderia;

import static cl.belvevo.controlinventarioingresomercaderia.Pantallas.clicYToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import cl.belvevo.controlinventarioingresomercaderia.ApiHelpers.TipoDocApi;
import cl.belvevo.controlinventarioingresomercaderia.ControladorHistorial.HistorialAdapter;
import cl.belvevo.controlinventarioingresomercaderia.ControladorHistorial.HistorialManager;
import cl.belvevo.controlinventarioingresomercaderia.SQL.DatabaseHelper;
import cl.belvevo.controlinventarioingresomercaderia.herramientas.CaptureActivityPortrait;
import cl.belvevo.controlinventarioingresomercaderia.interfaces.TipoDocR;
import cl.belvevo.controlinventarioingresomercaderia.menus.EnviarGuardar;
import cl.belvevo.controlinventarioingresomercaderia.menus.detalleProducto;
import cl.belvevo.controlinventarioingresomercaderia.menus.menudocs;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.zxing.client.android.Intents;

import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

public class RecepcionTest extends ConServidor {

    /**
     * These three fields are set by abrirRecepcion at the start of each test; every helper below
     * assumes it has already run.
     */
    private DatabaseHelper db;
    private detalleProducto detalle;
    private HistorialAdapter historial;

    /** Loads the catalogue into SQLite as Encabezados does, and opens detalleProducto with its extras. */
    private void abrirRecepcion() throws Exception {
        db = new DatabaseHelper(app);
        // The client is built with the same endpoint, document code 101 and company RUT, so the
        // catalogue matches what the header would load.
        TipoDocR erp = TipoDocApi.getApiServiceDoc("https://ws.servicio.example/WsIMER/", 101, RUT, 1);
        // execute() runs synchronously on the test thread. Both products and barcodes are stored
        // so that barcode lookups resolve to product codes.
        db.guardarDatosLocales(erp.obtenerProducto().execute().body().getProductos(), erp.obtenercodproducto().execute().body().getCodbarras());
        Intent intent = intentSesion(detalleProducto.class, abrirSesion());
        intent.putExtra("codigo", 101);
        intent.putExtra("codigoProveedor", 1);
        intent.putExtra("descripcionSeleccionadaProveedor", "Distribuidora Andes Ltda");
        intent.putExtra("rutProveedor", 76111111);
        intent.putExtra("codigoBodega", "B01");
        intent.putExtra("codigoCosto", "CC01");
        intent.putExtra("descripcionTipo", "Recepción de Compra");
        intent.putExtra("tipoTotales", "N");
        detalle = abrir(detalleProducto.class, intent);
        // The adapter is kept so the tests can read history lines directly instead of through row
        // views.
        historial = (HistorialAdapter) ((RecyclerView) detalle.findViewById(R.id.recyclerViewHistorial)).getAdapter();
    }

    private void buscar(String texto) {
        ((EditText) detalle.findViewById(R.id.autoCompleteTextView)).setText(texto);
        // imageButton searches the typed text, which may be a barcode, a product code or a
        // description.
        detalle.findViewById(R.id.imageButton).performClick();
    }

    private String texto(int id) {
        return ((TextView) detalle.findViewById(id)).getText().toString();
    }

    private void escribir(int id, String texto) {
        ((EditText) detalle.findViewById(id)).setText(texto);
    }

    private HistorialManager.ProductoEscaneado linea(int indice) {
        return historial.obtenerProductoEnPosicion(indice);
    }

    /** Finalizar: returns the intent of EnviarGuardar. */
    private Intent finalizar() {
        detalle.findViewById(R.id.btnGuardar).performClick();
        // siguiente fails the test if no screen is started, for example when a toast refuses the
        // press.
        return siguiente();
    }

    /** One scanned product added to the history, then Finalizar: the EnviarGuardar screen it opens. */
    private EnviarGuardar unaLineaAlEnvio() throws Exception {
        abrirRecepcion();
        buscar("7800000000011");
        // Pressing historial after the search leaves one saved entry in SQLite, which the send and
        // save tests rely on.
        detalle.findViewById(R.id.historial).performClick();
        return abrir(EnviarGuardar.class, finalizar());
    }

    @Test
    public void escaneoSumaAlHistorialYLoGuardaEnSqlite() throws Exception {
        abrirRecepcion();
        // A barcode search fills the code, name and cost; the cost is shown as the double 1200.0.
        buscar("7800000000011");
        assertEquals("1001", texto(R.id.txvvalorcod));
        assertEquals("Arroz grado 1 1kg", texto(R.id.txvvalornombre));
        assertEquals("1200.0", texto(R.id.editcosto));
        // Searching the same barcode again does not add a second line. The expected result is one
        // line with quantity 2, so each barcode search counts one unit.
        buscar("7800000000011");
        assertEquals(1, historial.getItemCount());
        assertEquals(2.0, linea(0).getCantidad(), 0);
        assertEquals("Historial en Curso: (1)", texto(R.id.textView6));

        // Pressing historial saves the history to SQLite as one entry, labelled with the document
        // type and supplier, whose JSON is read back under key "1".
        detalle.findViewById(R.id.historial).performClick();
        List<String> guardados = db.obtenerHistorialDesdeBD();
        assertEquals(1, guardados.size());
        assertTrue(guardados.get(0).endsWith("Entrada: Recepción de Compra|| Distribuidora Andes Ltda"));
        JsonObject guardada = new Gson().fromJson(db.obtenerJsonHistorialPorCodigo("1"), JsonObject[].class)[0];
        assertEquals("1001", guardada.get("codigoBarras").getAsString());
        assertEquals(2.0, guardada.get("cantidad").getAsDouble(), 0);

        // A code unknown to the catalogue is still added, as a second line flagged NO REGISTRADO
        // EN EL ERP. Having no cost, it blocks Finalizar with the zero-cost toast.
        buscar("ABC-9");
        assertEquals(2, historial.getItemCount());
        assertEquals("NO REGISTRADO EN EL ERP", linea(1).getObservacion());
        assertEquals("Un producto tiene costo cero porfavor corrige para continuar", clicYToast(detalle.findViewById(R.id.btnGuardar)));
    }

    @Test
    public void busquedaPorCodigoDescripcionYCodigoDeBarras() throws Exception {
        abrirRecepcion();
        // For a code prefix the list holds the six codes. For a description fragment it holds the
        // description followed by its code.
        assertEquals(List.of("1001", "1002", "1003", "1004", "1005", "1006"), db.obtenerCodigosYDescripcionesParaFiltrado("100"));
        assertEquals(List.of("Taladro percutor", "1003"), db.obtenerCodigosYDescripcionesParaFiltrado("tala"));
        assertEquals("1005", db.obtenerCodigoProductoDesdeCodBar("7800000000059"));
        // A text that is already a product code comes back unchanged, and so does an unknown one
        // like 555, which then has no product.
        assertEquals("1002", db.obtenerCodigoProductoDesdeCodBar("1002"));
        assertEquals("555", db.obtenerCodigoProductoDesdeCodBar("555"));
        assertNull(db.obtenerProductoPorCodigo("555"));

        // Searching by the full description selects product 1003, which shows the serial field and
        // not the lot field.
        buscar("Taladro percutor");
        assertEquals("1003", texto(R.id.txvvalorcod));
        assertEquals(View.VISIBLE, detalle.findViewById(R.id.edittextserie).getVisibility());
        assertEquals(View.INVISIBLE, detalle.findViewById(R.id.edittextlote).getVisibility());
    }

    @Test
    public void productoConLoteExigeLoteYFecha() throws Exception {
        abrirRecepcion();
        // This product uses a lot, so the date field appears. historial refuses with one toast
        // while the lot is missing and another while the expiry date is missing.
        buscar("7800000000028");
        assertEquals(View.VISIBLE, detalle.findViewById(R.id.editTextDate).getVisibility());
        assertEquals("El producto tiene serie Porfavor Ingrese el Lote del Producto", clicYToast(detalle.findViewById(R.id.historial)));
        escribir(R.id.edittextlote, "L-7");
        assertEquals("Producto con lote porfavor ingrese fecha de vencimiento", clicYToast(detalle.findViewById(R.id.historial)));

        detalle.findViewById(R.id.editTextDate).performClick();
        DatePickerDialog fecha = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so 11 is the twelfth month, and the field shows the
        // date as yyyyMMdd.
        fecha.updateDate(2027, 11, 31);
        fecha.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("20271231", texto(R.id.editTextDate));
        detalle.findViewById(R.id.historial).performClick();
        assertEquals("L-7", linea(0).getLote());
        assertEquals("20271231", linea(0).getFechavencimiento());
        assertTrue(linea(0).isAceptado());
    }

    @Test
    public void serieConCantidadMayorAUnoPideCadaSerie() throws Exception {
        abrirRecepcion();
        // One serial is typed with a quantity of 2. historial then opens a dialog for the
        // remaining serial, whose counter reads 1 / 2.0.
        buscar("7800000000035");
        escribir(R.id.edittextserie, "S-1");
        escribir(R.id.edittextcantidad, "2");
        detalle.findViewById(R.id.historial).performClick();
        Dialog series = ShadowDialog.getLatestDialog();
        assertEquals("1 / 2.0", ((TextView) series.findViewById(R.id.txvcontadorserie)).getText().toString());
        EditText serie = series.findViewById(R.id.serieeditable);
        serie.setText("S-2");
        // IME_ACTION_DONE submits the second serial, and since it is the last one the dialog
        // closes. Each serial becomes its own line of quantity 1.
        serie.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertTrue(!series.isShowing());
        assertEquals(2, historial.getItemCount());
        assertEquals("S-1", linea(0).getSerie());
        assertEquals("S-2", linea(1).getSerie());
        assertEquals(1.0, linea(1).getCantidad(), 0);
    }

    @Test
    public void cantidadUnidadYEdicionDelHistorial() throws Exception {
        abrirRecepcion();
        buscar("7800000000059");
        // This product's cost shows as 812.35, and it has two units, the second being SACO.
        assertEquals("812.35", texto(R.id.editcosto));
        Spinner unidades = detalle.findViewById(R.id.txvvalorumedida);
        assertEquals(2, unidades.getAdapter().getCount());
        assertEquals("SACO", unidades.getAdapter().getItem(1));
        // The plus and minus buttons step the quantity by 1, starting from 1.0.
        detalle.findViewById(R.id.btnsumar).performClick();
        assertEquals("2.0", texto(R.id.edittextcantidad));
        detalle.findViewById(R.id.btnrestar).performClick();
        assertEquals("1.0", texto(R.id.edittextcantidad));
        // A typed 2.346 is stored as 2.35, two decimals.
        escribir(R.id.edittextcantidad, "2.346");
        detalle.findViewById(R.id.historial).performClick();
        assertEquals(2.35, linea(0).getCantidad(), 0);

        buscar("7800000000059");
        // With SACO chosen, the typed 2.6 ends as 3.0, a whole number, in a separate line from the
        // one in the first unit.
        unidades.setSelection(1);
        ShadowLooper.idleMainLooper();
        escribir(R.id.edittextcantidad, "2.6");
        detalle.findViewById(R.id.historial).performClick();
        assertEquals(3.0, linea(1).getCantidad(), 0);
        assertEquals("SACO", linea(1).getUnidadmedida());

        // Editing the older entry, shown at the bottom of the list
        RecyclerView lista = detalle.findViewById(R.id.recyclerViewHistorial);
        ShadowLooper.idleMainLooper();
        // Row views run in reverse adapter order: on-screen position 1 is adapter index 0, and
        // tapping it puts its 2.35 back in the quantity field.
        lista.getLayoutManager().findViewByPosition(1).performClick();
        assertEquals("2.35", texto(R.id.edittextcantidad));
        escribir(R.id.edittextcantidad, "4");
        // btneditar writes the new quantity into that line only, and the SACO line keeps 3.0.
        assertEquals("Cambios guardados con éxito en el historial", clicYToast(detalle.findViewById(R.id.btneditar)));
        assertEquals(4.0, linea(0).getCantidad(), 0);
        assertEquals(3.0, linea(1).getCantidad(), 0);
    }

    @Test
    public void eliminarRenumeraYActualizarCantidad() throws Exception {
        abrirRecepcion();
        // Product codes are typed instead of barcodes. 1006 ends up with the observation Producto
        // No Vigente.
        for (String codigo : new String[]{"1001", "1005", "1006"}) {
            buscar(codigo);
            detalle.findViewById(R.id.historial).performClick();
        }
        assertEquals("Producto No Vigente", linea(2).getObservacion());
        RecyclerView lista = detalle.findViewById(R.id.recyclerViewHistorial);
        ShadowLooper.idleMainLooper();
        // Deleting the middle row removes 1005 and renumbers the rest, so 1006 becomes counter 2
        // and the heading count drops to 2.
        lista.getLayoutManager().findViewByPosition(1).findViewById(R.id.botonEliminar).performClick();
        assertEquals(2, historial.getItemCount());
        assertEquals("1006", linea(1).getCodigoBarras());
        assertEquals(2, linea(1).getContador());
        assertEquals("Historial en Curso: (2)", texto(R.id.textView6));

        HistorialManager.ProductoEscaneado nuevo = new HistorialManager.ProductoEscaneado(0, "N", 0, "1001", 3.0,
                "Arroz grado 1 1kg", "", linea(0).getCosto(), "UN", "", "", 0, "S", "");
        // Calls the adapter's update on code 1001 directly, with no screen step. A first update
        // carrying 3.0 leaves the line at 3.0, and a second carrying 2.0 leaves it at 4.0.
        historial.actualizarProducto("1001", nuevo, "", "", "");
        assertEquals(3.0, linea(0).getCantidad(), 0);
        nuevo.setCantidad(2.0);
        historial.actualizarProducto("1001", nuevo, "", "", "");
        assertEquals(4.0, linea(0).getCantidad(), 0);
    }

    /**
     * The tall screen qualifier leaves room for three history rows, so position 2 can be laid out
     * after scrolling.
     */
    @Test
    @Config(qualifiers = "w360dp-h780dp")
    public void eliminarQuitaElProductoEnCursoOElElegido() throws Exception {
        abrirRecepcion();
        for (String codigo : new String[]{"1001", "1005"}) {
            buscar(codigo);
            detalle.findViewById(R.id.historial).performClick();
        }
        // Searching 1006 by code adds it as the product in course. imgbtnEliminar removes it
        // again, leaving 1001 and 1005.
        buscar("1006");
        ShadowLooper.idleMainLooper();
        detalle.findViewById(R.id.imgbtnEliminar).performClick();
        assertEquals(2, historial.getItemCount());
        assertEquals("1005", linea(1).getCodigoBarras());

        buscar("1006");
        RecyclerView lista = detalle.findViewById(R.id.recyclerViewHistorial);
        // After the second search there are three rows, newest on top, so the oldest, 1001, is at
        // position 2. Scrolling and idling make its view exist. Once tapped it becomes the chosen
        // line, and imgbtnEliminar deletes it instead of the newly searched 1006.
        lista.scrollToPosition(2);
        ShadowLooper.idleMainLooper();
        lista.getLayoutManager().findViewByPosition(2).performClick();
        assertEquals("1001", texto(R.id.txvvalorcod));
        detalle.findViewById(R.id.imgbtnEliminar).performClick();
        assertEquals(2, historial.getItemCount());
        assertEquals("1005", linea(0).getCodigoBarras());
        assertEquals("1006", linea(1).getCodigoBarras());
    }

    @Test
    public void historialEnJsonNormalizaVigencia() throws Exception {
        abrirRecepcion();
        buscar("1001");
        detalle.findViewById(R.id.historial).performClick();
        buscar("1006");
        detalle.findViewById(R.id.historial).performClick();
        Intent envio = finalizar();
        // In the JSON handed on, vigencia is V for the current product and F for 1006. Each line
        // carries the header and session values, and the on-screen counter is left out.
        JsonObject[] lineas = new Gson().fromJson(envio.getStringExtra("jsonHistorial"), JsonObject[].class);
        assertEquals(2, lineas.length);
        assertEquals("V", lineas[0].get("vigencia").getAsString());
        assertEquals("F", lineas[1].get("vigencia").getAsString());
        assertEquals("B01", lineas[1].get("codigobodega").getAsString());
        assertEquals(76111111, lineas[1].get("rutproveedor").getAsInt());
        assertEquals("juan", lineas[1].get("usuario").getAsString());
        assertEquals(101, lineas[1].get("codigo").getAsInt());
        assertTrue(!lineas[0].has("contador"));
    }

    @Test
    public void salirPideConfirmacion() throws Exception {
        abrirRecepcion();
        // The back press asks first: the negative button keeps the screen open, and the positive
        // one finishes it.
        detalle.onBackPressed();
        AlertDialog pregunta = (AlertDialog) ShadowDialog.getLatestDialog();
        pregunta.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(!detalle.isFinishing());
        detalle.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(detalle.isFinishing());
    }

    @Test
    public void camaraEntregaElCodigoEscaneado() throws Exception {
        abrirRecepcion();
        detalle.findViewById(R.id.btnCamera).performClick();
        // The camera button starts the portrait capture activity for a result. Robolectric records
        // it, and the test hands back a scan result itself.
        ShadowActivity.IntentForResult captura = shadowOf(detalle).getNextStartedActivityForResult();
        assertEquals(CaptureActivityPortrait.class.getName(), captura.intent.getComponent().getClassName());

        Intent resultado = new Intent().putExtra(Intents.Scan.RESULT, "7800000000011").putExtra(Intents.Scan.RESULT_FORMAT, "EAN_13");
        shadowOf(detalle).receiveResult(captura.intent, Activity.RESULT_OK, resultado);
        assertEquals("1001", texto(R.id.txvvalorcod));
        assertEquals(1, historial.getItemCount());
        assertEquals("1001", linea(0).getCodigoBarras());
    }

    @Test
    public void enviarObtieneFolioYQuitaLaEntradaLocal() throws Exception {
        EnviarGuardar enviar = unaLineaAlEnvio();
        TextView folio = enviar.findViewById(R.id.txtdescripcionfolio);
        assertEquals("Recepción de Compra\nProveedor: Distribuidora Andes Ltda", folio.getText().toString());

        // Sending posts the one line and shows folio 7001 with its physical folio and date. It
        // also deletes the local saved entry, while the server keeps the lines under that folio.
        enviar.findViewById(R.id.btnEnviar).performClick();
        assertTrue(Pantallas.esperar(() -> folio.getText().toString().contains("Folio físico")));
        assertTrue(folio.getText().toString().startsWith("Documento enviado\nFolio: 7001\nFolio físico: 7001\nFecha: "));
        assertTrue(db.obtenerHistorialDesdeBD().isEmpty());
        assertEquals("1001", servidor.erp.recepcion(7001).getAsJsonArray("lineas").get(0).getAsJsonObject().get("codigoBarras").getAsString());
        // A second press is refused because the document was already sent.
        assertEquals("El documento ya fue enviado", clicYToast(enviar.findViewById(R.id.btnEnviar)));
    }

    @Test
    public void guardarVuelveAlMenuYConservaLaEntrada() throws Exception {
        EnviarGuardar enviar = unaLineaAlEnvio();

        // With the server stopped, sending fails with a connection-error toast. Guardar still
        // returns to the menu with the session extras and keeps the saved entry in SQLite.
        servidor.detener();
        assertTrue(clicYToast(enviar.findViewById(R.id.btnEnviar)).startsWith("Error de conexión"));
        enviar.findViewById(R.id.btnGuardar).performClick();
        Intent menu = siguiente();
        assertEquals(menudocs.class.getName(), menu.getComponent().getClassName());
        assertEquals(RUT, menu.getIntExtra("RUT_EXTRA", 0));
        assertEquals("juan", menu.getStringExtra("UsuarioExtra"));
        assertEquals(1, db.obtenerHistorialDesdeBD().size());
    }
}
