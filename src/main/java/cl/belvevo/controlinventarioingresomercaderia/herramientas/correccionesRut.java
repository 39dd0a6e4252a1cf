package cl.belvevo.controlinventarioingresomercaderia.herramientas;

public class correccionesRut {

    /**
     * El método formato RUT recibe un String y devuelve este formateado a
     * de un RUT ej: 12.345.678-9
     * */

    public static String formatearRUT (String rut){

        int cont = 0;
        String format = "";

        if(rut.length() > 1)
        {
            // eliminar los puntos y el guion
            rut = rut.replace(".", "");
            rut = rut.replace("-", "");
            // agrega guion con digito verificador
            format = "-" + rut.substring(rut.length() - 1);
            for (int i = rut.length() - 2; i >= 0; i--) {
                format = rut.charAt(i) + format;
                cont++;
                // The i != 0 check keeps a dot off the front when the body length is a multiple of
                // three.
                if (cont == 3 && i != 0) {
                    format = "." + format;
                    cont = 0;
                }
            }
            return format;
        }else{
            return format;
        }
    }
}
