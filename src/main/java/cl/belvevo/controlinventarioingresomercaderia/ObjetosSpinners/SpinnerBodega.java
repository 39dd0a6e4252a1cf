/*
 * Spinner entry adding nothing to SpinnerOpcion: label and code come from it.
 */
package cl.belvevo.controlinventarioingresomercaderia.ObjetosSpinners;

public class SpinnerBodega extends SpinnerOpcion {

    public SpinnerBodega(String codigo, String descripcion) {
        super(codigo, descripcion);
    }
}
