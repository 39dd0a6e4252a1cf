/*
 * Holds supplier entries in the field proveedores, which getProveedor returns. Each entry has a
 * numeric code, its codigoverificador, a cta_codigo and a razonsocial, all with getters and
 * setters.
 */
package cl.belvevo.controlinventarioingresomercaderia.responses;

import java.util.List;

public class ProveedorRespuestaApi {

    public static class Proveedor {
        /**
         * An Integer, so an absent codigo reads null rather than 0.
         */
        private Integer codigo;
        private String codigoverificador;
        /**
         * A field-based JSON mapper matches the key cta_codigo by this field name, while the
         * accessors are spelled getCtacodigo and setCtacodigo.
         */
        private Integer cta_codigo;
        private String razonsocial;

        public Integer getCodigo() {
            return codigo;
        }

        public String getCodigoverificador() {
            return codigoverificador;
        }

        public Integer getCtacodigo() {
            return cta_codigo;
        }

        public String getRazonsocial() {
            return razonsocial;
        }
        public void setCodigo(Integer codigo) {
            this.codigo = codigo;
        }

        public void setCodigoverificador(String codigoverificador) {
            this.codigoverificador = codigoverificador;
        }

        public void setCtacodigo(Integer cta_codigo) {
            this.cta_codigo = cta_codigo;
        }

        public void setRazonsocial(String razonsocial) {
            this.razonsocial = razonsocial;
        }
    }

    private List<Proveedor> proveedores;

    public List<Proveedor> getProveedor() {
        return proveedores;
    }

}
