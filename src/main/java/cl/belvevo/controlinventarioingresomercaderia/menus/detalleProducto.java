/*
 * Runs the goods-receipt screen, where a user scans or types product codes, checks each one
 * against the local product database, and builds a running history of lines held in a
 * HistorialAdapter. Each line has a quantity, cost, unit, lot, serial and expiry date. A code
 * becomes an in-course entry that later scans of the same code update, until a confirm step marks
 * it accepted. Lines can be picked again, edited and checked against the product's serial and lot
 * flags. Every change to the history is saved as JSON in the database. On save, the JSON goes with
 * the session extras to EnviarGuardar, and a SessionChecker started in onCreate can close the
 * session on its own.
 */
package cl.belvevo.controlinventarioingresomercaderia.menus;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cl.belvevo.controlinventarioingresomercaderia.Adaptadores.SeriesAdapter;
import cl.belvevo.controlinventarioingresomercaderia.ApiHelpers.TipoDocApi;
import cl.belvevo.controlinventarioingresomercaderia.ControladorHistorial.HistorialAdapter;
import cl.belvevo.controlinventarioingresomercaderia.ControladorHistorial.HistorialManager;
import cl.belvevo.controlinventarioingresomercaderia.R;
import cl.belvevo.controlinventarioingresomercaderia.SQL.DatabaseHelper;
import cl.belvevo.controlinventarioingresomercaderia.herramientas.EscaneoHelper;
import cl.belvevo.controlinventarioingresomercaderia.herramientas.SessionChecker;
import cl.belvevo.controlinventarioingresomercaderia.interfaces.TipoDocR;
import cl.belvevo.controlinventarioingresomercaderia.responses.EncabezadosOb;
import cl.belvevo.controlinventarioingresomercaderia.responses.ProductoRespuestaApi;
import cl.belvevo.controlinventarioingresomercaderia.sesiones.interfaces.CerrarSesionIn;
import cl.belvevo.controlinventarioingresomercaderia.sesiones.utils.CerrarSesion;

import com.google.android.material.navigation.NavigationView;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The activity gives logout to CerrarSesion through CerrarSesionIn and gets onSessionInvalid from
 * SessionChecker. Nearly all state is kept in fields so the click listeners, which run later, read
 * the values current at click time and not those seen when onCreate ran.
 */
public class detalleProducto extends AppCompatActivity implements CerrarSesionIn, SessionChecker.SessionCheckerListener {

