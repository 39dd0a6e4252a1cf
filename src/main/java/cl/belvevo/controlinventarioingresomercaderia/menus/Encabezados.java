/*
 * Shows the header form for the document type whose code arrives in the launching Intent, and
 * moves on once the needed choices are made. onCreate picks the service hosts from the "estado"
 * extra and then starts six asynchronous fetches. They load the document header rules and the
 * bodega, centro de costo, proveedor, pago and importación lists, and each callback fills a
 * spinner or the supplier autocomplete and stores the user's pick in fields. The header rules
 * ("E", "O" or other, per input) decide which inputs verificarEncabezados shows and what the
 * next-step button requires. Both button paths end on a worker thread that downloads products and
 * barcodes, stores them through DatabaseHelper and opens the next screen with every selection as
 * extras.
 */
package cl.belvevo.controlinventarioingresomercaderia.menus;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import cl.belvevo.controlinventarioingresomercaderia.Adaptadores.SpinnerProveedorArrayAdapter;
import cl.belvevo.controlinventarioingresomercaderia.ApiHelpers.TipoDocApi;
import cl.belvevo.controlinventarioingresomercaderia.ObjetosSpinners.SpinnerBodega;
import cl.belvevo.controlinventarioingresomercaderia.ObjetosSpinners.SpinnerCentroCosto;
import cl.belvevo.controlinventarioingresomercaderia.ObjetosSpinners.SpinnerImportacion;
import cl.belvevo.controlinventarioingresomercaderia.ObjetosSpinners.SpinnerPago;
import cl.belvevo.controlinventarioingresomercaderia.ObjetosSpinners.SpinnerProveedor;
import cl.belvevo.controlinventarioingresomercaderia.R;
import cl.belvevo.controlinventarioingresomercaderia.SQL.DatabaseHelper;
import cl.belvevo.controlinventarioingresomercaderia.herramientas.SessionChecker;
import cl.belvevo.controlinventarioingresomercaderia.interfaces.BodegaService;
import cl.belvevo.controlinventarioingresomercaderia.interfaces.CentroCostoService;
import cl.belvevo.controlinventarioingresomercaderia.interfaces.CodbarService;
import cl.belvevo.controlinventarioingresomercaderia.interfaces.ImportacionService;
import cl.belvevo.controlinventarioingresomercaderia.interfaces.MetodoDePagoService;
import cl.belvevo.controlinventarioingresomercaderia.interfaces.ProductoService;
import cl.belvevo.controlinventarioingresomercaderia.interfaces.ProveedorService;
import cl.belvevo.controlinventarioingresomercaderia.interfaces.TipoDocR;
import cl.belvevo.controlinventarioingresomercaderia.responses.BodegaRespuestaApi;
import cl.belvevo.controlinventarioingresomercaderia.responses.CentroCostoRespuestaApi;
import cl.belvevo.controlinventarioingresomercaderia.responses.CodbarRespuestaApi;
import cl.belvevo.controlinventarioingresomercaderia.responses.EncabezadosOb;
import cl.belvevo.controlinventarioingresomercaderia.responses.ImportacionRespuestaApi;
import cl.belvevo.controlinventarioingresomercaderia.responses.PagoRespuestaApi;
import cl.belvevo.controlinventarioingresomercaderia.responses.ProductoRespuestaApi;
import cl.belvevo.controlinventarioingresomercaderia.responses.ProveedorRespuestaApi;
import cl.belvevo.controlinventarioingresomercaderia.sesiones.interfaces.CerrarSesionIn;
import cl.belvevo.controlinventarioingresomercaderia.sesiones.utils.CerrarSesion;

import com.google.android.material.navigation.NavigationView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements CerrarSesionIn so logout goes through cerrarSesion below. Implements
 * SessionChecker.SessionCheckerListener so the checker started at the end of onCreate can report
 * an invalid session through onSessionInvalid.
 */
public class Encabezados extends AppCompatActivity implements CerrarSesionIn, SessionChecker.SessionCheckerListener {

    /**
     * The header rule codes come from the header response in obtenerEncabezados, with importacion
     * taken from its analisis1 value; the last two fields hold the importación pick. Each stays
     * null until its callback runs. verificarEncabezados and the next-step checks read "E" as
     * required, "O" as optional and "N" as accepted without input.
     */
    private String importacion, condicionPago, tipoTotales, centroCosto, bodegaTipo,codigoImportacion,descImportacion;

    private TextView txvForma, txvOrden;
    private Spinner spinnerBodega, spinnerCentroCosto, spinnerPagos, spinnerImportacion;
    private boolean vigente;
    /**
     * Selected bodega code. "-25" is the code the bodega placeholder row carries, and both buttons
     * treat it as no bodega chosen, so the field starts with it.
     */
    private String codigoSeleccionado = "-25";
    private String descripcionSeleccionada;
    private String razonSocial;
    private TextView razonsocialdocs, txvBodega, txvPago, txvCentroCosto, txvImportacion, txvProveedor;
    private Button btnmanual, btnCerrarSesion;
    private DrawerLayout drawerLayout;
    private ImageButton btnHamburguesa;
    private String usuario;
    private int rut,rutproveedor;
    private boolean Estado;
    private boolean proveedor;
    /**
     * codigo is the document type code from the "codigo" extra and goes into every service
     * request. idExtra comes from the "id" extra and is passed to the session checker, to logout
     * and to the next screen.
     */
    private int codigo, idExtra;
    private String aplicacion;
    private String Digito;
    /**
     * Filled only from a row picked in the supplier dropdown, together with rutproveedor and
     * descripcionSeleccionadaProveedor.
     */
    private int codigoSeleccionadoProveedor;
    private String descripcionSeleccionadaProveedor;
    /**
     * Base_url serves the session checker and, when versionDB is 4, logout. wsurl is the base for
     * every data request in this class.
     */
    private String Base_url, wsurl;
    private DatabaseHelper dbHelper;
    private String descripcion;
    private ProgressDialog progressDialog;
    /**
     * Becomes true only when a row is picked in the supplier dropdown. Typing text without picking
     * leaves it false, and nothing in this class sets it back to false.
     */
    private boolean proveedorSeleccionadoValido = false;
    private int versionDB;
    private String codigoSeleccionadoPago,descripcionSeleccionadoPago;
    /**
     * Boxed so it can stay null until the payment spinner reports a selection; the placeholder row
     * sets it to 0.
     */
    private Integer valorSeleccionadoPago;
    private String codigoSeleccionadoCentro,descripcionSeleccionadaCentro;
    private SessionChecker sessionChecker;
    /**
     * False until the user answers No to the "Cargar previos" dialog or cancels it. While it is
     * false, the next-step button only shows that dialog instead of validating.
     */
    private boolean previosActive = false;
    private Button btnprevios, btnsiguientevista;
    /**
     * This starting value is always replaced in onCreate according to the "estado" extra.
     */
    private String URL_LOGIN = "https://ws.erp-mercaderia.example/WsLogin/";

