/*
 * Covers the previos path. On the header, the yes answer opens SeleccionPrevios, which lists
 * previo types for the supplier, then the documents of a type, then the pending lines of a
 * document. hastaLaTabla walks that path once and asserts each step. The tests then check the
 * lines preloaded into detalleProducto, that another document code lists its own types, and that a
 * partial reception sends only what was received and updates the previo lines held by the server.
 */
package cl.belvevo.controlinventarioingresomercaderia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import cl.belvevo.controlinventarioingresomercaderia.ControladorHistorial.HistorialAdapter;
import cl.belvevo.controlinventarioingresomercaderia.ControladorHistorial.HistorialManager;
import cl.belvevo.controlinventarioingresomercaderia.menus.Encabezados;
import cl.belvevo.controlinventarioingresomercaderia.menus.EnviarGuardar;
import cl.belvevo.controlinventarioingresomercaderia.menus.SeleccionPrevios;
import cl.belvevo.controlinventarioingresomercaderia.menus.detalleProducto;

import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

public class PreviosTest extends ConServidor {

    /** Header with "Sí", the previo, the first document of the supplier; returns the previos screen at its table. */
    private SeleccionPrevios hastaLaTabla() throws Exception {
        Encabezados encabezado = EncabezadosTest.abrirEncabezado(this, 101);
        // Warehouse and supplier are set first, and only then is the question answered with yes.
        EncabezadosTest.elegir(encabezado, R.id.spinner2, 1);
        EncabezadosTest.elegirProveedor(encabezado, "Distri");
        EncabezadosTest.responderPrevios(encabezado, DialogInterface.BUTTON_POSITIVE);
        // siguiente returns the SeleccionPrevios intent, and abrir starts it, since Robolectric
        // only records started activities.
        SeleccionPrevios previos = abrir(SeleccionPrevios.class, siguiente());

        LinearLayout botones = previos.findViewById(R.id.linearlayout);
        // The first list comes from the server: for this supplier and code 101 there is one previo
        // type, 801 Orden de Compra.
        assertTrue(Pantallas.esperar(() -> botones.getChildCount() == 1));
        assertEquals("801 Orden de Compra", ((Button) botones.getChildAt(0)).getText().toString());
        botones.getChildAt(0).performClick();
        // Tapping the type adds its documents to the same layout, so the count goes from 1 to 3:
        // the type button plus two document buttons.
        assertTrue(Pantallas.esperar(() -> botones.getChildCount() == 3));
        // Index 1 is the first document of the type. Tapping it loads that document's pending
        // lines into the table.
        assertEquals("OC #1201 ||  01/12/2026", ((Button) botones.getChildAt(1)).getText().toString());
        botones.getChildAt(1).performClick();
        TableLayout tabla = previos.findViewById(R.id.TableLayout);
        // Three table rows stand for the three pending lines of that document.
        assertTrue(Pantallas.esperar(() -> tabla.getChildCount() == 3));
        return previos;
    }

    @Test
    public void previoDelProveedorPrecargaSusLineasPendientes() throws Exception {
        SeleccionPrevios previos = hastaLaTabla();
        TableRow fila = (TableRow) ((TableLayout) previos.findViewById(R.id.TableLayout)).getChildAt(0);
        assertEquals("1001", ((TextView) fila.getChildAt(0)).getText().toString());
        assertEquals("Arroz grado 1 1kg", ((TextView) fila.getChildAt(1)).getText().toString());
        // The third column is the pending quantity, 6 for product 1001.
        assertEquals("6", ((TextView) fila.getChildAt(2)).getText().toString());
        assertEquals(View.VISIBLE, previos.findViewById(R.id.button4).getVisibility());

        // button4 confirms the previo. The detalleProducto intent carries the previo folio,
        // payment code 30 and cost centre CC01, none of which was chosen on the header.
        previos.findViewById(R.id.button4).performClick();
        Intent intent = siguiente();
        assertEquals(5001, intent.getIntExtra("FolioPrevio", 0));
        assertEquals("30", intent.getStringExtra("codigopago"));
        assertEquals("CC01", intent.getStringExtra("codigoCosto"));
        detalleProducto detalle = abrir(detalleProducto.class, intent);
        RecyclerView lista = detalle.findViewById(R.id.recyclerViewHistorial);
        HistorialAdapter adaptador = (HistorialAdapter) lista.getAdapter();
        // Each pending line becomes a history line with cantidad 0 and cantidadminima set to the
        // pending quantity, so nothing counts as received until it is scanned.
        assertEquals(3, adaptador.getItemCount());
        HistorialManager.ProductoEscaneado linea = adaptador.obtenerProductoEnPosicion(0);
        assertEquals("1001", linea.getCodigoBarras());
        assertEquals(0.0, linea.getCantidad(), 0);
        assertEquals(6.0, linea.getCantidadminima(), 0);
        // Idling lets the RecyclerView lay out its rows before a row view is looked up.
        ShadowLooper.idleMainLooper();
        View fila0 = lista.getLayoutManager().findViewByPosition(0);
        assertEquals("Cantidad: 0.0", ((TextView) fila0.findViewById(R.id.textViewCantidad)).getText().toString());
        // A line with 0 received against 6 pending shows its quantity on the background colour
        // 0xFFFFD700.
        assertEquals(0xFFFFD700, ((ColorDrawable) fila0.findViewById(R.id.textViewCantidad).getBackground()).getColor());
    }

