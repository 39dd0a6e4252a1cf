/*
 * Builds a login request shaped for Gson. The constructor seeds an Aplicacion with the name
 * "IMMovil", the versions "1" and "0" under both the vMayor/vMenor and the vmayor/vmenor keys, and
 * an empty module list; setters supply the remaining values. setUsuario and setPassword store the
 * Base64 form of their input, so the getters return encoded text and never the value passed in.
 * Gson maps by field, and each field name here equals the @SerializedName key placed on its
 * getter.
 */
package cl.belvevo.controlinventarioingresomercaderia.responses;

import android.util.Base64;
import android.util.Log;

import com.google.gson.annotations.SerializedName;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class loginOb {

    // Representa la sección "aplicacion"
    public static class Aplicacion {
        /**
         * The constructor never sets codigo, so it stays null, and Gson, which skips null fields
         * by default, leaves it out of the JSON.
         */
        @SerializedName("codigo")
        private String codigo;

        @SerializedName("nombre")
        private String nombre;

        @SerializedName("vMayor")
        private String vMayor;

        @SerializedName("vMenor")
        private String vMenor;
        /**
         * vmayor differs from vMayor only in letter case, so the two are distinct keys, and both
         * appear in the JSON when set.
         */
        @SerializedName("vmayor")
        private String vmayor;

        public String getVmayor() {
            return vmayor;
        }

        public void setVmayor(String vmayor) {
            this.vmayor = vmayor;
        }

        public String getVmenor() {
            return vmenor;
        }

        public void setVmenor(String vmenor) {
            this.vmenor = vmenor;
        }

        @SerializedName("vmenor")
        private String vmenor;

        /**
         * The constructor sets this to an empty list, so it serializes as [] instead of being
         * dropped.
         */
        @SerializedName("modulo")
        private List<Modulo> modulo;

        // Getters y Setters
        public String getCodigo() {
            return codigo;
        }

        public void setCodigo(String codigo) {
            this.codigo = codigo;
        }

        public String getNombre() {
            return nombre;
        }

        public void setNombre(String nombre) {
            this.nombre = nombre;
        }

        public String getvMayor() {
            return vMayor;
        }

        public void setvMayor(String vMayor) {
            this.vMayor = vMayor;
        }

        public String getvMenor() {
            return vMenor;
        }

        public void setvMenor(String vMenor) {
            this.vMenor = vMenor;
        }

        public List<Modulo> getModulo() {
            return modulo;
        }

        public void setModulo(List<Modulo> modulo) {
            this.modulo = modulo;
        }
    }

    // Representa un objeto dentro del array "modulo"
    public static class Modulo {
        private String codigo;
        private String descripcion;

        public String getCodigo() {
            return codigo;
        }

        public void setCodigo(String codigo) {
            this.codigo = codigo;
        }

        public String getDescripcion() {
            return descripcion;
        }

        public void setDescripcion(String descripcion) {
            this.descripcion = descripcion;
        }
    }

    /**
     * Field initializers run before the constructor body, so aplicacion already exists when the
     * constructor calls its setters.
     */
    private Aplicacion aplicacion = new Aplicacion(); // Instancia inicializada
    private String ip;
    private String usuario;
    private String password;
    /**
     * An int, so it serializes as 0 when never set, while unset String fields are left out.
     */
    private int codigoLocal;
    private String rut;
    private String idTerminal;
    private String nombreTerminal;
    private String mac;
    private String id;

    /**
     * Constructor por defecto con los valores iniciales de la aplicación.
     */
    public loginOb() {
        this.aplicacion.setNombre("IMMovil");
        this.aplicacion.setvMayor("1");
        this.aplicacion.setvMenor("0");
        this.aplicacion.setVmayor("1");
        this.aplicacion.setVmenor("0");
        // Lista vacía por defecto para evitar modulo=null
        this.aplicacion.setModulo(new ArrayList<>());
    }

    @SerializedName("aplicacion")
    public Aplicacion getAplicacion() {
        return aplicacion;
    }

    /**
     * Replacing aplicacion discards the seeded name, versions and empty module list; passing null
     * here makes the JSON omit the block.
     */
    public void setAplicacion(Aplicacion aplicacion) {
        this.aplicacion = aplicacion;
    }

    @SerializedName("ip")
    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
        Log.d("ip", "setip: " + ip);
    }

    @SerializedName("codigoLocal")
    public int getCodigoLocal() {
        return codigoLocal;
    }

    public void setCodigoLocal(int codigoLocal) {
        this.codigoLocal = codigoLocal;
    }

    @SerializedName("usuario")
    public String getUsuario() {
        return usuario;
    }

    public void setUsuario(String usuario) {
        // Stores the Base64 text, so getUsuario never returns the raw name; passing a value that
        // is already encoded encodes it a second time.
        this.usuario = encodeBase64(usuario);
        Log.d("usuario", "setUsuario: " + this.usuario);
    }

    @SerializedName("password")
    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        // Uses the same encoding as setUsuario; a null password throws NullPointerException inside
        // encodeBase64.
        this.password = encodeBase64(password);
        Log.d("usuario", "setPassword");
    }

    @SerializedName("rut")
    public String getRut() {
        return rut;
    }

    public void setRut(String rut) {
        this.rut = rut;
    }

    @SerializedName("idTerminal")
    public String getIdTerminal() {
        return idTerminal;
    }

    public void setIdTerminal(String idTerminal) {
        this.idTerminal = idTerminal;     // <- variable de INSTANCIA
        Log.d("terminal", "setterminal: " + idTerminal);
    }

    @SerializedName("nombreTerminal")
    public String getNombreTerminal() {
        return nombreTerminal;
    }

    public void setNombreTerminal(String nombreTerminal) {
        this.nombreTerminal = nombreTerminal;
    }

    @SerializedName("mac")
    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    /**
     * Takes the UTF-8 bytes and encodes them with Base64.DEFAULT, which wraps lines at 76
     * characters and ends the output with a newline, so "ab" becomes "YWI=" followed by a newline.
     * A null value throws NullPointerException at getBytes.
     */
    private String encodeBase64(String value) {
        return Base64.encodeToString(value.getBytes(StandardCharsets.UTF_8), Base64.DEFAULT);
    }
}
