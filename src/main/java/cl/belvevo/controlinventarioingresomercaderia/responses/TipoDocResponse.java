/*
 * Wraps the tipos list of TipoDocItem, which stays null unless filled by reflection.
 */
package cl.belvevo.controlinventarioingresomercaderia.responses;

import java.util.List;

public class TipoDocResponse {
    private List<TipoDocItem> tipos;

    public List<TipoDocItem> getTipos() { return tipos; }
}
