/*
 * Spinner entry adding nothing to SpinnerOpcion; its label and code come from there.
 */
package cl.belvevo.controlinventarioingresomercaderia.ObjetosSpinners;

public class SpinnerImportacion extends SpinnerOpcion {

    public SpinnerImportacion(String codigo, String descripcion) {
        super(codigo, descripcion);
    }
}
