package cl.belvevo.controlinventarioingresomercaderia.ApiHelpers;

import cl.belvevo.controlinventarioingresomercaderia.interfaces.Licencia;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit services of the app. Every service is created for the base URL it is given,
 * so no client is shared between different URLs.
 */
public class ApiClient {

    // Builder común de todos los servicios: Retrofit con Gson para la URL base recibida
    static <T> T crearServicio(String url, Class<T> servicio) {
        // A new Retrofit, and with ws.local a new OkHttpClient, is built on every call, so
        // services never share a client or its connections.
        Retrofit.Builder builder = new Retrofit.Builder()
                .baseUrl(url)
                .addConverterFactory(GsonConverterFactory.create());
        // The setting ws.local (e.g. http://127.0.0.1:8089) sends every request there, keeping its path
        String local = System.getProperty("ws.local");
        if (local != null) {
            HttpUrl destino = HttpUrl.get(local);
            builder.client(new OkHttpClient.Builder().addInterceptor(chain -> chain.proceed(chain.request().newBuilder()
                    .url(chain.request().url().newBuilder().scheme(destino.scheme()).host(destino.host()).port(destino.port()).build())
                    .build())).build());
        }
        return builder.build().create(servicio);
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
                    // With useIPv4 false, any address that is not an Inet4Address is accepted, so
                    // it returns IPv6 addresses.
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
