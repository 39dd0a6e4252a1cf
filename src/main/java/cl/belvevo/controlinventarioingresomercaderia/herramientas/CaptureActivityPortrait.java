package cl.belvevo.controlinventarioingresomercaderia.herramientas;

import com.journeyapps.barcodescanner.CaptureActivity;

/***
 * Esta clase, simplemente extiende CaptureActivity y se utiliza como actividad de captura propia
 * del escaneo. Al extender esta clase, puedes definir comportamientos o apariencia propia sin
 * tener que modificar la clase original.
 */
public class CaptureActivityPortrait extends CaptureActivity {
    // No es necesario agregar código aquí si solo se envuelve CaptureActivity
}