    /**
     * Order matters here. The hosts, codigo and rut must be set before the obtener calls because
     * each fetch reads them. The logout button must be bound before the SessionChecker starts,
     * since onSessionInvalid clicks it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.foliosdocs);

        // A true value selects one set of the three service hosts and false selects the other.
        // False is also the default when the extra is missing. Both branches assign all three
        // fields.
        Estado = getIntent().getBooleanExtra("estado", false);

        if (Estado) {
            URL_LOGIN = "https://dev.erp-mercaderia.example/WsLogin/";
            Base_url = "https://dev.erp-mercaderia.example/WsPOS/";
            wsurl = "https://dev.erp-mercaderia.example/WsIMER/";
        } else {
            URL_LOGIN = "https://ws.erp-mercaderia.example/WsLogin/";
            Base_url = "https://ws.erp-mercaderia.example/WsPOS/";
            wsurl = "https://ws.erp-mercaderia.example/WsIMER/";
        }

        // Missing extras default to 0 for codigo, rut and versionDB, and requests then go out with
        // 0.
        codigo = getIntent().getIntExtra("codigo", 0);

        Log.d("JsonHistorial", "onCreate: " + codigo);

        rut = getIntent().getIntExtra("rut", 0);
        versionDB = getIntent().getIntExtra("versionDB", 0);

        txvForma = findViewById(R.id.txvForma);
        btnsiguientevista = findViewById(R.id.button3);
        spinnerBodega = findViewById(R.id.spinner2);
        txvProveedor = findViewById(R.id.textViewProveedor);

        spinnerCentroCosto = findViewById(R.id.spinner3);
        spinnerImportacion = findViewById(R.id.spinnerImportacion);

        txvCentroCosto = findViewById(R.id.txvCentroCosto);

        spinnerPagos = findViewById(R.id.spinner4);
        txvImportacion = findViewById(R.id.txvImportacion);
        txvPago = findViewById(R.id.txvPago);
        txvBodega = findViewById(R.id.txvBodega);
        razonsocialdocs = findViewById(R.id.razonsocialdocs);

        // Created before any loader thread can start; both CargaDePrevios and LoadDataThread write
        // through this helper.
        dbHelper = new DatabaseHelper(this);


        // The fetches are enqueued and return at once, and their callbacks arrive later. So the
        // header fields and spinner adapters are still empty while the rest of onCreate runs.
        obtenerEncabezados(codigo);
        obtenerNombreBodega();
        obtenerCentroCosto();
        obtenerProveedor();
        obtenerMetodoPago();
        obtenerImportacion();
        txvForma.setVisibility(View.VISIBLE);

        // This label holds a prompt until the header rules are applied; verificarEncabezados then
        // replaces it with the document type description.
        txvForma.setText("Seleccione un Proveedor y Una bodega Porfavor");

        // Leaves only the bodega spinner and its label visible among the header inputs; the others
        // appear only after verificarEncabezados.
        ocultartodo();

        NavigationView navigationView = findViewById(R.id.navigationView);


        //Extra razonsocial
        razonSocial = getIntent().getStringExtra("razonsocial_EXTRA");

        razonsocialdocs.setText(razonSocial);

        // Obtener la vista del encabezado del Drawer
        View headerView = navigationView.getHeaderView(0);

        // aplicacion and idExtra are passed on to SessionChecker, to logout and to both next
        // screens.
        aplicacion = getIntent().getStringExtra("aplicacion");
        // Obtener el ID enviado
        idExtra = getIntent().getIntExtra("id", 0);

        usuario = getIntent().getStringExtra("UsuarioExtra");
        Digito = getIntent().getStringExtra("DigitoVerificador");

        TextView RazonSocial = headerView.findViewById(R.id.RazonSocial);

        TextView Ruttext = headerView.findViewById(R.id.Ruttext);

        txvOrden = findViewById(R.id.txvOrden);

        txvOrden.setText("Seleccione un proveedor y una bodega para visualizar previos");
        // Hidden until the user chooses to load previos in the dialog.
        txvOrden.setVisibility(View.GONE);

        //Bienvenida en el menu
        RazonSocial.setText(razonSocial);

        // The drawer header shows rut joined to its check digit: rut 1000 and Digito "5" give
        // "1000-5". A missing Digito extra prints as "null" through string concatenation.
        Ruttext.setText(rut + "-" + Digito);

        btnprevios = findViewById(R.id.buttonprevios);

        // The supplier is checked before the bodega, so a user with neither sees the supplier
        // message first. Only when both pass does the blocking progress dialog appear and
        // CargaDePrevios start.
        btnprevios.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A supplier counts only when picked from the dropdown list, not when merely
                // typed.
                if (proveedorSeleccionadoValido) {

                    // "-25" is the bodega placeholder code, so this branch means no real bodega is
                    // selected.
                    if (codigoSeleccionado.equals("-25")) {
                        Toast.makeText(Encabezados.this, "Porfavor Seleccione una bodega para visualizar los previos", Toast.LENGTH_SHORT).show();
                    } else {
                        showProgressDialog();
                        new CargaDePrevios().start();
                    }

                } else {
                    Toast.makeText(Encabezados.this, "Porfavor Ingrese un Proveedor para visualizar los previos", Toast.LENGTH_SHORT).show();
                }
            }
        });


        TextView textViewUser = headerView.findViewById(R.id.textViewUser);
        textViewUser.setText(usuario);

        drawerLayout = findViewById(R.id.drawerLayout);
        btnHamburguesa = findViewById(R.id.btnHamburguesa);
        // Opens the navigation drawer from the start edge, where the header with the manual and
        // logout buttons lives.
        btnHamburguesa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.openDrawer(GravityCompat.START);
            }
        });

        // Aquí se establecen los listeners
        btnmanual = headerView.findViewById(R.id.manual);
        // Opens the user manual as a web page.
        btnmanual.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String urlManual = "https://docs.google.com/document/u/3/d/e/2PACX-1vTzKQY7vlzDGYyhXA_fVTkkR2-0FUhmucCl1MOhcxQAbVvkretzqRw_jogveIUnNdC36UbsPJhU800Y/pub";
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlManual));
                // Tries one specific browser package first. If no activity in that package handles
                // the view intent, resolveActivity returns null and the package is cleared so the
                // system can choose any handler.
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
                // With versionDB 4, logout is sent to Base_url instead of the login host. The
                // assignment overwrites URL_LOGIN for the rest of the activity's life.
                if (versionDB == 4) {
                    URL_LOGIN = Base_url;
                }
                // onSessionInvalid also takes this path, so manual and forced logouts share the
                // versionDB handling above.
                cerrarSesion(rut, aplicacion, idExtra, URL_LOGIN, Encabezados.this, versionDB);
            }
        });

        btnsiguientevista.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Any press while previosActive is false, including the first, only asks whether
                // to load previos. The answer decides whether later presses validate and move on.
                if (!previosActive) {
                    mostrarDialogoCargarPrevios();
                } else {

                    // The checks run in a fixed order: bodega, supplier, centro de costo, pago,
                    // importación, and the first that fails shows its message. For each header
                    // rule, "E" needs a non-empty selected code, "O" and "N" pass without one, and
                    // a null, empty or other value fails. Example: with centroCosto "E" and the
                    // "Seleccionar" row picked, codigoSeleccionadoCentro is "", so the "rellena
                    // los campos necesarios" toast appears.
                    if (!codigoSeleccionado.equals("-25")) {
                        if (proveedorSeleccionadoValido) {
                            // Comprueba el estado de centroCosto
                            if (centroCosto != null && !centroCosto.isEmpty()) {
                                // TextUtils.isEmpty also treats a null code as empty. So an
                                // "E"-rule spinner that never reported a selection fails the same
                                // way as its placeholder row.
                                if ((centroCosto.equals("E") && !TextUtils.isEmpty(codigoSeleccionadoCentro)) || centroCosto.equals("O") || centroCosto.equals("N")) {

                                    if (condicionPago != null && !condicionPago.isEmpty()) {

                                        if ((condicionPago.equals("E") && !TextUtils.isEmpty(codigoSeleccionadoPago)) || condicionPago.equals("O") || condicionPago.equals("N")) {

                                            // If the header response has not arrived, the rule
                                            // fields are null. The flow then stops at the matching
                                            // "define ..." message instead of going on.
                                            if (importacion != null && !importacion.isEmpty()) {
                                                if ((importacion.equals("E") && !TextUtils.isEmpty(codigoImportacion)) || importacion.equals("O") || importacion.equals("N")) {

                                                    // Every check passed. The download runs off the main
                                                    // thread because LoadDataThread uses blocking calls.
                                                    showProgressDialog();
                                                    new LoadDataThread().start();

                                                } else {
                                                    Toast.makeText(getApplicationContext(), "Por favor, rellena los campos necesarios", Toast.LENGTH_SHORT).show();
                                                }
                                            } else {
                                                Toast.makeText(getApplicationContext(), "Por favor, define la importación", Toast.LENGTH_SHORT).show();
                                            }
                                        } else {
                                            Toast.makeText(getApplicationContext(), "Por favor, rellena los campos necesarios", Toast.LENGTH_SHORT).show();
                                        }
                                    } else {
                                        Toast.makeText(getApplicationContext(), "Por favor, define la condición de pago", Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    Toast.makeText(getApplicationContext(), "Por favor, rellena los campos necesarios", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(getApplicationContext(), "Por favor, define el centro de costo", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(getApplicationContext(), "Por favor, rellena Proveedor", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), "Por favor, selecciona un codigo valido", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        // Created last so btnCerrarSesion is already assigned when an invalid-session report
        // clicks it.
        sessionChecker = new SessionChecker(rut, Base_url, aplicacion, idExtra, this);
        sessionChecker.startChecking();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the checks started in onCreate when the activity is destroyed, including after the
        // loader threads call finish().
        sessionChecker.stopChecking();
    }


    /**
     * Fetches the header rules for the document type and copies them into fields without touching
     * the views. verificarEncabezados applies them only when the user declines previos. An
     * unsuccessful or failed call only logs and leaves the fields null.
     */
    private void obtenerEncabezados(int codigo) {

        // Every fetch method in this class assigns this same factory call to a different service
        // interface, always with wsurl, codigo, rut and idExtra.
        TipoDocR tipoDoc = TipoDocApi.getApiServiceDoc(wsurl, codigo, rut, idExtra);

        Call<EncabezadosOb> call = tipoDoc.getEncabezado(codigo);

        call.enqueue(new Callback<EncabezadosOb>() {
            @Override
            public void onResponse(Call<EncabezadosOb> call, Response<EncabezadosOb> response) {
                if (response.isSuccessful()) {
                    Log.d("RESPONSE", "onResponse: " + response.code() + response.message());

                    EncabezadosOb encabezadosOb = response.body();

                    // descripcion later becomes the txvForma text and the "descripcionTipo" extra.
                    // tipoTotales is forwarded only to detalleProducto.
                    descripcion = encabezadosOb.getDescripcion();
                    proveedor = encabezadosOb.getProveedorRequerido();
                    vigente = encabezadosOb.getVigente();
                    centroCosto = encabezadosOb.getCentroCosto();
                    bodegaTipo = encabezadosOb.getBodega();
                    condicionPago = encabezadosOb.getCondicionPago();
                    importacion = encabezadosOb.getAnalisis1();
                    tipoTotales = encabezadosOb.getTipoTotales();

                } else {
                    Log.d("RESPONSE", "onFailure: " + response.code() + response.message());
                }
            }

            @Override
            public void onFailure(Call<EncabezadosOb> call, Throwable t) {
                Log.d("RESPONSE", "onFailure: " + t.getMessage());
            }
        });

    }

