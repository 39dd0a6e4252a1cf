package cl.belvevo.controlinventarioingresomercaderia;

public final class R {
    private R() {
    }

    public static final class array {
        public static int com_google_android_gms_fonts_certs = 2130903040;
        public static int com_google_android_gms_fonts_certs_dev = 2130903041;
        public static int com_google_android_gms_fonts_certs_prod = 2130903042;
        public static int preloaded_fonts = 2130903043;

        private array() {
        }
    }

    public static final class color {
        public static int black = 2131099681;
        public static int white = 2131100389;

        private color() {
        }
    }

    public static final class drawable {
        public static int anadir__1_ = 2131230840;
        public static int anadir__2_ = 2131230841;
        public static int anadir__3_ = 2131230842;
        public static int anadir__4_ = 2131230843;
        public static int anadir__5_ = 2131230844;
        public static int anadir__6_ = 2131230845;
        public static int anadir_simbolo = 2131230846;
        public static int apk_ingreso_mercaderia = 2131230847;
        public static int apk_inventario = 2131230848;
        public static int arrow_small_left = 2131230849;
        public static int background = 2131230852;
        public static int boton_de_resta = 2131230853;
        public static int boton_de_resta__1_ = 2131230854;
        public static int boton_de_resta__2_ = 2131230855;
        public static int boton_de_resta__3_ = 2131230856;
        public static int boton_login_rut = 2131230857;
        public static int confirmaciondatos_inventario = 2131230866;
        public static int descargar = 2131230867;
        public static int eliminar = 2131230873;
        public static int flecha_hacia_abajo_para_navegar = 2131230874;
        public static int flecha_hacia_abajo_para_navegar__1_ = 2131230875;
        public static int historial = 2131230876;
        public static int history_fill0_wght400_grad0_opsz24 = 2131230877;
        public static int ic_launcher_background = 2131230882;
        public static int ic_launcher_foreground = 2131230883;
        public static int icon_adv_ventas = 2131230892;
        public static int icon_adv_ventas_blanco = 2131230893;
        public static int icon_adv_ventas_v_dos = 2131230894;
        public static int icon_borrador = 2131230895;
        public static int icon_clientes = 2131230896;
        public static int icon_clientes_hover = 2131230897;
        public static int icon_configuracion = 2131230898;
        public static int icon_corazon = 2131230899;
        public static int icon_exit = 2131230900;
        public static int icon_historia = 2131230901;
        public static int icon_historia_hover = 2131230902;
        public static int icon_like = 2131230903;
        public static int icon_pregunta_uno = 2131230904;
        public static int icon_ticket = 2131230905;
        public static int icon_ticket_v_uno = 2131230906;
        public static int inicio_ingreso_mercaderia = 2131230907;
        public static int inicio_inventario = 2131230908;
        public static int login_user_pass = 2131230909;
        public static int logo_erp__1_ = 2131230910;
        public static int logolanix = 2131230911;
        public static int lupamain24 = 2131230912;
        public static int mas = 2131230924;
        public static int menos = 2131230935;
        public static int mini_manual = 2131230936;
        public static int perfil = 2131230987;
        public static int scanner_cel_70x65__1_ = 2131230988;
        public static int send1 = 2131230989;
        public static int share1 = 2131230990;
        public static int signo_menos = 2131230991;
        public static int signo_menos__1_ = 2131230992;
        public static int splashscreen = 2131230993;
        public static int trash_solid = 2131230997;
        public static int user_regular = 2131230998;
        public static int verificacion_ingreso_mercaderia = 2131230999;

        private drawable() {
        }
    }

    public static final class font {
        public static int ibm_plex_sans_bold = 2131296256;

        private font() {
        }
    }

