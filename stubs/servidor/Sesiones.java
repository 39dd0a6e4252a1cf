/*
 * Stand-in for the sign-in and session services (WsLogin/ and WsPOS/), used by the tests and the
 * start: a plain stand-in, not a rebuilt sign-in service. Both folders share the sessions, kept in
 * memory; any non-empty user and password opens one.
 */
package servidor;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;

public class Sesiones {

    /** An open session; its JSON is what SesionBasica reads. */
    public static class Sesion {
        public transient int rut;
        public String aplicacion;
        public int id;
        public String idTerminal;
    }

    private int versionDb;
    private int siguienteId = 1;
    private final List<Sesion> abiertas = new ArrayList<>();

    Sesiones(int versionDb) {
        this.versionDb = versionDb;
    }

    public synchronized void setVersionDb(int versionDb) {
        this.versionDb = versionDb;
    }

    /** The open sessions of a company, as {rut}/login/sesiones lists them. */
    public synchronized List<Sesion> abiertas(int rut) {
        List<Sesion> delRut = new ArrayList<>();
        for (Sesion sesion : abiertas) {
            if (sesion.rut == rut) {
                delRut.add(sesion);
            }
        }
        return delRut;
    }

    synchronized ServidorLocal.Respuesta atender(String metodo, List<String> ruta, Headers cabeceras, String cuerpo) {
        // login/... takes the company from a header, {rut}/... from the path
        boolean rutEnRuta = !ruta.isEmpty() && !ruta.get(0).equals("login");
        int rut = Integer.parseInt(rutEnRuta ? ruta.remove(0)
                : cabeceras.getFirst(metodo.equals("POST") ? "codEmpresa" : "rut"));
        if (rutEnRuta && ruta.equals(List.of("soporte", "backend")) && metodo.equals("GET")) {
            return new ServidorLocal.Respuesta(200, Map.of("versionDb", versionDb));
        }
        if (ruta.isEmpty() || !ruta.get(0).equals("login")) {
            return ServidorLocal.NO_ENCONTRADO;
        }
        if (ruta.size() == 1 && metodo.equals("POST")) {
            return abrir(rut, JsonParser.parseString(cuerpo).getAsJsonObject());
        }
        if (rutEnRuta && ruta.equals(List.of("login", "sesiones")) && metodo.equals("GET")) {
            return new ServidorLocal.Respuesta(200, Map.of("datos", abiertas(rut)));
        }
        if (ruta.size() == 3 && metodo.equals("DELETE")) {
            return cerrar(rut, ruta.get(1), Integer.parseInt(ruta.get(2)));
        }
        return ServidorLocal.NO_ENCONTRADO;
    }

    private ServidorLocal.Respuesta abrir(int rut, JsonObject credenciales) {
        if (texto(credenciales, "usuario").isEmpty() || texto(credenciales, "password").isEmpty()) {
            return new ServidorLocal.Respuesta(401, Map.of("error", "usuario o contraseña vacíos"));
        }
        JsonObject aplicacion = credenciales.getAsJsonObject("aplicacion");
        Sesion sesion = new Sesion();
        sesion.rut = rut;
        sesion.aplicacion = aplicacion != null && aplicacion.has("nombre") ? aplicacion.get("nombre").getAsString() : "";
        sesion.id = siguienteId++;
        sesion.idTerminal = credenciales.has("idTerminal") ? credenciales.get("idTerminal").getAsString() : "";
        abiertas.add(sesion);
        return new ServidorLocal.Respuesta(200, sesion);
    }

    /** Closes the session of that company, application and id; closing a closed one changes nothing. */
    public synchronized ServidorLocal.Respuesta cerrar(int rut, String aplicacion, int id) {
        abiertas.removeIf(s -> s.rut == rut && s.aplicacion.equals(aplicacion) && s.id == id);
        return new ServidorLocal.Respuesta(204, null);
    }

    // The app sends user and password in Base64
    private static String texto(JsonObject objeto, String campo) {
        if (!objeto.has(campo) || objeto.get(campo).isJsonNull()) {
            return "";
        }
        return new String(Base64.getMimeDecoder().decode(objeto.get(campo).getAsString()), StandardCharsets.UTF_8).trim();
    }
}
