package cl.belvevo.controlinventarioingresomercaderia;

import static org.junit.Assert.*;

import android.content.Intent;
import android.widget.EditText;


import cl.belvevo.controlinventarioingresomercaderia.Autentificacion.MainActivity;
import cl.belvevo.controlinventarioingresomercaderia.Autentificacion.usuario_login;
import cl.belvevo.controlinventarioingresomercaderia.menus.EnviarGuardar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void opens() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        EditText e = a.findViewById(R.id.IngresoRut);
        e.setText("123456785");
        assertEquals("12.345.678-5", e.getText().toString());
        assertNotNull(Robolectric.buildActivity(usuario_login.class).setup().get().findViewById(R.id.contraseña));
        assertNotNull(Robolectric.buildActivity(EnviarGuardar.class).setup().get().findViewById(R.id.btnEnviar));
        cl.belvevo.controlinventarioingresomercaderia.herramientas.CustomDialog.show(a);
    }
}
