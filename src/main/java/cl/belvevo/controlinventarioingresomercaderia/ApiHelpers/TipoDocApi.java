/*
 * Hands out the two ERP Retrofit services, the document catalogue and the receipt sender; each
 * call builds a fresh service through ApiClient.crearServicio for the URL it receives, so no
 * client is reused between calls.
 */
package cl.belvevo.controlinventarioingresomercaderia.ApiHelpers;

import cl.belvevo.controlinventarioingresomercaderia.interfaces.EnviarERP;
import cl.belvevo.controlinventarioingresomercaderia.interfaces.TipoDocR;

/**
 * ERP services: the catalogue (TipoDocR) and the sending of receipts (EnviarERP).
 */
public class TipoDocApi {

    /**
     * Only url shapes the returned TipoDocR; the service comes from ApiClient.crearServicio built
     * on that base URL.
     */
    public static TipoDocR getApiServiceDoc(String url, int codigo, int rut, int id) {
        return ApiClient.crearServicio(url, TipoDocR.class);
    }

    public static EnviarERP getApiServiceEnviar(String url) {
        return ApiClient.crearServicio(url, EnviarERP.class);
    }
}
