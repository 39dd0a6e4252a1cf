/*
 * Describes document detail lines: the outer class holds a movdet list, and each movdet carries
 * the document code and number, a line number, product code, quantity, assigned quantity, unit,
 * price, date, preciomasiva, serie and lote. Each line has setters, so code can build or change
 * lines as well as read them from JSON, while the outer list has only a getter. Quantities and
 * prices use BigDecimal so that decimal values stay exact.
 */
package cl.belvevo.controlinventarioingresomercaderia.responses;

import java.math.BigDecimal;
import java.util.List;

public class DetallesPrevioRespuestaApi {
    public static class movdet{
        /**
         * Primitive fields such as codigo and linea read 0 when their key is absent, while object
         * fields such as cantidad or serie stay null.
         */
        private int codigo;
        /**
         * A long, so document numbers past 2147483647 fit here, unlike the int numerodoc in
         * FolioResponse.
         */
        private long numerodoc;
        private int linea;
        private String codigoprod;
        /**
         * BigDecimal keeps 2.5 exact; compare values with compareTo, because equals also checks
         * scale and finds 2.5 and 2.50 unequal.
         */
        private BigDecimal cantidad;
        private BigDecimal cantasignada;
        private String unidadmedida;
        private BigDecimal precio;
        /**
         * The date stays as raw text; nothing here parses it or checks its format.
         */
        private String fecha;
        private BigDecimal preciomasiva;
        private String serie;
        private String lote;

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

        public int getLinea() {
            return linea;
        }

        public void setLinea(int linea) {
            this.linea = linea;
        }

        public String getCodigoprod() {
            return codigoprod;
        }

        public void setCodigoprod(String codigoprod) {
            this.codigoprod = codigoprod;
        }

        public BigDecimal getCantidad() {
            return cantidad;
        }

        public void setCantidad(BigDecimal cantidad) {
            this.cantidad = cantidad;
        }

        public BigDecimal getCantasignada() {
            return cantasignada;
        }

        public void setCantasignada(BigDecimal cantasignada) {
            this.cantasignada = cantasignada;
        }

        public String getUnidadmedida() {
            return unidadmedida;
        }

        public void setUnidadmedida(String unidadmedida) {
            this.unidadmedida = unidadmedida;
        }

        public BigDecimal getPrecio() {
            return precio;
        }

        public void setPrecio(BigDecimal precio) {
            this.precio = precio;
        }

        public String getFecha() {
            return fecha;
        }

        public void setFecha(String fecha) {
            this.fecha = fecha;
        }

        public String getSerie() {
            return serie;
        }

        public void setSerie(String serie) {
            this.serie = serie;
        }

        public String getLote() {
            return lote;
        }

        public void setLote(String lote) {
            this.lote = lote;
        }

        public BigDecimal getPreciomasiva() {
            return preciomasiva;
        }

        public void setPreciomasiva(BigDecimal preciomasiva) {
            this.preciomasiva = preciomasiva;
        }
    }

    /**
     * The field shares its name with the movdet type; Java keeps type names and variable names
     * apart, so both resolve.
     */
    private List<movdet> movdet;

    public List<movdet> getMovdet() {
        return movdet;
    }
}
