/*
 * Holds the importacion list of entries, each a code and a description; with no setters, values
 * arrive only by reflection and stay null otherwise.
 */
package cl.belvevo.controlinventarioingresomercaderia.responses;

import java.util.List;

public class ImportacionRespuestaApi {
    private List<importacion> importacion;

    public List<importacion> getImportacion() {
        return importacion;
    }

    public static class importacion{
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
