/*
 * Wraps a list of session records in the datos field, which stays null until something assigns it.
 */
package cl.belvevo.controlinventarioingresomercaderia.sesiones;

import java.util.List;

public class SesionResponse {
    private List<SesionBasica> datos;

    public SesionResponse(){}

    public List<SesionBasica> getDatos() {
        return datos;
    }


}