    public TextView txvCodProducto, txvNombre, txvcosto, txvCantidad, txvhistorial, txvvalorcod, txvLote, txvSerie, txvunidadMedida;
    private TextView txvvalorcantidad, txvvalornombre, txvfechavencimiento;
    private Spinner txvvalorumedida;
    /**
     * Running count for the code on screen. mostrarDatosProducto adds 1 when the same code comes
     * in again and resets it to 1.0 for a new code. It is set to 0.0 after a confirm or an edit.
     */
    public Double cantidadPorProducto = 1.0;
    private Double cantidadminima;
    public ImageButton imagenflecha, btneliminar;
    private ImageButton btnCamera, btnHamburguesa, lupaboton, btnrestar, btnsumar;
    private Button btneditar, btnhistorial, btnjson, btnmanual, btnCerrarSesion, btnActualizarCosto, btnllevaraitem;
    private JSONObject productoJson;
    private BigDecimal costo, costoedit, costovacio;
    private Boolean Estado;
    private RecyclerView recyclerView;
    private EditText edittextcantidad, edittextproducto, editcosto, editTextlote, editTextserie, editTextDate;
    /**
     * The previous and current looked-up codes are compared to detect a repeated scan. They start
     * as "" so the first real code always counts as a new one.
     */
    private String codigoProducto, codigoProductoAnterior = "", codigoProductoActual = "", serie, lote, finalLote, fechavencimiento, vigencia;
    /**
     * Header values (provider, document code, previous folio) come from intent extras.
     * MostrarProductoPreseleccionado can overwrite them, and convertirHistorialAJson stamps them
     * onto every history line.
     */
    private int rutproveedor, codigoproveedor, codigodesplazamiento, codigo, folioprevio;
    private Integer rut;
    private DatabaseHelper dbHelper;
    private HistorialAdapter adapter;
    /**
     * Guards the keyboard Done/Enter handler so a nested editor action during the synchronous
     * search click is ignored.
     */
    private boolean procesamientoEnCurso = false;
    private TextView toolbar, historialencursotxv;
    private HistorialAdapter historialAdapter;
    private DrawerLayout drawerLayout;
    /**
     * jsonr holds a preloaded JSON document; when it is non-null the screen works in preloaded
     * mode, where scans update existing lines instead of appending. hayserie and haylote hold the
     * "S"/"N" control flags of the product on screen, written by tieneserielote.
     */
    private String jsonr, descProveedor, codigoCosto, codigopago, tipoTotales, descripcionpago, codigoimportacion, descimportacion, codigobodega, descripcionBodega, registroHistorial, registroAlmacenado, JsonRecibido, descripcionTipo, razonSocial, usuario, descripcion, aplicacion, Digito, unidadSeleccionada, codigofiltrado, codigoProductoEncontrado, haylote, hayserie, hayseriever;
    /**
     * decimales is the scale that formateadorDecimales rounds quantities to. It follows the
     * decimal setting of the unit selected in the spinner and is reset to the main unit's value on
     * each lookup.
     */
    private Integer decimales = 0, valorAsociado, valorpago;
    private TextView razonsocialdocs;
    /**
     * Counts how many times the history row was created in the database, so escucharHistorial
     * inserts at most one row for this screen.
     */
    private int versionDB, idExtra, contadorGuardado;
    private TableLayout tableLayout;
    /**
     * All three endpoint fields are overwritten in onCreate from the "estado" extra; the initial
     * value here only matters before that runs.
     */
    private String URL_LOGIN = "https://ws.servicio.example/WsLogin/", urlIm, Base_Url, terminal;
    private SessionChecker sessionChecker;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Guardar la lista del historial
        outState.putParcelableArrayList("historialList", new ArrayList<>(historialAdapter.obtenerHistorial()));
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            // Restaurar la lista del historial guardada
            ArrayList<HistorialManager.ProductoEscaneado> historialRestaurado = savedInstanceState.getParcelableArrayList("historialList");
            historialAdapter.eliminarHistorial(historialAdapter.obtenerHistorial());
            historialAdapter.actualizarHistorial(historialRestaurado);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.folionuevo);
        // The helper is kept in a static field; onActivityResult forwards scan results to it.
        escaneoHelper = new EscaneoHelper(this);
        txvhistorial = findViewById(R.id.textView6);
        btnCamera = findViewById(R.id.btnCamera);


        btnCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Iniciar el escaneo
                escaneoHelper.iniciarEscaneo();
            }
        });

        Intent intent = getIntent();
        Estado = intent.getBooleanExtra("estado", false);
        // The boolean extra picks one of two endpoint sets, each with three base URLs: login,
        // header lookup and the service used by the session checker and, for versionDB 4, by
        // logout.
        if (Estado) {
            // Si es true, establecer la URL de desarrollo
            URL_LOGIN = "https://dev.servicio.example/WsLogin/";
            urlIm = "https://dev.servicio.example/WsIMER/";
            Base_Url = "https://dev.servicio.example/WsPOS/";
        } else {
            // Si es false, establecer la URL de producción
            URL_LOGIN = "https://ws.servicio.example/WsLogin/";
            urlIm = "https://ws.servicio.example/WsIMER/";
            Base_Url = "https://ws.servicio.example/WsPOS/";
        }


        toolbar = findViewById(R.id.Ingresomercaderiatxt);
        historialencursotxv = findViewById(R.id.textView6);
        btneliminar = findViewById(R.id.imgbtnEliminar);
        tableLayout = findViewById(R.id.tableLayout);
        // The code, name, quantity and unit views live inside a row of the table, so they are
        // looked up from that row.
        LinearLayout linearLayout = tableLayout.findViewById(R.id.linear2);
        txvvalorcod = linearLayout.findViewById(R.id.txvvalorcod);
        txvvalornombre = linearLayout.findViewById(R.id.txvvalornombre);
        txvvalorcantidad = linearLayout.findViewById(R.id.txvvalorcantidad);
        txvvalorumedida = linearLayout.findViewById(R.id.txvvalorumedida);
        btnllevaraitem = findViewById(R.id.btnllevaraitem);
        txvfechavencimiento = findViewById(R.id.txvfechavencimiento);
        edittextproducto = findViewById(R.id.autoCompleteTextView);
        editTextDate = findViewById(R.id.editTextDate);
        // The expiry date field stays hidden until tieneserielote finds a product that uses lots.
        editTextDate.setVisibility(View.INVISIBLE);


        // Extras read here carry the document header picked on earlier screens: provider, import,
        // payment, warehouse and cost centre. They travel into the JSON through
        // convertirHistorialAJson.
        descProveedor = getIntent().getStringExtra("descripcionSeleccionadaProveedor");
        codigoimportacion = getIntent().getStringExtra("codigoImportacion");
        Log.d("codigoimportacion", "onCreate: " + codigoimportacion);
        tipoTotales = getIntent().getStringExtra("tipoTotales");
        descimportacion = getIntent().getStringExtra("descImportacion");
        codigo = getIntent().getIntExtra("codigo", 0);
        rut = getIntent().getIntExtra("rut", 0);
        codigoproveedor = getIntent().getIntExtra("codigoProveedor", 0);
        rutproveedor = getIntent().getIntExtra("rutProveedor", 0);
        codigobodega = getIntent().getStringExtra("codigoBodega");
        codigopago = getIntent().getStringExtra("codigopago");
        descripcionpago = getIntent().getStringExtra("descripcionpago");
        valorpago = getIntent().getIntExtra("valorpago", 0);

        Log.d("JsonHistorial", "codigobodega: " + codigobodega);
        descripcionBodega = getIntent().getStringExtra("descripcionBodega");
        codigoCosto = getIntent().getStringExtra("codigoCosto");
        JsonRecibido = getIntent().getStringExtra("Json");
        folioprevio = getIntent().getIntExtra("FolioPrevio", 0);
        Log.d("JSON", "onClick: " + folioprevio);
        registroHistorial = getIntent().getStringExtra("idJson");
        editcosto = findViewById(R.id.editcosto);
        // The code view is looked up again, this time from the activity root, with the same id as
        // the lookup inside the row; from here on the field holds this second reference.
        txvvalorcod = findViewById(R.id.txvvalorcod);
        txvCodProducto = findViewById(R.id.txvCodProducto);
        txvCantidad = findViewById(R.id.txvCantidad);
        imagenflecha = findViewById(R.id.arrowImageView);
        lupaboton = findViewById(R.id.imageButton);
        txvNombre = findViewById(R.id.txvnombre);
        txvSerie = findViewById(R.id.txvSerie);
        recyclerView = findViewById(R.id.recyclerViewHistorial);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter starts with an empty list. Every entry shown, edited, saved or sent goes
        // through this adapter's list.
        historialAdapter = new HistorialAdapter(this, new ArrayList<>(), dbHelper);
        recyclerView.setAdapter(historialAdapter);
        txvLote = findViewById(R.id.txvLote);
        txvcosto = findViewById(R.id.txvCosto);
        txvunidadMedida = findViewById(R.id.un);
        edittextcantidad = findViewById(R.id.edittextcantidad);
        btnhistorial = findViewById(R.id.historial);
        btneditar = findViewById(R.id.btneditar);
        // Starts the endless bounce animation on the scroll-down arrow; the arrow is only shown or
        // hidden later, never stopped.
        animacionFlecha(imagenflecha);
        btnjson = findViewById(R.id.btnGuardar);
        razonsocialdocs = findViewById(R.id.razonsocialdocs);
        razonsocialdocs.setText(razonSocial);
        NavigationView navigationView = findViewById(R.id.navigationView);
        // The company name is read here and written to both the screen label and the drawer
        // header.
        razonSocial = getIntent().getStringExtra("razonsocial_EXTRA");
        razonsocialdocs.setText(razonSocial);
        View headerView = navigationView.getHeaderView(0);
        aplicacion = getIntent().getStringExtra("aplicacionExtra");
        idExtra = getIntent().getIntExtra("idExtra", 0);
        usuario = getIntent().getStringExtra("UsuarioExtra");
        Digito = getIntent().getStringExtra("DigitoVerificador");
        versionDB = getIntent().getIntExtra("versionDB", 0);
        TextView RazonSocial = headerView.findViewById(R.id.RazonSocial);
        TextView Ruttext = headerView.findViewById(R.id.Ruttext);
        RazonSocial.setText(razonSocial);
        // The drawer shows the user's rut joined to its check digit with a dash.
        Ruttext.setText(rut + "-" + Digito);
        editTextserie = findViewById(R.id.edittextserie);
        editTextlote = findViewById(R.id.edittextlote);
        TextView textViewUser = headerView.findViewById(R.id.textViewUser);
        textViewUser.setText(usuario);

        // Only acts in preloaded mode. It finds the line for the code on screen and scrolls to it;
        // with no preloaded JSON the button does nothing.
        btnllevaraitem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (jsonr != null) {
                    String codigoProducto = txvvalorcod.getText().toString();
                    int posicion = historialAdapter.buscarProductoPorCodigo(codigoProducto);
                    int itemCount = historialAdapter.getItemCount(); // Cantidad de elementos de la lista
                    if (posicion != -1) {
                        // The index found by the search is mirrored before scrolling. With 5
                        // lines, index 1 maps to 5 - 1 - 1 = 3.
                        int posicionInvertida = itemCount - 1 - posicion;
                        recyclerView.smoothScrollToPosition(posicionInvertida);
                    } else {
                        // Mostrar un mensaje indicando que el código de producto no se encontró en el historial
                        Toast.makeText(detalleProducto.this, "Producto no encontrado en el historial", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });


        // jsonr is read after the listener above is attached; that listener reads the field at
        // click time, so it sees this value.
        jsonr = getIntent().getStringExtra("Jsonextra");


        // In preloaded mode the history is filled from the JSON right away, before any scan, so
        // later scans only update lines that already exist.
        if (jsonr != null) {
            mostrarProductosDesdeJSON(jsonr);
        } else {
            Log.d("json", "onCreate: Json null");
        }

        drawerLayout = findViewById(R.id.drawerLayout);
        btnHamburguesa = findViewById(R.id.btnHamburguesa);
        descripcionTipo = getIntent().getStringExtra("descripcionTipo");
        Gson gson = new Gson();

        // JsonRecibido is a saved history array used to resume a document. A header request is
        // sent for each line's document code. The field codigo ends up holding the last line's
        // code, and the replies arrive later and set descripcion.
        if (JsonRecibido == null) {
            Log.d("TAG", "onCreate: jsonnull");
        } else {
            // El JSON no es nulo, se procede a deserializarlo y parsearlo

            // Convertir JSON a array de Producto
            HistorialManager.ProductoEscaneado[] productos = gson.fromJson(JsonRecibido, HistorialManager.ProductoEscaneado[].class);

            // Obtener el código de cada producto y consultar su encabezado
            for (HistorialManager.ProductoEscaneado producto : productos) {
                codigo = producto.getCodigo();
                Log.d("codigo2", "onCreate: " + codigo);
                // The request is asynchronous; when it succeeds it writes descripcion, which
                // escucharHistorial later copies into descripcionTipo.
                obtenerEncabezados(codigo);
            }
            // Re-reads the same JSON and adds each saved line to the history. This runs after the
            // header requests are queued but before any of their replies can arrive.
            MostrarProductoPreseleccionado();
        }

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
                // The manual opens through an ACTION_VIEW intent that first targets a fixed
                // browser package. If no activity resolves for that package, the package is
                // cleared so any browser can take it.
                String urlManual = "https://docs.google.com/document/d/e/DOCUMENT_ID/pub";
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlManual));
                intent.setPackage("com.android.chrome"); // Package Chrome
                if (intent.resolveActivity(getPackageManager()) != null) {
                    startActivity(intent);
                } else {
                    // Si Chrome no esta instalado utilizar el navegador por defecto
                    intent.setPackage(null);
                    startActivity(intent);
                }
            }
        });

        btnCerrarSesion = headerView.findViewById(R.id.btnCerrarSesion);
        btnCerrarSesion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With versionDB 4 logout uses the service base URL. The field is overwritten, so
                // every later logout from this screen uses it too.
                if (versionDB == 4) {
                    URL_LOGIN = Base_Url;
                }
                cerrarSesion(rut, aplicacion, idExtra, URL_LOGIN, detalleProducto.this, versionDB);

            }
        });


        // Saving needs a non-empty history with no zero-cost line. Zero-quantity lines only bring
        // up a confirmation, and convertirHistorialAJson leaves them out of the JSON anyway.
        btnjson.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Verificar si hay elementos en el historial antes de proceder
                if (!historialAdapter.isEmpty()) {
                    if (!historialAdapter.contieneProductconCostoCero()) { // Si algún producto tiene costo cero se muestra un aviso
                        // When the provider description did not come as an extra, it is read from
                        // the saved history row named by registroHistorial.
                        if (descProveedor == null) { // Verificar si la descripción del proveedor es null
                            // Si la descripción es null, obtenerla desde la base de datos
                            descProveedor = dbHelper.getProveedor(registroHistorial);
                        }
                        // If any line has quantity zero, the user must confirm before the JSON is
                        // built and the next screen starts.
                        if (historialAdapter.contieneProductoconCantidadCero()) {
                            // Crear un cuadro de diálogo de alerta
                            AlertDialog.Builder builder = new AlertDialog.Builder(detalleProducto.this);
                            builder.setTitle("Continuar....");
                            builder.setMessage("¿Desea Continuar?, Hay productos con cantidad 0");

                            // Definir el botón "Sí"
                            builder.setPositiveButton("Sí", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // Convertir historial a JSON
                                    String jsonHistorial = convertirHistorialAJson();

                                    // Crear intent y pasar datos
                                    Intent intent = new Intent(detalleProducto.this, EnviarGuardar.class);
                                    // The extras repeat the session data and the header
                                    // descriptions so EnviarGuardar can send or save the document
                                    // without going back to this screen. The "tipo" value is the
                                    // description set by the header request.
                                    intent.putExtra("jsonHistorial", jsonHistorial);
                                    intent.putExtra("rut", rut);
                                    intent.putExtra("razonsocial_EXTRA", razonSocial);
                                    intent.putExtra("DigitoVerificador", Digito);
                                    intent.putExtra("UsuarioExtra", usuario);
                                    intent.putExtra("idExtra", idExtra);
                                    intent.putExtra("aplicacionExtra", aplicacion);
                                    intent.putExtra("descripcionTipo", descripcionTipo);
                                    intent.putExtra("tipo", descripcion);
                                    intent.putExtra("estado", Estado);
                                    intent.putExtra("rutProveedor", rutproveedor);
                                    intent.putExtra("descProveedor", descProveedor);
                                    intent.putExtra("idJson", registroHistorial);
                                    Log.d("json", "onClick: " + jsonHistorial);
                                    intent.putExtra("versionDB", versionDB);
                                    // Iniciar actividad
                                    startActivity(intent);
                                    // The screen is closed after handing off, so pressing back on
                                    // the next screen does not return to this history.
                                    finish();
                                }
                            });

                            // Definir el botón "No"
                            builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // Simplemente cierra el diálogo
                                    dialog.dismiss();
                                }
                            });

                            // Crear y mostrar el AlertDialog
                            AlertDialog dialog = builder.create();
                            dialog.show();
                        } else {
                            // Convertir historial a JSON
                            String jsonHistorial = convertirHistorialAJson();

                            // Crear intent y pasar datos
                            Intent intent = new Intent(detalleProducto.this, EnviarGuardar.class);
                            // Same hand-off as the confirmed path above, with the same set of
                            // extras, used when no line has quantity zero.
                            intent.putExtra("jsonHistorial", jsonHistorial);
                            intent.putExtra("rut", rut);
                            intent.putExtra("rutProveedor", rutproveedor);
                            intent.putExtra("descProveedor", descProveedor);
                            intent.putExtra("razonsocial_EXTRA", razonSocial);
                            intent.putExtra("DigitoVerificador", Digito);
                            intent.putExtra("UsuarioExtra", usuario);
                            intent.putExtra("idExtra", idExtra);
                            intent.putExtra("aplicacionExtra", aplicacion);
                            intent.putExtra("descripcionTipo", descripcionTipo);
                            intent.putExtra("tipo", descripcion);
                            intent.putExtra("estado", Estado);
                            intent.putExtra("idJson", registroHistorial);
                            Log.d("json", "onClick: " + jsonHistorial);
                            intent.putExtra("versionDB", versionDB);
                            // Iniciar actividad
                            startActivity(intent);
                            // Finishing here also runs onDestroy, which removes the saved database
                            // row only when the history is empty; a history being sent is never
                            // empty here.
                            finish();
                        }
                    } else {
                        Toast.makeText(detalleProducto.this, "Un producto tiene costo cero porfavor corrige para continuar", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(detalleProducto.this, "Historial Vacio", Toast.LENGTH_SHORT).show();
                }
            }
        });

        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        // The arrow is shown at start only if the history already has lines, for example from
        // preloaded or saved JSON.
        if (!historialAdapter.isEmpty()) {
            mostrarFlecha();
        } else {
            ocultarFlecha();
        }

        ocultarbotoneditar();

        imagenflecha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Scrolls to the last adapter index and hides the arrow. On an empty list the
                // target is -1.
                int itemCount = recyclerView.getAdapter().getItemCount();
                recyclerView.smoothScrollToPosition(itemCount - 1);
                ocultarFlecha();
            }
        });

        // Keeps the arrow in step with the scroll: it is hidden while the last index is visible
        // and shown otherwise. With 10 lines and last visible position 9 it hides; at 7 it shows.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
                int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
                int itemCount = recyclerView.getAdapter().getItemCount();

                // The layoutManager captured before this listener is the one set in onCreate, so
                // the casts and positions match the list.
                boolean esUltimaPosicionVisible = (lastVisibleItemPosition == itemCount - 1);

                if (esUltimaPosicionVisible) {
                    ocultarFlecha();
                } else {
                    mostrarFlecha();
                }
            }

        });


        // Saves edits to the history line selected in the list. Quantity and cost are parsed
        // first. Then the serial and lot flags are re-read for that line's product, and one of
        // several validation paths writes the changes back.
        btneditar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Every parse and lookup failure in here, an empty quantity or cost included,
                // lands in the catch below, which shows the invalid-quantity message.
                try {
                    int posicionSeleccionada = historialAdapter.obtenerPosicionSeleccionada();
                    if (posicionSeleccionada != RecyclerView.NO_POSITION) {
                        HistorialManager.ProductoEscaneado productoSeleccionado = historialAdapter.obtenerProductoEnPosicion(posicionSeleccionada);
                        // The line's code is used as the product key. The local record is only
                        // needed as a fallback for the unit when no unit was chosen in the
                        // spinner.
                        ProductoRespuestaApi.Producto producto = dbHelper.obtenerProductoPorCodigo(productoSeleccionado.getCodigoBarras());

                        Double cantidadEditText = Double.parseDouble(edittextcantidad.getText().toString().trim());
                        // Rounds to the scale of the unit selected now; with decimales 0 an
                        // entered 2.6 becomes 3.0.
                        Double cantidad = formateadorDecimales(cantidadEditText);
                        MostrarTodos();
                        // Refreshes hayserie and haylote from codigofiltrado, which
                        // mostrarDetallesProducto set to this line's code, so the checks below use
                        // the selected product's flags.
                        tieneserielote();
                        // Parsed before validation, so an empty cost field throws here and shows
                        // the invalid-quantity message, not the cost message.
                        BigDecimal nuevoCosto = new BigDecimal(editcosto.getText().toString().trim());
                        String serie = editTextserie.getText().toString().trim();
                        String Lote = editTextlote.getText().toString().trim();
                        // Path for products that use lots, with or without serials; lot and serial
                        // are checked in that order, and an expiry date is then required.
                        if ((haylote.equals("S") && hayserie.equals("S")) || (haylote.equals("S") && hayserie.equals("N"))) {
                            if (haylote.equals("S") && Lote.isEmpty() && hayserie.equals("S") && serie.isEmpty()) {
                                Toast.makeText(detalleProducto.this, "Porfavor Ingrese el Lote y serie del producto", Toast.LENGTH_SHORT).show();
                            } else if (haylote.equals("S") && Lote.isEmpty()) {
                                Toast.makeText(detalleProducto.this, "Porfavor Ingrese el Lote del producto", Toast.LENGTH_SHORT).show();
                            } else if (hayserie.equals("S") && serie.isEmpty()) {
                                Toast.makeText(detalleProducto.this, "Porfavor Ingrese la Serie del producto", Toast.LENGTH_SHORT).show();
                            } else {
                                // A lot product needs an expiry date, taken as the yyyyMMdd text
                                // written by the date picker.
                                String fechadevencimientoedit = editTextDate.getText().toString().trim();
                                if (fechadevencimientoedit.isEmpty()) {
                                    Toast.makeText(detalleProducto.this, "Producto con Lote porfavor ingresa la fecha de vencimiento", Toast.LENGTH_SHORT).show();
                                } else if (edittextcantidad.getText().toString().isEmpty()) {
                                        Toast.makeText(detalleProducto.this, "Porfavor Ingrese una Cantidad Valida", Toast.LENGTH_SHORT).show();
                                } else {
                                    // compareTo is used so that "0", "0.0" and "0.00" all count as
                                    // zero, whatever their scale.
                                    costoedit = new BigDecimal(editcosto.getText().toString());
                                    if (costoedit.compareTo(BigDecimal.ZERO) == 0) {
                                        Toast.makeText(detalleProducto.this, "Porfavor Ingrese un Costo diferente de 0", Toast.LENGTH_SHORT).show();
                                    } else {
                                        // Only a quantity above zero is saved; a rounded 0.0, for
                                        // example 0.4 with 0 decimals, is rejected.
                                        if (cantidad > 0) {
                                            // Given a real position, actualizarCostoEnHistorial
                                            // writes cost, serial, lot and date straight onto the
                                            // selected line.
                                            actualizarCostoEnHistorial(nuevoCosto, serie, Lote, posicionSeleccionada, fechadevencimientoedit);
                                            cantidadPorProducto = cantidad;
                                            productoSeleccionado.setCantidad(cantidad);
                                            // With no unit picked since the last lookup, the line
                                            // keeps the product's main unit.
                                            if (unidadSeleccionada == null) {
                                                productoSeleccionado.setUnidadmedida(producto.getUnidadmedida());
                                            } else {

                                                productoSeleccionado.setUnidadmedida(unidadSeleccionada);
                                            }
                                            // The list is handed back to the adapter and the
                                            // edited row is refreshed so the new values show.
                                            historialAdapter.actualizarHistorial(historialAdapter.obtenerHistorial());
                                            historialAdapter.notifyItemChanged(posicionSeleccionada);
                                            // After a save the form is cleared and hidden and the
                                            // count goes to 0.0. A next scan of a new code
                                            // restarts at 1.0, while a repeat of the same code
                                            // adds to 0.0 and also gives 1.0.
                                            ocultarTodos();
                                            btneditar.setVisibility(View.GONE);
                                            edittextcantidad.setText("");
                                            editTextlote.setText("");
                                            editTextserie.setText("");
                                            editTextDate.setText("");
                                            cantidadPorProducto = 0.0;
                                            Toast.makeText(detalleProducto.this, "Cambios guardados con éxito en el historial", Toast.LENGTH_SHORT).show();
                                        } else {
                                            Toast.makeText(detalleProducto.this, "Porfavor Ingrese una Cantidad Valida", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                }
                            }
                        } else {
                            // Serial-only path when a serial was typed. No expiry date is
                            // required, but whatever the date field holds is stored.
                            if (hayserie.equals("S") && !serie.isEmpty()) {
                                if (edittextcantidad.getText().toString().isEmpty()) {
                                        Toast.makeText(detalleProducto.this, "Porfavor Ingrese una Cantidad Valida", Toast.LENGTH_SHORT).show();
                                } else {
                                    costoedit = new BigDecimal(editcosto.getText().toString());
                                    if (costoedit.compareTo(BigDecimal.ZERO) == 0) {
                                        Toast.makeText(detalleProducto.this, "Porfavor Ingrese un Costo diferente de 0", Toast.LENGTH_SHORT).show();
                                    } else {
                                        if (cantidad > 0) {
                                            String fechadevencimientoedit = editTextDate.getText().toString().trim();
                                            actualizarCostoEnHistorial(nuevoCosto, serie, Lote, posicionSeleccionada, fechadevencimientoedit);
                                            cantidadPorProducto = cantidad;
                                            productoSeleccionado.setCantidad(cantidad);
                                            if (unidadSeleccionada == null) {
                                                productoSeleccionado.setUnidadmedida(producto.getUnidadmedida());
                                            } else {

                                                productoSeleccionado.setUnidadmedida(unidadSeleccionada);
                                            }
                                            historialAdapter.actualizarHistorial(historialAdapter.obtenerHistorial());
                                            historialAdapter.notifyItemChanged(posicionSeleccionada);
                                            ocultarTodos();
                                            btneditar.setVisibility(View.GONE);
                                            edittextcantidad.setText("");
                                            editTextlote.setText("");
                                            editTextserie.setText("");
                                            editTextDate.setText("");
                                            cantidadPorProducto = 0.0;
                                            Toast.makeText(detalleProducto.this, "Cambios guardados con éxito en el historial", Toast.LENGTH_SHORT).show();
                                        } else {
                                            Toast.makeText(detalleProducto.this, "Porfavor Ingrese una Cantidad Valida", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                }
                            } else {

                                // Products with neither serial nor lot control only need a
                                // quantity and a non-zero cost.
                                if (hayserie.equals("N") && haylote.equals("N")) {
                                        if (edittextcantidad.getText().toString().isEmpty()) {
                                            Toast.makeText(detalleProducto.this, "Porfavor Ingrese una Cantidad Valida", Toast.LENGTH_SHORT).show();
                                        } else {
                                            costoedit = new BigDecimal(editcosto.getText().toString());
                                            if (costoedit.compareTo(BigDecimal.ZERO) == 0) {
                                                Toast.makeText(detalleProducto.this, "Porfavor Ingrese un Costo diferente de 0", Toast.LENGTH_SHORT).show();
                                            } else {
                                                if (cantidad > 0) {
                                                    String fechadevencimientoedit = editTextDate.getText().toString().trim();
                                                    actualizarCostoEnHistorial(nuevoCosto, serie, Lote, posicionSeleccionada, fechadevencimientoedit);
                                                    cantidadPorProducto = cantidad;
                                                    productoSeleccionado.setCantidad(cantidad);
                                                    if (unidadSeleccionada == null) {
                                                        productoSeleccionado.setUnidadmedida(producto.getUnidadmedida());
                                                    } else {
                                                        productoSeleccionado.setUnidadmedida(unidadSeleccionada);
                                                    }
                                                    historialAdapter.actualizarHistorial(historialAdapter.obtenerHistorial());
                                                    historialAdapter.notifyItemChanged(posicionSeleccionada);
                                                    ocultarTodos();
                                                    btneditar.setVisibility(View.GONE);
                                                    edittextcantidad.setText("");
                                                    editTextlote.setText("");
                                                    editTextserie.setText("");
                                                    editTextDate.setText("");
                                                    cantidadPorProducto = 0.0;
                                                    Toast.makeText(detalleProducto.this, "Cambios guardados con éxito en el historial", Toast.LENGTH_SHORT).show();
                                                } else {
                                                    Toast.makeText(detalleProducto.this, "Porfavor Ingrese una Cantidad Valida", Toast.LENGTH_SHORT).show();
                                                }
                                            }
                                        }
                                    } else if (hayserie.equals("S") && serie.isEmpty()) {
                                        // A serial-controlled product was saved with an empty
                                        // serial field.
                                        Toast.makeText(detalleProducto.this, "Porfavor Ingrese la Serie del producto", Toast.LENGTH_SHORT).show();
                                    } else {
                                        // Remaining flag combinations, such as empty flags when
                                        // the product has no local record, skip the serial and lot
                                        // checks.
                                        if (edittextcantidad.getText().toString().isEmpty()) {
                                            Toast.makeText(detalleProducto.this, "Porfavor Ingrese una Cantidad Valida", Toast.LENGTH_SHORT).show();
                                        } else {
                                            costoedit = new BigDecimal(editcosto.getText().toString());
                                            if (costoedit.compareTo(BigDecimal.ZERO) == 0) {
                                                Toast.makeText(detalleProducto.this, "Porfavor Ingrese un Costo diferente de 0", Toast.LENGTH_SHORT).show();
                                            } else {
                                                if (cantidad > 0) {
                                                    String fechadevencimientoedit = editTextDate.getText().toString().trim();
                                                    actualizarCostoEnHistorial(nuevoCosto, serie, Lote, posicionSeleccionada, fechadevencimientoedit);
                                                    cantidadPorProducto = cantidad;
                                                    productoSeleccionado.setCantidad(cantidad);
                                                    if (unidadSeleccionada == null) {
                                                        productoSeleccionado.setUnidadmedida(producto.getUnidadmedida());
                                                    } else {

                                                        productoSeleccionado.setUnidadmedida(unidadSeleccionada);
                                                    }
                                                    historialAdapter.actualizarHistorial(historialAdapter.obtenerHistorial());
                                                    historialAdapter.notifyItemChanged(posicionSeleccionada);
                                                    ocultarTodos();
                                                    btneditar.setVisibility(View.GONE);
                                                    edittextcantidad.setText("");
                                                    editTextlote.setText("");
                                                    editTextserie.setText("");
                                                    editTextDate.setText("");
                                                    cantidadPorProducto = 0.0;
                                                    Toast.makeText(detalleProducto.this, "Cambios guardados con éxito en el historial", Toast.LENGTH_SHORT).show();
                                                } else {
                                                    Toast.makeText(detalleProducto.this, "Porfavor Ingrese una Cantidad Valida", Toast.LENGTH_SHORT).show();
                                                }
                                            }
                                        }
                                    }
                            }
                        }

                    } else {
                        // Nothing is selected in the list, so there is no line to edit.
                        Toast.makeText(detalleProducto.this, "Selecciona un elemento antes de guardar cambios", Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception e) {
                    Toast.makeText(detalleProducto.this, "Porfavor Ingrese una Cantidad Valida", Toast.LENGTH_SHORT).show();
                    Log.e("TAG", "btneditar: ", e);
                }
            }
        });


        btnhistorial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirms the line in course for the code on screen. The entry was already
                // created on lookup; this step writes the final quantity, cost, lot, serial and
                // date, and marks the line accepted so the next scan starts a new one.
                String nuevocodigobarras = txvvalorcod.getText().toString();
                String nombreProducto = txvvalornombre.getText().toString().trim();
                Double cantidadPorproducto = cantidadPorProducto;
                try {
                    // An empty or unparsable quantity throws here and goes to the catch at the
                    // end, which shows the length message.
                    Double editarCuadroTextoDouble = Double.parseDouble(edittextcantidad.getText().toString().trim());
                    String lote = editTextlote.getText().toString().trim();
                    String serie = editTextserie.getText().toString().trim();
                    // A local helper is created here; it shadows the field for the rest of this
                    // handler.
                    DatabaseHelper dbHelper = new DatabaseHelper(getApplicationContext());


                    // codigofiltrado is set when the typed text matched a product description, so
                    // the code it maps to is used in place of the raw text.
                    if (codigofiltrado == null) {
                        codigoProductoEncontrado = dbHelper.obtenerCodigoProductoDesdeCodBar(codigoProducto);
                    } else {
                        codigoProductoEncontrado = dbHelper.obtenerCodigoProductoDesdeCodBar(codigofiltrado);
                    }


                    if (codigoProductoEncontrado != null) {
                        ProductoRespuestaApi.Producto producto = dbHelper.obtenerProductoPorCodigo(codigoProductoEncontrado);
                        // The code maps to no product record. A zero-cost line is sent with
                        // vigencia "F" and an empty observation, and the screen is then cleared.
                        if (producto == null) {
                            // Producto sin datos en la base: se registra con costo cero
                            costovacio = BigDecimal.ZERO;
                            // mandarRegistrosAlHistorial only adds a line for vigencia "S", "V" or
                            // "N" or for the not-registered observation. With "F" and an empty
                            // observation this call can only update an in-course line with the
                            // same code.
                            mandarRegistrosAlHistorial(0, tipoTotales, 0, nuevocodigobarras, nombreProducto, editarCuadroTextoDouble, "", costovacio, "", "", "", 0, "F", "");
                            Toast.makeText(detalleProducto.this, "ingresa un codigo valido", Toast.LENGTH_SHORT).show();
                            historialAdapter.actualizarHistorial(historialAdapter.obtenerHistorial());
                            onAceptarButtonClick();
                            limpiarTodo();
                            ocultarTodos();
                            ocultarBotones();
                            btnhistorial.setVisibility(View.INVISIBLE);
                            edittextproducto.requestFocus();
                        } else {

                            String Costo = editcosto.getText().toString().trim();
                            // Only the exact texts "0" and "0.0" are caught at this point; other
                            // zero spellings are not rejected here.
                            if (Costo.equals("0.0") || Costo.equals("0")) {
                                Toast.makeText(detalleProducto.this, "El costo no puede ser 0", Toast.LENGTH_SHORT).show();
                            } else {

                                // The serial and lot flags are read from the product record here,
                                // not from the fields tieneserielote filled.
                                String hayserie = producto.getControlserie();
                                String haylote = producto.getControllote();

                                // Both serial and lot controlled, with both typed. An expiry date
                                // is required. A quantity above 1 opens the serial dialog to
                                // record one line per unit; otherwise a single line of quantity 1
                                // is written.
                                if (hayserie.equals("S") && !serie.isEmpty() && haylote.equals("S") && !lote.isEmpty()) {
                                    BigDecimal costo = new BigDecimal(editcosto.getText().toString().trim());
                                    fechavencimiento = editTextDate.getText().toString().trim();
                                    if (!fechavencimiento.isEmpty()) {
                                        // With quantity 3 the dialog opens with the counter at "1
                                        // / 3.0", because the serial in the form counts as the
                                        // first unit.
                                        if (editarCuadroTextoDouble > 1) {
                                            // Position -2 tells actualizarCostoEnHistorial to
                                            // update the last line, but only if it is not yet
                                            // accepted and its code equals codigoProductoActual.
                                            actualizarCostoEnHistorial(costo, serie, lote, -2, fechavencimiento);
                                            String vigencia = producto.getVigencia();
                                            dialogSeries(detalleProducto.this, editarCuadroTextoDouble, hayserie, haylote, nuevocodigobarras, nombreProducto, costo, unidadSeleccionada, lote, serie, vigencia, fechavencimiento);

                                        } else {
                                            actualizarCostoEnHistorial(costo, serie, lote, -2, fechavencimiento);
                                            // With quantity 1, the line already made on lookup
                                            // gets quantity 1.0, the unit, lot and serial; the
                                            // cost and date came from the call just above.
                                            mandarRegistrosAlHistorial(0, tipoTotales, 0, nuevocodigobarras, nombreProducto, 1.0, "", costo, producto.getUnidadmedida(), lote, serie, 0, producto.getVigencia(), fechavencimiento);
                                        }

                                        // onAceptarButtonClick marks the last line accepted (or
                                        // scrolls to it in preloaded mode) before the form is
                                        // cleared, so the next scan of this code makes a new line.
                                        historialAdapter.actualizarHistorial(historialAdapter.obtenerHistorial());
                                        onAceptarButtonClick();
                                        limpiarTodo();
                                        ocultarTodos();
                                        btnhistorial.setVisibility(View.INVISIBLE);
                                        ocultarBotones();
                                        edittextproducto.requestFocus();
                                    } else {
                                        Toast.makeText(detalleProducto.this, "Producto con lote porfavor ingrese fecha de vencimiento", Toast.LENGTH_SHORT).show();
                                    }

                                } else if (hayserie.equals("S") && !serie.isEmpty() && haylote.equals("N")) {
                                    // Serial only, no lot. The date is not required but is still
                                    // stored; a quantity above 1 again goes through the serial
                                    // dialog.
                                    BigDecimal costo = new BigDecimal(editcosto.getText().toString().trim());
                                    fechavencimiento = editTextDate.getText().toString().trim();
                                    if (editarCuadroTextoDouble > 1) {
                                        actualizarCostoEnHistorial(costo, serie, lote, -2, fechavencimiento);
                                        String vigencia = producto.getVigencia();
                                        dialogSeries(detalleProducto.this, editarCuadroTextoDouble, hayserie, haylote, nuevocodigobarras, nombreProducto, costo, unidadSeleccionada, lote, serie, vigencia, fechavencimiento);

                                    } else {
                                        actualizarCostoEnHistorial(costo, serie, lote, -2, fechavencimiento);
                                        mandarRegistrosAlHistorial(0, tipoTotales, 0, nuevocodigobarras, nombreProducto, 1.0, "", costo, unidadSeleccionada, lote, serie, 0, producto.getVigencia(), fechavencimiento);
                                    }

                                    historialAdapter.actualizarHistorial(historialAdapter.obtenerHistorial());
                                    onAceptarButtonClick();
                                    limpiarTodo();
                                    ocultarTodos();
                                    btnhistorial.setVisibility(View.INVISIBLE);
                                    ocultarBotones();
                                    edittextproducto.requestFocus();

                                } else if (haylote.equals("S") && !lote.isEmpty() && hayserie.equals("N")) {
                                    // Lot only. Unlike the serial paths, the entered quantity is
                                    // written in one line.
                                    BigDecimal costo = new BigDecimal(editcosto.getText().toString().trim());
                                    fechavencimiento = editTextDate.getText().toString().trim();
                                    if (!fechavencimiento.isEmpty()) {
                                        if (editarCuadroTextoDouble > 0) {
                                            actualizarCostoEnHistorial(costo, serie, lote, -2, fechavencimiento);
                                            // The product's stored cost is passed here, but when
                                            // the in-course line is updated in place
                                            // mandarRegistrosAlHistorial does not touch the cost,
                                            // so the edited cost written just above stays.
                                            mandarRegistrosAlHistorial(0, tipoTotales, 0, nuevocodigobarras, nombreProducto, editarCuadroTextoDouble, "", producto.getCosto(), unidadSeleccionada, lote, serie, 0, producto.getVigencia(), fechavencimiento);
                                        } else {
                                            Toast.makeText(detalleProducto.this, "Porfavor Ingrese una Cantidad Valida", Toast.LENGTH_SHORT).show();
                                            // Returning keeps the form on screen so the quantity
                                            // can be corrected.
                                            return;
                                        }
                                        historialAdapter.actualizarHistorial(historialAdapter.obtenerHistorial());
                                        onAceptarButtonClick();
                                        limpiarTodo();
                                        ocultarTodos();
                                        btnhistorial.setVisibility(View.INVISIBLE);
                                        ocultarBotones();
                                        edittextproducto.requestFocus();

                                    } else {
                                        Toast.makeText(detalleProducto.this, "Producto con lote porfavor ingrese fecha de vencimiento", Toast.LENGTH_SHORT).show();
                                    }


                                } else if (hayserie.equals("N") && haylote.equals("N")) {
                                    // Neither serial nor lot: the entered quantity goes into a
                                    // single line with no further checks.
                                    BigDecimal costo = new BigDecimal(editcosto.getText().toString().trim());
                                    fechavencimiento = editTextDate.getText().toString().trim();
                                    if (editarCuadroTextoDouble > 0) {
                                        actualizarCostoEnHistorial(costo, serie, lote, -2, fechavencimiento);
                                        mandarRegistrosAlHistorial(0, tipoTotales, 0, nuevocodigobarras, nombreProducto, editarCuadroTextoDouble, "", producto.getCosto(), unidadSeleccionada, lote, serie, 0, producto.getVigencia(), fechavencimiento);
                                    } else {
                                        Toast.makeText(detalleProducto.this, "Porfavor Ingrese una Cantidad Valida", Toast.LENGTH_SHORT).show();
                                        return;
                                    }
                                    historialAdapter.actualizarHistorial(historialAdapter.obtenerHistorial());
                                    onAceptarButtonClick();
                                    limpiarTodo();
                                    ocultarTodos();
                                    btnhistorial.setVisibility(View.INVISIBLE);
                                    ocultarBotones();
                                    edittextproducto.requestFocus();
                                } else if (hayserie.equals("S") && haylote.equals("S") && serie.isEmpty() && lote.isEmpty()) {
                                    // The remaining branches only report which required field is
                                    // empty; nothing is written.
                                    Toast.makeText(detalleProducto.this, "Porfavor Ingrese la Serie y lote del Producto", Toast.LENGTH_SHORT).show();
                                } else if (haylote.equals("S") && lote.isEmpty() && hayserie.equals("N") || haylote.equals("S") && lote.isEmpty() && hayserie.equals("S")) { // Controla lote y el lote está vacío
                                    // && binds tighter than ||, so each side of the || is a full
                                    // condition: lot controlled, lot empty, and serial either "N"
                                    // or "S".
                                    Toast.makeText(detalleProducto.this, "El producto tiene serie Porfavor Ingrese el Lote del Producto", Toast.LENGTH_SHORT).show();
                                } else if (hayserie.equals("S") && serie.isEmpty() && haylote.equals("N") || hayserie.equals("S") && serie.isEmpty() && haylote.equals("S")) { // Controla serie y la serie está vacía
                                    // The same grouping applies here: serial controlled, serial
                                    // empty, and lot either "N" or "S".
                                    Toast.makeText(detalleProducto.this, "El producto tiene serie Porfavor Ingrese la Serie del Producto", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    }

                } catch (NumberFormatException e) {
                    // Maneja cualquier excepción al convertir el texto a número
                    Toast.makeText(detalleProducto.this, "La cantidad Excede el maximo de caracteres permitidos", Toast.LENGTH_SHORT).show();
                }
            }
        });


        // Swaps the search button's icon and tint between an empty field and a field with text;
        // the empty state is restored when the search handler clears the text.
        edittextproducto.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // No se necesita implementación aquí
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Verificar si se ha ingresado texto en el EditText
                if (s.length() > 0) {
                    // Si hay texto, cambiar la imagen y el tinte del fondo
                    lupaboton.setImageResource(R.drawable.share1);
                    lupaboton.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#FFE599")));
                } else {
                    // Si no hay texto, restaurar la imagen original y el tinte del fondo original
                    lupaboton.setImageResource(R.drawable.lupamain24);
                    lupaboton.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#FEFAFD")));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // No se necesita implementación aquí
            }
        });


        // The keyboard Done action, or an Enter key-down from a scanner or keyboard, runs the same
        // path as tapping the search button.
        edittextproducto.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE ||
                        (event != null && event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    // Evitar que el código se ejecute dos veces
                    if (!procesamientoEnCurso) {
                        // performClick runs the search synchronously, so the flag is set only for
                        // that call. A nested editor action during it is ignored, and the flag is
                        // cleared right after.
                        procesamientoEnCurso = true; // Marcar que el procesamiento está en curso

                        lupaboton.performClick();

                        // Restablecer el indicador de procesamiento
                        procesamientoEnCurso = false;
                    }
                    // Cuando el usuario presiona el botón "Done" del teclado
                    return true; // Indicamos que hemos manejado el evento
                }
                return false;
            }
        });


        // The plus and minus buttons change the quantity shown; neither one writes to the history
        // until a confirm or an edit.
        btnsumar = findViewById(R.id.btnsumar);
        btnsumar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sumarCantidad();
            }
        });

        btnrestar = findViewById(R.id.btnrestar);
        btnrestar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                restarCantidad();
            }
        });

        // dbHelper is assigned only here. The listeners set up above use the field only when they
        // fire, which is after onCreate returns.
        dbHelper = new DatabaseHelper(this);

        // Loads every code and description into the autocomplete list once; an empty filter
        // selects all rows.
        setupAutoCompleteTextView();

        // Looks up the typed text. If the database maps it from a description to a code, that code
        // is used; otherwise the text is used as a code. The result is shown and recorded through
        // mostrarDatosProducto.
        lupaboton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // codigoProducto and codigofiltrado stay set after this handler, and the confirm
                // handler and tieneserielote use them to find the same product again.
                codigoProducto = edittextproducto.getText().toString();
                if (codigoProducto.isEmpty()) {
                    Toast.makeText(detalleProducto.this, "ingresa un codigo valido", Toast.LENGTH_SHORT).show();
                } else {
                    codigofiltrado = dbHelper.obtenerCodigoParaDescripcion(codigoProducto);
                    if (codigofiltrado == null) {
                        mostrarDatosProducto(codigoProducto);
                    } else {
                        mostrarDatosProducto(codigofiltrado);
                    }
                }
                ocultarTeclado();
                // Clearing the field fires the text watcher, which puts back the empty-state icon,
                // and readies the field for the next scan.
                edittextproducto.setText("");
                actualizarResponsividadRecyclerView();
            }
        });

        editTextDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens on today's date from the device calendar.
                Calendar c = Calendar.getInstance();
                int year = c.get(Calendar.YEAR);
                int month = c.get(Calendar.MONTH);
                int day = c.get(Calendar.DAY_OF_MONTH);

                // Crear y mostrar el DatePickerDialog
                DatePickerDialog datePickerDialog = new DatePickerDialog(detalleProducto.this,
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                                // Formatear la fecha seleccionada y mostrarla en el EditText
                                String formattedMonth = String.format("%02d", monthOfYear + 1);
                                // DatePicker months are zero-based, so 1 is added before padding.
                                // monthOfYear 2 and day 5 become "03" and "05", so the text is the
                                // year followed by "0305".
                                String formattedDay = String.format("%02d", dayOfMonth);
                                editTextDate.setText(year + formattedMonth + formattedDay);
                            }
                        }, year, month, day);
                datePickerDialog.show();
            }
        });

        // Changes the rounding scale when another unit is picked: the alternative unit's decimals
        // or the main unit's. mostrarDatosProducto replaces this listener on each lookup.
        txvvalorumedida.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The code comes from the code shown on screen, so the selection is tied to the
                // product currently shown.
                String codigoUM = txvvalorcod.getText().toString();
                String codigoProductoEncontrado = dbHelper.obtenerCodigoProductoDesdeCodBar(codigoUM);
                if (codigoProductoEncontrado != null) {
                    ProductoRespuestaApi.Producto redondeo = dbHelper.obtenerProductoPorCodigo(codigoProductoEncontrado);
                    if (redondeo != null) {
                        // Stored so that edits and confirms record the unit chosen by the user
                        // instead of the main unit.
                        unidadSeleccionada = parent.getItemAtPosition(position).toString();
                        Log.d("TAG", "onItemSelected: " + unidadSeleccionada);
                        if (unidadSeleccionada.equals(redondeo.getUnidadalternativa())) {
                            decimales = redondeo.getDecimalalternativo(); //Obtengo el decimal de la unidad alternativa y lo paso a mi variable global
                            Log.d("TAG", "onItemSelected: " + String.valueOf(decimales));
                        } else if (unidadSeleccionada.equals(redondeo.getUnidadmedida())) {
                            decimales = redondeo.getDecimalprincipal();
                            Log.d("TAG", "onItemSelected: " + String.valueOf(decimales));
                        }

                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // No se seleccionó nada
            }
        });

        //LLAMO LOS BOTONES Y APLICACIONES DE SESIONES
        ocultarTodos();
        // The form starts hidden, with focus on the code field ready for the first scan.
        edittextproducto.requestFocus();
        // Periodic session checks start after the endpoints are chosen; this activity gets
        // onSessionInvalid as the listener.
        sessionChecker = new SessionChecker(rut, Base_Url, aplicacion, idExtra, this);
        sessionChecker.startChecking();
        // Registered last, so the history filled during onCreate does not reach the observer; the
        // first change after this creates or updates the database row.
        escucharHistorial();
    }

    @Override
    protected void onDestroy() {
        // Stops the periodic checks. If the history ended empty, the saved row named by
        // registroAlmacenado is deleted so no empty document is left.
        super.onDestroy();
        sessionChecker.stopChecking();
        if (historialAdapter.isEmpty()) {
            dbHelper.eliminarEntrada(registroAlmacenado);
        }
    }

    @Override
    public void onSessionInvalid() {
        // Before the forced logout, the current history is auto-saved with its type and provider
        // descriptions.
        dbHelper.resetearAutoincrementoTablaHistorial();
        sessionChecker.autoGuardar(detalleProducto.this, convertirHistorialAJson(), descripcionTipo, descProveedor);
        Toast.makeText(this, "Sesion Cerrada", Toast.LENGTH_SHORT).show();
        // Reuses the logout button's handler, which picks the endpoint by versionDB and calls
        // cerrarSesion.
        btnCerrarSesion.performClick();
    }

    /**
     * Without preloaded JSON, the last line is marked accepted, so later scans and updates for the
     * same code create a new line instead of changing it. In preloaded mode it only scrolls to the
     * line for the code on screen. An empty history does nothing.
     */
    private void onAceptarButtonClick() {
        List<HistorialManager.ProductoEscaneado> historial = historialAdapter.obtenerHistorial();
        if (!historial.isEmpty()) {
            if (jsonr != null) {
                btnllevaraitem.performClick();
            } else {
                HistorialManager.ProductoEscaneado ultimoProducto = historial.get(historial.size() - 1);
                ultimoProducto.setAceptado(true);
                historialAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Looks up the child view at the last visible position and starts the bounce animation on it;
     * nothing happens when no position is visible.
     */
    public void onArrowClick(View view) {
        // Obtener el índice del último elemento visible en el RecyclerView
        int lastVisibleItemPosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
        if (lastVisibleItemPosition != RecyclerView.NO_POSITION) {
            // Obtener la vista del último elemento visible y animarla
            View lastItemView = recyclerView.getChildAt(lastVisibleItemPosition);
            animacionFlecha(lastItemView);
        }
    }

    private void animacionFlecha(View view) {
        // Animación de desplazamiento hacia abajo y hacia arriba
        ObjectAnimator bounceAnimator = ObjectAnimator.ofFloat(view, "translationY", 0f, 50f, 0f);
        // Each cycle moves the view 50 px down and back over 1000 ms and then restarts, with no
        // end; the accelerate interpolator speeds the motion up within each cycle.
        bounceAnimator.setInterpolator(new AccelerateInterpolator());
        bounceAnimator.setRepeatCount(ObjectAnimator.INFINITE); // Repetir infinitamente
        bounceAnimator.setRepeatMode(ObjectAnimator.RESTART); // Reiniciar la animación al finalizar

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(bounceAnimator);
        animatorSet.setDuration(1000); // Duración de la animación de un ciclo completo

        animatorSet.start();
    }

    public void mostrarFlecha() {
        imagenflecha.setVisibility(View.VISIBLE);
    }

    /**
     * With a real position it writes cost, serial, lot and date onto that line. With -2 it writes
     * them onto the last line, but only if that line is not accepted and its code matches
     * codigoProductoActual. Otherwise it only logs.
     */
    private void actualizarCostoEnHistorial(BigDecimal nuevoCosto, String serie, String lote, int posicionReal, String fechavencimiento) {
        List<HistorialManager.ProductoEscaneado> historial = historialAdapter.obtenerHistorial();
        // codigoProductoActual is replaced by the product code the database maps it to. The
        // repeat-scan check in mostrarDatosProducto then compares against this mapped value.
        codigoProductoActual = dbHelper.obtenerCodigoProductoDesdeCodBar(codigoProductoActual);
        if (!historial.isEmpty()) {
            // The line at the given position is fetched before the -2 check; the -2 path uses the
            // last line instead.
            HistorialManager.ProductoEscaneado productoSeleccionado = historialAdapter.obtenerProductoEnPosicion(posicionReal);
            if (posicionReal != -2) {
                productoSeleccionado.setCosto(nuevoCosto);
                productoSeleccionado.setSerie(serie);
                productoSeleccionado.setLote(lote);
                productoSeleccionado.setFechavencimiento(fechavencimiento);
            } else {
                HistorialManager.ProductoEscaneado ultimoProducto = historial.get(historial.size() - 1);
                if (ultimoProducto != null && !ultimoProducto.isAceptado() && ultimoProducto.getCodigoBarras().equalsIgnoreCase(codigoProductoActual)) {
                    // Actualizar el costo del último producto escaneado en el historial
                    ultimoProducto.setCosto(nuevoCosto);
                    ultimoProducto.setLote(lote);
                    ultimoProducto.setSerie(serie);
                    ultimoProducto.setFechavencimiento(fechavencimiento);
                    // The whole list is refreshed because the index of the changed line is not
                    // tracked on this path.
                    historialAdapter.notifyDataSetChanged(); // Notificar cambios al adaptador
                } else {
                    Log.d("TAG", "actualizarCostoEnHistorial: ultimo producto no coincide");
                }
            }
        } else {
            Log.d("a", "actualizarCostoEnHistorial: historial vacio");
        }

    }

    private static final int CODIGO_ESCANEO = 1;
    /**
     * Shared through a static field so onActivityResult can hand scan results to the helper
     * created in onCreate.
     */
    private static EscaneoHelper escaneoHelper;


    /**
     * Fetches the document header for a code. Only the description is kept, in descripcion, which
     * later becomes descripcionTipo and the "tipo" extra. Failures and error codes only log or are
     * ignored.
     */
    private void obtenerEncabezados(int codigo) {
        // The client is built from the header service base URL plus the code, rut and session id.
        TipoDocR tipoDoc = TipoDocApi.getApiServiceDoc(urlIm, codigo, rut, idExtra);
        Call<EncabezadosOb> call = tipoDoc.getEncabezado(codigo);

        call.enqueue(new Callback<EncabezadosOb>() {
            @Override
            public void onResponse(Call<EncabezadosOb> call, Response<EncabezadosOb> response) {
                if (response.isSuccessful()) {
                    Log.d("RESPONSE", "onResponse: " + response.code() + response.message());
                    EncabezadosOb encabezadosOb = response.body();
                    descripcion = encabezadosOb.getDescripcion();
                } else {
                    Log.d("RESPONSE", "onFailure: " + response.code() + response.message());
                }
            }

            @Override
            public void onFailure(Call<EncabezadosOb> call, Throwable t) {

            }
        });
    }


    /**
     * Collects one serial per unit after the first. Each new serial adds a line of quantity 1 with
     * the same product, cost, lot and date, and the line is accepted at once. The dialog closes
     * when the count reaches the requested quantity.
     */
    private void dialogSeries(Context context, Double editarCuadroTextoDouble, String hayserie, String haylote, String nuevocodigobarras, String nombreProducto, BigDecimal costo, String unidadSeleccionada, String serie, String lote, String vigencia, String fechavencimiento) {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.serieslayout, null);
        builder.setView(view);
        // Built from the framework AlertDialog builder with a custom layout; the dialog has no
        // buttons of its own and is closed by the close button or by reaching the count.
        android.app.AlertDialog alertDialog = builder.create();

        ImageButton closeButton = view.findViewById(R.id.closeButton);
        TextView contadorserie = view.findViewById(R.id.txvcontadorserie);
        EditText edittextserie = view.findViewById(R.id.serieeditable);
        edittextserie.requestFocus();
        // Starts at 1 because the serial typed in the form already counts as the first unit; each
        // accepted new serial adds 1.
        AtomicInteger seriesIngresadas = new AtomicInteger(1);
        contadorserie.setText(seriesIngresadas + " / " + editarCuadroTextoDouble);
        List<String> listaCodigosSerie = new ArrayList<>();
        // With lots, every serial line reuses the lot of the last history line, which the confirm
        // step just wrote.
        if (haylote.equals("N")) {
            finalLote = "";
        } else {
            List<HistorialManager.ProductoEscaneado> historial = historialAdapter.obtenerHistorial();
            HistorialManager.ProductoEscaneado ultimoProducto = historial.get(historial.size() - 1);
            finalLote = ultimoProducto.getLote();
        }


        edittextserie.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE ||
                        (event != null && event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    // Enter with an empty field is consumed and ignored, so the counter only moves
                    // for typed serials.
                    String serieIngresada = edittextserie.getText().toString().trim();
                    if (!serieIngresada.isEmpty()) { // Verificar si el campo de texto no está vacío
                        // Verificar si el código de serie ya ha sido ingresado
                        if (listaCodigosSerie.contains(serieIngresada)) {
                            // Mostrar mensaje de error
                            Toast.makeText(context, "Esta serie ya ha sido ingresada", Toast.LENGTH_SHORT).show();
                            // The duplicate check only looks at the serials kept in
                            // listaCodigosSerie, not the whole history.
                            return true; // Indicar que el evento ha sido manejado
                        } else {
                            // La serie no ha sido ingresada previamente, proceder con la lógica
                            int cantidadActual = seriesIngresadas.incrementAndGet();
                            // Takes the "Descripcion: " label prefix out of the name before it is
                            // stored on the line.
                            String nombreProductoformat = nombreProducto.replace("Descripcion: ", "");
                            mandarRegistrosAlHistorial(0, tipoTotales, 0, nuevocodigobarras, nombreProductoformat, 1.0, "", costo, unidadSeleccionada, finalLote, serieIngresada, 0, vigencia, fechavencimiento);
                            // Then the new line gets the cost, serial, lot and date, and
                            // onAceptarButtonClick marks it accepted so the next serial adds a
                            // line and does not overwrite this one.
                            actualizarCostoEnHistorial(costo, serieIngresada, finalLote, -2, fechavencimiento);
                            onAceptarButtonClick();
                            // With quantity 3, the first new serial makes the count 2 and the
                            // dialog shows "2 / 3.0"; the second makes it 3, and 3 >= 3 closes the
                            // dialog.
                            if (cantidadActual >= editarCuadroTextoDouble) {
                                alertDialog.dismiss();
                            } else {
                                contadorserie.setText(cantidadActual + " / " + editarCuadroTextoDouble);
                                edittextserie.setText("");
                            }
                            // Agregar el código de serie a la lista correspondiente
                            if (cantidadActual <= 4) {
                                // Si aún no se ha alcanzado el límite, simplemente agregar el código a la lista
                                listaCodigosSerie.add(serieIngresada);
                            } else {
                                // The count is already 2 at the first add, so adds at 2, 3 and 4
                                // fill three slots. From 5 on, the oldest is dropped for each new
                                // one, so the list keeps the last three serials.
                                listaCodigosSerie.remove(0);
                                listaCodigosSerie.add(serieIngresada);
                            }
                            // Habilitar el RecyclerView y establecer el adaptador
                            RecyclerView recyclerView = view.findViewById(R.id.recyclerViewSeries);
                            recyclerView.setLayoutManager(new LinearLayoutManager(context));
                            SeriesAdapter adapter = new SeriesAdapter(listaCodigosSerie);
                            recyclerView.setAdapter(adapter);
                        }
                    }

                    return true; // Indicar que el evento ha sido manejado
                }
                return false;
            }
        });

        // Closing early keeps the lines already added; the units not yet entered are left out.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        alertDialog.show();
    }

    /**
     * Back asks for confirmation; confirming finishes the activity, and onDestroy then removes the
     * saved row only if the history is empty.
     */
    @Override
    public void onBackPressed() {
        // Muestra un diálogo de confirmación
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("¿Estás seguro de salir?, Si sales perderas todo lo escaneado")
                .setTitle("Confirmación")
                .setPositiveButton("Sí", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // El usuario hizo clic en "Sí", cerrar la actividad
                        finish();
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // El usuario hizo clic en "No", cerrar el diálogo
                        dialog.dismiss();
                    }
                });
        AlertDialog dialog = builder.create();
        dialog.show();
    }


    public void ocultarFlecha() {
        imagenflecha.setVisibility(View.INVISIBLE);
    }

    private void setupAutoCompleteTextView() {
        // An empty filter loads every code and description at once; the adapter filters them as
        // the user types.
        List<String> codigoYDescripcion = new DatabaseHelper(this).obtenerCodigosYDescripcionesParaFiltrado(""); // Inicialmente cargamos todos los códigos y descripciones

        AutoCompleteTextView autoCompleteTextView = findViewById(R.id.autoCompleteTextView);

        // Crear y configurar el adaptador para el AutoCompleteTextView
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_dropdown_item_1line, codigoYDescripcion);
        autoCompleteTextView.setAdapter(adapter);
    }

    private void ocultarTeclado() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = getCurrentFocus();
        // The keyboard is hidden from whichever view has focus; with no focused view nothing is
        // done.
        if (view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Shows the scanned code and records it in the history, in one of three cases. First, a
     * product record exists: full details, with a line using its cost and unit. Second, the code
     * maps but has no record. Third, the code is unknown. Both of the last two add a zero-cost "NO
     * REGISTRADO EN EL ERP" line.
     */
    private void mostrarDatosProducto(String codigoProducto) {
        DatabaseHelper dbHelper = new DatabaseHelper(getApplicationContext());
        // The typed or scanned value can be a barcode; the database maps it to the product code
        // used to load the record.
        String codigoProductoEncontrado = dbHelper.obtenerCodigoProductoDesdeCodBar(codigoProducto);


        if (codigoProductoEncontrado != null) {
            ProductoRespuestaApi.Producto producto = dbHelper.obtenerProductoPorCodigo(codigoProductoEncontrado);
            // The serial and lot fields start hidden and empty; tieneserielote at the end shows
            // those the product needs.
            if (producto != null) {
                editTextlote.setText("");
                editTextserie.setText("");
                editTextserie.setVisibility(View.INVISIBLE);
                editTextlote.setVisibility(View.INVISIBLE);
                txvCodProducto.setText("Codigo: ");
                txvvalorcod.setText(producto.getCodigo());
                txvNombre.setText("Descripcion: ");
                txvvalornombre.setText(producto.getDescripcion());
                txvcosto.setText("Costo: ");
                txvLote.setText("Lote ");
                txvSerie.setText("Serie ");
                editcosto.setText(producto.getCosto().toPlainString());
                // costoedit is taken from the text just written, so it equals the product's stored
                // cost.
                costoedit = new BigDecimal(editcosto.getText().toString());
                String lote = editTextlote.getText().toString().trim();
                String serie = editTextserie.getText().toString().trim();
                editTextlote.setText("");
                editTextserie.setText("");

                // Repeat detection: scanning A, A, B gives 1.0, then 2.0, then 1.0 again, because
                // codigoProductoActual is compared with the previous value before the count is
                // set.
                codigoProductoAnterior = codigoProductoActual;
                codigoProductoActual = codigoProducto;
                //Control serie
                hayseriever = producto.getControlserie();

                txvunidadMedida.setText("U. Med: ");

                // The spinner offers the main unit and, if the product has one, its alternative
                // unit.
                List<String> unidadMedida = new ArrayList<>();
                unidadMedida.add(producto.getUnidadmedida());
                if (producto.getUnidadalternativa() != null) {
                    unidadMedida.add(producto.getUnidadalternativa());
                }
                // Crear y configurar el adaptador para el Spinner de unidades
                ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, unidadMedida);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                // The main unit is the default until the user picks another one.
                unidadSeleccionada = producto.getUnidadmedida();

                // This listener replaces the one from onCreate and looks the product up by this
                // call's code, not by the code on screen.
                txvvalorumedida.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        DatabaseHelper dbHelper = new DatabaseHelper(getApplicationContext());
                        String codigoProductoEncontrado = dbHelper.obtenerCodigoProductoDesdeCodBar(codigoProducto);
                        if (codigoProductoEncontrado != null) {
                            ProductoRespuestaApi.Producto redondeo = dbHelper.obtenerProductoPorCodigo(codigoProductoEncontrado);
                            if (redondeo != null) {
                                unidadSeleccionada = parent.getItemAtPosition(position).toString();
                                Log.d("TAG", "onItemSelected: " + unidadSeleccionada);
                                if (unidadSeleccionada.equals(redondeo.getUnidadalternativa())) {
                                    decimales = redondeo.getDecimalalternativo(); //Obtengo el decimal de la unidad alternativa y lo paso a mi variable global
                                    Log.d("TAG", "onItemSelected: " + String.valueOf(decimales));
                                } else if (unidadSeleccionada.equals(redondeo.getUnidadmedida())) {
                                    decimales = redondeo.getDecimalprincipal();
                                    Log.d("TAG", "onItemSelected: " + String.valueOf(decimales));
                                }

                            }
                        }
                    }

                    public void onNothingSelected(AdapterView<?> parent) {
                        // No se seleccionó nada
                    }
                });
                txvvalorumedida.setAdapter(adapter);

                //Obtengo el redondeo de datos
                decimales = producto.getDecimalprincipal();

                // MostrarTodos shows the fields common to all products; the serial, lot and date
                // fields are left to tieneserielote.
                MostrarTodos();
                if (codigoProductoActual.equals(codigoProductoAnterior)) {
                    cantidadPorProducto += 1;
                } else {
                    cantidadPorProducto = 1.0;
                }
                txvCantidad.setText("Cantidad: ");
                txvvalorcantidad.setText("" + cantidadPorProducto);
                // The edit field gets the running count so the confirm step saves it unless the
                // user changes it.
                edittextcantidad.setText(String.valueOf(cantidadPorProducto));

                ocultarbotoneditar();
                vigencia = producto.getVigencia();
                Log.d("VIGENCIA", "mostrarDatosProducto: " + vigencia);

                if (cantidadPorProducto >= 1) {
                    // In preloaded mode nothing new is added for codes not in the list. For a code
                    // that exists, the list scrolls to it and its quantity plus 1 is shown.
                    if (jsonr != null) {
                        List<HistorialManager.ProductoEscaneado> list = historialAdapter.obtenerHistorial();
                        for (int i = 0; i < list.size(); i++) {
                            if (list.get(i).getCodigoBarras().equals(producto.getCodigo())) {
                                btnllevaraitem.performClick();
                                Double aumentarCantidad = list.get(i).getCantidad();
                                // A line holding 4.0 shows 5.0 in both the label and the edit
                                // field; the saved value is only replaced on confirm.
                                txvvalorcantidad.setText(String.valueOf(aumentarCantidad + 1));
                                edittextcantidad.setText(String.valueOf(aumentarCantidad + 1));
                                // Goes through the preloaded path of mandarRegistrosAlHistorial,
                                // which updates the line matching the code on screen.
                                mandarRegistrosAlHistorial(0, tipoTotales, 0, producto.getCodigo(), producto.getDescripcion(), cantidadPorProducto, "", producto.getCosto(), unidadSeleccionada, lote, serie, 0, vigencia, fechavencimiento);
                            }
                        }
                    } else {
                        // In normal mode this either adds a new in-course line or, for a repeated
                        // unaccepted scan, updates the quantity of the current one.
                        mandarRegistrosAlHistorial(0, tipoTotales, 0, producto.getCodigo(), producto.getDescripcion(), cantidadPorProducto, "", producto.getCosto(), unidadSeleccionada, lote, serie, 0, vigencia, fechavencimiento);
                    }

                }
                // The history title shows the number of lines, read after the add or update.
                txvhistorial.setText("Historial en Curso: (" + historialAdapter.getItemCount() + ")");

                // Shows the serial, lot and date fields according to the product's flags and moves
                // focus to the first one needed.
                tieneserielote();
            } else {
                //Mostrar en patalla los datos de autoCompleteTextView si la descripcion no es la misma pero es el mismo codigo
                txvCodProducto.setText("Codigo: ");
                // The code maps to a product code but no record exists. The code is shown, editing
                // controls are hidden, and a zero-cost placeholder line is added.
                txvvalorcod.setText(codigoProducto);
                txvNombre.setText("Descripcion: ");
                txvcosto.setText("Costo: ");
                txvLote.setText("Lote: ");
                txvSerie.setText("Serie :");

                editTextlote.setText("");
                editTextserie.setText("");
                editcosto.setText("");
                txvfechavencimiento.setVisibility(View.INVISIBLE);
                editTextDate.setVisibility(View.INVISIBLE);

                // The repeat count still advances here, but only the edit field shows it; the
                // label and the placeholder line always use 1.
                codigoProductoAnterior = codigoProductoActual;
                codigoProductoActual = codigoProducto;

                if (codigoProductoActual.equals(codigoProductoAnterior)) {
                    cantidadPorProducto += 1;
                } else {
                    cantidadPorProducto = 1.0;
                }
                edittextcantidad.setText(String.valueOf(cantidadPorProducto));
                txvCantidad.setText("Cantidad: ");
                txvvalorcantidad.setText("1");
                txvunidadMedida.setVisibility(View.INVISIBLE);
                txvvalorumedida.setVisibility(View.INVISIBLE);


                // Quantity and cost editing stays hidden because the placeholder line must be
                // fixed or removed rather than edited here.
                MostrarTodos();
                btnsumar.setVisibility(View.INVISIBLE);
                btnrestar.setVisibility(View.INVISIBLE);
                edittextcantidad.setVisibility(View.INVISIBLE);
                editcosto.setVisibility(View.INVISIBLE);
                // The observation string is what lets mandarRegistrosAlHistorial add this line,
                // since its vigencia is empty.
                mandarRegistrosAlHistorial(0, tipoTotales, 0, codigoProducto, "No register", 1.0, "NO REGISTRADO EN EL ERP", BigDecimal.ZERO, "", "", "", 0, "", "");
                ocultarbotoneditar();

                txvhistorial.setText("Historial en Curso: (" + historialAdapter.getItemCount() + ")");
                tieneserielote();
            }

        } else {
            //Mostrar en patalla los datos de autoCompleteTextView si el codigo no coincide con ningun autocompletetext view de la base de datos
            txvCodProducto.setText("Codigo: ");
            // Same placeholder handling for a code the database cannot map at all.
            txvvalorcod.setText(codigoProducto);
            txvNombre.setText("Descripcion: ");
            txvcosto.setText("Costo: ");
            txvLote.setText("Lote: ");
            txvSerie.setText("Serie :");

            editTextlote.setText("");
            editTextserie.setText("");
            editcosto.setText("");
            txvfechavencimiento.setVisibility(View.INVISIBLE);
            editTextDate.setVisibility(View.INVISIBLE);

            // Tracks the unknown code too, so scanning it twice in a row still counts as a repeat.
            codigoProductoAnterior = codigoProductoActual;
            codigoProductoActual = codigoProducto;

            if (codigoProductoActual.equals(codigoProductoAnterior)) {
                cantidadPorProducto += 1;
            } else {
                cantidadPorProducto = 1.0;
            }
            edittextcantidad.setText(String.valueOf(cantidadPorProducto));
            txvCantidad.setText("Cantidad: ");
            txvvalorcantidad.setText("1");
            txvunidadMedida.setVisibility(View.INVISIBLE);
            txvvalorumedida.setVisibility(View.INVISIBLE);

            MostrarTodos();
            btnsumar.setVisibility(View.INVISIBLE);
            btnrestar.setVisibility(View.INVISIBLE);
            edittextcantidad.setVisibility(View.INVISIBLE);
            editcosto.setVisibility(View.INVISIBLE);
            // An unknown code is recorded as a zero-cost line, which the save button then refuses
            // until it is corrected or removed.
            mandarRegistrosAlHistorial(0, tipoTotales, 0, codigoProducto, "No register", 1.0, "NO REGISTRADO EN EL ERP", BigDecimal.ZERO, "", "", "", 0, "", "");
            ocultarbotoneditar();

            txvhistorial.setText("Historial en Curso: (" + historialAdapter.getItemCount() + ")");
            tieneserielote();
        }
    }


    private Double formateadorDecimales(Double cantidad) {
        BigDecimal bd = BigDecimal.valueOf(cantidad);
        // Rounds to the decimals of the selected unit with HALF_UP. For example, 1.25 with 1
        // decimal gives 1.3, and 2.5 with 0 decimals gives 3.0. The value is built from the
        // double's decimal text, so 1.15 with 1 decimal gives 1.2.
        BigDecimal decimal = bd.setScale(decimales, RoundingMode.HALF_UP); // Redondear a los decimales de la unidad seleccionada
        // The result goes back to a double, so the rounded decimal turns into the nearest binary
        // value.
        return decimal.doubleValue();
    }

    /**
     * Records a line. A repeat of the last unaccepted line with the same code updates it in place,
     * outside preloaded mode. In preloaded mode the matching line is updated, or a new line with
     * quantity 0.0 is appended. Otherwise a new line is added, selected by vigencia.
     */
    public void mandarRegistrosAlHistorial(int codigoprevio, String tipototales, int linea, String codBarras, String nombreProducto, Double editarCuadroTextoDouble, String observacion, BigDecimal costo, String UnidadMedida, String lote, String serie, int Contador, String Vigencia, String FechaVenc) {
        // A separate helper is created for this call; the local name shadows the field.
        DatabaseHelper dbHelper = new DatabaseHelper(this);
        List<HistorialManager.ProductoEscaneado> historial = historialAdapter.obtenerHistorial();
        // With an empty history there is no last line, so the update-in-place path cannot apply.
        HistorialManager.ProductoEscaneado ultimoProducto = historial.isEmpty() ? null : historial.get(historial.size() - 1);
        // The code on screen, not codBarras, is the key used for the preloaded update and the
        // contains check.
        String codact = txvvalorcod.getText().toString();
        // The quantity is rounded to the current scale before any path uses it.
        Double Cantidad = formateadorDecimales(editarCuadroTextoDouble);
        // Only quantity, unit, serial and lot change on this path; cost, date and observation keep
        // their values from when the line was created.
        if (ultimoProducto != null && !ultimoProducto.isAceptado() && ultimoProducto.getCodigoBarras().equalsIgnoreCase(codBarras) && jsonr == null) {
            // Actualizar la cantidad del último producto en el historial
            ultimoProducto.setCantidad(Cantidad);
            ultimoProducto.setUnidadmedida(UnidadMedida);
            ultimoProducto.setSerie(serie);
            ultimoProducto.setLote(lote);
            historialAdapter.notifyDataSetChanged();
        } else {
            Log.d("TAGregistro", "mandarRegistrosAlHistorial: " + jsonr);
            //Verifico si hay datos precargados o no
            if (jsonr != null) {
                HistorialManager.ProductoEscaneado nuevoProducto = new HistorialManager.ProductoEscaneado(codigoprevio, tipototales, linea, codBarras, Cantidad, nombreProducto, observacion, costo, UnidadMedida, lote, serie, Contador, Vigencia, FechaVenc); //Objeto de la clase historialmaneger
                // The minimum quantity for the line is set to the value being loaded or scanned.
                cantidadminima = Cantidad;
                // Updates the line matching the on-screen code with this product's values, lot,
                // serial and expiry date.
                historialAdapter.actualizarProducto(codact, nuevoProducto, lote, serie, FechaVenc);
                nuevoProducto.setCantidadminima(cantidadminima);
                // Verificar si el producto ya existe en el historial
                if (!historialAdapter.contieneProducto(codact)) {
                    nuevoProducto.setUnidadmedida(UnidadMedida);
                    // A code not yet in the preloaded list is appended with quantity 0.0.
                    nuevoProducto.setCantidad(0.0);
                    historialAdapter.agregarProducto(nuevoProducto);
                } else {
                    historialAdapter.actualizarHistorial(historialAdapter.obtenerHistorial());
                }

            } else {
                // "S" and "V" add the line as given, and "N" adds it with the observation
                // "Producto No Vigente". Any other vigencia adds a line only when the observation
                // is "NO REGISTRADO EN EL ERP"; with both unmatched, nothing is added.
                if (Vigencia.equals("S")) {
                    HistorialManager.ProductoEscaneado nuevoProducto = new HistorialManager.ProductoEscaneado(codigoprevio, tipototales, linea, codBarras, Cantidad, nombreProducto, observacion, costo, UnidadMedida, lote, serie, Contador, Vigencia, FechaVenc); //Objeto de la clase historialmaneger
                    historialAdapter.agregarProducto(nuevoProducto);
                } else if (Vigencia.equals("V")) {
                    HistorialManager.ProductoEscaneado nuevoProducto = new HistorialManager.ProductoEscaneado(codigoprevio, tipototales, linea, codBarras, Cantidad, nombreProducto, observacion, costo, UnidadMedida, lote, serie, Contador, Vigencia, FechaVenc); //Objeto de la clase historialmaneger
                    historialAdapter.agregarProducto(nuevoProducto);
                } else if (Vigencia.equals("N")) {
                    // The observation passed in is replaced for this vigencia.
                    HistorialManager.ProductoEscaneado nuevoProducto = new HistorialManager.ProductoEscaneado(codigoprevio, tipototales, linea, codBarras, Cantidad, nombreProducto, "Producto No Vigente", costo, UnidadMedida, lote, serie, Contador, Vigencia, FechaVenc); //Objeto de la clase historialmaneger
                    historialAdapter.agregarProducto(nuevoProducto);
                } else if (observacion.equals("NO REGISTRADO EN EL ERP")) {
                    HistorialManager.ProductoEscaneado nuevoProducto = new HistorialManager.ProductoEscaneado(codigoprevio, tipototales, linea, codBarras, Cantidad, nombreProducto, observacion, costo, UnidadMedida, lote, serie, Contador, Vigencia, FechaVenc); //Objeto de la clase historialmaneger
                    historialAdapter.agregarProducto(nuevoProducto);
                }
            }

            // Desplazar el RecyclerView a la primera posición
            recyclerView.smoothScrollToPosition(0);
        }
        // The newest entry is the one in course, which the delete button removes until another one
        // is picked in the list.
        historialAdapter.actualizarPosicionSeleccionada(historialAdapter.obtenerUltimaPosicion());
    }

    /**
     * Loads each object of the preloaded array as a history line with vigencia "V". Keys read:
     * codprod, nombreproducto, cantidad, umalternativa, precio, serie, lote, linea, tipototales,
     * codigoprevio. A missing key stops the loop at that object; lines already loaded stay.
     */
    private void mostrarProductosDesdeJSON(String JSON) {
        String codBarras, nombreProducto, UnidadMedida;
        Double cantidad;
        BigDecimal costo;
        String serie, lote;
        int linea;
        String tipototales;
        int codigoprevio;
        try {
            JSONArray jsonArray = new JSONArray(JSON);
            for (int i = 0; i < jsonArray.length(); i++) {
                productoJson = jsonArray.getJSONObject(i);
                codBarras = productoJson.getString("codprod");
                nombreProducto = productoJson.getString("nombreproducto");
                // Quantity and price are read as strings and parsed, so numeric text in the JSON
                // is accepted.
                cantidad = Double.parseDouble(productoJson.getString("cantidad"));
                // The selected unit field is left holding the last object's unit after the loop.
                unidadSeleccionada = productoJson.getString("umalternativa");
                costo = new BigDecimal(productoJson.getString("precio"));
                serie = productoJson.getString("serie");
                lote = productoJson.getString("lote");
                linea = productoJson.getInt("linea");
                tipototales = productoJson.getString("tipototales");
                codigoprevio = productoJson.getInt("codigoprevio");
                cantidadminima = 0.0;
                UnidadMedida = unidadSeleccionada;
                // Vigencia "V" makes mandarRegistrosAlHistorial add the line on the non-preloaded
                // path; with jsonr set, the preloaded path runs instead.
                mandarRegistrosAlHistorial(codigoprevio, tipototales, linea, codBarras, nombreProducto, cantidad, "", costo, UnidadMedida, lote, serie, 0, "V", "");
                productoJson = null;
            }
            edittextproducto.requestFocus();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Resumes a saved document. Each line's header fields are copied into the activity fields, so
     * the last line's values win, and each line is added to the history with counter 1.
     */
    private void MostrarProductoPreseleccionado() {
        Gson gson = new Gson();
        HistorialManager.ProductoEscaneado[] productos = gson.fromJson(JsonRecibido, HistorialManager.ProductoEscaneado[].class);

        // Iterar sobre cada producto en el array
        for (HistorialManager.ProductoEscaneado producto : productos) {
            // Mostrar los datos del producto en pantalla
            codigo = producto.getCodigo();
            // These header values replace the ones from the intent extras and are stamped back
            // onto every line by convertirHistorialAJson.
            tipoTotales = producto.getTipototales();
            codigobodega = producto.getCodigobodega();
            codigoproveedor = producto.getCodigoproveedor();
            rutproveedor = producto.getRutproveedor();
            valorpago = producto.getValorpag();
            terminal = producto.getTerminal();
            codigopago = producto.getCodpag();
            descripcionpago = producto.getDescpag();
            codigoCosto = producto.getCentroCosto();
            codigoimportacion = producto.getCodigoimportacion();
            descimportacion = producto.getDescimportacion();
            lote = producto.getLote();
            serie = producto.getSerie();

            // Marks the previous line accepted before adding the next one, so two saved lines with
            // the same code stay separate lines.
            onAceptarButtonClick();
            // Agregar producto al historial
            mandarRegistrosAlHistorial(0, tipoTotales, 0, producto.getCodigoBarras(), producto.getNombreProducto(), producto.getCantidad(), producto.getObservacion(), producto.getCosto(), producto.getUnidadmedida(), lote, serie, 1, producto.getVigencia(), "");
        }

    }


    /**
     * Reads the quantity label, not the edit field, takes out any "Cantidad: " prefix, and adds 1;
     * "2.0" becomes 3.0. The change is only shown and is saved on confirm or edit.
     */
    private void sumarCantidad() {
        Float CantidadDespuesdeeditar = (Float.parseFloat(txvvalorcantidad.getText().toString().replace("Cantidad: ", "").trim()));

        CantidadDespuesdeeditar += 1;

        actualizarCantidad(CantidadDespuesdeeditar);
    }

    /**
     * Finds the product the same way the confirm handler does. Its serial and lot flags go into
     * hayserie and haylote, the matching fields are shown or hidden, and a focus chain is set up.
     * If the code does not map, the flags keep their previous values.
     */
    private void tieneserielote() {
        DatabaseHelper dbHelper = new DatabaseHelper(getApplicationContext());
        String codigoProductoEncontrado;
        if (codigofiltrado == null) {
            codigoProductoEncontrado = dbHelper.obtenerCodigoProductoDesdeCodBar(codigoProducto);
        } else {
            codigoProductoEncontrado = dbHelper.obtenerCodigoProductoDesdeCodBar(codigofiltrado);
        }


        if (codigoProductoEncontrado != null) {
            ProductoRespuestaApi.Producto producto = dbHelper.obtenerProductoPorCodigo(codigoProductoEncontrado);
            if (producto != null) {
                //Control serie
                hayserie = producto.getControlserie();
                // Both flags are set from the record before any visibility work, so the branches
                // below and later handlers read the current product's values.
                haylote = producto.getControllote();

                if (hayserie != null) {
                    // "N" and empty hide the serial field; any other value shows it.
                    if (hayserie.equals("N") || hayserie.isEmpty() || hayserie.equals(0)) {
                        txvSerie.setVisibility(View.INVISIBLE);
                        editTextserie.setVisibility(View.INVISIBLE);
                    } else {
                        if (hayserie != null) {
                            txvSerie.setVisibility(View.VISIBLE);
                            editTextserie.setVisibility(View.VISIBLE);
                            if (hayserie.equals("S")) {
                                // Focus moves to the serial field after 150 ms on the main
                                // thread's looper.
                                new Handler().postDelayed(new Runnable() {
                                    public void run() {
                                        editTextserie.requestFocus();
                                    }
                                }, 150);
                            }
                        }
                    }
                }

                if (haylote != null) {
                    // When the lot is used, the expiry date and its label are shown together with
                    // the lot field.
                    if (haylote.equals("N") || haylote.isEmpty() || haylote.equals(0)) {
                        txvLote.setVisibility(View.INVISIBLE);
                        editTextlote.setVisibility(View.INVISIBLE);
                        editTextDate.setVisibility(View.INVISIBLE);
                        txvfechavencimiento.setVisibility(View.INVISIBLE);
                    } else {
                        if (haylote != null) {
                            txvLote.setVisibility(View.VISIBLE);
                            editTextlote.setVisibility(View.VISIBLE);
                            editTextDate.setVisibility(View.VISIBLE);
                            txvfechavencimiento.setVisibility(View.VISIBLE);
                            // Lot without serial: focus goes to the lot field after 150 ms, and
                            // Enter there moves focus to the date field after 200 ms.
                            if (haylote.equals("S") && hayserie.equals("N")) {
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Establecer el foco en el campo de texto
                                        editTextlote.requestFocus();

                                        // Establecer el listener de acción del editor
                                        editTextlote.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                                            @Override
                                            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                                                if (actionId == EditorInfo.IME_ACTION_DONE ||
                                                        (event != null && event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                                                    new Handler().postDelayed(new Runnable() {
                                                        public void run() {
                                                            editTextDate.requestFocus();
                                                        }
                                                    }, 200);
                                                }
                                                // Returning true consumes every editor action on the
                                                // lot field, not only Enter and Done.
                                                return true;
                                            }
                                        });

                                    }
                                }, 150);
                            } else if (haylote.equals("S") && hayserie.equals("S")) {
                                // Serial and lot: a 150 ms delay sets the chain serial, then lot,
                                // then date. Enter on a non-empty serial moves to the lot, and
                                // Enter on the lot moves to the date.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        editTextserie.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                                            @Override
                                            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                                                if (actionId == EditorInfo.IME_ACTION_DONE ||
                                                        (event != null && event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                                                    // An empty serial keeps the focus where it is, so
                                                    // the lot is not reached until a serial is typed.
                                                    if (!editTextserie.getText().toString().isEmpty()) {
                                                        new Handler().postDelayed(new Runnable() {
                                                            public void run() {
                                                                editTextlote.requestFocus();

                                                                editTextlote.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                                                                    @Override
                                                                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                                                                        if (actionId == EditorInfo.IME_ACTION_DONE ||
                                                                                (event != null && event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                                                                            new Handler().postDelayed(new Runnable() {
                                                                                public void run() {
                                                                                    editTextDate.requestFocus();
                                                                                }
                                                                            }, 200);
                                                                        }
                                                                        // This listener returns false, so the keyboard's
                                                                        // default handling still runs after the focus move
                                                                        // is scheduled.
                                                                        return false;
                                                                    }
                                                                });
                                                            }
                                                        }, 200);
                                                    }
                                                }
                                                return true;
                                            }
                                        });
                                    }
                                }, 150);

                            }
                        }
                    }
                }


            } else {
                // A mapped code with no record clears both flags to empty strings, so later equals
                // checks on them do not see stale values.
                hayserie = "";
                haylote = "";
            }
        }
    }

    /**
     * Lowers the shown quantity by 1 only when it is at least 1. So 1.0 goes to 0.0, while 0.5 is
     * refused with the negative-quantity message.
     */
    private void restarCantidad() {
        Float CantidadDespuesdeeditar = (Float.parseFloat(txvvalorcantidad.getText().toString().replace("Cantidad: ", "").trim()));

        // Define un valor mínimo para la cantidad
        final int MIN_CANTIDAD = 1;

        // Verifica si la cantidad es mayor o igual al valor mínimo antes de decrementar
        if (CantidadDespuesdeeditar >= MIN_CANTIDAD) {
            CantidadDespuesdeeditar -= 1;
            actualizarCantidad(CantidadDespuesdeeditar);
        } else {
            // Si la cantidad es menor que el mínimo, se muestra un mensaje de error
            Toast.makeText(this, "La cantidad no puede ser negativa", Toast.LENGTH_SHORT).show();
        }
    }


    private String convertirHistorialAJson() {
        // Obtner los datos del historial
        List<HistorialManager.ProductoEscaneado> historial = historialAdapter.obtenerHistorial();
        // The terminal value is the device model and is stamped on every line.
        terminal = obtenerInformacionTerminal();
        Log.d("Terminal", "convertirHistorialAJson: " + terminal);
        List<HistorialManager.ProductoEscaneado> historialValido = new ArrayList<>();
        // Actualizar los campos de cada producto en el historial
        for (HistorialManager.ProductoEscaneado p : historial) {
            // The lines in the adapter are changed in place, so the header values stay on them
            // after this call.
            p.setRutproveedor(rutproveedor);
            p.setTerminal(terminal);
            p.setCodigoproveedor(codigoproveedor);
            p.setCodigobodega(codigobodega);
            p.setCodigo(codigo);
            p.setCodpag(codigopago);
            p.setDescpag(descripcionpago);
            p.setValorpag(valorpago);
            p.setCentroCosto(codigoCosto);
            p.setCodigoimportacion(codigoimportacion);
            p.setDescimportacion(descimportacion);
            p.setUsuario(usuario);
            p.setNumerofolioprevio(folioprevio);
            // With lines holding null, "S", "N" and "V", the output has "F", "V", "F" and "V".
            if (p.getVigencia() == null) {
                p.setVigencia("F");
            } else if (p.getVigencia() != null) {
                if (p.getVigencia().equals("S")) {
                    p.setVigencia("V");
                } else {
                    if (p.getVigencia().equals("N")) {
                        p.setVigencia("F");
                    }
                }
            } else {
                p.setVigencia("F");
            }

            // With quantities 2, 0 and 1 the JSON array has two elements; lines with quantity 0
            // stay in the adapter but are not exported.
            if (p.getCantidad() != 0) {
                historialValido.add(p);
            }

        }

        // excludeFieldsWithoutExposeAnnotation makes Gson write only the fields marked @Expose on
        // ProductoEscaneado.
        Gson jsonp = new GsonBuilder()
                .excludeFieldsWithoutExposeAnnotation()
                .create();
        // Convertir el objeto en JSON
        String jsonHistorial = jsonp.toJson(historialValido);

        // Imprimir el JSON en el Logcat
        Log.d("JsonHistorial", jsonHistorial);
        // Gson gives "[]" for an empty list, so the result is always a string.
        return jsonHistorial;
    }

    /**
     * The Float is shown through its default string form, so 3 appears as "3.0" in both the label
     * and the edit field.
     */
    private void actualizarCantidad(Float nuevaCantidad) {
        txvCantidad.setText("Cantidad: ");
        txvvalorcantidad.setText("" + nuevaCantidad);
        edittextcantidad.setText(String.valueOf(nuevaCantidad));
    }

    /**
     * Hides the whole detail form with GONE, so it takes no space. The table goes INVISIBLE and
     * keeps its space, and the list anchors are then recalculated for the new state.
     */
    public void ocultarTodos() {
        txvunidadMedida.setVisibility(View.GONE);
        txvvalorumedida.setVisibility(View.GONE);
        txvCantidad.setVisibility(View.GONE);
        txvvalorcantidad.setVisibility(View.GONE);
        txvcosto.setVisibility(View.GONE);
        txvNombre.setVisibility(View.GONE);
        txvvalornombre.setVisibility(View.GONE);
        txvCodProducto.setVisibility(View.GONE);
        txvvalorcod.setVisibility(View.GONE);
        btnhistorial.setVisibility(View.GONE);
        btnrestar.setVisibility(View.GONE);
        btneliminar.setVisibility(View.GONE);
        btnsumar.setVisibility(View.GONE);
        edittextcantidad.setVisibility(View.GONE);
        txvLote.setVisibility(View.GONE);
        txvSerie.setVisibility(View.GONE);
        editcosto.setVisibility(View.GONE);
        editTextlote.setVisibility(View.GONE);
        editTextserie.setVisibility(View.GONE);
        editTextDate.setVisibility(View.GONE);
        txvfechavencimiento.setVisibility(View.GONE);
        tableLayout.setVisibility(View.INVISIBLE);
        // The layout check depends on txvCodProducto being GONE, which was set just above.
        actualizarResponsividadRecyclerView();
    }

    /**
     * Re-anchors the history title and list according to whether the details are visible. The
     * casts need both views to sit directly in a ConstraintLayout.
     */
    public void actualizarResponsividadRecyclerView() {
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) recyclerView.getLayoutParams();
        ConstraintLayout.LayoutParams layoutParams2 = (ConstraintLayout.LayoutParams) historialencursotxv.getLayoutParams();

        // While the product details are visible, the history title goes below the table and the
        // list is placed between the title and the save button with height 0, so it fills the
        // space between them. When the details are gone, the title is anchored to the table.
        if (txvCodProducto.getVisibility() != View.GONE) {  //Verifico si la visibilidad del txvCodProducto es diferente de GONE
            // Clearing topToTop is needed because the hidden-details branch sets it, and both
            // constraints would otherwise pull on the title.
            layoutParams2.topToTop = ConstraintLayout.LayoutParams.UNSET;
            layoutParams2.topToBottom = R.id.tableLayout;
            layoutParams.topToBottom = R.id.textView6;
            layoutParams.bottomToTop = R.id.btnGuardar;
            layoutParams.height = 0;
        } else { // Si está oculto (GONE) el texto del historial se ancla a la tabla
            // Height 0 with top and bottom constraints makes the list fill the space between the
            // title and the save button.
            layoutParams2.bottomToTop = R.id.recyclerViewHistorial;
            layoutParams2.topToTop = R.id.tableLayout;
            layoutParams.topToBottom = R.id.textView6;
            layoutParams.height = 0;
            layoutParams.bottomToTop = R.id.btnGuardar;
        }

        // The new params are set back on the views so the layout runs again with the new anchors.
        historialencursotxv.setLayoutParams(layoutParams2);
        recyclerView.setLayoutParams(layoutParams);
    }


    /**
     * Hides the editing controls and the delete button but keeps the labels; the confirm paths
     * call it after clearing.
     */
    public void ocultarBotones() {
        btnsumar.setVisibility(View.GONE);
        btnrestar.setVisibility(View.GONE);
        edittextcantidad.setVisibility(View.GONE);
        editcosto.setVisibility(View.GONE);
        editTextlote.setVisibility(View.GONE);
        editTextserie.setVisibility(View.GONE);
        editTextDate.setVisibility(View.GONE);
        txvfechavencimiento.setVisibility(View.GONE);
        btneliminar.setVisibility(View.GONE);
    }


    /**
     * Shows the common product fields and the delete button. Serial, lot and date are left alone
     * so tieneserielote can set them per product.
     */
    public void MostrarTodos() {
        tableLayout.setVisibility(View.VISIBLE);
        btneliminar.setVisibility(View.VISIBLE);
        txvunidadMedida.setVisibility(View.VISIBLE);
        txvvalorumedida.setVisibility(View.VISIBLE);
        txvCantidad.setVisibility(View.VISIBLE);
        txvvalorcantidad.setVisibility(View.VISIBLE);
        txvcosto.setVisibility(View.VISIBLE);
        txvNombre.setVisibility(View.VISIBLE);
        txvvalornombre.setVisibility(View.VISIBLE);
        txvCodProducto.setVisibility(View.VISIBLE);
        txvvalorcod.setVisibility(View.VISIBLE);
        btnhistorial.setVisibility(View.VISIBLE);
        edittextcantidad.setVisibility(View.VISIBLE);
        btnrestar.setVisibility(View.VISIBLE);
        btnsumar.setVisibility(View.VISIBLE);
        editcosto.setVisibility(View.VISIBLE);
    }

    public void limpiarTodo() {
        edittextcantidad.setText("");
        // The count is reset so the next scan starts from the value the repeat check gives.
        cantidadPorProducto = 0.0;
        txvLote.setText("");
        txvcosto.setText("");
        txvSerie.setText("");
        txvNombre.setText("");
        txvvalornombre.setText("");
        txvCodProducto.setText("");
        txvvalorcod.setText("");
        txvunidadMedida.setText("");
        // The spinner gets a single empty item so no stale unit stays selectable after clearing.
        ArrayList<String> unidadesMedida = new ArrayList<>();
        unidadesMedida.add(""); // Asegúrate de agregar al menos un elemento al ArrayList
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, unidadesMedida);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        txvvalorumedida.setAdapter(adapter);
        txvCantidad.setText("");
        txvvalorcantidad.setText("");
        editcosto.setText("");
        editTextserie.setText("");
        editTextlote.setText("");
        editTextDate.setText("");
    }


    /**
     * In preloaded mode the quantity, plus and minus controls always show. Otherwise they are
     * hidden for serial-controlled products and shown for others, using the hayserie value from
     * the last tieneserielote. The cost field is shown in every case.
     */
    public void mostrarbotonessumarrestaredittext() {
        if (jsonr != null) {
            btnrestar.setVisibility(View.VISIBLE);
            btnsumar.setVisibility(View.VISIBLE);
            edittextcantidad.setVisibility(View.VISIBLE);
            editcosto.setVisibility(View.VISIBLE);
        } else {
            if (hayserie.equals("S")) {
                btnrestar.setVisibility(View.INVISIBLE);
                btnsumar.setVisibility(View.INVISIBLE);
                edittextcantidad.setVisibility(View.INVISIBLE);
            } else {
                btnrestar.setVisibility(View.VISIBLE);
                btnsumar.setVisibility(View.VISIBLE);
                edittextcantidad.setVisibility(View.VISIBLE);
            }
        }
        editcosto.setVisibility(View.VISIBLE);
    }

    /**
     * Loads a history line into the form for editing. Its code becomes codigofiltrado so
     * tieneserielote checks the right product. Then the stored values are shown, with serial and
     * lot fields shown or hidden by the product's flags.
     */
    public void mostrarDetallesProducto(HistorialManager.ProductoEscaneado producto) {
        int posicionSeleccionada = historialAdapter.obtenerPosicionSeleccionada();
        HistorialManager.ProductoEscaneado productoSeleccionado = historialAdapter.obtenerProductoEnPosicion(posicionSeleccionada);
        // The quantity for the edit field comes from the adapter's selected position, while the
        // label uses the line passed in.
        Double cantidad = productoSeleccionado.getCantidad();

        if (producto != null) {
            // The line's code is used as the product key. If no record exists, both control flags
            // are treated as empty, which counts as controlled in the checks below.
            ProductoRespuestaApi.Producto controlproducto = dbHelper.obtenerProductoPorCodigo(producto.getCodigoBarras());

            String controlaSerie;  // Variable para almacenar el valor de control serie
            String controlLote; // Variable para almacenar el valor de lote


            if (controlproducto != null) {
                 controlaSerie = controlproducto.getControlserie();
                 controlLote = controlproducto.getControllote();
            } else {
                // En caso de que controlproducto es null
                controlaSerie = "";
                controlLote = "";
                Log.d("TAG", "mostrarDetallesProducto: serie null o lote null");
            }
            // Set before tieneserielote so the flag lookup and a later confirm resolve this line's
            // product.
            codigofiltrado = producto.getCodigoBarras();
            tieneserielote();
            // Mostrar todos los campos del detalle
            tableLayout.setVisibility(View.VISIBLE);
            txvCodProducto.setVisibility(View.VISIBLE);
            txvvalorcod.setVisibility(View.VISIBLE);
            txvNombre.setVisibility(View.VISIBLE);
            txvvalornombre.setVisibility(View.VISIBLE);
            txvCantidad.setVisibility(View.VISIBLE);
            txvvalorcantidad.setVisibility(View.VISIBLE);
            txvcosto.setVisibility(View.VISIBLE);
            editcosto.setVisibility(View.VISIBLE);
            txvunidadMedida.setVisibility(View.VISIBLE);
            txvvalorumedida.setVisibility(View.VISIBLE);
            txvCodProducto.setText("Codigo: ");
            txvvalorcod.setText(producto.getCodigoBarras());
            txvNombre.setText("Descripcion: ");
            txvvalornombre.setText(producto.getNombreProducto());
            txvCantidad.setText("Cantidad: ");
            txvvalorcantidad.setText("" + producto.getCantidad());
            edittextcantidad.setText(String.valueOf(cantidad));
            txvcosto.setText("Costo: ");
            // The cost is shown in BigDecimal's toString form, so very small or large values can
            // appear in scientific notation.
            editcosto.setText(producto.getCosto().toString());
            txvunidadMedida.setText("U.Med: ");
            List<String> unidadMedida = new ArrayList<>();

            // When the stored unit differs from the product's main unit, both are offered with the
            // stored one first; with no local product, only the stored one. When the stored unit is
            // empty, the spinner is hidden.
            if (producto.getUnidadmedida() != null && !producto.getUnidadmedida().isEmpty()) {
                // A line whose unit is the main unit offers the alternative unit too, if the
                // product has one. A line with another unit offers it plus the main unit.
                if (controlproducto == null) {
                    unidadMedida.add(producto.getUnidadmedida());
                } else if (producto.getUnidadmedida().equals(controlproducto.getUnidadmedida())) {
                    unidadMedida.add(producto.getUnidadmedida());
                    if (controlproducto.getUnidadalternativa() != null) {
                        unidadMedida.add(controlproducto.getUnidadalternativa());
                    }
                } else {
                    unidadMedida.add(producto.getUnidadmedida());
                    unidadMedida.add(controlproducto.getUnidadmedida());
                }

            } else {
                // An empty stored unit hides the spinner; the adapter below is still set, with an
                // empty list.
                txvvalorumedida.setVisibility(View.GONE);
            }

            // Crear y configurar el adaptador para el Spinner de unidades
            ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, unidadMedida);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            txvvalorumedida.setAdapter(adapter);


            // The serial field shows only when the product does not have "N" and the line has a
            // serial. A stored "0" shows an empty field ready to type in.
            if (!controlaSerie.equals("N")) { //si no es N se muestra la serie, si es N se oculta
                if (!producto.getSerie().isEmpty()) {
                    if (producto.getSerie().equals("0")) {
                        editTextserie.setVisibility(View.VISIBLE);
                        txvSerie.setVisibility(View.VISIBLE);
                        txvSerie.setText("Serie: ");
                        editTextserie.setText("");
                    } else {
                        editTextserie.setVisibility(View.VISIBLE);
                        txvSerie.setVisibility(View.VISIBLE);
                        txvSerie.setText("Serie: ");
                        editTextserie.setText(producto.getSerie());
                    }
                } else {
                    editTextserie.setVisibility(View.INVISIBLE);
                    editTextserie.setText("");
                    txvSerie.setVisibility(View.INVISIBLE);
                    txvSerie.setText("");
                }
            } else {
                editTextserie.setVisibility(View.INVISIBLE);
                editTextserie.setText("");
                txvSerie.setVisibility(View.INVISIBLE);
                txvSerie.setText("");
            }

            // The same rule applies to the lot, and the expiry date field follows the lot field. A
            // "0" lot clears both fields; a real lot shows the stored date.
            if (!controlLote.equals("N")) {
                if (!producto.getLote().isEmpty()) {
                    if (producto.getLote().equals("0")) {
                        editTextlote.setVisibility(View.VISIBLE);
                        txvLote.setVisibility(View.VISIBLE);
                        txvLote.setText("Lote: ");
                        editTextlote.setText("");
                        editTextDate.setVisibility(View.VISIBLE);
                        txvfechavencimiento.setVisibility(View.VISIBLE);
                        editTextDate.setText("");
                    } else {
                        editTextlote.setVisibility(View.VISIBLE);
                        txvLote.setVisibility(View.VISIBLE);
                        txvLote.setText("Lote: ");
                        editTextlote.setText(producto.getLote());
                        editTextDate.setVisibility(View.VISIBLE);
                        txvfechavencimiento.setVisibility(View.VISIBLE);
                        editTextDate.setText(producto.getFechavencimiento());
                    }
                } else {
                    txvLote.setVisibility(View.INVISIBLE);
                    txvLote.setText("");
                    editTextlote.setVisibility(View.INVISIBLE);
                    editTextlote.setText("");
                    editTextDate.setText("");
                    editTextDate.setVisibility(View.INVISIBLE);
                    txvfechavencimiento.setVisibility(View.INVISIBLE);
                }
            } else {
                txvLote.setVisibility(View.INVISIBLE);
                txvLote.setText("");
                editTextlote.setVisibility(View.INVISIBLE);
                editTextlote.setText("");
                editTextDate.setText("");
                editTextDate.setVisibility(View.INVISIBLE);
                txvfechavencimiento.setVisibility(View.INVISIBLE);
            }

        } else {
            // Reached only when the line passed in is null.
            Toast.makeText(this, "PROBLEMAS EN EL PRODUCTO", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Hides the confirm button without removing its space; the confirm paths call it after
     * accepting a line.
     */
    public void ocultarBotonHistorial() {
        btnhistorial.setVisibility(View.INVISIBLE);
    }



    /**
     * Shows the button that saves edits to the selected line.
     */
    public void mostrarBotonGuardarCambios() {
        btneditar.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the edit button; it is called after each new lookup so the button does not act on a
     * line the user has not picked.
     */
    public void ocultarbotoneditar() {
        btneditar.setVisibility(View.INVISIBLE);
    }

    /**
     * Returns only the device model; convertirHistorialAJson uses it as the terminal value on
     * every line.
     */
    private String obtenerInformacionTerminal() {
        // Obtener el modelo del dispositivo
        String versionmodelo = Build.MODEL;
        return "" + versionmodelo;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results from the scan started with the camera button are handed to the helper, which
        // handles its own request codes.
        escaneoHelper.manejarResultado(requestCode, resultCode, data);
    }


    /**
     * Logout is delegated to a new CerrarSesion with the endpoint the caller picked; the versionDB
     * choice is made by the caller.
     */
    @Override
    public void cerrarSesion(Integer rut, String aplicacion, Integer id, String URL_LOGIN, Context context, int versionDB) {
        CerrarSesion cerrarSesion = new CerrarSesion();
        cerrarSesion.cerrarSesion(rut, aplicacion, id, URL_LOGIN, context, versionDB);
    }

    /**
     * Keeps the history in the database up to date. On the first change, with no row id from the
     * intent, a row is created and its id kept. After that, every change rewrites that row with
     * the current JSON and descriptions.
     */
    private void escucharHistorial() {
        historialAdapter.setObserver(new HistorialAdapter.Observer() {
            @Override
            public void onHistorialChanged() {
                // The counter stops a second insert when the row id is still null later on.
                if (contadorGuardado == 0) {
                    if (registroHistorial == null) {
                        if (convertirHistorialAJson() != null) {
                            dbHelper.resetearAutoincrementoTablaHistorial();
                            // The JSON is built twice here, once for the check and once for the
                            // insert; each build stamps the header fields onto the lines again.
                            registroHistorial = dbHelper.guardarHistorial(String.valueOf(rut), convertirHistorialAJson(), descripcionTipo, descProveedor);
                            contadorGuardado++;
                        }
                    }
                }
                // The first known row id is remembered; the update below runs only while
                // registroHistorial still equals it, and onDestroy deletes that row when the
                // history is empty.
                if (registroAlmacenado == null) {
                    registroAlmacenado = registroHistorial;
                }
                if (registroAlmacenado.equals(registroHistorial)) {
                    if (convertirHistorialAJson() != null) {
                        // Once the header request has replied, its description replaces the type
                        // description sent with every update.
                        if (descripcion != null) {
                            descripcionTipo = descripcion;
                        }
                        if (descProveedor == null) { // Verificar si la descripción del proveedor es null
                            // Si la descripción es null, obtenerla desde la base de datos
                            descProveedor = dbHelper.getProveedor(registroHistorial);
                        }
                        // Each update writes the full current JSON, so zero-quantity lines are
                        // left out of the saved row just as they are from the sent document.
                        dbHelper.actualizarHistorial(registroHistorial, convertirHistorialAJson(), String.valueOf(rut), descripcionTipo, descProveedor);
                    }
                }
            }
        });

    }

}
