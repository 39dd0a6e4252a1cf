/*
 * Holds one session's application name, numeric id and terminal id as read-only values; the
 * no-argument constructor leaves them null or zero.
 */
package cl.belvevo.controlinventarioingresomercaderia.sesiones;

public class SesionBasica {
    private String aplicacion;
    private int id;
    private String idTerminal;

    public SesionBasica() {
    }

    public int getId() {
        return id;
    }

    public String getAplicacion() {
        return aplicacion;
    }

    public String getIdTerminal() {
        return idTerminal;
    }



}
