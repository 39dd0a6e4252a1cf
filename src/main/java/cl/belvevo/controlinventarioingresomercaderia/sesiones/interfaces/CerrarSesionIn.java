/*
 * Contract for ending a session, with the same arguments as CerrarSesion.cerrarSesion, including
 * the versionDB switch.
 */
package cl.belvevo.controlinventarioingresomercaderia.sesiones.interfaces;

import android.content.Context;

    public interface CerrarSesionIn {
        void cerrarSesion(Integer rut, String aplicacion,Integer id, String BASE_URL, Context context, int versionDB);
    }
