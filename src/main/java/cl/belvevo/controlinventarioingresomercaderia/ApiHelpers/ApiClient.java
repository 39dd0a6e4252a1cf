package cl.belvevo.controlinventarioingresomercaderia.ApiHelpers;

import cl.belvevo.controlinventarioingresomercaderia.interfaces.Licencia;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit services of the app. Every service is created for the base URL it is given,
 * so no client is shared between different URLs.
 */
public class ApiClient {

    // Builder común de todos los servicios: Retrofit con Gson para la URL base recibida
    static <T> T crearServicio(String url, Class<T> servicio) {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(url)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        return retrofit.create(servicio);
    }

    public static Licencia getApiService(int rut, String url) {
        return crearServicio(url, Licencia.class);
    }

    /**
     * Returns the first non-loopback address of the device's interfaces, IPv4 or IPv6 as asked, or
     * "" when there is none.
     */
    public static String getIPAddress(boolean useIPv4) {
        try {
            for (NetworkInterface interfaz : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress direccion : Collections.list(interfaz.getInetAddresses())) {
                    if (!direccion.isLoopbackAddress() && (direccion instanceof Inet4Address) == useIPv4) {
                        return direccion.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            // Sin interfaces disponibles se devuelve vacío
        }
        return "";
    }
}
