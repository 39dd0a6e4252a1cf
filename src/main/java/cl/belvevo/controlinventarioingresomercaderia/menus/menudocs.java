/*
 * Shows a menu screen that builds one button per document type returned by a web service, opens a
 * locally stored history dialog, and hosts a navigation drawer with user details, a manual link
 * and logout. onCreate first picks one of two host sets from the "estado" extra, copies the
 * session extras into fields, and then starts the document-type request and the SessionChecker,
 * both of which read those hosts. Choosing a document type opens Encabezados, and picking a
 * history entry opens detalleProducto with that entry's stored JSON. When the SessionChecker
 * reports an invalid session, the logout button's handler runs, so both logout paths share one
 * rule.
 */
package cl.belvevo.controlinventarioingresomercaderia.menus;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import cl.belvevo.controlinventarioingresomercaderia.ApiHelpers.TipoDocApi;
import cl.belvevo.controlinventarioingresomercaderia.R;
import cl.belvevo.controlinventarioingresomercaderia.SQL.DatabaseHelper;
import cl.belvevo.controlinventarioingresomercaderia.herramientas.SessionChecker;
import cl.belvevo.controlinventarioingresomercaderia.interfaces.TipoDocR;
import cl.belvevo.controlinventarioingresomercaderia.responses.TipoDocItem;
import cl.belvevo.controlinventarioingresomercaderia.responses.TipoDocResponse;
import cl.belvevo.controlinventarioingresomercaderia.sesiones.interfaces.CerrarSesionIn;
import cl.belvevo.controlinventarioingresomercaderia.sesiones.utils.CerrarSesion;

