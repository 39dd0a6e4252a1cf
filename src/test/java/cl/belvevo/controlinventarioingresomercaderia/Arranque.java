package cl.belvevo.controlinventarioingresomercaderia;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import dalvik.system.CloseGuard;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import servidor.ServidorLocal;

/**
 * The start (README): runs the app under Robolectric against the stand-in servers of stubs/. It
 * starts the stand-in, points the app at it with the setting ws.local, launches the manifest's
 * launcher activity, prints the texts of the screen and saves target/arranque.png. Each RUT given
 * with -Drut or typed on the standard input is typed into the RUT field and entered; the answer is
 * printed and the screen saved again.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Arranque {

    public static void main(String[] args) {
        // As under surefire: Retrofit then answers on the main looper, as on a phone
        System.setProperty("java.vm.name", "Dalvik");
        System.exit(new JUnitCore().run(Arranque.class).wasSuccessful() ? 0 : 1);
    }

    @Test
    public void arrancar() throws Exception {
        CloseGuard.setEnabled(false);
        ServidorLocal servidor = new ServidorLocal(0);
        // Must be set before the app is launched, because every service built without ws.local
        // goes to the real hosts.
        System.setProperty("ws.local", servidor.url());
        Context contexto = RuntimeEnvironment.getApplication();
        // The activity comes from the manifest's launcher entry, so the start follows whatever
        // activity is declared there.
        Intent lanzador = contexto.getPackageManager().getLaunchIntentForPackage(contexto.getPackageName());
        Activity pantalla = Robolectric.buildActivity(Class.forName(lanzador.getComponent().getClassName()).asSubclass(Activity.class), lanzador)
                .setup().get();
        Pantallas.mostrar(pantalla, "arranque");

        String rut = System.getProperty("rut", "");
        BufferedReader entrada = new BufferedReader(new InputStreamReader(System.in));
        // With -Drut set, that single RUT is tried and nothing is read from the standard input.
        if (rut.isEmpty()) {
            System.out.println("Escriba un RUT y Enter (línea vacía o fin de la entrada para salir):");
            rut = entrada.readLine();

        }
        // Ends on an empty line or at the end of the input, where readLine returns null.
        while (rut != null && !rut.isEmpty()) {
            EditText campo = pantalla.findViewById(R.id.IngresoRut);
            campo.setText(rut.trim());
            System.out.println("Toast: " + Pantallas.clicYToast(pantalla.findViewById(R.id.button)));
            Pantallas.mostrar(pantalla, "arranque");
            // With -Drut the loop runs once; otherwise the next typed line is read.
            rut = System.getProperty("rut", "").isEmpty() ? entrada.readLine() : null;
        }
        servidor.detener();
    }
}
