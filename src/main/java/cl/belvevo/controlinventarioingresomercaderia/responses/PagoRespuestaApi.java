/*
 * Holds pago entries (a code, a description and a numeric valor) in the field pagos, which getPago
 * returns.
 */
package cl.belvevo.controlinventarioingresomercaderia.responses;

import java.util.List;

public class PagoRespuestaApi {
    public static class pago {
        private String codigo;
        private String descripcion;
        /**
         * An Integer, so an absent valor reads null, and unboxing that null into an int throws
         * NullPointerException.
         */
        private Integer valor;

        public String getCodigo() {
            return codigo;
        }

        public String getDescripcion() {
            return descripcion;
        }

        public Integer getValor() {
            return valor;
        }
    }

    private List<pago> pagos;

    public List<pago> getPago() {
        return pagos;
    }
}
