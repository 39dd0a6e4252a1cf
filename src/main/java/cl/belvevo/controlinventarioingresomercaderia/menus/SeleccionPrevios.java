/*
 * Shows a supplier's pending previos and their documents, then lists the chosen document's detail
 * lines and hands them on to detalleProducto. onCreate reads the session and supplier extras and
 * calls llamarPrevios, which starts one header request per previo; each header response adds a
 * previo button. Clicking a previo button calls llamarMovenc, which adds one button per document,
 * and clicking a document button calls obtenerDetalles, which fills the table and builds the JSON
 * that btnsiguiente forwards. The steps share state through fields set on each click
 * (codigoprevio, descripcion, abreviatura, tipototales, numerodoc and others), so each request
 * reads what the previous click stored. A SessionChecker runs from the end of onCreate until
 * onDestroy and triggers logout when the session becomes invalid.
 */
package cl.belvevo.controlinventarioingresomercaderia.menus;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import cl.belvevo.controlinventarioingresomercaderia.ApiHelpers.TipoDocApi;
import cl.belvevo.controlinventarioingresomercaderia.ControladorHistorial.HistorialAdapter;
import cl.belvevo.controlinventarioingresomercaderia.R;
import cl.belvevo.controlinventarioingresomercaderia.SQL.DatabaseHelper;
import cl.belvevo.controlinventarioingresomercaderia.herramientas.SessionChecker;
import cl.belvevo.controlinventarioingresomercaderia.interfaces.MovencPreviosService;
import cl.belvevo.controlinventarioingresomercaderia.interfaces.PreviosService;
import cl.belvevo.controlinventarioingresomercaderia.interfaces.TipoDocR;
import cl.belvevo.controlinventarioingresomercaderia.responses.DetallesPrevioRespuestaApi;
import cl.belvevo.controlinventarioingresomercaderia.responses.EncabezadosOb;
import cl.belvevo.controlinventarioingresomercaderia.responses.MovencRespuestaApi;
import cl.belvevo.controlinventarioingresomercaderia.responses.PreviosRespuestaAPi;
import cl.belvevo.controlinventarioingresomercaderia.sesiones.interfaces.CerrarSesionIn;
import cl.belvevo.controlinventarioingresomercaderia.sesiones.utils.CerrarSesion;

