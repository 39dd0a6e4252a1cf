/*
 * Defines ProductoEscaneado, a mutable record for one scanned product line, and HistorialManager,
 * which only holds a detalleProducto instance. A scan is built with the positional constructor,
 * which takes the core scan data, and is then filled in through setters with supplier, warehouse,
 * payment, import and user values. Fields marked @Expose are the ones a Gson set up to require
 * that annotation will serialize. Equality and hashing cover every field. Passing a scan between
 * Android components goes through a Parcel, which carries only barcode, quantity, name, accepted
 * flag and observation, in one fixed order shared by writeToParcel and the Parcel constructor.
 */
package cl.belvevo.controlinventarioingresomercaderia.ControladorHistorial;

import android.os.Parcel;
import android.os.Parcelable;

import cl.belvevo.controlinventarioingresomercaderia.menus.detalleProducto;

import com.google.gson.annotations.Expose;

import java.math.BigDecimal;
import java.util.Objects;

public class HistorialManager {
    /**
     * Set once by the constructor and not reassigned anywhere in this class.
     */
    private detalleProducto detalleProducto;

    public HistorialManager(detalleProducto detalleProducto) {
        this.detalleProducto = detalleProducto;
    }


    /**
     * Static nested, so it can be created and parceled without a HistorialManager instance.
     */
    public static class ProductoEscaneado implements Parcelable {
        /**
         * Android finds this public static field by name to rebuild instances from a Parcel.
         * createFromParcel defers to the Parcel constructor, so the read order lives in one place,
         * and newArray supplies typed arrays of nulls.
         */
        public static final Creator<ProductoEscaneado> CREATOR = new Creator<ProductoEscaneado>() {
            @Override
            public ProductoEscaneado createFromParcel(Parcel in) {
                return new ProductoEscaneado(in);
            }

            @Override
            public ProductoEscaneado[] newArray(int size) {
                return new ProductoEscaneado[size];
            }
        };
        @Expose
        private String codigoBarras;
        @Expose
        private Double cantidad;
        @Expose
        private String nombreProducto;
        private String descimportacion;
        /**
         * Starts as false and is one of the five values that travel through a Parcel. It also
         * takes part in equals.
         */
        private boolean aceptado;
        @Expose
        private String observacion;
        @Expose
        private BigDecimal costo;
        @Expose
        private String lote;
        @Expose
        private String serie;
        @Expose
        private int linea;
        @Expose
        private int codigoPrevio;
        @Expose
        private String tipototales;
        @Expose
        private Double cantidadminima;
        @Expose
        private Integer valorpag;
        @Expose
        private String descpag;
        @Expose
        private String codpag;
        @Expose
        private String centrocosto;
        @Expose
        private String codigoimportacion;
        @Expose
        private int numerofolioprevio;
        @Expose
        private String usuario;
        @Expose
        private String terminal;
        @Expose
        private String codigobodega;
        @Expose
        private int codigo;
        @Expose
        private int codigoproveedor;
        @Expose
        private int rutproveedor;
        @Expose
        private String fechavencimiento;
        @Expose
        private String unidadmedida;
        /**
         * Takes part in equals and hashCode, so two otherwise identical scans with different
         * counts compare unequal.
         */
        private int contador;
        @Expose
        private String vigencia;

        /**
         * Argument order differs from field order: codigoprevio, tipototales and Linea come first,
         * and um fills unidadmedida. Several neighbouring parameters are Strings, so swapped
         * arguments still compile. Fields not taken here, such as usuario, terminal, codigobodega
         * and the supplier and payment values, stay null or 0 until their setters run.
         */
        public ProductoEscaneado(int codigoprevio,String tipototales,int Linea, String codigoBarras, Double cantidad, String nombreProducto, String observacion,
                                 BigDecimal  costo, String um, String lote, String serie,int contador,String vigencia,String fechavencimiento) {
            this.codigoBarras = codigoBarras;
            this.cantidad = cantidad;
            this.nombreProducto = nombreProducto;
            this.observacion = observacion;
            this.costo = costo;
            this.unidadmedida = um;
            this.serie = serie;
            this.lote = lote;
            this.contador=contador;
            this.vigencia=vigencia;
            this.fechavencimiento=fechavencimiento;
            this.linea=Linea;
            this.tipototales=tipototales;
            this.codigoPrevio=codigoprevio;

        }