    @Test
    public void cadaPrevioCargaSusPropiosDocumentos() throws Exception {
        // Opened directly with code 102 and the supplier's RUT; this code lists two type buttons
        // instead of one.
        Intent intent = intentSesion(SeleccionPrevios.class, abrirSesion());
        intent.putExtra("codigo", 102);
        intent.putExtra("rutProveedor", 76111111);
        SeleccionPrevios previos = abrir(SeleccionPrevios.class, intent);
        LinearLayout botones = previos.findViewById(R.id.linearlayout);
        assertTrue(Pantallas.esperar(() -> botones.getChildCount() == 2));
        // Each type button uses its previo code as view id, so 801 is found by id. Its documents
        // use their folio as id, here 5001.
        botones.findViewById(801).performClick();
        assertTrue(Pantallas.esperar(() -> botones.getChildCount() == 4));
        assertEquals("OC #1201 ||  01/12/2026", ((Button) botones.findViewById(5001)).getText().toString());
    }

    @Test
    public void recepcionDelPrevioEnviaSoloLoRecibidoYAsignaLaLinea() throws Exception {
        SeleccionPrevios previos = hastaLaTabla();
        previos.findViewById(R.id.button4).performClick();
        detalleProducto detalle = abrir(detalleProducto.class, siguiente());
        ((EditText) detalle.findViewById(R.id.autoCompleteTextView)).setText("7800000000011");
        detalle.findViewById(R.id.imageButton).performClick();
        assertEquals(1.0, ((HistorialAdapter) ((RecyclerView) detalle.findViewById(R.id.recyclerViewHistorial)).getAdapter())
                .obtenerProductoEnPosicion(0).getCantidad(), 0);

        // With a previo loaded, Finalizar first shows a dialog, and answering yes leads to
        // EnviarGuardar.
        detalle.findViewById(R.id.btnGuardar).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent envio = siguiente();
        // Only the line with a received quantity is passed on: one line, tagged with previo type
        // 801 and folio 5001.
        HistorialManager.ProductoEscaneado[] lineas = new Gson().fromJson(envio.getStringExtra("jsonHistorial"), HistorialManager.ProductoEscaneado[].class);
        assertEquals(1, lineas.length);
        assertEquals(801, lineas[0].getCodigoPrevio());
        assertEquals(5001, lineas[0].getNumerofolioprevio());

        EnviarGuardar enviar = abrir(EnviarGuardar.class, envio);
        TextView folio = enviar.findViewById(R.id.txtdescripcionfolio);
        assertEquals("Recepción de Compra\nProveedor: Distribuidora Andes Ltda", folio.getText().toString());
        enviar.findViewById(R.id.btnEnviar).performClick();
        assertTrue(Pantallas.esperar(() -> folio.getText().toString().contains("Folio físico")));
        assertEquals(5, servidor.erp.lineaPrevio(801, 5001, 1).get("cantasignada").getAsInt());
        assertEquals(0, servidor.erp.lineaPrevio(801, 5001, 2).get("cantasignada").getAsInt());
    }
}
