/*
 * Helpers shared by the screen tests. esperar polls the main looper until a condition holds, and
 * clicYToast builds on it to click and wait for a new toast. mostrar prints a screen's visible
 * texts and renders it to a PNG under target/, with any open dialog drawn centred over a dimmed
 * layer.
 */
package cl.belvevo.controlinventarioingresomercaderia;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Helpers of the start and the tests: wait for the app's answers, print and render a screen. */
public class Pantallas {

    /** Runs the main looper until the condition holds (the network answers on it), for at most 10 s. */
    public static boolean esperar(BooleanSupplier condicion) {
        // The deadline uses the wall clock, not the looper's fake clock, because the answers come
        // from real threads.
        long limite = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < limite) {
            // Idling first runs whatever other threads have posted, so a condition that already
            // holds is seen on the first pass.
            ShadowLooper.idleMainLooper();
            if (condicion.getAsBoolean()) {
                return true;
            }
            try {
                // The short sleep gives background threads time to post before the next idle.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // The interrupt flag is restored, and polling goes on until the deadline.
                Thread.currentThread().interrupt();
            }
        }
        return false;
    }

    /** Clicks and waits for a toast; returns its text. */
    public static String clicYToast(View vista) {
        // Counting toasts before the click tells a new toast apart from one left by an earlier
        // step, even when both have the same text.
        int antes = ShadowToast.shownToastCount();
        vista.performClick();
        assertTrue("no hubo toast", esperar(() -> ShadowToast.shownToastCount() > antes));
        return ShadowToast.getTextOfLatestToast();
    }

    /** Prints the texts of the screen and of its open dialog, and saves target/{nombre}.png. */
    public static void mostrar(Activity actividad, String nombre) throws IOException {
        ShadowLooper.idleMainLooper();
        View raiz = actividad.getWindow().getDecorView();
        System.out.println("== " + actividad.getClass().getSimpleName());
        imprimir(raiz);
        // The decor view must already be laid out, since a zero width or height makes createBitmap
        // throw.
        Bitmap imagen = Bitmap.createBitmap(raiz.getWidth(), raiz.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas lienzo = new Canvas(imagen);
        raiz.draw(lienzo);
        Dialog dialogo = ShadowDialog.getLatestDialog();
        if (dialogo != null && dialogo.isShowing()) {
            View vista = dialogo.getWindow().getDecorView();
            System.out.println("== diálogo");
            imprimir(vista);
            // The translucent black dims the screen, and the dialog is then drawn over it, centred
            // by the translation; save and restore undo that translation.
            lienzo.drawColor(Color.argb(120, 0, 0, 0));
            lienzo.save();
            lienzo.translate((raiz.getWidth() - vista.getWidth()) / 2f, (raiz.getHeight() - vista.getHeight()) / 2f);
            vista.draw(lienzo);
            lienzo.restore();
        }
        // The path is relative to the working directory of the test run, so target/ must exist
        // there or FileOutputStream fails.
        try (FileOutputStream salida = new FileOutputStream("target/" + nombre + ".png")) {
            imagen.compress(Bitmap.CompressFormat.PNG, 100, salida);
        }
    }

    private static void imprimir(View vista) {
        // A hidden or gone view is skipped together with all of its children.
        if (vista.getVisibility() != View.VISIBLE) {
            return;
        }
        if (vista instanceof TextView) {
            TextView texto = (TextView) vista;
            // EditText is a TextView, so fields are printed here too, marked [campo]. An empty
            // view shows its hint instead.
            if (texto.getText().length() > 0) {
                System.out.println((vista instanceof EditText ? "[campo] " : "") + texto.getText());
            } else if (texto.getHint() != null) {
                System.out.println("[campo vacío: " + texto.getHint() + "]");
            }
        }
        if (vista instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) vista).getChildCount(); i++) {
                imprimir(((ViewGroup) vista).getChildAt(i));
            }
        }
    }
}
