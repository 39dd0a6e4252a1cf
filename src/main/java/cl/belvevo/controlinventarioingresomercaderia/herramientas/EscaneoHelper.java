package cl.belvevo.controlinventarioingresomercaderia.herramientas;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.EditText;

import cl.belvevo.controlinventarioingresomercaderia.R;
import cl.belvevo.controlinventarioingresomercaderia.menus.detalleProducto;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

/**
 * Holds the target activity and last scanned value in static fields, so only one activity can be
 * served at a time; the most recent constructor call wins and stays referenced after that activity
 * closes.
 */
public class EscaneoHelper {
    // Variables
    private static String valorEscanerCamara = ""; // valor escaneado codigo de barras
    private static Activity activity; // activity de la vista que permite cámara

    public EscaneoHelper(Activity activity) {
        // Overwrites the shared static activity; iniciarEscaneo and simularEnter use whichever
        // instance was constructed last.
        EscaneoHelper.activity = activity;
    }

    // Método para escanear con la camara
    public static void iniciarEscaneo() {
        // configurando instancia para habilitar escaneo
        IntentIntegrator integrator = new IntentIntegrator(activity);
        integrator.setOrientationLocked(true); // Bloquear la orientación
        // Configurar la actividad
        integrator.setDesiredBarcodeFormats(IntentIntegrator.ALL_CODE_TYPES); // acepta todos los códigos de barras
        integrator.setPrompt("Escanea un c\u00f3digo de barras"); // mensaje visual al usuario
        integrator.setCameraId(0); // Usar la cámara trasera (0 es la cámara trasera, 1 es la cámara frontal)
        integrator.setBeepEnabled(true); // Sonido al escanear
        integrator.setBarcodeImageEnabled(true); // Guardar imagen del código de barras
        integrator.setCaptureActivity(CaptureActivityPortrait.class);// actividad de captura propia
        // The result comes back through the activity's onActivityResult, which must forward it to
        // manejarResultado; nothing here receives it directly.
        integrator.initiateScan(); // Iniciar el escaneo
    }

    // método que maneja resultado obtenido de la cámara
    public static void manejarResultado(int requestCode, int resultCode, Intent data) {
        // resultado optenido
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        // comprobamos su contenido
        if(result != null){
            // Null contents mean the scan was cancelled or gave no data; the previous
            // valorEscanerCamara is kept unchanged in that case.
            if(result.getContents() == null){ // null, entoncens no se pudo obtener valor
                Log.d("EscaneoHelper", "Escaneo cancelado por el usuario");
            }else{
                // variable con el valor obtenido desde la cámara
                valorEscanerCamara = result.getContents();
                Log.d("EscaneoHelper", "Valor escaneado: " + valorEscanerCamara);//log
                simularEnter(valorEscanerCamara);// simular enter en el editText
            }
        }
    }


    /***
     * Método para simular el Enter físico cuando se escanea en el equipo
     */
    private static void simularEnter(String valorEscaneado){
        // comprobando que activity que se recibe sea del mismo tipo, para enviar datos
        if (activity instanceof detalleProducto) {
            // Any other activity type silently gets no text; the view must contain
            // R.id.autoCompleteTextView or findViewById returns null.
            detalleProducto scannerActivity = (detalleProducto) activity;
            // referenciando el editText donde se simula el enter
            EditText editTextBarcode = scannerActivity.findViewById(R.id.autoCompleteTextView);

            // Establecer el texto escaneado
            editTextBarcode.setText(valorEscaneado);

            // crear los eventos de tecla Enter
            KeyEvent keyDownEvent = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER);
            KeyEvent keyUpEvent = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER);

            // enviar el evento de forma simulada
            editTextBarcode.onKeyDown(KeyEvent.KEYCODE_ENTER, keyDownEvent);
            // Both down and up are sent so listeners reacting to either phase of Enter fire, as
            // with a physical scanner.
            editTextBarcode.onKeyUp(KeyEvent.KEYCODE_ENTER, keyUpEvent);
        }

    }
}
