/*
 * Holds barcode entries, each with a codbar and a codigobaralternativo; the outer list and the
 * inner value share the name codbar but are separate fields at different levels.
 */
package cl.belvevo.controlinventarioingresomercaderia.responses;

import java.util.List;

public class CodbarRespuestaApi {

    private List<Codbar> codbar;

    public List<Codbar> getCodbarras() {
        return codbar;
    }

    public static class Codbar {
        private String codbar;
        private String codigobaralternativo;

        public String getCodbar() {
            return codbar;
        }

        public String getCodigobaralternativo() {
            return codigobaralternativo;
        }
    }
}
