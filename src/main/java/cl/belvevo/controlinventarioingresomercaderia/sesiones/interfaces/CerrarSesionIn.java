package cl.belvevo.controlinventarioingresomercaderia.sesiones.interfaces;

import android.content.Context;

    public interface CerrarSesionIn {
        /**
         * The second String is named token here, while CerrarSesion passes it as aplicacion in the
         * same position.
         */
        void cerrarSesion(Integer rut, String token,Integer id, String BASE_URL, Context context, int versionDB);
    }
