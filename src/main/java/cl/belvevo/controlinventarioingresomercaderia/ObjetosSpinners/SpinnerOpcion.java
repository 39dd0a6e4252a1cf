package cl.belvevo.controlinventarioingresomercaderia.ObjetosSpinners;

/**
 * One entry of a header spinner. The spinner label comes from toString, and the code travels with
 * the selected item. The code is kept as the very String given.
 */
public class SpinnerOpcion {
    private String codigo;
    private String descripcion;

    public SpinnerOpcion(String codigo, String descripcion) {
        this.codigo = codigo;
        this.descripcion = descripcion;
    }

    public String getCodigo() {
        return codigo;
    }

    public String getDescripcion() {
        return descripcion;
    }

    @Override
    public String toString() {
        // Returns descripcion unchanged, so the label is exactly that text, and a null description
        // gives a null label.
        return descripcion;
    }
}