    public static final class id {
        public static int EncabezadoPrevio = 2131361796;
        public static int IngresoRut = 2131361798;
        public static int Ingresomercaderiatxt = 2131361799;
        public static int RazonSocial = 2131361802;
        public static int Ruttext = 2131361803;
        public static int TableLayout = 2131361811;
        public static int acceptButton = 2131361813;
        public static int arrowImageView = 2131361880;
        public static int autoCompleteTextView = 2131361885;
        public static int autoCompleteTextView2 = 2131361886;
        public static int backButton = 2131361889;
        public static int botonEliminar = 2131361896;
        public static int btnCamera = 2131361902;
        public static int btnCerrarSesion = 2131361903;
        public static int btnEnviar = 2131361904;
        public static int btnGuardar = 2131361905;
        public static int btnHamburguesa = 2131361906;
        public static int btneditar = 2131361907;
        public static int btnllevaraitem = 2131361908;
        public static int btnrestar = 2131361909;
        public static int btnsumar = 2131361910;
        public static int button = 2131361911;
        public static int button2 = 2131361912;
        public static int button3 = 2131361913;
        public static int button4 = 2131361914;
        public static int buttonLayout = 2131361915;
        public static int buttonprevios = 2131361917;
        public static int cancelButton = 2131361920;
        public static int checkBoxMostrarContraseña = 2131361931;
        public static int checkBoxTerminos = 2131361932;
        public static int closeButton = 2131361941;
        public static int contraseña = 2131361952;
        public static int costo = 2131361955;
        public static int divider = 2131361982;
        public static int drawerLayout = 2131361991;
        public static int editTextDate = 2131361998;
        public static int editcosto = 2131362000;
        public static int edittextcantidad = 2131362001;
        public static int edittextlote = 2131362002;
        public static int edittextserie = 2131362003;
        public static int historial = 2131362040;
        public static int imageButton = 2131362051;
        public static int imageButton2 = 2131362052;
        public static int imageView3 = 2131362053;
        public static int imageViewBackground = 2131362054;
        public static int imageViewProfile = 2131362055;
        public static int imgbtnEliminar = 2131362056;
        public static int imgdevprod = 2131362057;
        public static int itemhistorial = 2131362066;
        public static int linear1 = 2131362077;
        public static int linear2 = 2131362078;
        public static int linearlayout = 2131362079;
        public static int manual = 2131362083;
        public static int messageTextView = 2131362110;
        public static int navigationView = 2131362144;
        public static int razonsocialdocs = 2131362188;
        public static int recyclerViewHistorial = 2131362190;
        public static int recyclerViewSeries = 2131362191;
        public static int rutVisionUser = 2131362199;
        public static int scrollView2 = 2131362209;
        public static int scrollView3 = 2131362210;
        public static int scrollView6 = 2131362211;
        public static int serieeditable = 2131362240;
        public static int spinner2 = 2131362258;
        public static int spinner3 = 2131362259;
        public static int spinner4 = 2131362260;
        public static int spinnerImportacion = 2131362261;
        public static int tableLayout = 2131362284;
        public static int textView = 2131362305;
        public static int textView11 = 2131362306;
        public static int textView2 = 2131362307;
        public static int textView3 = 2131362308;
        public static int textView4 = 2131362309;
        public static int textView5 = 2131362310;
        public static int textView6 = 2131362311;
        public static int textView7 = 2131362312;
        public static int textViewCantidad = 2131362313;
        public static int textViewCodigoBarras = 2131362314;
        public static int textViewContador = 2131362315;
        public static int textViewIngresarUsuario = 2131362316;
        public static int textViewNombreProducto = 2131362317;
        public static int textViewProveedor = 2131362318;
        public static int textViewSerie = 2131362319;
        public static int textViewTerminos = 2131362320;
        public static int textViewUser = 2131362321;
        public static int titleTextView = 2131362334;
        public static int toolbar = 2131362337;
        public static int txtCodEmpresa = 2131362349;
        public static int txtdescripcionfolio = 2131362350;
        public static int txvBodega = 2131362351;
        public static int txvCantidad = 2131362352;
        public static int txvCantidadFinal = 2131362353;
        public static int txvCentroCosto = 2131362354;
        public static int txvCerrarSesion = 2131362355;
        public static int txvCodProducto = 2131362356;
        public static int txvCosto = 2131362357;
        public static int txvForma = 2131362358;
        public static int txvImportacion = 2131362359;
        public static int txvLote = 2131362360;
        public static int txvOrden = 2131362361;
        public static int txvPago = 2131362362;
        public static int txvSerie = 2131362363;
        public static int txvcontadorserie = 2131362364;
        public static int txvfechavencimiento = 2131362365;
        public static int txvnombre = 2131362366;
        public static int txvvalorcantidad = 2131362367;
        public static int txvvalorcod = 2131362368;
        public static int txvvalornombre = 2131362369;
        public static int txvvalorumedida = 2131362370;
        public static int un = 2131362371;
        public static int usuario = 2131362377;

        private id() {
        }
    }

    public static final class layout {
        public static int custom_dialog = 2131558428;
        public static int enviaroguardar = 2131558444;
        public static int folionuevo = 2131558445;
        public static int foliosdocs = 2131558446;
        public static int item_historial = 2131558447;
        public static int item_serie = 2131558448;
        public static int login_rut = 2131558449;
        public static int login_usuario = 2131558450;
        public static int menudocs = 2131558470;
        public static int nav_header_main = 2131558503;
        public static int seleccionaprevios = 2131558510;
        public static int serieslayout = 2131558514;

        private layout() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131689472;
        public static int ic_launcher_round = 2131689473;

        private mipmap() {
        }
    }

    public static final class string {
        public static int app_name = 2131886108;

        private string() {
        }
    }

    public static final class style {
        public static int Base_Theme_ControlInventarioIngresoMercaderia = 2131951703;
        public static int Theme_ControlInventarioIngresoMercaderia = 2131952153;

        private style() {
        }
    }

    public static final class xml {
        public static int backup_rules = 2132082688;
        public static int data_extraction_rules = 2132082689;

        private xml() {
        }
    }
}
