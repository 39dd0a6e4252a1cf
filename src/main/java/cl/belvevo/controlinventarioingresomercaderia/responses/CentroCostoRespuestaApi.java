/*
 * Holds cost-centre entries, each a code and a description; getCentros returns the field
 * centroCosto, and a field-based JSON mapper matches that field name, not the getter's.
 */
package cl.belvevo.controlinventarioingresomercaderia.responses;

import java.util.List;

public class CentroCostoRespuestaApi {
    private List<Centro> centroCosto;

    public List<Centro> getCentros() {
        return centroCosto;
    }

    public static class Centro {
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
