/*
 * Holds product entries in the field producto, which getProductos returns. Each entry has a code,
 * vigencia, descripcion, main and alternative units with their decimal settings, serial and lot
 * control values, and costo. Every entry field has a getter and a setter.
 */
package cl.belvevo.controlinventarioingresomercaderia.responses;

import java.math.BigDecimal;
import java.util.List;

public class ProductoRespuestaApi {
    public static class Producto{

        private String codigo;
        /**
         * vigencia is text, not a boolean, so it must be compared as a string rather than tested
         * as true or false.
         */
        private String vigencia;
        private String descripcion;
        private String unidadalternativa;
        /**
         * Integer rather than int, so an absent decimalalternativo or decimalprincipal reads null;
         * unboxing that null into an int throws NullPointerException.
         */
        private Integer decimalalternativo;
        /**
         * controlserie and controllote are strings, so any control value arrives as text and is
         * kept unchanged.
         */
        private String controlserie;
        private Integer decimalprincipal;
        private String controllote;
        private String unidadmedida;

        /**
         * BigDecimal keeps the cost exact, so 1.10 stays 1.10 with scale 2; the field is null when
         * its key is absent.
         */
        private BigDecimal costo;

        public Integer getDecimalalternativo() {
            return decimalalternativo;
        }

        public void setDecimalalternativo(Integer decimalalternativo) {
            this.decimalalternativo = decimalalternativo;
        }

        public Integer getDecimalprincipal() {
            return decimalprincipal;
        }

        public void setDecimalprincipal(Integer decimalprincipal) {
            this.decimalprincipal = decimalprincipal;
        }

        public String getUnidadalternativa() {
            return unidadalternativa;
        }

        public void setUnidadalternativa(String unidadalternativa) {
            this.unidadalternativa = unidadalternativa;
        }




        public String getCodigo() {
            return codigo;
        }

        public void setCodigo(String codigo) {
            this.codigo = codigo;
        }

        public String getVigencia() {
            return vigencia;
        }

        public void setVigencia(String vigencia) {
            this.vigencia = vigencia;
        }

        public String getDescripcion() {
            return descripcion;
        }

        public void setDescripcion(String descripcion) {
            this.descripcion = descripcion;
        }

        public String getControlserie() {
            return controlserie;
        }

        public void setControlserie(String controlserie) {
            this.controlserie = controlserie;
        }

        public String getControllote() {
            return controllote;
        }

        public void setControllote(String controllote) {
            this.controllote = controllote;
        }

        public String getUnidadmedida() {
            return unidadmedida;
        }

        public void setUnidadmedida(String unidadmedida) {
            this.unidadmedida = unidadmedida;
        }
        public BigDecimal getCosto() {
            return costo;
        }

        public void setCosto(BigDecimal costo) {
            this.costo = costo;
        }
    }
    private List<Producto> producto;

    public List<Producto> getProductos() {
        return producto;
    }
}
