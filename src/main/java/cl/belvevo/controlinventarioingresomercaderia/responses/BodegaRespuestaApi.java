/*
 * Holds the bodega list of warehouse entries, each a code and a description; with no setters or
 * constructor, values arrive only by reflection, and the list stays null otherwise.
 */
package cl.belvevo.controlinventarioingresomercaderia.responses;

import java.util.List;

public class BodegaRespuestaApi {
    private List<Bodega> bodega;

    public List<Bodega> getBodega() {
        return bodega;
    }

    public static class Bodega{
        private String codigo;
        private String descripcion;

        public String getCodigo() {
            return codigo;
        }

        public String getDescripcion() {
            return descripcion;
        }
    }
}
