package cl.belvevo.controlinventarioingresomercaderia.ObjetosSpinners;

/**
 * A payment method; its valor travels with the selected item.
 */
public class SpinnerPago extends SpinnerOpcion {
    /**
     * An Integer, so a payment may carry no valor; callers must check for null before unboxing.
     */
    private Integer valor;

    public SpinnerPago(String codigo, String descripcion, Integer valor) {
        super(codigo, descripcion);
        this.valor = valor;
    }

    public Integer getValor() {
        return valor;
    }
}
