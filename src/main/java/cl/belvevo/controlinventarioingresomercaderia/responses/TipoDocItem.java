/*
 * One document type: an int codigo (0 when absent) and a descripcion, read only through getters.
 */
package cl.belvevo.controlinventarioingresomercaderia.responses;

public class TipoDocItem {
    private int codigo;
    private String descripcion;

    public String getDescripcion() { return descripcion; }
    public int getCodigo() { return codigo; }
}
