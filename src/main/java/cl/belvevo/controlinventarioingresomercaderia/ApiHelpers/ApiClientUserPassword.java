package cl.belvevo.controlinventarioingresomercaderia.ApiHelpers;

import cl.belvevo.controlinventarioingresomercaderia.interfaces.LoginService;

/**
 * Sign-in and session services, on the login host or on the POS host.
 */
public class ApiClientUserPassword {

    public static LoginService getLoginService(int rut, String url) {
        return ApiClient.crearServicio(url, LoginService.class);
    }

    /**
     * Same service type as getLoginService; only the url passed decides which host answers.
     */
    public static LoginService getLoginServicePOS(int rut, String url) {
        return ApiClient.crearServicio(url, LoginService.class);
    }
}
