/*
 * Models a company response read with Gson: the company name razonSocial, an aplicacion block and
 * a rut block. Aplicacion holds a code, the major and minor versions as ints, and a list of Modulo
 * code and description pairs. Rut keeps the number apart from its digitoVerificador. Gson fills
 * the fields from their names or their @SerializedName keys, and a nested object or list stays
 * null when its key is absent.
 */
package cl.belvevo.controlinventarioingresomercaderia.responses;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class ApiResponseEmpresa {
    @SerializedName("aplicacion")
    private Aplicacion aplicacion;


    private String razonSocial;
    @SerializedName("rut")
   private Rut rut;


    public Aplicacion getAplicacion() {
        return aplicacion;
    }

    public Rut getRut() {
        return rut;
    }

    public String getRazonSocial() {
        return razonSocial;
    }

    public static class Aplicacion {
        @SerializedName("codigo")
        private String codigo;

        /**
         * Stored as an int, so Gson accepts 2 or "2" for this key, but a non-numeric string makes
         * the whole parse fail.
         */
        @SerializedName("vMayor")
        private int vMayor;

        @SerializedName("vMenor")
        private int vMenor;

        @SerializedName("modulo")
        private List<Modulo> modulo;


        public String getCodigo() {
            return codigo;
        }

        public int getvMayor() {
            return vMayor;
        }

        public int getvMenor() {
            return vMenor;
        }

        public List<Modulo> getModulo() {
            return modulo;
        }

public void setModuloList(ArrayList<Object> objects) {
    modulo = modulo;
}

        public void setvMayor(int i) {
            vMayor = i;
        }

        public void setvMenor(int i) {
            vMenor = i;
        }

        public void setNombre(String imMovil) {
            codigo = codigo;
        }
    }

    public static class Rut {
        // Campos y métodos relacionados con el rut de la empresa

        @SerializedName("digitoVerificador")
        private String digitoVerificador;

        /**
         * The number is an int, so it holds only digits and must fit within 2147483647; the
         * verifier stays as text in digitoVerificador.
         */
        @SerializedName("rut")
        private int rut;

        public String getDigitoVerificador() {
            return digitoVerificador;
        }

        public int getRut() {
            return rut;
        }
    }

    public static class Modulo {
        // Campos y métodos relacionados con los módulos de la aplicación

        private String codigo;
        private String descripcion;

        public String getCodigo() {
            return codigo;
        }

        public String getDescripcion() {
            return descripcion;
        }
    }

}