    /**
     * Builds the yes/no prompt shown on the first next-step press. Yes switches the screen to
     * previos mode and at once runs the previos button's own checks. No and cancel both apply the
     * header rules and arm the next-step button.
     */
    private void mostrarDialogoCargarPrevios() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Cargar previos");
        builder.setMessage("¿Quieres cargar previos?");

        builder.setPositiveButton("Sí", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Hides the optional inputs, swaps the next-step button for the previos button and
                // shows the previos hint. previosActive stays false.
                ocultartodo();
                btnsiguientevista.setVisibility(View.GONE);
                btnprevios.setVisibility(View.VISIBLE);
                txvOrden.setVisibility(View.VISIBLE);

                previosActive = false;
                // Runs the same checks and loading as a tap on the previos button, so a missing
                // supplier or bodega shows its toast right away.
                btnprevios.performClick();
            }
        });

        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Applies the header rules to the inputs, then sets previosActive so the next
                // press of the next-step button goes to validation instead of this dialog.
                verificarEncabezados();
                btnprevios.setVisibility(View.GONE);
                previosActive = true;
            }
        });

        // Closing the dialog with back or a tap outside behaves the same as No.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                verificarEncabezados();
                btnprevios.setVisibility(View.GONE);
                previosActive = true;
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Resets the header inputs to the starting layout: bodega visible, and pago, centro de costo
     * and importación hidden. txvProveedor and the supplier field are left as they are.
     */
    private void ocultartodo() {
        spinnerPagos.setVisibility(View.GONE);
        spinnerBodega.setVisibility(View.VISIBLE);
        txvBodega.setVisibility(View.VISIBLE);

        spinnerCentroCosto.setVisibility(View.GONE);
        spinnerImportacion.setVisibility(View.GONE);
        txvCentroCosto.setVisibility(View.GONE);
        txvImportacion.setVisibility(View.GONE);
        txvPago.setVisibility(View.GONE);

    }

    /**
     * Loads the bodegas into spinnerBodega, with a "-25" placeholder first. A null body or list is
     * logged and leaves the spinner without an adapter.
     */
    private void obtenerNombreBodega() {
        BodegaService bodegaService = TipoDocApi.getApiServiceDoc(wsurl, codigo, rut, idExtra);

        Call<BodegaRespuestaApi> call = bodegaService.obtenerBodega();

        call.enqueue(new Callback<BodegaRespuestaApi>() {
            @Override
            public void onResponse(Call<BodegaRespuestaApi> call, Response<BodegaRespuestaApi> response) {
                // An unsuccessful status is only logged. codigoSeleccionado then stays "-25", so
                // both buttons keep reporting that no bodega is chosen.
                if (response.isSuccessful()) {
                    BodegaRespuestaApi bodegaRespuesta = response.body();
                    if (bodegaRespuesta != null) {
                        List<BodegaRespuestaApi.Bodega> listaBodegas = bodegaRespuesta.getBodega();
                        if (listaBodegas != null) {
                            List<SpinnerBodega> bodegas = new ArrayList<>();

                            // Agregar la opción por defecto
                            bodegas.add(new SpinnerBodega("-25", "Seleccionar"));

                            // The placeholder sits at position 0, so each server row appears one
                            // position later in the spinner.
                            for (BodegaRespuestaApi.Bodega bodega : listaBodegas) {
                                SpinnerBodega bodegaItem = new SpinnerBodega(bodega.getCodigo(), bodega.getDescripcion());
                                bodegas.add(bodegaItem);
                            }

                            // Crear un ArrayAdapter para el Spinner
                            ArrayAdapter<SpinnerBodega> spinnerAdapter = new ArrayAdapter<>(getApplicationContext(), android.R.layout.simple_spinner_item, bodegas);
                            // Definir el layout de los ítems del dropdown
                            spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            // Establecer el adaptador en el Spinner
                            spinnerBodega.setAdapter(spinnerAdapter);

                            // The listener copies the picked row into codigoSeleccionado and
                            // descripcionSeleccionada. The buttons and the loader threads read
                            // these fields, not the spinner.
                            spinnerBodega.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {

                                    SpinnerBodega selectedBodega = (SpinnerBodega) parentView.getItemAtPosition(position);
                                    if (selectedBodega.getCodigo() != "-25") {
                                        // Obtener el código y la descripción del ítem seleccionado
                                        codigoSeleccionado = selectedBodega.getCodigo();
                                        descripcionSeleccionada = selectedBodega.getDescripcion();
                                        Log.d("SpinnerSelection", "Código: " + codigoSeleccionado + ", Descripción: " + descripcionSeleccionada);
                                    } else {
                                        // Establecer valores predeterminados si no hay selección válida
                                        codigoSeleccionado = "-25" ;
                                    }

                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> parentView) {
                                }
                            });

                        } else {
                            Log.d("RESPONSE", "Lista de Bodegas es null");
                        }
                    } else {
                        Log.d("RESPONSE", "BodegaRespuestaApi es null");
                    }
                } else {
                    Log.d("RESPONSE", "onResponse: " + response.code() + response.message());
                }
            }

            @Override
            public void onFailure(Call<BodegaRespuestaApi> call, Throwable t) {
                Log.d("Response", "onFailure: " + t.getMessage());
            }
        });
    }


    /**
     * Loads payment methods into spinnerPagos, with a placeholder whose code is "" and valor 0.
     */
    private void obtenerMetodoPago() {
        MetodoDePagoService metodoDePagoService = TipoDocApi.getApiServiceDoc(wsurl, codigo, rut, idExtra);

        Call<PagoRespuestaApi> call = metodoDePagoService.obtenerPago();

        call.enqueue(new Callback<PagoRespuestaApi>() {
            @Override
            public void onResponse(Call<PagoRespuestaApi> call, Response<PagoRespuestaApi> response) {
                // Any failure here leaves the three payment fields null. An "E" payment rule then
                // blocks the next step through TextUtils.isEmpty(null).
                if (response.isSuccessful()) {
                    PagoRespuestaApi pagoRespuestaApi = response.body();
                    Log.d("pago", "onResponse: " + response.code() + response.message());

                    if (pagoRespuestaApi != null) {
                        List<PagoRespuestaApi.pago> listaPago = pagoRespuestaApi.getPago();
                        if (listaPago != null) {
                            List<SpinnerPago> pagos = new ArrayList<>();

                            // Its empty code is what makes an "E" payment rule reject this row in
                            // the next-step checks.
                            pagos.add(new SpinnerPago("", "Seleccionar", 0));

                            for (PagoRespuestaApi.pago pago : listaPago) {

                                // Each row keeps code, description and numeric value, and all
                                // three are forwarded as extras.
                                SpinnerPago pagoitem = new SpinnerPago(pago.getCodigo(), pago.getDescripcion(), pago.getValor());

                                pagos.add(pagoitem);
                            }

                            ArrayAdapter<SpinnerPago> spinnerPagoArrayAdapter = new ArrayAdapter<SpinnerPago>(getApplicationContext(), android.R.layout.simple_spinner_item, pagos);
                            spinnerPagoArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            spinnerPagos.setAdapter(spinnerPagoArrayAdapter);

                            spinnerPagos.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                                    SpinnerPago selectedPago = (SpinnerPago) parentView.getItemAtPosition(position);
                                    // Every selection, the placeholder included, overwrites all
                                    // three payment fields. Going back to "Seleccionar" after a
                                    // real method resets the code to "" and the value to 0.
                                    codigoSeleccionadoPago = selectedPago.getCodigo();
                                    descripcionSeleccionadoPago = selectedPago.getDescripcion();
                                    valorSeleccionadoPago = selectedPago.getValor();
                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> parentView) {

                                }
                            });
                        } else {
                            Log.d("PAGO", "Lista de Pago es null");
                        }
                    } else {
                        Log.d("PAGO", "PagoRespuestaAPI es null");
                    }
                } else {
                    Log.d("PAGO", "onResponse: " + response.code() + response.message());
                }
            }

            @Override
            public void onFailure(Call<PagoRespuestaApi> call, Throwable t) {
                Log.d("PAGO", "onFailure: " + t.getMessage());
            }
        });
    }

    /**
     * Loads the centros de costo into spinnerCentroCosto, with an empty-code placeholder first.
     */
    private void obtenerCentroCosto() {
        // This local variable shadows the centroCosto field. Inside this method the name refers to
        // the service, so the header rule field is not changed here.
        CentroCostoService centroCosto = TipoDocApi.getApiServiceDoc(wsurl, codigo, rut, idExtra);

        Call<CentroCostoRespuestaApi> call = centroCosto.obtenercentrocosto();

        call.enqueue(new Callback<CentroCostoRespuestaApi>() {
            @Override
            public void onResponse(Call<CentroCostoRespuestaApi> call, Response<CentroCostoRespuestaApi> response) {
                // An unsuccessful status, a null body or a null list leaves the spinner without an
                // adapter. codigoSeleccionadoCentro then stays null, which an "E" rule rejects.
                if (response.isSuccessful()) {
                    CentroCostoRespuestaApi centroCostoRespuestaApi = response.body();
                    Log.d("CENTROCOSTO", "onResponse: " + response.code() + response.message());

                    if (centroCostoRespuestaApi != null) {
                        List<CentroCostoRespuestaApi.Centro> listaCentros = centroCostoRespuestaApi.getCentros();
                        if (listaCentros != null) {
                            List<SpinnerCentroCosto> centrosCosto = new ArrayList<>();

                            // Agregar la opción por defecto
                            centrosCosto.add(new SpinnerCentroCosto("", "Seleccionar"));

                            for (CentroCostoRespuestaApi.Centro centro : listaCentros) {
                                SpinnerCentroCosto centroCostoItem = new SpinnerCentroCosto(centro.getCodigo(), centro.getDescripcion());
                                centrosCosto.add(centroCostoItem);
                            }

                            // Crear un ArrayAdapter para el Spinner
                            ArrayAdapter<SpinnerCentroCosto> spinnerAdapter = new ArrayAdapter<>(getApplicationContext(), android.R.layout.simple_spinner_item, centrosCosto);
                            // Definir el layout de los ítems del dropdown
                            spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            // Establecer el adaptador en el Spinner
                            spinnerCentroCosto.setAdapter(spinnerAdapter);

                            // As with payment, the placeholder row stores "" in
                            // codigoSeleccionadoCentro. An "E" centro de costo rule fails on it,
                            // while "O" and "N" accept it and forward "" as "codigoCosto".
                            spinnerCentroCosto.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                                    // Obtener el ítem seleccionado
                                    SpinnerCentroCosto selectedCentroCosto = (SpinnerCentroCosto) parentView.getItemAtPosition(position);

                                    // Obtener el código y la descripción del ítem seleccionado
                                    codigoSeleccionadoCentro = selectedCentroCosto.getCodigo();
                                    descripcionSeleccionadaCentro = selectedCentroCosto.getDescripcion();
                                    Log.d("SpinnerSelection", "Código: " + codigoSeleccionadoCentro + ", Descripción: " + descripcionSeleccionadaCentro);
                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> parentView) {
                                }
                            });

                        } else {
                            Log.d("CENTROCOSTO", "Lista de Centros de Costo es null");
                        }
                    } else {
                        Log.d("CENTROCOSTO", "CentroCostoRespuestaApi es null");
                    }
                } else {
                    Log.d("CENTROCOSTO", "onResponse: " + response.code() + response.message());
                }
            }

            @Override
            public void onFailure(Call<CentroCostoRespuestaApi> call, Throwable t) {
                Log.d("CENTROCOSTO", "onFailure: " + t.getMessage());
            }
        });
    }

    /**
     * Loads importación options into spinnerImportacion behind an empty-code placeholder. The pick
     * goes to codigoImportacion and descImportacion, which the importación rule check and both
     * next screens read.
     */
    private void obtenerImportacion() {
        ImportacionService importacionService = TipoDocApi.getApiServiceDoc(wsurl, codigo, rut, idExtra);

        Call<ImportacionRespuestaApi> call = importacionService.getImportacion();

        call.enqueue(new Callback<ImportacionRespuestaApi>() {
            @Override
            public void onResponse(Call<ImportacionRespuestaApi> call, Response<ImportacionRespuestaApi> response) {
                // Any failure here leaves the spinner without an adapter and codigoImportacion
                // null, which an "E" importación rule then rejects.
                if (response.isSuccessful()) {
                    ImportacionRespuestaApi importacionRespuestaApi = response.body();

                    if (importacionRespuestaApi != null) {
                        List<ImportacionRespuestaApi.importacion> listaImportacion = importacionRespuestaApi.getImportacion();

                        if (listaImportacion != null) {
                            List<SpinnerImportacion> importaciones = new ArrayList<>();

                            // Agregar la opción por defecto
                            importaciones.add(new SpinnerImportacion("", "Seleccionar"));

                            for (ImportacionRespuestaApi.importacion itemImportacion : listaImportacion) {
                                SpinnerImportacion importacionItem = new SpinnerImportacion(itemImportacion.getCodigo(), itemImportacion.getDescripcion());
                                importaciones.add(importacionItem);
                            }

                            // Crear un ArrayAdapter para el Spinner
                            ArrayAdapter<SpinnerImportacion> spinnerAdapter = new ArrayAdapter<>(getApplicationContext(), android.R.layout.simple_spinner_item, importaciones);
                            // Definir el layout de los ítems del dropdown
                            spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            // Establecer el adaptador en el Spinner
                            spinnerImportacion.setAdapter(spinnerAdapter);

                            spinnerImportacion.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                                    // Obtener el ítem seleccionado
                                    SpinnerImportacion selectedImportacion = (SpinnerImportacion) parentView.getItemAtPosition(position);

                                    // Obtener el código y la descripción del ítem seleccionado
                                    codigoImportacion = selectedImportacion.getCodigo();
                                    descImportacion = selectedImportacion.getDescripcion();
                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> parentView) {
                                }
                            });

                        } else {
                            Log.d("Importacion", "Lista de Centros de Costo es null");
                        }
                    } else {
                        Log.d("Importacion", "CentroCostoRespuestaApi es null");
                    }
                } else {
                    Log.d("Importacion", "onResponse: " + response.code() + response.message());
                }
            }

            @Override
            public void onFailure(Call<ImportacionRespuestaApi> call, Throwable t) {
                Log.d("IMPORTACION", "onFailure: " + t.getMessage());
            }
        });
    }


    /**
     * Binds the supplier list to the autocomplete field through SpinnerProveedorArrayAdapter. It
     * is called from the supplier fetch callback once the list has arrived.
     */
    private void setUpAutoCompleteTextView(List<SpinnerProveedor> listaProveedores) {
        SpinnerProveedorArrayAdapter adapter = new SpinnerProveedorArrayAdapter(this, listaProveedores);
        AutoCompleteTextView autoCompleteTextView = findViewById(R.id.autoCompleteTextView2);
        autoCompleteTextView.setAdapter(adapter);

        autoCompleteTextView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The first character chooses the filter. "76..." filters by code, "Dis..."
                // filters by name, and an emptied field goes back to name filtering.
                if (s.length() > 0) {
                    char firstChar = s.charAt(0);
                    if (Character.isDigit(firstChar)) {
                        adapter.setFilterMode(SpinnerProveedorArrayAdapter.FilterMode.BY_CODE);
                    } else {
                        adapter.setFilterMode(SpinnerProveedorArrayAdapter.FilterMode.BY_NAME);
                    }
                } else {
                    // Si el texto está vacío, restaurar el filtro predeterminado por nombre
                    adapter.setFilterMode(SpinnerProveedorArrayAdapter.FilterMode.BY_NAME);
                }
            }
        });

        autoCompleteTextView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Obtener el ítem seleccionado
                SpinnerProveedor proveedorSeleccionado = (SpinnerProveedor) parent.getItemAtPosition(position);
                // A dropdown pick is the only way the supplier becomes valid. It stores the
                // supplier code, the row's cta_codigo as rutproveedor and its razón social for the
                // next screen.
                codigoSeleccionadoProveedor = proveedorSeleccionado.getCodigo();
                rutproveedor = proveedorSeleccionado.getCta_codigo();
                descripcionSeleccionadaProveedor = proveedorSeleccionado.getRazonsocial();
                proveedorSeleccionadoValido = true;
                Log.d("PROVEEDOR", "Código: " + proveedorSeleccionado.getCodigo() +
                        ", Código Verificador: " + proveedorSeleccionado.getCodigoverificador() +
                        ", CTA Código: " + proveedorSeleccionado.getCta_codigo() +
                        ", Razón Social: " + proveedorSeleccionado.getRazonsocial());
            }
        });
    }

    /**
     * Loads suppliers into the autocomplete. Unlike the spinners, there is no placeholder row; an
     * empty field simply has no pick.
     */
    private void obtenerProveedor() {
        ProveedorService proveedorService = TipoDocApi.getApiServiceDoc(wsurl, codigo, rut, idExtra);

        Call<ProveedorRespuestaApi> call = proveedorService.obtenerproveedor();

        call.enqueue(new Callback<ProveedorRespuestaApi>() {
            @Override
            public void onResponse(Call<ProveedorRespuestaApi> call, Response<ProveedorRespuestaApi> response) {
                // An unsuccessful status, a null body or a null list only logs. The field then
                // never gets an adapter, so no supplier can be picked and both buttons stop at the
                // supplier check.
                if (response.isSuccessful()) {
                    ProveedorRespuestaApi proveedorRespuestaApi = response.body();
                    Log.d("PROVEEDOR", "onResponse: " + response.code() + response.message());

                    if (proveedorRespuestaApi != null) {
                        List<ProveedorRespuestaApi.Proveedor> listaProveedor = proveedorRespuestaApi.getProveedor();
                        if (listaProveedor != null) {
                            List<SpinnerProveedor> listaSpinnerProveedor = new ArrayList<>();

                            for (ProveedorRespuestaApi.Proveedor proveedor : listaProveedor) {
                                SpinnerProveedor spinnerProveedor = new SpinnerProveedor(
                                        proveedor.getCodigo(),
                                        proveedor.getCodigoverificador(),
                                        proveedor.getCtacodigo(),
                                        proveedor.getRazonsocial());
                                listaSpinnerProveedor.add(spinnerProveedor);
                            }
                            // Until this runs the field has no adapter, so typing shows no
                            // suggestions.
                            setUpAutoCompleteTextView(listaSpinnerProveedor);
                        } else {
                            Log.d("PROVEEDOR", "Lista de Proveedores es null");
                        }
                    } else {
                        Log.d("PROVEEDOR", "ProveedorRespuestaApi es null");
                    }
                } else {
                    Log.d("PROVEEDOR", "onResponse: " + response.code() + response.message());
                }
            }

            @Override
            public void onFailure(Call<ProveedorRespuestaApi> call, Throwable t) {
                Log.d("PROVEEDOR", "onFailure: " + t.getMessage());
            }
        });
    }


    /**
     * Shows a notice, then runs the same logout as the drawer button by clicking it, so the
     * versionDB handling lives in one listener.
     */
    @Override
    public void onSessionInvalid() {
        Toast.makeText(this, "Sesión inválida", Toast.LENGTH_SHORT).show();
        btnCerrarSesion.performClick();
    }

    /**
     * Hands the given values to a new CerrarSesion on each call; the button passes the current
     * URL_LOGIN.
     */
    @Override
    public void cerrarSesion(Integer rut, String aplicacion, Integer id, String URL_LOGIN, Context context, int versionDB) {
        CerrarSesion cerrarSesion = new CerrarSesion();
        cerrarSesion.cerrarSesion(rut, aplicacion, id, URL_LOGIN, context, versionDB);
    }

    /**
     * Not cancelable, so back cannot dismiss it while a loader thread works. Each call builds a
     * new dialog and replaces the field.
     */
    private void showProgressDialog() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Cargando productos, Esto puede tardar unos segundos...");
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * The loader threads call this from their success runnables and from their finally blocks. The
     * isShowing check makes the later of the two calls do nothing.
     */
    private void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Applies the header rules to the inputs, so it must run after obtenerEncabezados has
     * answered. A rule still null leaves that input's visibility as it was. For importación,
     * centro de costo, bodega and pago, "E" shows the input with an asterisk in the label, "O"
     * shows it without one, and any other value hides it.
     */
    private void verificarEncabezados() {

        // proveedor comes from getProveedorRequerido. False, which is also its default before the
        // header arrives, hides only the supplier label. The supplier field and the supplier check
        // in the next-step path are not affected.
        if (!proveedor) {
            txvProveedor.setVisibility(View.GONE);
        } else {
            txvProveedor.setVisibility(View.VISIBLE);
            txvProveedor.setText("Proveedor *");
        }


        if (importacion != null) {

            switch (importacion) {
                case "E":
                    spinnerImportacion.setVisibility(View.VISIBLE);
                    txvImportacion.setVisibility(View.VISIBLE);
                    txvImportacion.setText("Importacion *");
                    break;
                case "O":
                    spinnerImportacion.setVisibility(View.VISIBLE);
                    txvImportacion.setVisibility(View.VISIBLE);
                    txvImportacion.setText("Importacion");
                    break;
                default:
                    spinnerImportacion.setVisibility(View.GONE);
                    txvImportacion.setVisibility(View.GONE);
                    break;
            }
        }

        if (centroCosto != null) {
            switch (centroCosto) {
                case "E":
                    spinnerCentroCosto.setVisibility(View.VISIBLE);
                    txvCentroCosto.setVisibility(View.VISIBLE);
                    txvCentroCosto.setText("Centro Costo *");
                    break;
                case "O":
                    spinnerCentroCosto.setVisibility(View.VISIBLE);
                    txvCentroCosto.setVisibility(View.VISIBLE);
                    txvCentroCosto.setText("Centro Costo");
                    break;
                // The default hides the spinner with GONE but the label with INVISIBLE, so the
                // label's space stays reserved.
                default:
                    spinnerCentroCosto.setVisibility(View.GONE);
                    txvCentroCosto.setVisibility(View.INVISIBLE);
                    break;
            }
        }

        if (bodegaTipo != null) {
            switch (bodegaTipo) {
                case "E":
                    spinnerBodega.setVisibility(View.VISIBLE);
                    txvBodega.setVisibility(View.VISIBLE);
                    txvBodega.setText("Bodega *");
                    break;
                case "O":
                    spinnerBodega.setVisibility(View.VISIBLE);
                    txvBodega.setVisibility(View.VISIBLE);
                    txvBodega.setText("Bodega");
                    break;
                // The reverse of centro de costo: the spinner becomes INVISIBLE and keeps its
                // space, while the label is GONE.
                default:
                    spinnerBodega.setVisibility(View.INVISIBLE);
                    txvBodega.setVisibility(View.GONE);
                    break;
            }
        }

        if (condicionPago != null) {
            switch (condicionPago) {
                case "E":
                    spinnerPagos.setVisibility(View.VISIBLE);
                    txvPago.setVisibility(View.VISIBLE);
                    txvPago.setText("Forma de Pago *");
                    break;
                case "O":
                    spinnerPagos.setVisibility(View.VISIBLE);
                    txvPago.setVisibility(View.VISIBLE);
                    txvPago.setText("Forma de Pago");
                    break;
                // Same pattern as bodega: the spinner is INVISIBLE and the label is GONE.
                default:
                    spinnerPagos.setVisibility(View.INVISIBLE);
                    txvPago.setVisibility(View.GONE);
                    break;
            }
        }

        // Replaces the starting prompt with the document type description. A null descripcion
        // shows an empty label.
        txvForma.setVisibility(View.VISIBLE);
        txvForma.setText(descripcion);
    }

    /**
     * Worker thread for the previos path. It downloads products and barcodes with blocking calls,
     * stores them locally only when the product count differs, and opens SeleccionPrevios with
     * every selection as extras.
     */
    private class CargaDePrevios extends Thread {
        @Override
        public void run() {
            try {

                ProductoService productoService = TipoDocApi.getApiServiceDoc(wsurl, codigo, rut, idExtra);
                Call<ProductoRespuestaApi> call = productoService.obtenerProducto();

                CodbarService codbarService = TipoDocApi.getApiServiceDoc(wsurl, codigo, rut, idExtra);
                Call<CodbarRespuestaApi> callCodbar = codbarService.obtenercodproducto();

                // execute() blocks, which is why this runs on its own thread. The barcode call
                // starts only after the product call returns, and an IOException from either goes
                // straight to the catch.
                Response<ProductoRespuestaApi> response = call.execute();
                Response<CodbarRespuestaApi> responseCodbar = callCodbar.execute();

                if (response.isSuccessful() && responseCodbar.isSuccessful()) {
                    ProductoRespuestaApi productoRespuesta = response.body();
                    CodbarRespuestaApi codbarRespuestaApi = responseCodbar.body();

                    if (productoRespuesta != null && codbarRespuestaApi != null) {
                        List<ProductoRespuestaApi.Producto> productos = productoRespuesta.getProductos();
                        List<CodbarRespuestaApi.Codbar> codigosBarras = codbarRespuestaApi.getCodbarras();

                        // The product list must be non-empty, but the barcode list only has to be
                        // non-null, so an empty barcode list still goes ahead.
                        if (productos != null && !productos.isEmpty() && codigosBarras != null) {
                            // Compares the local record total with the downloaded product count.
                            // For example, 120 local against 120 downloaded skips the save, while
                            // 118 against 120 saves both lists. Equal counts are treated as
                            // current even if the contents differ.
                            int cantidadRegistrosActual = dbHelper.obtenerCantidadTotalRegistros();

                            if (cantidadRegistrosActual != productos.size()) {
                                dbHelper.guardarDatosLocales(productos, codigosBarras);
                                // Dialog and activity calls must run on the main thread, hence
                                // runOnUiThread. finish() removes this screen, so back does not
                                // return to it.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        dismissProgressDialog();
                                        // SeleccionPrevios receives the supplier description under
                                        // "descripcionProveedor", while detalleProducto gets it
                                        // under "descripcionSeleccionadaProveedor". Keep each key
                                        // in step with its receiver.
                                        Intent intent = new Intent(Encabezados.this, SeleccionPrevios.class);
                                        intent.putExtra("codigo", codigo);
                                        intent.putExtra("rut", rut);
                                        intent.putExtra("codigoProveedor", codigoSeleccionadoProveedor);
                                        intent.putExtra("rutProveedor", rutproveedor);
                                        intent.putExtra("descripcionProveedor", descripcionSeleccionadaProveedor);
                                        intent.putExtra("codigoBodega", codigoSeleccionado);
                                        intent.putExtra("descripcionBodega", descripcionSeleccionada);
                                        intent.putExtra("codigopago", codigoSeleccionadoPago);
                                        intent.putExtra("descripcionpago", descripcionSeleccionadoPago);
                                        intent.putExtra("valorpago", valorSeleccionadoPago);
                                        intent.putExtra("codigoCosto", codigoSeleccionadoCentro);
                                        intent.putExtra("codigoImportacion", codigoImportacion);
                                        intent.putExtra("descImportacion", descImportacion);
                                        intent.putExtra("razonsocial_EXTRA", razonSocial);
                                        intent.putExtra("DigitoVerificador", Digito);
                                        intent.putExtra("UsuarioExtra", usuario);
                                        intent.putExtra("idExtra", idExtra);
                                        intent.putExtra("aplicacionExtra", aplicacion);
                                        intent.putExtra("descripcionTipo", descripcion);
                                        Log.d("JsonHistorial", "onClick: " + codigoSeleccionado);
                                        intent.putExtra("estado", Estado);
                                        intent.putExtra("versionDB", versionDB);
                                        startActivity(intent);
                                        finish();
                                    }
                                });
                            } else {
                                // Same navigation as above without the local save; reached when
                                // the counts match.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        dismissProgressDialog();
                                        Intent intent = new Intent(Encabezados.this, SeleccionPrevios.class);
                                        intent.putExtra("codigo", codigo);
                                        intent.putExtra("rut", rut);
                                        intent.putExtra("codigoProveedor", codigoSeleccionadoProveedor);
                                        intent.putExtra("rutProveedor", rutproveedor);
                                        intent.putExtra("descripcionProveedor", descripcionSeleccionadaProveedor);
                                        intent.putExtra("codigoBodega", codigoSeleccionado);
                                        intent.putExtra("descripcionBodega", descripcionSeleccionada);
                                        intent.putExtra("codigopago", codigoSeleccionadoPago);
                                        intent.putExtra("descripcionpago", descripcionSeleccionadoPago);
                                        intent.putExtra("valorpago", valorSeleccionadoPago);
                                        intent.putExtra("codigoCosto", codigoSeleccionadoCentro);
                                        intent.putExtra("codigoImportacion", codigoImportacion);
                                        intent.putExtra("descImportacion", descImportacion);
                                        intent.putExtra("razonsocial_EXTRA", razonSocial);
                                        intent.putExtra("DigitoVerificador", Digito);
                                        intent.putExtra("UsuarioExtra", usuario);
                                        intent.putExtra("idExtra", idExtra);
                                        intent.putExtra("aplicacionExtra", aplicacion);
                                        intent.putExtra("descripcionTipo", descripcion);
                                        Log.d("JsonHistorial", "onClick: " + codigoSeleccionado);
                                        intent.putExtra("estado", Estado);
                                        intent.putExtra("versionDB", versionDB);
                                        startActivity(intent);
                                        finish();

                                    }
                                });
                            }
                        } else {
                            // Every failure path only logs. The screen stays open and the finally
                            // block closes the dialog, so the user can press the button again.
                            Log.e("Productos o CodigosBarras", "La lista de productos o códigos de barras es nula o está vacía");
                        }
                    } else {
                        Log.e("Productos o CodigosBarras", "La respuesta de la API contiene datos nulos");
                    }
                } else {
                    // Only the product response's message is logged, even when the barcode call
                    // was the one that failed.
                    Log.e("Productos o CodigosBarras", "Error en la respuesta de la API: " + response.message());
                }
            } catch (IOException e) {
                Log.e("Productos o CodigosBarras", "Error al realizar la llamada a la API", e);
            } finally {
                // Also runs on success, so the dialog closes even before the UI runnable has run.
                dismissProgressDialog();
            }
        }
    }


    /**
     * Worker thread for the regular path. It makes the same two blocking downloads as
     * CargaDePrevios, but calls guardarDatosLocales on every accepted download and opens
     * detalleProducto.
     */
    private class LoadDataThread extends Thread {
        @Override
        public void run() {
            try {

                ProductoService productoService = TipoDocApi.getApiServiceDoc(wsurl, codigo, rut, idExtra);
                Call<ProductoRespuestaApi> call = productoService.obtenerProducto();

                CodbarService codbarService = TipoDocApi.getApiServiceDoc(wsurl, codigo, rut, idExtra);
                Call<CodbarRespuestaApi> callCodbar = codbarService.obtenercodproducto();

                Response<ProductoRespuestaApi> response = call.execute();
                Response<CodbarRespuestaApi> responseCodbar = callCodbar.execute();

                if (response.isSuccessful() && responseCodbar.isSuccessful()) {
                    ProductoRespuestaApi productoRespuesta = response.body();
                    CodbarRespuestaApi codbarRespuestaApi = responseCodbar.body();

                    if (productoRespuesta != null && codbarRespuestaApi != null) {
                        List<ProductoRespuestaApi.Producto> productos = productoRespuesta.getProductos();
                        List<CodbarRespuestaApi.Codbar> codigosBarras = codbarRespuestaApi.getCodbarras();

                        // Same acceptance rule as the previos loader: a non-empty product list and
                        // a non-null barcode list.
                        if (productos != null && !productos.isEmpty() && codigosBarras != null) {
                            // There is no count comparison here, unlike CargaDePrevios, so each
                            // accepted download is passed to guardarDatosLocales.
                            dbHelper.guardarDatosLocales(productos, codigosBarras);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dismissProgressDialog();
                                    Intent intent = new Intent(Encabezados.this, detalleProducto.class);
                                    intent.putExtra("codigo", codigo);
                                    intent.putExtra("rut", rut);
                                    intent.putExtra("codigoProveedor", codigoSeleccionadoProveedor);
                                    intent.putExtra("descripcionSeleccionadaProveedor", descripcionSeleccionadaProveedor);
                                    intent.putExtra("rutProveedor", rutproveedor);
                                    intent.putExtra("codigoBodega", codigoSeleccionado);
                                    intent.putExtra("descripcionBodega", descripcionSeleccionada);
                                    intent.putExtra("codigopago", codigoSeleccionadoPago);
                                    intent.putExtra("descripcionpago", descripcionSeleccionadoPago);
                                    intent.putExtra("valorpago", valorSeleccionadoPago);
                                    intent.putExtra("codigoCosto", codigoSeleccionadoCentro);
                                    intent.putExtra("codigoImportacion", codigoImportacion);
                                    intent.putExtra("descImportacion", descImportacion);
                                    intent.putExtra("razonsocial_EXTRA", razonSocial);
                                    intent.putExtra("DigitoVerificador", Digito);
                                    intent.putExtra("UsuarioExtra", usuario);
                                    intent.putExtra("idExtra", idExtra);
                                    intent.putExtra("aplicacionExtra", aplicacion);
                                    intent.putExtra("descripcionTipo", descripcion);
                                    intent.putExtra("estado", Estado);
                                    // tipoTotales, from the header response, goes only to this
                                    // screen and not to SeleccionPrevios.
                                    intent.putExtra("tipoTotales", tipoTotales);
                                    intent.putExtra("versionDB", versionDB);
                                    startActivity(intent);
                                    finish();
                                }
                            });
                        } else {
                            Log.e("Productos o CodigosBarras", "La lista de productos o códigos de barras es nula o está vacía");
                        }
                    } else {
                        Log.e("Productos o CodigosBarras", "La respuesta de la API contiene datos nulos");
                    }
                } else {
                    Log.e("Productos o CodigosBarras", "Error en la respuesta de la API: " + response.message());
                }
            } catch (IOException e) {
                // Only the IOException from execute() is caught. Any other exception ends the
                // thread after the finally block runs.
                Log.e("Productos o CodigosBarras", "Error al realizar la llamada a la API", e);
            } finally {
                dismissProgressDialog();
            }
        }
    }
}
