/*
 * Replacement for the ERP service (WsIMER/), used by the tests and the start: a small working
 * version over the catalogue of datos.json. It filters document types, previos, documents and their
 * lines; it stores each receipt under the next folio and adds the received quantities to the
 * ordered lines the receipt names.
 */
package servidor;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

public class Erp {

    // Catalogue paths and the JSON key each answers under
    private static final Map<String, String> CATALOGO = Map.of(
            "bodega", "bodega", "centrocosto", "centroCosto", "proveedor", "proveedores", "producto", "producto",
            "codbar", "codbar", "pagos", "pagos", "importacion", "importacion");

    private final JsonObject datos;
    private int siguienteFolio;
    private final Map<Long, JsonObject> recepciones = new HashMap<>();

    Erp(JsonObject datos) {
        this.datos = datos;
        this.siguienteFolio = datos.get("primerFolio").getAsInt();
    }

    /** The receipt stored under that folio, or null. */
    public synchronized JsonObject recepcion(long folio) {
        return recepciones.get(folio);
    }

    /** The ordered line of a previo document, or null. */
    public synchronized JsonObject lineaPrevio(int codigo, long numerodoc, int linea) {
        JsonArray lineas = filtrar("movdet", o -> num(o, "codigo") == codigo && num(o, "numerodoc") == numerodoc && num(o, "linea") == linea);
        return lineas.isEmpty() ? null : lineas.get(0).getAsJsonObject();
    }

    synchronized ServidorLocal.Respuesta atender(String metodo, List<String> ruta, Map<String, String> consulta, String cuerpo) {
        if (metodo.equals("POST") && ruta.equals(List.of("historial"))) {
            return recibir(JsonParser.parseString(cuerpo).getAsJsonArray());
        }
        if (!metodo.equals("GET") || ruta.isEmpty()) {
            return ServidorLocal.NO_ENCONTRADO;
        }
        String recurso = ruta.get(0);
        if (ruta.size() == 1 && CATALOGO.containsKey(recurso)) {
            return lista(CATALOGO.get(recurso), datos.getAsJsonArray(CATALOGO.get(recurso)));
        }
        if (recurso.equals("tipoDocumento") && ruta.size() == 1) {
            int clase = Integer.parseInt(consulta.get("codClase"));
            JsonArray tipos = new JsonArray();
            for (JsonElement tipo : filtrar("tipos", o -> num(o, "clase") == clase)) {
                JsonObject item = new JsonObject();
                item.add("codigo", tipo.getAsJsonObject().get("codigo"));
                item.add("descripcion", tipo.getAsJsonObject().get("descripcion"));
                tipos.add(item);
            }
            return lista("tipos", tipos);
        }
        if (recurso.equals("tipoDocumento") && ruta.size() == 2) {
            JsonObject tipo = tipo(Long.parseLong(ruta.get(1)));
            return tipo == null ? ServidorLocal.NO_ENCONTRADO : new ServidorLocal.Respuesta(200, tipo);
        }
        if (ruta.size() == 3 && recurso.equals("previos") && ruta.get(1).equals("pr")) {
            long codigo = Long.parseLong(ruta.get(2));
            return tipo(codigo) == null ? ServidorLocal.NO_ENCONTRADO
                    : lista("previo", filtrar("previos", o -> num(o, "codigo") == codigo));
        }
        if (ruta.size() == 4 && recurso.equals("movenc") && ruta.get(1).equals("detalles")) {
            long codigo = Long.parseLong(ruta.get(2));
            long numerodoc = Long.parseLong(ruta.get(3));
            if (filtrar("movenc", o -> num(o, "codigo") == codigo && num(o, "numerodoc") == numerodoc).isEmpty()) {
                return ServidorLocal.NO_ENCONTRADO;
            }
            return lista("movdet", filtrar("movdet", o -> num(o, "codigo") == codigo && num(o, "numerodoc") == numerodoc));
        }
        if (ruta.size() == 3 && recurso.equals("movenc")) {
            long codigo = Long.parseLong(ruta.get(1));
            long codpersona = Long.parseLong(ruta.get(2));
            return tipo(codigo) == null ? ServidorLocal.NO_ENCONTRADO
                    : lista("movenc", filtrar("movenc", o -> num(o, "codigo") == codigo && num(o, "codpersona") == codpersona));
        }
        if (ruta.size() == 3 && recurso.equals("historial") && ruta.get(1).equals("folio")) {
            JsonObject recepcion = recepciones.get(Long.parseLong(ruta.get(2)));
            if (recepcion == null) {
                return ServidorLocal.NO_ENCONTRADO;
            }
            JsonArray documentos = new JsonArray();
            documentos.add(recepcion);
            return new ServidorLocal.Respuesta(200, documentos);
        }
        return ServidorLocal.NO_ENCONTRADO;
    }

    /** Stores a receipt under the next folio and assigns its quantities to the ordered lines. */
    private ServidorLocal.Respuesta recibir(JsonArray lineas) {
        if (lineas.isEmpty()) {
            return new ServidorLocal.Respuesta(400, Map.of("error", "recepción sin líneas"));
        }
        for (JsonElement elemento : lineas) {
            JsonObject linea = elemento.getAsJsonObject();
            JsonObject ordenada = lineaPrevio((int) num(linea, "codigoPrevio"), num(linea, "numerofolioprevio"), (int) num(linea, "linea"));
            if (ordenada != null) {
                ordenada.addProperty("cantasignada", ordenada.get("cantasignada").getAsBigDecimal()
                        .add(linea.get("cantidad").getAsBigDecimal()));
            }
        }
        long folio = siguienteFolio++;
        JsonObject cabecera = lineas.get(0).getAsJsonObject();
        JsonObject recepcion = new JsonObject();
        recepcion.addProperty("codigo", num(cabecera, "codigo"));
        recepcion.addProperty("numerodoc", folio);
        recepcion.addProperty("fecha", new SimpleDateFormat("yyyyMMdd").format(new Date()));
        recepcion.addProperty("tipopersona", 1);
        recepcion.addProperty("codpersona", num(cabecera, "rutproveedor"));
        recepcion.addProperty("foliofisico", folio);
        recepcion.add("condicionpago", cabecera.get("codpag"));
        recepcion.addProperty("estado", "R");
        recepcion.add("centrocosto", cabecera.get("centrocosto"));
        recepcion.add("importacion", cabecera.get("codigoimportacion"));
        recepcion.add("lineas", lineas);
        recepciones.put(folio, recepcion);
        return new ServidorLocal.Respuesta(200, Map.of("numerodoc", folio));
    }

    private JsonObject tipo(long codigo) {
        JsonArray tipos = filtrar("tipos", o -> num(o, "codigo") == codigo);
        return tipos.isEmpty() ? null : tipos.get(0).getAsJsonObject();
    }

    private JsonArray filtrar(String clave, Predicate<JsonObject> condicion) {
        JsonArray resultado = new JsonArray();
        for (JsonElement elemento : datos.getAsJsonArray(clave)) {
            if (condicion.test(elemento.getAsJsonObject())) {
                resultado.add(elemento);
            }
        }
        return resultado;
    }

    private static ServidorLocal.Respuesta lista(String clave, JsonArray elementos) {
        JsonObject cuerpo = new JsonObject();
        cuerpo.add(clave, elementos);
        return new ServidorLocal.Respuesta(200, cuerpo);
    }

    private static long num(JsonObject objeto, String campo) {
        JsonElement valor = objeto.get(campo);
        return valor == null || valor.isJsonNull() ? 0 : valor.getAsLong();
    }
}
