/*
 * Describes document headers: the outer class holds a movenc list, and each movenc carries a code,
 * a document number, date text, a person type and code, foliofisico, a payment condition, estado,
 * a cost centre and importacion. Every header field has a getter and a setter, so headers can be
 * built in code or read from JSON, while the list itself has only a getter.
 */
package cl.belvevo.controlinventarioingresomercaderia.responses;

import java.util.List;

public class MovencRespuestaApi {

    public static class movenc{
        private int codigo;
        /**
         * numerodoc and foliofisico are longs, so values past 2147483647 fit.
         */
        private long numerodoc;
        /**
         * The date stays as raw text, with no parsing here.
         */
        private String fecha;
        /**
         * tipopersona and codpersona are ints that read 0 when absent, so a 0 cannot be told apart
         * from a missing value.
         */
        private int tipopersona;
        private int codpersona;
        private long foliofisico;
        private String condicionpago;
        private String estado;
        private String centrocosto;
        private String importacion;

        public String getImportacion() {
            return importacion;
        }

        public void setImportacion(String importacion) {
            this.importacion = importacion;
        }

        public String getCentrocosto() {
            return centrocosto;
        }

        public void setCentrocosto(String centrocosto) {
            this.centrocosto = centrocosto;
        }

        public int getCodigo() {
            return codigo;
        }

        public void setCodigo(int codigo) {
            this.codigo = codigo;
        }

        public long getNumerodoc() {
            return numerodoc;
        }

        public void setNumerodoc(long numerodoc) {
            this.numerodoc = numerodoc;
        }

        public String getFecha() {
            return fecha;
        }

        public void setFecha(String fecha) {
            this.fecha = fecha;
        }

        public int getTipopersona() {
            return tipopersona;
        }

        public void setTipopersona(int tipopersona) {
            this.tipopersona = tipopersona;
        }

        public int getCodpersona() {
            return codpersona;
        }

        public void setCodpersona(int codpersona) {
            this.codpersona = codpersona;
        }

        public long getFoliofisico() {
            return foliofisico;
        }

        public void setFoliofisico(long foliofisico) {
            this.foliofisico = foliofisico;
        }

        public String getCondicionpago() {
            return condicionpago;
        }

        public void setCondicionpago(String condicionpago) {
            this.condicionpago = condicionpago;
        }

        public String getEstado() {
            return estado;
        }

        public void setEstado(String estado) {
            this.estado = estado;
        }
    }

    /**
     * Returns the field declared below it; where a field sits in the class has no effect on
     * access.
     */
    public List<movenc> getMovenc() {
        return movenc;
    }

    private List<movenc> movenc;

}