import com.google.android.material.navigation.NavigationView;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class menudocs extends AppCompatActivity implements CerrarSesionIn, SessionChecker.SessionCheckerListener {
    private ImageButton btnHamburguesa, imageButton2;
    private DrawerLayout drawerLayout;
    private TextView txtCodEmpresa, razonsocialdocs;
    private int rut;
    private String rutCompleto;
    private String aplicacion, usuario, razonSocial, Digito;
    private int idExtra, versionDB;
    private LinearLayout linearLayout;
    private String Base_Url;
    private Button btnCerrarSesion, btnmanual;
    private SessionChecker sessionChecker;
    private boolean Estado;
    private List<String> historial;
    private String JsonSelected;
    /**
     * The page size is far larger than any history list, and paginaActual stays 0, so one page
     * always holds the whole list; with 5 entries, desde is 0 and hasta is min(1000000000, 5) = 5.
     */
    private int itemsPorPagina = 1000000000;
    private int paginaActual = 0;
    private String urlIm;
    private String selectedEntry;
    private String idJson;
    private String URL_LOGIN = "https://ws.inventario.example/WsLogin/";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.menudocs);
        // This must run before obtenerTipoDoc and the SessionChecker are created, because they
        // read urlIm and Base_Url; a missing extra counts as false and selects the second host
        // set.
        Estado = getIntent().getBooleanExtra("estado", false);
        if (Estado) {
            URL_LOGIN = "https://dev.inventario.example/WsLogin/";
            urlIm = "https://dev.inventario.example/WsIMER/";
            Base_Url = "https://dev.inventario.example/WsPOS/";
        } else {
            URL_LOGIN = "https://ws.inventario.example/WsLogin/";
            urlIm = "https://ws.inventario.example/WsIMER/";
            Base_Url = "https://ws.inventario.example/WsPOS/";
        }
        NavigationView navigationView = findViewById(R.id.navigationView);
        View headerView = navigationView.getHeaderView(0);
        drawerLayout = findViewById(R.id.drawerLayout);
        // The integer extras fall back to 0 and the string extras to null when the caller did not
        // pass them.
        rut = getIntent().getIntExtra("RUT_EXTRA", 0);

        rutCompleto = getIntent().getStringExtra("rutCompleto");
        Log.d("RUTCOMPLETO", "onCreate: " + rutCompleto);
        aplicacion = getIntent().getStringExtra("aplicacionExtra");
        idExtra = getIntent().getIntExtra("idExtra", 0);
        usuario = getIntent().getStringExtra("UsuarioExtra");
        Digito = getIntent().getStringExtra("DigitoVerificador");
        razonSocial = getIntent().getStringExtra("razonsocial_EXTRA");
        versionDB = getIntent().getIntExtra("versionDB", 0);
        DatabaseHelper dbHelper = new DatabaseHelper(menudocs.this);
        dbHelper.mostrarRegistrosHistorial();
        imageButton2 = findViewById(R.id.imageButton2);
        imageButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The history is reloaded from the database on every click, so entries deleted
                // earlier in the dialog are not shown again.
                List<String> historial = obtenerHistorialDesdeBD();
                if (historial.isEmpty()) {
                    Toast.makeText(menudocs.this.getApplicationContext(), "Historial vacio ", Toast.LENGTH_SHORT).show();
                } else {
                    mostrarVentanaEmergente(historial);
                }
            }
        });
        txtCodEmpresa = findViewById(R.id.txtCodEmpresa);
        razonsocialdocs = findViewById(R.id.razonsocialdocs);
        txtCodEmpresa.setText(rutCompleto);
        linearLayout = findViewById(R.id.linearlayout);
        // linearLayout must be assigned before this call, because the asynchronous response adds
        // its buttons to it; until the response arrives, the layout stays empty.
        obtenerTipoDoc();
        TextView RazonSocial = headerView.findViewById(R.id.RazonSocial);
        TextView Ruttext = headerView.findViewById(R.id.Ruttext);
        TextView textViewUser = headerView.findViewById(R.id.textViewUser);
        textViewUser.setText(usuario);
        RazonSocial.setText(razonSocial);
        // Joins the numeric RUT and its check digit with a dash, e.g. 12345678 and "9" give
        // "12345678-9".
        Ruttext.setText(rut + "-" + Digito);
        razonsocialdocs.setText(razonSocial);
        btnHamburguesa = findViewById(R.id.btnHamburguesa);
        btnHamburguesa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.openDrawer(GravityCompat.START);
            }
        });
        btnmanual = headerView.findViewById(R.id.manual);
        btnmanual.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String urlManual = "https://docs.google.com/document/u/3/d/e/2PACX-1vTzKQY7vlzDGYyhXA_fVTkkR2-0FUhmucCl1MOhcxQAbVvkretzqRw_jogveIUnNdC36UbsPJhU800Y/pub";
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlManual));
                // Tries a specific browser package first; if no activity in that package resolves
                // the intent, the package is cleared so any installed handler for the link can
                // open it.
                intent.setPackage("com.android.chrome");
                if (intent.resolveActivity(getPackageManager()) != null) {
                    startActivity(intent);
                } else {
                    intent.setPackage(null);
                    startActivity(intent);
                }
            }
        });
        btnCerrarSesion = headerView.findViewById(R.id.btnCerrarSesion);
        btnCerrarSesion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With versionDB 4, logout uses Base_Url instead of the login host; the field is
                // overwritten, so every later logout from this screen also uses Base_Url.
                if (versionDB == 4) {
                    URL_LOGIN = Base_Url;

                }
                cerrarSesion(rut, aplicacion, idExtra, URL_LOGIN, menudocs.this, versionDB);
            }
        });
        // Created after Base_Url is set; passing this as listener routes invalid-session reports
        // to onSessionInvalid.
        sessionChecker = new SessionChecker(rut, Base_Url, aplicacion, idExtra, this);
        sessionChecker.startChecking();
    }

    protected void onDestroy() {
        super.onDestroy();
        // Stops the periodic checks so no session callback reaches a destroyed activity.
        sessionChecker.stopChecking();
    }

    private void obtenerTipoDoc() {
        // The value 2 is passed both when the service is built and to ValidarDocumento; rut and
        // idExtra identify the session.
        TipoDocR apiService = TipoDocApi.getApiServiceDoc(urlIm, 2, rut, idExtra);

        Call<TipoDocResponse> call = apiService.ValidarDocumento(2);

        call.enqueue(new Callback<TipoDocResponse>() {
            @Override
            public void onResponse(@NonNull Call<TipoDocResponse> call, @NonNull Response<TipoDocResponse> response) {
                // Buttons are created only for a successful response with a non-empty list; a
                // failure, an HTTP error, a null body or an empty list is only logged and leaves
                // the screen without buttons.
                if (response.isSuccessful()) {
                    Log.d("RESPONSE4", "Response successful: " + response.code());
                    TipoDocResponse responseBody = response.body();
                    if (responseBody != null) {
                        List<TipoDocItem> tipoDocs = responseBody.getTipos();
                        if (tipoDocs != null && !tipoDocs.isEmpty()) {
                            crearBotones(tipoDocs);
                        } else {
                            Log.d("RESPONSE4", "La lista de tipos de documentos es nula o vacía.");
                        }
                    } else {
                        Log.d("RESPONSE4", "El objeto de tipo de documento es nulo.");
                    }
                } else {
                    Log.d("RESPONSE4", "Response failed: " + response.code() + ": " + response.message());
                }
            }

            @Override
            public void onFailure(@NonNull Call<TipoDocResponse> call, @NonNull Throwable t) {
                Log.e("FAILURE4", "Request failed: " + t.getMessage());
            }
        });
    }

    private List<String> obtenerHistorialDesdeBD() {
        DatabaseHelper dbhelper = new DatabaseHelper(menudocs.this);
        return dbhelper.obtenerHistorialDesdeBD();
    }

    private void mostrarVentanaEmergente(List<String> historial) {
        // The list is kept in a field, and the nested delete handler also reads it through the
        // captured parameter.
        this.historial = historial;
        AlertDialog.Builder builder = new AlertDialog.Builder(menudocs.this);
        DatabaseHelper databaseHelper = new DatabaseHelper(menudocs.this);
        // The title pads with spaces before a column header that matches the ID, date, type and
        // supplier layout of the processed rows.
        builder.setTitle("Historial                                                                          " + "ID || FECHA || TIPO || PROVEEDOR");
        builder.setPositiveButton("Cerrar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        builder.setNeutralButton("Eliminar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AlertDialog.Builder deleteDialogBuilder = new AlertDialog.Builder(menudocs.this);
                deleteDialogBuilder.setTitle("Eliminar elemento");
                // The delete list shows the raw database strings, not the reformatted rows of the
                // main dialog.
                deleteDialogBuilder.setItems(historial.toArray(new String[0]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String selectedEntry = historial.get(which);
                        Log.d("SelectedEntry", "onClick:  " + selectedEntry);
                        // Takes the text between the first colon and the first comma, e.g. "ID: 7,
                        // Fecha: …" gives "7"; the entry's first comma-separated part must contain
                        // a colon.
                        idJson = selectedEntry.split(",")[0].trim().split(":")[1].trim();
                        databaseHelper.eliminarEntrada(idJson);
                        Toast.makeText(menudocs.this, "Elemento eliminado: " + selectedEntry, Toast.LENGTH_SHORT).show();
                        dialog.dismiss();
                        // Reopens the history with a fresh database read, so the deleted entry
                        // disappears. If nothing remains, the dialog opens with no items instead
                        // of showing the empty-history toast.
                        mostrarVentanaEmergente(databaseHelper.obtenerHistorialDesdeBD());
                    }
                });
                deleteDialogBuilder.setNegativeButton("Cerrar", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                deleteDialogBuilder.show();
            }
        });
        List<String> entriesToShow = new ArrayList<>();
        for (String entry : historial) {
            // Removes the "ID:" and "Entrada:" labels, reduces "Fecha: YYYY-MM-DD hh:mm:ss" to the
            // date alone, and turns ", " separators into "|| ", so "ID: 7, Fecha: <date> <time>,
            // Entrada: X" becomes "7|| <date>|| X".
            String processedEntry = entry.replaceAll("ID:\\s*", "")
                    .replaceAll("Fecha:\\s*(\\d{4}-\\d{2}-\\d{2})\\s*\\d{2}:\\d{2}:\\d{2}", "$1")
                    .replaceAll("Entrada:\\s*", "")
                    .trim()
                    .replace(", ", "|| ");
            entriesToShow.add(processedEntry);
            Log.d("TAG", "mostrarVentanaEmergente: " + processedEntry);
        }

        int desde = paginaActual * itemsPorPagina;
        int hasta = Math.min(desde + itemsPorPagina, historial.size());
        // Because the single page covers the whole list, position which in the displayed rows maps
        // to the same raw entry in historialArray.
        List<String> paginaHistorial = historial.subList(desde, hasta);
        String[] historialArray = paginaHistorial.toArray(new String[0]);

        String[] entriesArray = entriesToShow.toArray(new String[0]);
        builder.setItems(entriesArray, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The reformatted row is only for display; the raw entry is needed here so that
                // the ID can be parsed with its "ID:" label.
                selectedEntry = historialArray[which];
                Log.d("JSONSELECCIONADO", "onClick:  " + selectedEntry);
                // obtenerjson reads the idJson field, so it must run after this assignment; its
                // result JsonSelected is then sent in the "Json" extra.
                idJson = selectedEntry.split(",")[0].trim().split(":")[1].trim();
                obtenerjson();
                Toast.makeText(menudocs.this, "Seleccionado: " + selectedEntry, Toast.LENGTH_SHORT).show();
                TipoDocItem tipoDocItem = new TipoDocItem();
                Intent intent = new Intent(menudocs.this, detalleProducto.class);
                intent.putExtra("codigo", tipoDocItem.getCodigo());
                Log.d("JsonHistorial", "onCreate: " + tipoDocItem.getCodigo());
                // These extras pass this screen's session data to detalleProducto. Note that the
                // application and id keys here ("aplicacionExtra", "idExtra") differ from those
                // that abrirVistaEspecifica sends ("aplicacion", "id").
                intent.putExtra("rut", rut);
                intent.putExtra("aplicacionExtra", aplicacion);
                intent.putExtra("idExtra", idExtra);
                intent.putExtra("razonsocial_EXTRA", razonSocial);
                intent.putExtra("RUT_EXTRA", rut);
                intent.putExtra("DigitoVerificador", Digito);
                intent.putExtra("UsuarioExtra", usuario);
                intent.putExtra("Json", JsonSelected);
                intent.putExtra("estado", Estado);
                intent.putExtra("idJson", idJson);
                intent.putExtra("versionDB", versionDB);
                startActivity(intent);
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Looks up the stored JSON whose history ID equals the current idJson and leaves it in
     * JsonSelected for the next intent.
     */
    private void obtenerjson() {
        DatabaseHelper dbhelper = new DatabaseHelper(menudocs.this);
        Log.d("JSONSELECCIONADO", "obtenerjson:" + idJson);
        JsonSelected = dbhelper.obtenerJsonHistorialPorCodigo(idJson);
        Log.d("JSONSELECCIONADO", "obtenerjson: " + JsonSelected);
    }

    /**
     * Adds one button per item in list order, labelled with its description; each lambda captures
     * its own item, so a click passes that item's codigo.
     */
    private void crearBotones(List<TipoDocItem> tipoDocs) {
        for (TipoDocItem tipoDocItem : tipoDocs) {
            Button button = new Button(this);
            button.setText(tipoDocItem.getDescripcion());
            button.setOnClickListener(view -> abrirVistaEspecifica(tipoDocItem.getCodigo()));
            linearLayout.addView(button);
        }
    }

    /**
     * Opens Encabezados for the chosen document type together with the session extras; "estado" is
     * passed on so the next screen can choose the same host set.
     */
    private void abrirVistaEspecifica(int codigo) {
        Intent intent = new Intent(menudocs.this, Encabezados.class);
        intent.putExtra("codigo", codigo);
        Log.d("JsonHistorial", "onCreate: " + codigo);
        intent.putExtra("rut", rut);
        intent.putExtra("aplicacion", aplicacion);
        intent.putExtra("id", idExtra);
        intent.putExtra("razonsocial_EXTRA", razonSocial);
        intent.putExtra("RUT_EXTRA", rut);
        intent.putExtra("DigitoVerificador", Digito);
        intent.putExtra("UsuarioExtra", usuario);
        intent.putExtra("estado", Estado);
        intent.putExtra("versionDB", versionDB);
        startActivity(intent);
    }

    @Override
    public void onSessionInvalid() {
        Toast.makeText(this, "Sesión inválida", Toast.LENGTH_SHORT).show();
        // Reuses the logout button's handler, so the versionDB 4 host rule also applies when the
        // session expires; btnCerrarSesion is assigned in onCreate before the checker starts.
        btnCerrarSesion.performClick();
    }

    @Override
    public void cerrarSesion(Integer rut, String aplicacion, Integer id, String BASE_URL, Context context, int versionDB) {
        CerrarSesion cerrarSesion = new CerrarSesion();
        cerrarSesion.cerrarSesion(rut, aplicacion, id, BASE_URL, context, versionDB);
    }
}
