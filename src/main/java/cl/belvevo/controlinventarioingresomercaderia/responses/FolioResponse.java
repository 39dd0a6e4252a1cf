/*
 * Carries one document number, numerodoc, as an int that reads 0 until it is set.
 */
package cl.belvevo.controlinventarioingresomercaderia.responses;

public class FolioResponse {

    private int numerodoc;

    public int getNumerodoc() { return numerodoc; }
    public void setNumerodoc(int numerodoc) { this.numerodoc = numerodoc; }
}
