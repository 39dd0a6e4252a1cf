/*
 * Stand-in for the app's servers, used by the tests and the start (not part of the app): one JDK
 * HttpServer on 127.0.0.1 that answers the four services by their folder.
 *  - WsLic: the licence check. A licence server is not rebuilt: this one always refuses.
 *  - WsLogin, WsPOS: a plain sign-in stand-in with its sessions in memory (Sesiones).
 *  - WsIMER: a small working replacement of the ERP over the data file datos.json (Erp).
 * The app reaches it through the system property ws.local (see ApiHelpers.ApiClient).
 */
package servidor;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ServidorLocal {

    /** An answer: the HTTP status and the object sent as JSON (none when null). */
    static class Respuesta {
        final int codigo;
        final Object cuerpo;

        Respuesta(int codigo, Object cuerpo) {
            this.codigo = codigo;
            this.cuerpo = cuerpo;
        }
    }

    static final Respuesta NO_ENCONTRADO = new Respuesta(404, null);
    private static final Gson GSON = new Gson();

    private final HttpServer servidor;
    /** Each request received, as "METHOD /path". */
    public final List<String> peticiones = Collections.synchronizedList(new ArrayList<>());
    public final Sesiones sesiones;
    public final Erp erp;

    /** Starts on a free port of 127.0.0.1 (0) or on the given one. */
    public ServidorLocal(int puerto) throws IOException {
        JsonObject datos = JsonParser.parseString(Files.readString(Path.of("stubs/servidor/datos.json"))).getAsJsonObject();
        sesiones = new Sesiones(datos.get("versionDb").getAsInt());
        erp = new Erp(datos);
        servidor = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), puerto), 0);
        servidor.createContext("/", this::atender);
        servidor.start();
    }

    /** The value of the setting ws.local that points the app here. */
    public String url() {
        return "http://127.0.0.1:" + servidor.getAddress().getPort();
    }

    public void detener() {
        servidor.stop(0);
    }

    private void atender(HttpExchange intercambio) throws IOException {
        Respuesta respuesta;
        try {
            List<String> ruta = new ArrayList<>();
            for (String parte : intercambio.getRequestURI().getRawPath().split("/")) {
                if (!parte.isEmpty()) {
                    ruta.add(URLDecoder.decode(parte, StandardCharsets.UTF_8));
                }
            }
            String metodo = intercambio.getRequestMethod();
            peticiones.add(metodo + " " + intercambio.getRequestURI().getPath());
            String cuerpo = new String(intercambio.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Map<String, String> consulta = consulta(intercambio.getRequestURI().getRawQuery());
            String servicio = ruta.isEmpty() ? "" : ruta.remove(0);
            switch (servicio) {
                case "WsLic":
                    respuesta = licencia(ruta, consulta);
                    break;
                case "WsLogin":
                case "WsPOS":
                    respuesta = sesiones.atender(metodo, ruta, intercambio.getRequestHeaders(), cuerpo);
                    break;
                case "WsIMER":
                    respuesta = erp.atender(metodo, ruta, consulta, cuerpo);
                    break;
                default:
                    respuesta = NO_ENCONTRADO;
            }
        } catch (RuntimeException e) {
            respuesta = new Respuesta(400, Map.of("error", String.valueOf(e.getMessage())));
        }
        if (respuesta.cuerpo == null) {
            intercambio.sendResponseHeaders(respuesta.codigo, -1);
        } else {
            byte[] json = GSON.toJson(respuesta.cuerpo).getBytes(StandardCharsets.UTF_8);
            intercambio.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            intercambio.sendResponseHeaders(respuesta.codigo, json.length);
            try (OutputStream salida = intercambio.getResponseBody()) {
                salida.write(json);
            }
        }
        intercambio.close();
    }

    /** The licence check always refuses: it names the asked company with an empty check digit. */
    private static Respuesta licencia(List<String> ruta, Map<String, String> consulta) {
        if (!ruta.equals(List.of("licencia"))) {
            return NO_ENCONTRADO;
        }
        Map<String, Object> rut = new HashMap<>();
        rut.put("rut", Integer.parseInt(consulta.getOrDefault("empresa", "0")));
        rut.put("digitoVerificador", "");
        return new Respuesta(200, Map.of("rut", rut));
    }

    private static Map<String, String> consulta(String texto) {
        Map<String, String> valores = new HashMap<>();
        if (texto != null) {
            for (String par : texto.split("&")) {
                String[] partes = Arrays.copyOf(par.split("=", 2), 2);
                valores.put(URLDecoder.decode(partes[0], StandardCharsets.UTF_8),
                        partes[1] == null ? "" : URLDecoder.decode(partes[1], StandardCharsets.UTF_8));
            }
        }
        return valores;
    }
}
