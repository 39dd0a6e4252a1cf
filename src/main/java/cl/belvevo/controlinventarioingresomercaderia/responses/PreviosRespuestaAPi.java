/*
 * Holds a previo list of entries, each with a codigo, a codigoprevio and fecha text; the entries
 * have setters, while the list itself has only getPrevios.
 */
package cl.belvevo.controlinventarioingresomercaderia.responses;

import java.util.List;

public class PreviosRespuestaAPi {

    public static class previo{
        private int codigo;
        /**
         * Both codes are ints, so each reads 0 when its key is absent.
         */
        private int codigoprevio;
        private String fecha;

        public String getFecha() {
            return fecha;
        }

        public void setFecha(String fecha) {
            this.fecha = fecha;
        }

        public int getCodigoprevio() {
            return codigoprevio;
        }

        public void setCodigoprevio(int codigoprevio) {
            this.codigoprevio = codigoprevio;
        }

        public int getCodigo() {
            return codigo;
        }

        public void setCodigo(int codigo) {
            this.codigo = codigo;
        }
    }
    private List<previo> previo;

    public List<previo> getPrevios() {
        return previo;
    }
}