        /**
         * Only five fields are restored. Every other field of the rebuilt object keeps its Java
         * default of null, 0 or false.
         */
        public ProductoEscaneado(Parcel in) {
            // Reads back what writeToParcel writes, in the same order
            codigoBarras = in.readString();
            // readDouble returns a primitive that is boxed here, so cantidad is never null after
            // unparceling.
            cantidad = in.readDouble();
            nombreProducto = in.readString();
            // The accepted flag crosses as a byte, and any nonzero value reads as true, which
            // matches the 1 or 0 written by writeToParcel.
            aceptado = in.readByte() != 0;
            observacion = in.readString();
        }


        public int getCodigoPrevio() {
            return codigoPrevio;
        }

        public String getTipototales() {
            return tipototales;
        }

        public void setTipototales(String tipototales) {
            this.tipototales = tipototales;
        }

        public void setCodigoPrevio(int codigoPrevio) {
            this.codigoPrevio = codigoPrevio;
        }

        public int getNumerofolioprevio() {
            return numerofolioprevio;
        }

        public void setNumerofolioprevio(int numerofolioprevio) {
            this.numerofolioprevio = numerofolioprevio;
        }

        public String getUsuario() {
            return usuario;
        }

        public void setUsuario(String usuario) {
            this.usuario = usuario;
        }

        public String getCodigoimportacion() {
            return codigoimportacion;
        }

        public void setCodigoimportacion(String codigoimportacion) {
            this.codigoimportacion = codigoimportacion;
        }


        public String getFechavencimiento() {
            return fechavencimiento;
        }

        public void setFechavencimiento(String fechavencimiento) {
            this.fechavencimiento = fechavencimiento;
        }

        public String getDescimportacion() {
            return descimportacion;
        }

        public void setDescimportacion(String descimportacion) {
            this.descimportacion = descimportacion;
        }

        /**
         * getCentroCosto/setCentroCosto and getCentrocosto/setCentrocosto read and write the same
         * centrocosto field, so each pair sees the other's changes.
         */
        public String getCentroCosto() {
            return centrocosto;
        }

        public void setCentroCosto(String centrocosto) {
            this.centrocosto = centrocosto;
        }

        public String getCodpag() {
            return codpag;
        }

        public void setCodpag(String codpag) {
            this.codpag = codpag;
        }

        public String getDescpag() {
            return descpag;
        }

        public void setDescpag(String descpag) {
            this.descpag = descpag;
        }

        /**
         * The field is boxed, so this returns null when it was never set, and unboxing that result
         * into an int would throw.
         */
        public Integer getValorpag() {
            return valorpag;
        }

        public void setValorpag(Integer valorpag) {
            this.valorpag = valorpag;
        }


        public String getVigencia() {
            return vigencia;
        }

        public void setVigencia(String Vigencia) {
            this.vigencia = Vigencia;
        }

        public String getTerminal() {
            return terminal;
        }

        public void setTerminal(String terminal) {
            this.terminal = terminal;
        }

        public String getUnidadmedida() {
            return unidadmedida;
        }

