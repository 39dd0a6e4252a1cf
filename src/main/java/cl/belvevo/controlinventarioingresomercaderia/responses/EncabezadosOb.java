/*
 * Holds the settings of one document header: descripcion, abreviatura, payment condition, cost
 * centre, bodega, analisis1, tipoTotales and the two flags proveedorRequerido and vigente, each
 * with a getter and a setter. Either a get method or an is method can read each flag.
 */
package cl.belvevo.controlinventarioingresomercaderia.responses;

public class EncabezadosOb {
    /**
     * Each String field is null and each flag is false until its setter runs; nothing here checks
     * or trims the values.
     */
    private String descripcion;
    private String abreviatura;
    private String condicionPago;
    private String centroCosto;
    private String bodega;
    private boolean proveedorRequerido;
    private boolean vigente;
    private String analisis1;
    private String tipoTotales;
    public String getAnalisis1() {
        return analisis1;
    }

    public String getTipoTotales() {
        return tipoTotales;
    }

    public void setTipoTotales(String tipoTotales) {
        this.tipoTotales = tipoTotales;
    }

    public void setAnalisis1(String analisis) {
        this.analisis1 = analisis;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public String getAbreviatura() {
        return abreviatura;

    }

    public void setAbreviatura(String abreviatura) {

        this.abreviatura = abreviatura;
    }

    public String getBodega() {
        return bodega;
    }

    /**
     * Returns the same field as isProveedorRequerido, which is false until set.
     */
    public boolean getProveedorRequerido() {
        return proveedorRequerido;
    }

    /**
     * Reads the same field as isVigente, which is false until set.
     */
    public boolean getVigente() {
        return vigente;
    }

    public String getCentroCosto() {
        return centroCosto;
    }

    /**
     * The parameter is named nombre, but its value goes into bodega.
     */
    public void setBodega(String nombre) {
        this.bodega = nombre;
    }

    public boolean isProveedorRequerido() {
        return proveedorRequerido;
    }

    public void setProveedorRequerido(boolean proveedorRequerido) {
        this.proveedorRequerido = proveedorRequerido;
    }

    public boolean isVigente() {
        return vigente;
    }

    public void setVigente(boolean vigente) {
        this.vigente = vigente;
    }

    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }

    public void setCentroCosto(String centroCosto) {
        this.centroCosto = centroCosto;
    }

    public String getCondicionPago() {
        return condicionPago;
    }

    public void setCondicionPago(String condicion) {
        this.condicionPago = condicion;
    }
}
