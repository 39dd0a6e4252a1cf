/*
 * Receives a scanned receipt as the Gson JSON of a ProductoEscaneado list, together with the
 * session extras, and offers two exits. enviar parses the list and posts it through EnviarERP on
 * the WsIMER host chosen by estado. On success it marks the screen as sent, deletes the history
 * entry idJson and passes the returned numerodoc to mostrarFolio. mostrarFolio shows the folio,
 * then asks the ERP for its physical number and date. volverAlMenu leaves the entry untouched and
 * returns to menudocs with the session extras.
 */
package cl.belvevo.controlinventarioingresomercaderia.menus;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import cl.belvevo.controlinventarioingresomercaderia.ApiHelpers.TipoDocApi;
import cl.belvevo.controlinventarioingresomercaderia.ControladorHistorial.HistorialManager;
import cl.belvevo.controlinventarioingresomercaderia.R;
import cl.belvevo.controlinventarioingresomercaderia.SQL.DatabaseHelper;
import cl.belvevo.controlinventarioingresomercaderia.interfaces.EnviarERP;
import cl.belvevo.controlinventarioingresomercaderia.responses.FolioResponse;
import cl.belvevo.controlinventarioingresomercaderia.responses.MovencRespuestaApi;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Last step of a receipt: sends it to the ERP and shows the folio it gets back, or keeps it in the
 * local history and returns to the menu.
 */
public class EnviarGuardar extends AppCompatActivity {

    private TextView txtdescripcionfolio;
    private String jsonHistorial, razonSocial, Digito, usuario, aplicacion, idJson, urlIm;
    private int rut, idExtra, versionDB;
    private boolean Estado;
    /**
     * Set only after an ERP success and kept for the life of this activity; it blocks a second
     * send of the same receipt.
     */
    private boolean enviado = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.enviaroguardar);

        Intent intent = getIntent();
        jsonHistorial = intent.getStringExtra("jsonHistorial");
        // This screen reads the numeric RUT from the key rut, not from RUT_EXTRA.
        rut = intent.getIntExtra("rut", 0);
        razonSocial = intent.getStringExtra("razonsocial_EXTRA");
        Digito = intent.getStringExtra("DigitoVerificador");
        usuario = intent.getStringExtra("UsuarioExtra");
        idExtra = intent.getIntExtra("idExtra", 0);
        aplicacion = intent.getStringExtra("aplicacionExtra");
        Estado = intent.getBooleanExtra("estado", false);
        idJson = intent.getStringExtra("idJson");
        versionDB = intent.getIntExtra("versionDB", 0);
        // Unlike the login hosts, no stored URL overrides this one; only estado picks it.
        urlIm = Estado ? "https://dev.servicio.example/WsIMER/" : "https://ws.servicio.example/WsIMER/";

        // The heading uses tipo, and falls back to descripcionTipo when the caller sent only that
        // key.
        String tipo = intent.getStringExtra("tipo");
        if (tipo == null) {
            tipo = intent.getStringExtra("descripcionTipo");
        }
        txtdescripcionfolio = findViewById(R.id.txtdescripcionfolio);
        txtdescripcionfolio.setText(tipo + "\nProveedor: " + intent.getStringExtra("descProveedor"));

        Button btnEnviar = findViewById(R.id.btnEnviar);
        btnEnviar.setOnClickListener(v -> enviar());
        Button btnGuardar = findViewById(R.id.btnGuardar);
        btnGuardar.setOnClickListener(v -> volverAlMenu());
    }

    private void enviar() {
        // Guards against repeated taps: after a successful send the button only shows this toast.
        if (enviado) {
            Toast.makeText(this, "El documento ya fue enviado", Toast.LENGTH_SHORT).show();
            return;
        }
        // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
        // ProductoEscaneado objects rather than generic maps.
        List<HistorialManager.ProductoEscaneado> lineas = new Gson().fromJson(jsonHistorial, new TypeToken<List<HistorialManager.ProductoEscaneado>>() {
        }.getType());
        EnviarERP enviarERP = TipoDocApi.getApiServiceEnviar(urlIm);
        enviarERP.enviarJson(lineas).enqueue(new Callback<FolioResponse>() {
            @Override
            public void onResponse(Call<FolioResponse> call, Response<FolioResponse> response) {
                // A 2xx answer with an empty body is treated as a rejection, so the toast shows
                // its code, e.g. 200.
                if (response.isSuccessful() && response.body() != null) {
                    // The receipt is in the ERP now: it leaves the local history and is not sent again.
                    enviado = true;
                    // The history row is deleted only after success, so a rejected or failed send
                    // leaves it in the local history.
                    new DatabaseHelper(EnviarGuardar.this).eliminarEntrada(idJson);
                    mostrarFolio(enviarERP, response.body().getNumerodoc());
                } else {
                    Toast.makeText(EnviarGuardar.this, "El ERP rechazó el documento: " + response.code(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<FolioResponse> call, Throwable t) {
                // A network failure leaves enviado false and the entry in place, so the send
                // button can be tapped again.
                Toast.makeText(EnviarGuardar.this, "Error de conexión: " + t.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * The folio is written before the lookup, so it stays on screen even when the lookup fails or
     * returns an empty list.
     */
    private void mostrarFolio(EnviarERP enviarERP, int numerodoc) {
        txtdescripcionfolio.setText("Documento enviado\nFolio: " + numerodoc);
        // getFolio takes a long, so the int numerodoc is widened, e.g. 1532 becomes 1532L.
        enviarERP.getFolio((long) numerodoc).enqueue(new Callback<List<MovencRespuestaApi.movenc>>() {
            @Override
            public void onResponse(Call<List<MovencRespuestaApi.movenc>> call, Response<List<MovencRespuestaApi.movenc>> response) {
                List<MovencRespuestaApi.movenc> documentos = response.body();
                if (response.isSuccessful() && documentos != null && !documentos.isEmpty()) {
                    // When the ERP returns several movements for the folio, only the first is
                    // shown.
                    MovencRespuestaApi.movenc documento = documentos.get(0);
                    txtdescripcionfolio.setText("Documento enviado\nFolio: " + numerodoc
                            + "\nFolio físico: " + documento.getFoliofisico()
                            + "\nFecha: " + documento.getFecha());
                }
            }

            @Override
            public void onFailure(Call<List<MovencRespuestaApi.movenc>> call, Throwable t) {
                // A failed lookup is only logged; the screen already shows the folio.
                Log.d("EnviarGuardar", "getFolio: " + t.getMessage());
            }
        });
    }

    /**
     * Used by the save button. Nothing is deleted here, so the receipt stays in the local history.
     */
    private void volverAlMenu() {
        Intent intent = new Intent(this, menudocs.class);
        // CLEAR_TOP brings back a menudocs already in the task and closes the screens above it,
        // instead of stacking a new menu on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("RUT_EXTRA", rut);
        // rutCompleto is rebuilt without dots, e.g. rut 76123456 and digit 5 give 76123456-5,
        // unlike the dotted form that usuario_login passes on.
        intent.putExtra("rutCompleto", rut + "-" + Digito);
        intent.putExtra("aplicacionExtra", aplicacion);
        intent.putExtra("idExtra", idExtra);
        intent.putExtra("UsuarioExtra", usuario);
        intent.putExtra("DigitoVerificador", Digito);
        intent.putExtra("razonsocial_EXTRA", razonSocial);
        intent.putExtra("versionDB", versionDB);
        intent.putExtra("estado", Estado);
        startActivity(intent);
        finish();
    }
}