        public void setUnidadmedida(String unidadmedida) {
            this.unidadmedida = unidadmedida;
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

        public int getCodigo() {
            return codigo;
        }

        public void setCodigo(int codigo) {
            this.codigo = codigo;
        }

        public int getCodigoproveedor() {
            return codigoproveedor;
        }

        public void setCodigoproveedor(int codigoproveedor) {
            this.codigoproveedor = codigoproveedor;
        }

        public int getRutproveedor() {
            return rutproveedor;
        }

        public void setRutproveedor(int rutproveedor) {
            this.rutproveedor = rutproveedor;
        }

        public String getCodigobodega() {
            return codigobodega;
        }

        public void setCodigobodega(String codigobodega) {
            this.codigobodega = codigobodega;
        }

        public String getObservacion() {
            return observacion;
        }

        public void setObservacion(String observacion) {
            this.observacion = observacion;
        }

        public String getCodigoBarras() {
            return codigoBarras;
        }

        public Double getCantidad() {
            return cantidad;
        }

        public BigDecimal getCosto() {
            return costo;

        }
        public void setCosto(BigDecimal costo) {
            this.costo = costo;
        }

        public String getCentrocosto() {
            return centrocosto;
        }

        public void setCentrocosto(String centrocosto) {
            this.centrocosto = centrocosto;
        }


        public void setCantidad(Double cantidad) {
            this.cantidad = cantidad;
        }

        public String getNombreProducto() {
            return nombreProducto;
        }


        public void setCodigoBarras(String codigoBarras) {
            this.codigoBarras = codigoBarras;
        }


        public void setNombreProducto(String nombreProducto) {
            this.nombreProducto = nombreProducto;
        }

        public int getContador() {
            return contador;
        }

        public void setContador(int contador) {
            this.contador = contador;
        }

        public boolean isAceptado() {
            return aceptado;
        }

        public void setAceptado(boolean aceptado) {
            this.aceptado = aceptado;
        }

        public Double getCantidadminima() {
            return cantidadminima;
        }

        public void setCantidadminima(Double cantidadminima) {
            this.cantidadminima = cantidadminima;
        }

        /**
         * Returns 0 because none of the parceled values are file descriptors.
         */
        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Compares all 29 fields, including contador and aceptado. costo uses BigDecimal.equals,
         * which is scale-sensitive: 5.0 and 5.00 are unequal, so two scans that differ only in the
         * scale of their cost do not match.
         */
        @Override
        public boolean equals(Object o)
        {
            if (this == o) return true;
            if (!( o instanceof ProductoEscaneado)) return false;
            ProductoEscaneado prod = (ProductoEscaneado) o;
            return Objects.equals( cantidad, prod.cantidad ) && aceptado == prod.aceptado && contador == prod.contador && codigo == prod.codigo && codigoproveedor == prod.codigoproveedor && rutproveedor == prod.rutproveedor && Objects.equals( codigobodega, prod.codigobodega ) && Objects.equals( cantidadminima, prod.cantidadminima ) && numerofolioprevio == prod.numerofolioprevio && codigoPrevio == prod.codigoPrevio && linea == prod.linea && Objects.equals( costo, prod.costo ) && Objects.equals( codigoBarras, prod.codigoBarras ) && Objects.equals( nombreProducto, prod.nombreProducto ) && Objects.equals( observacion, prod.observacion ) && Objects.equals( unidadmedida, prod.unidadmedida ) && Objects.equals( serie, prod.serie ) && Objects.equals( lote, prod.lote ) && Objects.equals( vigencia, prod.vigencia ) && Objects.equals( terminal, prod.terminal ) && Objects.equals( codpag, prod.codpag ) && Objects.equals( descpag, prod.descpag ) && Objects.equals( valorpag, prod.valorpag ) && Objects.equals( centrocosto, prod.centrocosto ) && Objects.equals( codigoimportacion, prod.codigoimportacion ) && Objects.equals( descimportacion, prod.descimportacion ) && Objects.equals( fechavencimiento, prod.fechavencimiento ) && Objects.equals( usuario, prod.usuario ) && Objects.equals( tipototales, prod.tipototales );
        }
        /**
         * Hashes the same 29 fields as equals, which keeps the two consistent. Every field has a
         * setter, so changing one after the object is put in a HashSet, or used as a HashMap key,
         * leaves it stored under its old hash.
         */
        @Override
        public int hashCode() {
            return Objects.hash( costo, codigoBarras, cantidad, nombreProducto, aceptado, observacion, unidadmedida, serie, lote, contador, codigo, codigoproveedor, rutproveedor, codigobodega, vigencia, terminal, codpag, descpag, valorpag, centrocosto, codigoimportacion, descimportacion, fechavencimiento, usuario, cantidadminima, numerofolioprevio, codigoPrevio, linea, tipototales  );
        }
        /**
         * Write order must match the Parcel constructor's read order exactly. Adding a parceled
         * field means adding it at the same position in both.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(codigoBarras);
            // writeDouble takes a primitive, so a null cantidad throws NullPointerException here.
            // Set a quantity before parceling.
            dest.writeDouble(cantidad);
            dest.writeString(nombreProducto);
            dest.writeByte((byte) (aceptado ? 1 : 0));
            dest.writeString(observacion);
        }


    }
}