import com.google.android.material.navigation.NavigationView;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SeleccionPrevios extends AppCompatActivity implements CerrarSesionIn, SessionChecker.SessionCheckerListener {
    // variables globales
    private Button btnCerrarSesion;
    private DrawerLayout drawerLayout;
    /**
     * Read from the estado extra. It picks which of the two host sets the three service roots
     * point to, and it is forwarded unchanged to detalleProducto.
     */
    private boolean Estado;
    private ImageButton btnHamburguesa;
    // variables globales para enviar datos a detalle Producto
    private TextView EncabezadoProveedor;
    /**
     * Full document number of the clicked document button. It is kept as a long here and forwarded
     * as a long, while the button id and detail request use an int conversion of it.
     */
    private Long numerodoc;
    private Button btnmanual;
    private int idExtra;
    private TextView textViewProveedor;
    private TextView txvOrden;
    private HistorialAdapter historialAdapter;
    /**
     * Root URL passed to the logout call. onCreate reassigns it from estado, and the logout button
     * may replace it with BASE_URL.
     */
    private String URL_LOGIN = "https://ws.inventario.example/WsLogin/";
    private Button btnsiguiente;
    private int codigoImportacion;
    private int codigoCosto;
    private int rutproveedor;
    /**
     * Previo code read by llamarMovenc and obtenerDetalles. llamarPrevios leaves it at the last
     * listed previo, and each previo button click overwrites it.
     */
    private int codigoprevio;
    private ImageButton backButton;
    private String codpag;
    private String usuario;
    private String descripcionProveedor;
    private String codprod;
    private String codigoProducto;
    private int codigoProveedor;
    private String codigoBodega;
    private String Digito;
    private Integer rut;
    private String importacion;
    /**
     * Abreviatura of the last clicked previo header. It is read when document buttons are created,
     * so it prefixes every document label from that movenc response.
     */
    private String abreviatura;
    private String razonsocial;
    private String fecha;
    private String descripcionPago;
    /**
     * Totals type of the last clicked previo header. It is copied into every detail JSON object
     * and into the tipoTotales extra.
     */
    private String tipototales;
    private int codigo;
    /**
     * Service root for the session checker, and for logout when versionDB is 4.
     */
    private String BASE_URL;
    private String codigofiltrado;
    private int versionDB;
    private String aplicacion;
    private int valorSeleccionadoPago;
    /**
     * Detail table. It starts hidden and is shown by the first detail row, at which point the
     * button container is hidden.
     */
    private TableLayout tableLayout;
    /**
     * Set from the clicked document button's id, which is the int form of the document number, not
     * the foliofisico shown on the label.
     */
    private int folioprevio;
    /**
     * Container that receives previo buttons, document buttons and the empty-result messages in
     * turn.
     */
    private LinearLayout linearLayout;
    /**
     * JSON array text of the detail lines, forwarded as Jsonextra. It stays null until a detail
     * response with a non-null body arrives, and it becomes "[]" when that response has no lines.
     */
    private String json;
    private String centrocosto;
    private String descripcion;
    /**
     * Root of the services used for previos, headers, movenc and details.
     */
    private String urlIm;
    private DatabaseHelper dbHelper;
    /**
     * Created with the session values at the end of onCreate. It reports back through
     * onSessionInvalid and is stopped in onDestroy.
     */
    private SessionChecker sessionChecker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.seleccionaprevios);

        // The estado extra must be read before anything else, because every request and the logout
        // URL depend on the roots chosen here.
        Estado = getIntent().getBooleanExtra("estado", false);
        if (Estado) {
            URL_LOGIN = "https://dev.inventario.example/WsLogin/";
            urlIm = "https://dev.inventario.example/WsIMER/";
            BASE_URL = "https://dev.inventario.example/WsPOS/";
        } else {
            URL_LOGIN = "https://ws.inventario.example/WsLogin/";
            urlIm = "https://ws.inventario.example/WsIMER/";
            BASE_URL = "https://ws.inventario.example/WsPOS/";
        }
        backButton = findViewById(R.id.backButton);
        // The back button stays hidden. The only place that shows it is the empty movenc case in
        // llamarMovenc.
        backButton.setVisibility(View.INVISIBLE);

        // The adapter receives dbHelper, which is never assigned in this class, so the adapter
        // gets the field's default value.
        historialAdapter = new HistorialAdapter(this, new ArrayList<>(), dbHelper);

        descripcionPago = getIntent().getStringExtra("descripcionpago");
        String descripciontipo = getIntent().getStringExtra("descripcionTipo");
        valorSeleccionadoPago = getIntent().getIntExtra("valorpago", 0);
        codigoBodega = getIntent().getStringExtra("codigoBodega");
        Log.d("JsonHistorialenseleccion", "onCreate: " + codigoBodega);
        codigoCosto = getIntent().getIntExtra("codigoCosto", 0);
        linearLayout = findViewById(R.id.linearlayout);
        linearLayout.setVisibility(View.VISIBLE);
        codigoImportacion = getIntent().getIntExtra("codigoImportacion", 0);
        aplicacion = getIntent().getStringExtra("aplicacionExtra");
        codigoProveedor = getIntent().getIntExtra("codigoProveedor", 0);

        versionDB = getIntent().getIntExtra("versionDB", 0);


        rut = getIntent().getIntExtra("rut", 0);

        TextView razonsocialdocs = findViewById(R.id.razonsocialdocs);

        idExtra = getIntent().getIntExtra("idExtra", 0);

        NavigationView navigationView = findViewById(R.id.navigationView);
        View headerView = navigationView.getHeaderView(0);

        tableLayout = findViewById(R.id.TableLayout);
        // The table stays hidden until obtenerDetalles adds the first row.
        tableLayout.setVisibility(View.GONE);
        codigo = getIntent().getIntExtra("codigo", 0);

        btnsiguiente = findViewById(R.id.button4);
        // Hidden until a detail response contains at least one line, so the next screen is only
        // reachable once json has been built from a real document.
        btnsiguiente.setVisibility(View.GONE);
        // enviar los datos del previo a la clase detalleProducto
        btnsiguiente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SeleccionPrevios.this, detalleProducto.class);

                intent.putExtra("codigo", codigo);
                intent.putExtra("Jsonextra", json);
                intent.putExtra("rut", rut);
                intent.putExtra("aplicacionExtra", aplicacion);
                intent.putExtra("idExtra", idExtra);
                intent.putExtra("razonsocial_EXTRA", razonsocial);
                intent.putExtra("RUT_EXTRA", rut);
                intent.putExtra("DigitoVerificador", Digito);
                intent.putExtra("UsuarioExtra", usuario);
                intent.putExtra("codigoBodega", codigoBodega);
                // codigoCosto is put twice under the same key. The later put of the String
                // centrocosto replaces this int, so the receiver gets the clicked document's
                // value; codigoImportacion works the same way with importacion.
                intent.putExtra("codigoCosto", codigoCosto);
                intent.putExtra("codigoImportacion", codigoImportacion);
                intent.putExtra("codigo", codigo);
                intent.putExtra("codigoProveedor", codigoProveedor);
                intent.putExtra("descripcionSeleccionadaProveedor", descripcionProveedor);
                intent.putExtra("rutProveedor", rutproveedor);
                intent.putExtra("valorpago", valorSeleccionadoPago);
                intent.putExtra("codigopago", codpag);
                intent.putExtra("descripcionpago", descripcionPago);
                intent.putExtra("codigoCosto", centrocosto);
                intent.putExtra("codigoImportacion", importacion);
                intent.putExtra("descripcionTipo", descripciontipo);
                intent.putExtra("estado", Estado);
                // This is the int document number from the clicked document button, set in its
                // listener.
                intent.putExtra("FolioPrevio", folioprevio);
                // numerodoc, codpag, centrocosto and importacion come from the clicked document,
                // and tipototales from the header of the clicked previo.
                intent.putExtra("numerodoc", numerodoc);
                intent.putExtra("codigoPrevio", codigoprevio);
                intent.putExtra("tipoTotales", tipototales);
                intent.putExtra("versionDB", versionDB);
                Log.d("JsonHistorial", "onClick: " + codpag);
                startActivity(intent);

            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // crear atributos para el menú navegable de la izquierda
        drawerLayout = findViewById(R.id.drawerLayout);
        descripcionProveedor = getIntent().getStringExtra("descripcionProveedor");
        razonsocial = getIntent().getStringExtra("razonsocial_EXTRA");
        razonsocialdocs.setText(razonsocial);
        TextView RazonSocial = headerView.findViewById(R.id.RazonSocial);
        TextView Ruttext = headerView.findViewById(R.id.Ruttext);
        usuario = getIntent().getStringExtra("UsuarioExtra");
        Digito = getIntent().getStringExtra("DigitoVerificador");
        // Mostrar razón social y RUT

        RazonSocial.setText(razonsocial);
        // The RUT and its check digit are shown joined by a hyphen, for example rut 12345678 with
        // digit 9 shows as 12345678-9.
        Ruttext.setText(rut + "-" + Digito);
        TextView textViewUser = headerView.findViewById(R.id.textViewUser);
        textViewUser.setText(usuario);

        //Encabezado de sección
        EncabezadoProveedor = findViewById(R.id.EncabezadoPrevio);

        textViewProveedor = findViewById(R.id.textView3);
        textViewProveedor.setText("Proveedor: " + descripcionProveedor);
        EncabezadoProveedor.setText("Ordenes disponibles para Proveedor: ");

        btnHamburguesa = findViewById(R.id.btnHamburguesa);
        rutproveedor = getIntent().getIntExtra("rutProveedor", 0);

        btnHamburguesa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.openDrawer(GravityCompat.START);  // Abre el menú lateral
            }
        });

        // The previo requests start before the logout and manual buttons are wired. The callbacks
        // run later on the main thread, so the buttons are ready by the time the responses arrive.
        llamarPrevios();
        btnCerrarSesion = headerView.findViewById(R.id.btnCerrarSesion);
        btnCerrarSesion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When versionDB is 4 the logout request goes to BASE_URL instead of the login
                // root. This also runs when onSessionInvalid triggers the click.
                if (versionDB == 4) {
                    URL_LOGIN = BASE_URL;
                }
                cerrarSesion(rut, aplicacion, idExtra, URL_LOGIN, SeleccionPrevios.this, versionDB);

            }
        });

        btnmanual = headerView.findViewById(R.id.manual);
        btnmanual.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String urlManual = "https://docs.google.com/document/u/3/d/e/2PACX-1vTzKQY7vlzDGYyhXA_fVTkkR2-0FUhmucCl1MOhcxQAbVvkretzqRw_jogveIUnNdC36UbsPJhU800Y/pub";
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlManual));

                // Intentar abrir el manual con Chrome
                intent.setPackage("com.android.chrome");

                if (intent.resolveActivity(getPackageManager()) != null) {
                    startActivity(intent);
                } else {
                    // Si Chrome no está disponible, usar la aplicación predeterminada
                    intent.setPackage(null);
                    startActivity(intent);
                }
            }
        });
        // The checker is created last, after btnCerrarSesion is assigned, because onSessionInvalid
        // clicks that button.
        sessionChecker = new SessionChecker(rut, BASE_URL, aplicacion, idExtra, this);
        sessionChecker.startChecking();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the periodic session check so it no longer calls back into a destroyed activity.
        sessionChecker.stopChecking();
    }

    private void llamarPrevios() {

        // Fetches the previos for codigo. Each one leads to a header request, and each header
        // response adds one previo button.
        PreviosService previosService = TipoDocApi.getApiServiceDoc(urlIm, codigo, rut, idExtra);

        Call<PreviosRespuestaAPi> call = previosService.obtenerPrevios(codigo);
        call.enqueue(new Callback<PreviosRespuestaAPi>() {
            @Override
            public void onResponse(Call<PreviosRespuestaAPi> call, Response<PreviosRespuestaAPi> response) {
                // Unsuccessful responses and null bodies are ignored, so no button or message
                // appears in those cases.
                if (response.isSuccessful()) {
                    PreviosRespuestaAPi previosRespuesta = response.body();
                    if (previosRespuesta != null) {
                        List<PreviosRespuestaAPi.previo> listaPrevios = previosRespuesta.getPrevios();

                        for (PreviosRespuestaAPi.previo previo : listaPrevios) {
                            // codigoprevio and fecha are overwritten on each pass. When the loop
                            // ends they hold the last previo; clicking a previo's button sets
                            // codigoprevio to that previo for llamarMovenc and obtenerDetalles.
                            codigoprevio = previo.getCodigoprevio();
                            fecha = previo.getFecha();
                            // This starts one header request per previo. The responses can arrive
                            // in any order, so the button order follows arrival order, not list
                            // order.
                            obtenerEncabezados(codigoprevio);
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<PreviosRespuestaAPi> call, Throwable t) {
                Toast.makeText(SeleccionPrevios.this, "Hubo un problema al cargar los previos, intente mas tarde", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void llamarMovenc() {

        // Lists the documents of the current codigoprevio for rutproveedor and adds one button per
        // document to the shared container.
        MovencPreviosService movencPreviosService = TipoDocApi.getApiServiceDoc(urlIm, codigo, rut, idExtra);

        Call<MovencRespuestaApi> call = movencPreviosService.obtenerMovenc(codigoprevio, rutproveedor);
        call.enqueue(new Callback<MovencRespuestaApi>() {
            @Override
            public void onResponse(Call<MovencRespuestaApi> call, Response<MovencRespuestaApi> response) {
                if (response.isSuccessful()) {
                    MovencRespuestaApi movencRespuestaApi = response.body();
                    if (movencRespuestaApi != null) {
                        List<MovencRespuestaApi.movenc> listaPrevios = movencRespuestaApi.getMovenc();
                        // bucle que recorre la lista y crea botones usando este mismo codigo mas abajo en este mismo documento
                        for (MovencRespuestaApi.movenc movenc : listaPrevios) {
                            String fecha = movenc.getFecha();

                            long foliofisico = movenc.getFoliofisico();
                            // codpag, numerodoc, centrocosto and importacion are set when a
                            // document's button is clicked, from that button's movenc.
                            String fechaFormateada = formatearFecha(fecha);
                            // numerodoc is a long that is converted to int through its decimal
                            // text. A value above Integer.MAX_VALUE, for example 3000000000,
                            // throws NumberFormatException inside the callback.
                            int numeroformateado = Integer.parseInt(String.valueOf(movenc.getNumerodoc()));
                            // descripcion is the field set from the clicked previo's header. The
                            // button label also uses the field abreviatura, captured at the moment
                            // the button is created.
                            generarBotonesmovenc(descripcion, fechaFormateada, foliofisico, numeroformateado, movenc);
                        }
                        // When there are no documents, a message is added and the back button is
                        // shown so the user can leave. The clicked previo button is already hidden
                        // by then.
                        if (listaPrevios.isEmpty()) {
                            LinearLayout contenedorlayout = findViewById(R.id.linearlayout);
                            TextView txv = new TextView(SeleccionPrevios.this);
                            txv.setText("\t No existen previos asociados para el proveedor seleccionado");

                            backButton.setVisibility(View.VISIBLE);
                            contenedorlayout.addView(txv);
                        }

                    }
                } else {
                    // On an unsuccessful status the response is only logged, and the screen keeps
                    // whatever buttons are still visible.
                    Log.d("MOVENCPREVIO", "onResponse: " + response.code() + response.message());
                    // La solicitud no fue exitosa
                }
            }

            @Override
            public void onFailure(Call<MovencRespuestaApi> call, Throwable t) {
                Toast.makeText(SeleccionPrevios.this, "Hubo un problema al cargar los previos, intente mas tarde", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Reorders an eight-digit yyyyMMdd text into dd/MM/yyyy for the document labels.
     */
    private String formatearFecha(String fechaOriginal) {
        SimpleDateFormat formatoOriginal = new SimpleDateFormat("yyyyMMdd");
        SimpleDateFormat formatoNuevo = new SimpleDateFormat("dd/MM/yyyy");

        try {
            Date fechaDate = formatoOriginal.parse(fechaOriginal);
            return formatoNuevo.format(fechaDate);
        } catch (ParseException e) {
            e.printStackTrace();
            // A text that cannot be parsed is returned as received, so the label still shows the
            // raw value.
            return fechaOriginal; // Si hay un error al analizar la fecha, retornar la fecha original sin cambios
        }
    }

    /**
     * Adds one previo button whose label is the previo code followed by the header description,
     * and whose view id is the previo code.
     */
    private void generarBotones(int codigo, EncabezadosOb encabezado) {
        LinearLayout contenedorBotones = findViewById(R.id.linearlayout);
        Button nuevoBoton = new Button(this);
        nuevoBoton.setText(codigo + " " + encabezado.getDescripcion());
        nuevoBoton.setId(codigo);
        contenedorBotones.addView(nuevoBoton);

        nuevoBoton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each click starts a new movenc request for this previo and hides only this
                // button. The other previo buttons stay visible until a movenc button is clicked.
                codigoprevio = codigo;
                descripcion = encabezado.getDescripcion();
                abreviatura = encabezado.getAbreviatura();
                tipototales = encabezado.getTipoTotales();
                llamarMovenc();
                nuevoBoton.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Hides only direct children that are Buttons. TextView messages added to the same container
     * stay visible.
     */
    private void ocultarTodosLosBotones(ViewGroup contenedor) {
        // Iterar sobre todos los hijos del contenedor
        for (int i = 0; i < contenedor.getChildCount(); i++) {
            View child = contenedor.getChildAt(i);

            // Verificar si el hijo es un Button y ocultarlo
            if (child instanceof Button) {
                child.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Adds one document button labelled with the stored abreviatura, the physical folio and the
     * formatted date. Its id, and the number later passed to obtenerDetalles, is the int document
     * number in codigo.
     */
    private void generarBotonesmovenc(String descripcion, String fecha, long foliofisico, int codigo, MovencRespuestaApi.movenc movenc) {
        LinearLayout contenedorBotones = findViewById(R.id.linearlayout);
        Button nuevoBoton = new Button(this);
        nuevoBoton.setText(abreviatura + " #" + foliofisico + " ||  " + fecha);
        nuevoBoton.setId(codigo);
        contenedorBotones.addView(nuevoBoton);

        nuevoBoton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The detail request uses this button's document number together with the field
                // codigoprevio, the previo whose button was clicked.
                codpag = movenc.getCondicionpago();
                numerodoc = movenc.getNumerodoc();
                centrocosto = movenc.getCentrocosto();
                importacion = movenc.getImportacion();
                obtenerDetalles(codigo);
                // All previo and document buttons are hidden together, so only one document's
                // details are loaded from this screen.
                ocultarTodosLosBotones(contenedorBotones);
                EncabezadoProveedor.setText(descripcion + " #" + foliofisico);

                folioprevio = codigo;
                Log.d("JSON", "onClick: " + folioprevio);
                // The supplier line is reused as a section title for the detail table below it.
                textViewProveedor.setText(descripcionProveedor+"\n \n \nDETALLE DE PREVIOS");
            }
        });
    }

    /**
     * Appends one table row with code, product name and quantity. The first call switches the view
     * from the button list to the table.
     */
    private void generarTextView(String codprod, String descripcionproducto, BigDecimal cantidad, String unidaddemedida, BigDecimal precio, String serie, String lote) {
        linearLayout.setVisibility(View.GONE);
        tableLayout.setVisibility(View.VISIBLE);
        TableLayout contenedordeTextview = findViewById(R.id.TableLayout);

        TableRow tableRow = new TableRow(this);

        // Rows alternate colours by the current row count: the first row, at count 0, is white,
        // the second is light gray, and so on.
        if (contenedordeTextview.getChildCount() % 2 == 0) {
            tableRow.setBackgroundColor(Color.WHITE);
        } else {
            tableRow.setBackgroundColor(Color.LTGRAY);
        }

        TextView textViewCodigo = new TextView(this);
        textViewCodigo.setText(codprod);
        // Code and description columns get zero width with weight 1, so they split the spare row
        // width equally. The quantity column keeps its own content width.
        textViewCodigo.setLayoutParams(new TableRow.LayoutParams(0, TableRow.LayoutParams.WRAP_CONTENT, 1f));
        textViewCodigo.setGravity(Gravity.CENTER_HORIZONTAL);
        tableRow.addView(textViewCodigo);

        TextView textViewDescripcion = new TextView(this);
        textViewDescripcion.setText(descripcionproducto);
        textViewDescripcion.setLayoutParams(new TableRow.LayoutParams(0, TableRow.LayoutParams.WRAP_CONTENT, 1f));
        tableRow.addView(textViewDescripcion);

        TextView textViewCantidad = new TextView(this);
        textViewCantidad.setText(String.valueOf(cantidad));
        textViewCantidad.setGravity(Gravity.CENTER_HORIZONTAL);
        tableRow.addView(textViewCantidad);

        contenedordeTextview.addView(tableRow);
    }

    /**
     * Fetches one previo's header. Its response carries the descripcion, abreviatura and totals
     * type that the previo button stores on click.
     */
    private void obtenerEncabezados(Integer codigoprevio) {
        TipoDocR tipoDoc = TipoDocApi.getApiServiceDoc(urlIm, codigo, rut, idExtra);

        Call<EncabezadosOb> call = tipoDoc.getEncabezado(codigoprevio);

        call.enqueue(new Callback<EncabezadosOb>() {
            @Override
            public void onResponse(Call<EncabezadosOb> call, Response<EncabezadosOb> response) {
                if (response.isSuccessful()) {
                    Log.d("RESPONSE", "onResponse: " + response.code() + response.message());
                    // La solicitud fue exitosa, puedes procesar la respuesta aquí
                    EncabezadosOb encabezadosOb = response.body();
                    // encabezadosOb is not null-checked here, unlike the other responses. Its
                    // descripcion, abreviatura and tipototales are stored when its previo's
                    // button is clicked.
                    // The button id is the previo code. Clicking it loads movenc for this previo.
                    generarBotones(codigoprevio, encabezadosOb);

                } else {
                    // A failed header request only logs, so that previo gets no button while the
                    // others still appear.
                    Log.d("RESPONSE", "onFailure: " + response.code() + response.message());

                }
            }

            @Override
            public void onFailure(Call<EncabezadosOb> call, Throwable t) {
                Toast.makeText(SeleccionPrevios.this, "Hubo un problema al cargar los previos, intente mas tarde", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Loads the detail lines of the clicked document, using the field codigoprevio and the int
     * document number widened back to long.
     */
    private void obtenerDetalles(int Numerodoc) {

        MovencPreviosService movencPreviosService = TipoDocApi.getApiServiceDoc(urlIm, codigo, rut, idExtra);

        Call<DetallesPrevioRespuestaApi> call = movencPreviosService.obtenerDetallesPrevios(codigoprevio, (long) Numerodoc);

        call.enqueue(new Callback<DetallesPrevioRespuestaApi>() {
            @Override
            public void onResponse(Call<DetallesPrevioRespuestaApi> call, Response<DetallesPrevioRespuestaApi> response) {
                if (response.isSuccessful()) {
                    DetallesPrevioRespuestaApi detallesPrevioRespuestaApi = response.body();
                    if (detallesPrevioRespuestaApi != null) {
                        List<DetallesPrevioRespuestaApi.movdet> listaDetalles = detallesPrevioRespuestaApi.getMovdet();

                        List<JSONObject> jsonDetallesList = new ArrayList<>();
                        // for each para recorrer la lista de detalles
                        for (DetallesPrevioRespuestaApi.movdet movdet : listaDetalles) {
                            codprod = movdet.getCodigoprod();

                            DatabaseHelper databaseHelper = new DatabaseHelper(SeleccionPrevios.this);
                            // The product name comes from the local database by product code, with
                            // a new helper created for each line.
                            String nombreproducto = databaseHelper.obtenerProductoPorCodigo(codprod).getDescripcion();
                            // Quantity shown and forwarded is what remains unassigned: for example
                            // cantidad 10 and cantasignada 4 gives 6.
                            BigDecimal cantidad = movdet.getCantidad().subtract(movdet.getCantasignada());
                            String umalternativa = movdet.getUnidadmedida();
                            BigDecimal precio = movdet.getPrecio();
                            String serie = movdet.getSerie();
                            String lote = movdet.getLote();
                            long linea = movdet.getLinea();

                            // The row is added before the JSON object is built, so a line whose
                            // JSON fails still appears in the table but is left out of json.
                            generarTextView(codprod, nombreproducto, cantidad, umalternativa, precio, serie, lote);
                            // Crear un objeto JSON y agregar los detalles al JSONObject
                            JSONObject detalleJson = new JSONObject();
                            try {
                                detalleJson.put("codprod", codprod);
                                detalleJson.put("nombreproducto", nombreproducto);
                                detalleJson.put("cantidad", cantidad);
                                detalleJson.put("umalternativa", umalternativa);
                                detalleJson.put("precio", precio);
                                detalleJson.put("serie", serie);
                                detalleJson.put("lote", lote);
                                detalleJson.put("linea", linea);

                                // tipototales and codigoprevio are read from the fields when the
                                // response arrives, so every line carries the same values from the
                                // last clicked previo.
                                detalleJson.put("tipototales", tipototales);
                                detalleJson.put("codigoprevio", codigoprevio);

                                jsonDetallesList.add(detalleJson);

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // Only a non-empty detail list reveals the next button. An empty list adds
                        // a message under the hidden button list instead.
                        if (!listaDetalles.isEmpty()) {
                            btnsiguiente.setVisibility(View.VISIBLE);

                        } else {
                            LinearLayout contenedorlayout = findViewById(R.id.linearlayout);
                            TextView txv = new TextView(SeleccionPrevios.this);
                            txv.setText("El previo no tiene productos cargados");
                            contenedorlayout.addView(txv);
                        }

                        // Convertir la lista de JSON a un JSONArray
                        JSONArray jsonArray = new JSONArray(jsonDetallesList);

                        // Obtener la representación en cadena del JSONArray
                        json = jsonArray.toString();

                        Log.d("Detalles JSON", json);

                    }
                } else {
                    Log.d("MOVENCPREVIO", "onResponse: " + response.code() + response.message());
                    // La solicitud no fue exitosa
                }
            }

            @Override
            public void onFailure(Call<DetallesPrevioRespuestaApi> call, Throwable t) {
                // Manejar el fallo de la llamada
                Log.d("MOVENCPREVIO", "onFailure: movenc no existe");
            }
        });
    }

    @Override
    public void onSessionInvalid() {
        Toast.makeText(this, "Sesión inválida", Toast.LENGTH_SHORT).show();
        btnCerrarSesion.performClick();
    }

    @Override
    public void cerrarSesion(Integer rut, String aplicacion, Integer id, String URL_LOGIN, Context context, int versionDB) {
        CerrarSesion cerrarSesion = new CerrarSesion();
        cerrarSesion.cerrarSesion(rut, aplicacion, id, URL_LOGIN, context, versionDB);

    }
}
