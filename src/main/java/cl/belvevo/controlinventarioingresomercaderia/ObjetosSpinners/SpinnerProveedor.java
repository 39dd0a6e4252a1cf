/*
 * Holds one supplier's codigo, codigoverificador, cta_codigo and business name. toString returns
 * only razonsocial, so an ArrayAdapter listing these objects shows that name while the whole
 * object stays selectable.
 */
package cl.belvevo.controlinventarioingresomercaderia.ObjetosSpinners;

public class SpinnerProveedor {
    private Integer codigo;
    private String codigoverificador;
    private Integer cta_codigo;
    private String razonsocial;

    public SpinnerProveedor(Integer codigo, String codigoverificador, Integer cta_codigo, String razonsocial) {
        this.codigo= codigo;
        this.codigoverificador=codigoverificador;
        this.cta_codigo=cta_codigo;
        this.razonsocial=razonsocial;
    }

    public Integer getCodigo() {
        return codigo;
    }

    public String getCodigoverificador() {
        return codigoverificador;
    }

    public Integer getCta_codigo() {
        return cta_codigo;
    }

    public String getRazonsocial() {
        return razonsocial;
    }
    /**
     * Returns null when razonsocial was given as null.
     */
    @Override
    public String toString() {
        return razonsocial;
    }
}
