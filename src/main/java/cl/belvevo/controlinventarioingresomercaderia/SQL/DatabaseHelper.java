/*
 * Keeps a local SQLite copy of the product catalogue and barcode aliases, a history of saved
 * merchandise entries stored as JSON, the session's RUT and URLs, and a terms-acceptance flag.
 * Catalogue data arrives through guardarDatosLocales, which replaces the products and merges
 * barcode aliases in one transaction. Scans then resolve through obtenerCodigoProductoDesdeCodBar
 * and obtenerProductoPorCodigo. History rows are created by guardarHistorial, listed, read,
 * updated and deleted by their numeric id, which is passed around as a String. Most public methods
 * get the helper's cached database and close it before returning, so the next call reopens it.
 */
package cl.belvevo.controlinventarioingresomercaderia.SQL;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import cl.belvevo.controlinventarioingresomercaderia.responses.CodbarRespuestaApi;
import cl.belvevo.controlinventarioingresomercaderia.responses.ProductoRespuestaApi;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class DatabaseHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "IMMER";
    /**
     * SQLiteOpenHelper compares this number with the version stored in the file; raising it makes
     * onUpgrade run on existing installs, which drops every table and with it all local data.
     */
    private static final int DATABASE_VERSION = 2;
    public static final String TABLE_HISTORIAL = "historial";
    public static final String COLUMN_ID_HISTORIAL = "id";
    public static final String COLUMN_RUT = "rut";
    public static final String COLUMN_JSON_HISTORIAL = "json";
    public static final String TABLE_CODBAR = "CODBAR";
    public static final String COLUMN_CODBARALTERNIVO = "codbarraslaternativo";
    public static final String COLUMN_CODBAR = "codbar";
    public static final String TABLE_TERMINOS = "guardarter";
    public static final String COLUMN_CONFIRMACIONTERMINOS = "confirmacionterminos";
    public static final String TABLE_PRODUCTOS = "productos";
    public static final String COLUMN_CODIGO = "codigo";
    public static final String COLUMN_DESCRIPCION = "descripcion";
    public static final String COLUMN_CONTROLLOTE = "controllote";
    public static final String COLUMN_CONTROLSERIE = "controlserie";
    public static final String COLUMN_UNIDADMEDIDA = "unidadmedida";
    public static final String COLUMN_COSTO = "costo";
    public static final String COLUMN_VIGENCIA = "vigencia";
    public static final String COLUMN_UNIDADALTERNATIVA = "unidadalternativa";
    public static final String COLUMN_DECIMALALTERNATIVO = "decimalalternativo";
    public static final String COLUMN_DECIMALPRINCIPAL = "decimalprincipal";
    public static final String TABLE_SESION = "guardarrutsesion";
    /**
     * Holds the same column name as COLUMN_RUT, but it is used only for the session table.
     */
    public static final String COLUMN_GUARDARRUTSESION = "rut";
    public static final String COLUMN_GUARDARLINK = "link";
    public static final String COLUMN_GUARDARURLPOS = "urlpos";
    public static final String COLUMN_ESTADO = "estado";
    public static final String COLUMN_RUT_PROVEEDOR = "rutproveedor";
    /**
     * Holds a text timestamp in the fixed-width "yyyy-MM-dd HH:mm:ss" form written by
     * guardarHistorial and actualizarHistorial.
     */
    public static final String COLUMN_JSON_FECHA = "fecha";
    public static final String COLUMN_TIPO_ENTRADA = "tipoentrada";

    /**
     * One row per alternative barcode, pointing to the product code in codbar; the primary key
     * lets insertWithOnConflict replace an existing alias instead of adding a duplicate.
     */
    private static final String CREATE_TABLE_CODBAR = "CREATE TABLE " + TABLE_CODBAR + "("
            + COLUMN_CODBARALTERNIVO + " TEXT PRIMARY KEY, "
            + COLUMN_CODBAR + " TEXT)";

    /**
     * codigo is the primary key, so a second product with the same code in one load is rejected by
     * insert and only logged.
     */
    private static final String CREATE_TABLE_PRODUCTOS = "CREATE TABLE " + TABLE_PRODUCTOS + "("
            + COLUMN_CODIGO + " TEXT PRIMARY KEY,"
            + COLUMN_DESCRIPCION + " TEXT,"
            + COLUMN_CONTROLSERIE + " TEXT,"
            + COLUMN_CONTROLLOTE + " TEXT,"
            + COLUMN_UNIDADMEDIDA + " TEXT,"
            + COLUMN_COSTO + " REAL,"
            + COLUMN_VIGENCIA + " TEXT,"
            + COLUMN_UNIDADALTERNATIVA + " TEXT,"
            + COLUMN_DECIMALALTERNATIVO + " INTEGER,"
            + COLUMN_DECIMALPRINCIPAL + " INTEGER)";
    /**
     * AUTOINCREMENT makes SQLite track the highest id handed out in SQLITE_SEQUENCE, so ids of
     * deleted rows are not reused until resetearAutoincrementoTablaHistorial clears that counter.
     */
    private static final String CREATE_TABLE_HISTORIAL = "CREATE TABLE " + TABLE_HISTORIAL + "("
            + COLUMN_ID_HISTORIAL + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + COLUMN_RUT + " TEXT,"
            + COLUMN_JSON_HISTORIAL + " TEXT,"
            + COLUMN_JSON_FECHA + " TEXT,"
            + COLUMN_TIPO_ENTRADA + " TEXT, "
            + COLUMN_RUT_PROVEEDOR + " TEXT )";

    /**
     * rut is the primary key: saving the same RUT twice fails, while different RUTs accumulate as
     * separate rows.
     */
    private static final String CREATE_TABLE_SESION = "CREATE TABLE " + TABLE_SESION + "("
            + COLUMN_GUARDARRUTSESION + " TEXT PRIMARY KEY, "
            + COLUMN_GUARDARLINK + " TEXT, "
            + COLUMN_GUARDARURLPOS + " TEXT, "
            + COLUMN_ESTADO + " INTEGER)";

    /**
     * A single text column that is also the key, so each distinct value can be stored only once.
     */
    private static final String CREATE_TABLE_TERMINOS = "CREATE TABLE " + TABLE_TERMINOS + "("
            + COLUMN_CONFIRMACIONTERMINOS + " TEXT PRIMARY KEY)";

    private Context context;

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        // Keeps the application context rather than the caller's, so the helper does not keep an
        // Activity alive.
        this.context = context.getApplicationContext();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            db.execSQL(CREATE_TABLE_CODBAR);
            db.execSQL(CREATE_TABLE_PRODUCTOS);
            db.execSQL(CREATE_TABLE_HISTORIAL);
            db.execSQL(CREATE_TABLE_SESION);
            db.execSQL(CREATE_TABLE_TERMINOS);
            Log.d("DatabaseHelper", "Tablas creadas correctamente");
        } catch (Exception e) {
            Log.e("DatabaseHelper", "Error al crear tablas", e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        try {
            // Drop all existing tables
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_CODBAR);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_PRODUCTOS);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_HISTORIAL);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_SESION);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_TERMINOS);

            // Create all tables again
            onCreate(db);

            Log.d("DatabaseHelper", "Tablas actualizadas correctamente");
        } catch (Exception e) {
            Log.e("DatabaseHelper", "Error al actualizar tablas", e);
        }
    }

    /**
     * The product list fully replaces the productos table, and the barcode list is merged into
     * CODBAR; both lists are written under one transaction that this method commits and then ends.
     */
    public void guardarDatosLocales(List<ProductoRespuestaApi.Producto> producto, List<CodbarRespuestaApi.Codbar> codbar) {
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            // insertarDatosEnTablaCodProducto opens a nested transaction. If that inner one ends
            // without success (a failed insert or a null list throws), Android rolls back the
            // whole outer transaction, including the product rows. Product insert errors are
            // caught inside insertarDatosEnTablaProducto and do not cause a rollback.
            db.beginTransaction();
            insertarDatosEnTablaProducto(db, TABLE_PRODUCTOS, producto);
            insertarDatosEnTablaCodProducto(db, TABLE_CODBAR, codbar);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e("DatabaseHelper", "Error al insertar datos en la tabla " + TABLE_PRODUCTOS, e);
            Log.e("DatabaseHelper", "Error al insertar datos en la tabla " + TABLE_CODBAR, e);
        } finally {
            if (db != null) {
                db.endTransaction();
                // Closes the helper's shared connection; later calls reopen it through
                // getWritableDatabase or getReadableDatabase.
                db.close();
            }
        }
    }

    @SuppressLint("Range")
    public int obtenerCantidadTotalRegistros() {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = null;
        int cantidadTotalRegistros = 0;

        try {
            String query = "SELECT COUNT(*) FROM " + TABLE_PRODUCTOS;
            cursor = db.rawQuery(query, null);

            if (cursor.moveToFirst()) {
                cantidadTotalRegistros = cursor.getInt(0);
            }
        } catch (Exception e) {
            Log.e("DatabaseHelper", "Error al obtener la cantidad total de registros", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            db.close();
        }

        return cantidadTotalRegistros;
    }

    @SuppressLint("Range")
    public List<String> obtenerCodigosYDescripcionesParaFiltrado(String searchText) {
        SQLiteDatabase db = null;
        List<String> codigosYDescripciones = new ArrayList<>();
        try {
            db = this.getReadableDatabase();
            String query;
            // The branch is chosen by whether Integer.parseInt accepts the text. "123" searches
            // codes, while "abc", an empty string and numbers beyond the int range such as
            // "9999999999" all search descriptions.
            if (esNumero(searchText)) {
                query = "SELECT " + COLUMN_CODIGO + " FROM " + TABLE_PRODUCTOS + " WHERE " + COLUMN_CODIGO + " LIKE ?";
            } else {
                query = "SELECT " + COLUMN_CODIGO + ", " + COLUMN_DESCRIPCION + " FROM " + TABLE_PRODUCTOS + " WHERE " + COLUMN_DESCRIPCION + " LIKE ?";
            }

            // A "%" is appended so the match is a prefix: "12" becomes LIKE '12%'. Any % or _
            // typed by the user also acts as a wildcard, and an empty search becomes LIKE '%',
            // which returns every product.
            Cursor cursor = db.rawQuery(query, new String[]{searchText + "%"});

            while (cursor.moveToNext()) {
                String codigoProducto = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_CODIGO));
                // For a text search each row adds two entries, description then code, so the list
                // reads [desc1, code1, desc2, code2, ...]; for a numeric search it holds only
                // codes.
                if (!esNumero(searchText)) {
                    String descripcionProducto = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_DESCRIPCION));
                    codigosYDescripciones.add(descripcionProducto);
                }
                codigosYDescripciones.add(codigoProducto);
            }
            cursor.close();
        } catch (Exception e) {
            Log.e("DatabaseHelper", "Error al obtener códigos y descripciones desde la base de datos", e);
        } finally {
            if (db != null && db.isOpen()) {
                db.close();
            }
        }
        return codigosYDescripciones;
    }

    @SuppressLint("Range")
    public String obtenerCodigoParaDescripcion(String descripcion) {
        SQLiteDatabase db = null;
        String codigoProducto = null;
        try {
            db = this.getReadableDatabase();
            String query = "SELECT " + COLUMN_CODIGO + " FROM " + TABLE_PRODUCTOS + " WHERE " + COLUMN_DESCRIPCION + " = ?";
            Cursor cursor = db.rawQuery(query, new String[]{descripcion});

            if (cursor.moveToFirst()) {
                codigoProducto = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_CODIGO));
            }
            cursor.close();
        } catch (Exception e) {
            Log.e("DatabaseHelper", "Error al obtener el código desde la base de datos para la descripción: " + descripcion, e);
        } finally {
            if (db != null && db.isOpen()) {
                db.close();
            }
        }
        return codigoProducto;
    }

    /**
     * Decides numeric by parsing as a 32-bit int, so signs such as "-5" count as numbers, while
     * decimals, spaces and values above 2147483647 do not; parseInt(null) also throws
     * NumberFormatException, so null yields false.
     */
    private boolean esNumero(String searchText) {
        try {
            Integer.parseInt(searchText);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    @SuppressLint("Range")
    public String obtenerCodigoProductoDesdeCodBar(String codigoBarra) {
        SQLiteDatabase db = null;
        String codigoProducto = null;
        try {
            // Verificar el código de barras en la tabla CODBAR
            db = this.getReadableDatabase();

            String query = "SELECT " + COLUMN_CODBAR + " FROM " + TABLE_CODBAR + " WHERE " + COLUMN_CODBARALTERNIVO + " = ?";

            Cursor cursor = db.rawQuery(query, new String[]{codigoBarra});

            if (cursor.moveToFirst()) {
                // Si se encuentra el código de barras en la tabla CODBAR, obtener el código de producto asociado
                codigoProducto = cursor.getString(0);
                Log.d("DatabaseHelper", "Código de producto asociado al código de barras: " + codigoProducto);
            } else {
                Log.e("DatabaseHelper", "No se encontró el código de producto para el código de barras proporcionado.");
            }
            // When no alias exists, the scanned value is treated as a product code as-is. For
            // example, with CODBAR holding ("7801", "A100"), "7801" returns "A100", while "9999"
            // returns "9999".
            if (codigoProducto == null) {
                try {
                    db = this.getReadableDatabase();
                    String query2 = "SELECT * FROM " + TABLE_PRODUCTOS +
                            " WHERE " + COLUMN_CODIGO + " = ?";

                    Cursor cursor2 = db.rawQuery(query2, new String[]{codigoBarra});
                    cursor2.close();

                } catch (Exception e) {
                    Log.e("DatabaseHelper", "Error al obtener código de producto desde el código de barras", e);
                } finally {
                    if (db != null && db.isOpen()) {
                        db.close();
                    }
                }
                cursor.close();
                // Returning here still runs the outer finally; the database was already closed
                // just above, so the isOpen check there skips a second close.
                return codigoBarra;
            }
            cursor.close();
        } catch (Exception e) {
            Log.e("DatabaseHelper", "Error al obtener código de producto desde el código de barras", e);
        } finally {
            if (db != null && db.isOpen()) {
                db.close();
            }
        }
        return codigoProducto;
    }

    /**
     * Inserts or replaces one CODBAR row per alias. Its own transaction nests inside the caller's,
     * and an insert error is turned into a RuntimeException that propagates after endTransaction,
     * so the caller's transaction rolls back.
     */
    public void insertarDatosEnTablaCodProducto(SQLiteDatabase db, String tableCodbar, List<CodbarRespuestaApi.Codbar> datos) {
        try {
            db.beginTransaction();

            for (CodbarRespuestaApi.Codbar codproducto : datos) {
                ContentValues values = new ContentValues();
                values.put(COLUMN_CODBARALTERNIVO, codproducto.getCodigobaralternativo());
                values.put(COLUMN_CODBAR, codproducto.getCodbar());
                Log.d("DatabaseHelper", "Insertando en la tabla " + TABLE_CODBAR + " - Código de barras alternativo: " + codproducto.getCodigobaralternativo() + ", Código de barras: " + codproducto.getCodbar());
                // CONFLICT_REPLACE means a repeated alternative barcode overwrites the earlier
                // mapping, and the last one in the list wins, for example two entries for "7801"
                // pointing to "A100" and then "B200" leave "B200".
                long insertSuccess = db.insertWithOnConflict(TABLE_CODBAR, null, values, SQLiteDatabase.CONFLICT_REPLACE);
                // insertWithOnConflict returns -1 on failure instead of throwing; the throw is
                // what aborts the loop and marks the transaction unsuccessful.
                if (insertSuccess == -1) {
                    throw new RuntimeException("Error al insertar datos en la tabla " + TABLE_CODBAR);
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Replaces the product table with the given list. A null list leaves the table untouched and
     * only logs; any exception, including one from a malformed item, is caught here and never
     * reaches the caller's transaction.
     */
    public void insertarDatosEnTablaProducto(SQLiteDatabase db, String tabla, List<ProductoRespuestaApi.Producto> datos) {
        try {
            if (datos != null) {
                // Vaciar la tabla antes de insertar nuevos datos
                db.execSQL("DELETE FROM " + TABLE_PRODUCTOS);

                // Insertar los nuevos datos en la tabla
                for (ProductoRespuestaApi.Producto producto : datos) {
                    ContentValues values = new ContentValues();
                    values.put(COLUMN_DESCRIPCION, producto.getDescripcion());
                    values.put(COLUMN_CODIGO, producto.getCodigo());
                    values.put(COLUMN_CONTROLLOTE, producto.getControllote());
                    values.put(COLUMN_CONTROLSERIE, producto.getControlserie());
                    values.put(COLUMN_UNIDADMEDIDA, producto.getUnidadmedida());
                    values.put(COLUMN_VIGENCIA, producto.getVigencia());
                    values.put(COLUMN_UNIDADALTERNATIVA, producto.getUnidadalternativa());
                    values.put(COLUMN_DECIMALALTERNATIVO, producto.getDecimalalternativo());
                    values.put(COLUMN_DECIMALPRINCIPAL, producto.getDecimalprincipal());

                    // The BigDecimal cost is stored as a REAL, so very long or precise values are
                    // rounded to double precision; a missing cost is stored as SQL NULL rather
                    // than 0.
                    if (producto.getCosto() != null) {
                        values.put(COLUMN_COSTO, producto.getCosto().doubleValue());
                    } else {
                        values.put(COLUMN_COSTO, (Double) null);
                    }

                    // Plain insert reports a duplicate codigo by returning -1 without throwing, so
                    // a repeated code keeps its first row and the loop continues.
                    long result = db.insert(TABLE_PRODUCTOS, null, values);
                    if (result == -1) {
                        Log.e("DatabaseHelper", "Error al insertar datos en la tabla " + TABLE_PRODUCTOS);
                    }
                }
            } else {
                Log.e("DatabaseHelper", "La lista de datos es nula");
            }
        } catch (Exception e) {
            Log.e("DatabaseHelper", "Error al insertar datos en la tabla " + TABLE_PRODUCTOS, e);
        }
    }

    @SuppressLint("Range")
    public ProductoRespuestaApi.Producto obtenerProductoPorCodigo(String codigoProducto) {
        SQLiteDatabase db = null;
        ProductoRespuestaApi.Producto producto = null;
        try {
            db = this.getReadableDatabase();

            // Consulta SQL para obtener el producto correspondiente al código proporcionado
            String query = "SELECT * FROM " + TABLE_PRODUCTOS + " WHERE " + COLUMN_CODIGO + " = ?";

            // Ejecutar la consulta
            Cursor cursor = db.rawQuery(query, new String[]{codigoProducto});

            // Verificar si se encontró el producto
            if (cursor.moveToFirst()) {
                // Crear el objeto ProductoRespuestaApi.Producto con los datos del cursor
                producto = new ProductoRespuestaApi.Producto();
                producto.setCodigo(cursor.getString(cursor.getColumnIndex(COLUMN_CODIGO)));
                producto.setDescripcion(cursor.getString(cursor.getColumnIndex(COLUMN_DESCRIPCION)));
                producto.setControllote(cursor.getString(cursor.getColumnIndex(COLUMN_CONTROLLOTE)));
                producto.setControlserie(cursor.getString(cursor.getColumnIndex(COLUMN_CONTROLSERIE)));
                producto.setUnidadmedida(cursor.getString(cursor.getColumnIndex(COLUMN_UNIDADMEDIDA)));
                // The cost is read back as a double, so a stored 0.1 comes back as 0.1. A NULL cost
                // comes back as 0.
                producto.setCosto(BigDecimal.valueOf(cursor.getDouble(cursor.getColumnIndex(COLUMN_COSTO))));
                producto.setVigencia(cursor.getString(cursor.getColumnIndex(COLUMN_VIGENCIA)));
                producto.setUnidadalternativa(cursor.getString(cursor.getColumnIndex(COLUMN_UNIDADALTERNATIVA)));
                // As with the cost, a NULL in either decimal-places column comes back as 0 through
                // getInt.
                producto.setDecimalalternativo(cursor.getInt(cursor.getColumnIndex(COLUMN_DECIMALALTERNATIVO)));
                producto.setDecimalprincipal(cursor.getInt(cursor.getColumnIndex(COLUMN_DECIMALPRINCIPAL)));

                Log.d("DatabaseHelper", "Producto encontrado para el código proporcionado: " + codigoProducto);
            } else {
                Log.e("DatabaseHelper", "No se encontró el producto para el código proporcionado: " + codigoProducto);
            }

            // Cerrar el cursor
            cursor.close();
        } catch (Exception e) {
            Log.e("DatabaseHelper", "Error al obtener producto por código", e);
        } finally {
            if (db != null && db.isOpen()) {
                db.close();
            }
        }
        return producto;
    }

    /**
     * Inserts a history row stamped with the current local time and returns its id as a String, or
     * null if the insert fails or throws. The provider description is stored in the rutproveedor
     * column.
     */
    public String guardarHistorial(String rut, String jsonHistorial, String tipoentrada, String descProveedor) {
        String idHistorial = null;
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            // A new formatter is made on each call, so the non-thread-safe SimpleDateFormat is
            // never shared between threads.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            String fechaActual = dateFormat.format(new Date());

            ContentValues values = new ContentValues();
            values.put(COLUMN_RUT, rut);
            values.put(COLUMN_JSON_HISTORIAL, jsonHistorial);
            values.put(COLUMN_JSON_FECHA, fechaActual);
            values.put(COLUMN_TIPO_ENTRADA, tipoentrada);
            values.put(COLUMN_RUT_PROVEEDOR, descProveedor);
            // Insertar y obtener el ID insertado
            long insertedId = db.insert(TABLE_HISTORIAL, null, values);
            if (insertedId != -1) {
                // Obtener el valor máximo del ID de la tabla
                String query = "SELECT " + COLUMN_ID_HISTORIAL + " FROM " + TABLE_HISTORIAL + " ORDER BY " + COLUMN_ID_HISTORIAL + " DESC LIMIT 1";
                Cursor cursor = db.rawQuery(query, null);
                if (cursor.moveToFirst()) {
                    @SuppressLint("Range") String lastId = cursor.getString(cursor.getColumnIndex(COLUMN_ID_HISTORIAL));
                    idHistorial = lastId;
                }
                cursor.close();
            }
            db.close();
        } catch (Exception e) {
            Log.e("DatabaseHelper", "Error al guardar historial en la base de datos", e);
        }
        return idHistorial;
    }

    @SuppressLint("Range")
    public List<String> obtenerHistorialDesdeBD() {
        SQLiteDatabase db = null;
        List<String> historial = new ArrayList<>();
        try {
            db = this.getReadableDatabase();
            String query = "SELECT " + COLUMN_ID_HISTORIAL + ", " + COLUMN_JSON_FECHA + ", " + COLUMN_TIPO_ENTRADA + "," + COLUMN_RUT_PROVEEDOR + " FROM " + TABLE_HISTORIAL;
            Cursor cursor = db.rawQuery(query, null);
            if (cursor.moveToFirst()) {
                do {
                    String id = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_ID_HISTORIAL));
                    String fecha = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_JSON_FECHA));
                    String tipoEntrada = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_TIPO_ENTRADA));
                    String rutProveedor = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_RUT_PROVEEDOR));
                    // Produces text such as "ID: 5, Fecha: <timestamp>, Entrada: <type>||
                    // <provider>". Code that reads the id or provider back out of these strings
                    // depends on this exact layout.
                    String historialItem = "ID: " + id + ", Fecha: " + fecha + ", Entrada: " + tipoEntrada + "|| " + rutProveedor;
                    historial.add(historialItem);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            Log.e("DatabaseHelper", "Error al obtener historial desde la base de datos", e);
        } finally {
            if (db != null && db.isOpen()) {
                db.close();
            }
        }
        return historial;
    }

    @SuppressLint("Range")
    public String obtenerJsonHistorialPorCodigo(String codigoSeleccionado) {
        SQLiteDatabase db = null;
        String jsonHistorial = null;
        try {
            db = this.getReadableDatabase();
            // The id arrives as text, but because the column has INTEGER affinity SQLite converts
            // "5" to 5 before comparing, so the match still works.
            String query = "SELECT " + COLUMN_JSON_HISTORIAL + " FROM " + TABLE_HISTORIAL + " WHERE " + COLUMN_ID_HISTORIAL + " = ?";
            Cursor cursor = db.rawQuery(query, new String[]{codigoSeleccionado});
            if (cursor.moveToFirst()) {
                jsonHistorial = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_JSON_HISTORIAL));
                Log.d("DatabaseHelper", "JSON Historial obtenido para el código seleccionado: " + jsonHistorial);
            } else {
                Log.e("DatabaseHelper", "No se encontró JSON Historial para el código seleccionado: " + codigoSeleccionado);
            }
            cursor.close();
        } catch (Exception e) {
            Log.e("DatabaseHelper", "Error al obtener JSON Historial por código", e);
        } finally {
            if (db != null && db.isOpen()) {
                db.close();
            }
        }
        return jsonHistorial;
    }

    /**
     * Deletes the history row with that id; an unknown id deletes nothing and is still logged as
     * removed, and errors are only logged.
     */
    public void eliminarEntrada(String selectedEntry) {
        SQLiteDatabase db = null;
        try {
            db = this.getWritableDatabase();
            db.delete(TABLE_HISTORIAL, COLUMN_ID_HISTORIAL + " = ?", new String[]{selectedEntry});
            Log.d("DatabaseHelper", "Entrada eliminada: " + selectedEntry);
        } catch (Exception e) {
            Log.e("DatabaseHelper", "Error al eliminar la entrada de la base de datos", e);
        } finally {
            if (db != null && db.isOpen()) {
                db.close();
            }
        }
    }

    @SuppressLint("Range")
    public void mostrarRegistrosHistorial() {
        SQLiteDatabase db = null;
        try {
            db = this.getReadableDatabase();
            String query = "SELECT * FROM " + TABLE_HISTORIAL;
            Cursor cursor = db.rawQuery(query, null);
            if (cursor.moveToFirst()) {
                do {
                    String id = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_ID_HISTORIAL));
                    String rut = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_RUT));
                    String jsonHistorial = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_JSON_HISTORIAL));
                    String fecha = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_JSON_FECHA));
                    String entrada = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_TIPO_ENTRADA));
                    Log.d("DatabaseHelper", "ID: " + id + ", RUT: " + rut + ", JSON Historial: " + jsonHistorial + "fecha: " + fecha + "entrada: " + entrada);
                } while (cursor.moveToNext());
            } else {
                Log.d("DatabaseHelper", "No hay registros en la tabla " + TABLE_HISTORIAL);
            }
            cursor.close();
        } catch (Exception e) {
            Log.e("DatabaseHelper", "Error al mostrar registros del historial desde la base de datos", e);
        } finally {
            if (db != null && db.isOpen()) {
                db.close();
            }
        }
    }

    /**
     * Removes the historial entry from SQLITE_SEQUENCE, so the next id becomes one more than the
     * largest id still present, or 1 when the table is empty. For example, after deleting rows 1
     * to 10 and resetting, the next entry gets id 1.
     */
    public void resetearAutoincrementoTablaHistorial() {
        SQLiteDatabase db = null;
        try {
            db = this.getWritableDatabase();

            // Realizar la consulta SQL para borrar el contador de autoincremento
            String query = "DELETE FROM SQLITE_SEQUENCE WHERE NAME = '" + TABLE_HISTORIAL + "'";

            // Ejecutar la consulta
            db.execSQL(query);

            Log.d("DatabaseHelper", "Contador de autoincremento de la tabla " + TABLE_HISTORIAL + " reseteado correctamente.");
        } catch (Exception e) {
            Log.e("DatabaseHelper", "Error al resetear el contador de autoincremento de la tabla " + TABLE_HISTORIAL, e);
        } finally {
            if (db != null && db.isOpen()) {
                db.close();
            }
        }
    }

    public void borrarRegistrosTablaSesion() {
        // Obtén una referencia de escritura a la base de datos
        SQLiteDatabase db = null;

        try {
            db = this.getWritableDatabase();

            // Passing a null where clause deletes every row and returns how many were removed.
            int deletedRows = db.delete(TABLE_SESION, null, null);

            // Mostrar un mensaje con la cantidad de filas eliminadas
            Log.d("DatabaseHelper", "Se eliminaron " + deletedRows + " registros de la tabla " + TABLE_SESION);

            // Cierra la base de datos
            db.close();
        } catch (Exception e) {
            Log.e("DatabaseHelper", "Error al borrar registros de la tabla " + TABLE_SESION, e);
        }
    }

    /**
     * Empties the terms table in the same way, so obtenerConfirmacionTerminos returns null until
     * terms are saved again.
     */
    public void borrarRegistrosTablaTerminos() {
        // Obtén una referencia de escritura a la base de datos
        SQLiteDatabase db = null;

        try {
            db = this.getWritableDatabase();

            int deletedRows = db.delete(TABLE_TERMINOS, null, null);

            // Mostrar un mensaje con la cantidad de filas eliminadas
            Log.d("DatabaseHelper", "Se eliminaron " + deletedRows + " registros de la tabla " + TABLE_SESION);

            // Cierra la base de datos
            db.close();
        } catch (Exception e) {
            Log.e("DatabaseHelper", "Error al borrar registros de la tabla " + TABLE_SESION, e);
        }
    }

    /**
     * Adds a session row and reports whether the insert succeeded; an existing row with the same
     * RUT makes it return false.
     */
    public boolean guardarSesion(String rut, String URLsesion, String UrlPOS, Boolean estado) {
        boolean guardado = false;
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put(COLUMN_GUARDARRUTSESION, rut);
            values.put(COLUMN_GUARDARLINK, URLsesion);
            values.put(COLUMN_GUARDARURLPOS, UrlPOS);
            // estado is stored as 1 or 0; a null Boolean fails on unboxing, which is caught, so
            // the method returns false.
            values.put(COLUMN_ESTADO, estado ? 1 : 0);
            long result = db.insert(TABLE_SESION, null, values);
            if (result != -1) {
                Log.d("pruebasesion", "Registro guardado exitosamente: RUT = " + rut);
            } else {
                Log.e("pruebasesion", "Error al guardar el registro: RUT = " + rut);
            }
            db.close();
            guardado = result != -1;
        } catch (Exception e) {
            Log.e("DatabaseHelper", "Error al guardar historial en la base de datos", e);
        }
        return guardado;
    }

    /**
     * Stores the terms value as the table's only column; storing a value that is already present
     * fails the key and returns false.
     */
    public boolean guardarTerminos(String termino) {
        boolean guardado = false;
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put(COLUMN_CONFIRMACIONTERMINOS, termino);
            long result = db.insert(TABLE_TERMINOS, null, values);
            if (result != -1) {
                Log.d("pruebasesion", "Registro guardado exitosamente: RUT = " + termino);
            } else {
                Log.e("pruebasesion", "Error al guardar el registro: RUT = " + termino);
            }
            db.close();
            guardado = result != -1;
        } catch (Exception e) {
            Log.e("DatabaseHelper", "Error al guardar historial en la base de datos", e);
        }
        return guardado;
    }

    /**
     * Reads the first terms row and returns "true" or "false" as text, or null when none is
     * stored. Exceptions are not caught here and reach the caller.
     */
    public String obtenerConfirmacionTerminos() {
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "SELECT confirmacionterminos FROM " + TABLE_TERMINOS;
        Cursor cursor = db.rawQuery(query, null);
        String confirmacionterminos = null;
        if (cursor != null && cursor.moveToFirst()) {
            // The text column is read with getInt, so a stored "1" gives "true", while "0" or any
            // non-numeric text such as "true" converts to 0 and gives "false".
            confirmacionterminos = String.valueOf(cursor.getInt(cursor.getColumnIndex("confirmacionterminos")) == 1);
        }
        cursor.close();
        db.close();
        return confirmacionterminos;
    }

    /**
     * Returns the link from the first session row SQLite returns; with several rows this need not
     * be the row obtenerUltimaSesion reports.
     */
    public String obtenerURL() {
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "SELECT link FROM " + TABLE_SESION;
        Cursor cursor = db.rawQuery(query, null);
        String link = null;
        if (cursor != null && cursor.moveToFirst()) {
            link = cursor.getString(cursor.getColumnIndex("link"));
        }
        cursor.close();
        db.close();
        return link;
    }

    /**
     * Same first-row rule as obtenerURL, for the POS URL; null when there is no session.
     */
    public String obtenerURLPOS() {
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "SELECT urlpos FROM " + TABLE_SESION;
        Cursor cursor = db.rawQuery(query, null);
        String URL = null;
        if (cursor != null && cursor.moveToFirst()) {
            URL = cursor.getString(cursor.getColumnIndex("urlpos"));
        }
        cursor.close();
        db.close();
        return URL;
    }
    @SuppressLint("Range")
    public String obtenerUltimaSesion() {
        String rut = null;
        String selectQuery = "SELECT " + COLUMN_GUARDARRUTSESION + " FROM " + TABLE_SESION +
                " ORDER BY ROWID DESC LIMIT 1";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(selectQuery, null);
            if (cursor != null && cursor.moveToFirst()) {
                rut = cursor.getString(cursor.getColumnIndex(COLUMN_GUARDARRUTSESION));
            }
        } catch (Exception e) {
            Log.e("DatabaseHelper", "Error al obtener la última sesión de la base de datos", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            db.close();
        }
        return rut;
    }

    /**
     * Reads estado from the first session row; an empty table gives false, the same as a stored 0.
     */
    public boolean obtenerEstado() {
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "SELECT estado FROM " + TABLE_SESION;
        Cursor cursor = db.rawQuery(query, null);
        boolean estado = false;
        if (cursor != null && cursor.moveToFirst()) {
            @SuppressLint("Range") int estadoValue = cursor.getInt(cursor.getColumnIndex("estado"));
            estado = (estadoValue == 1);
        }
        cursor.close();
        db.close();
        return estado;
    }

    /**
     * Overwrites every field of the history row with that id and resets its timestamp to now. An
     * id that matches nothing updates zero rows silently, and exceptions are not caught.
     */
    public void actualizarHistorial(String id, String jsonHistorial, String rut, String descTipo, String descProv) {
        SQLiteDatabase db = this.getWritableDatabase();

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        String fechaActual = dateFormat.format(new Date());

        ContentValues values = new ContentValues();
        values.put(COLUMN_JSON_HISTORIAL, jsonHistorial);
        values.put(COLUMN_RUT, rut);
        values.put(COLUMN_JSON_FECHA, fechaActual);
        values.put(COLUMN_TIPO_ENTRADA, descTipo);
        values.put(COLUMN_RUT_PROVEEDOR, descProv);

        String whereClause = COLUMN_ID_HISTORIAL + " = ?";
        String[] whereArgs = {id};
        db.update(TABLE_HISTORIAL, values, whereClause, whereArgs);
        db.close();
    }

    /**
     * Returns the id of whichever history row SQLite lists first, or null when the table is empty;
     * there is no ordering, so this is not the newest id.
     */
    public String getIdHistorial() {
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "SELECT id FROM historial";
        Cursor cursor = db.rawQuery(query, null);
        String id = null;
        if (cursor != null && cursor.moveToFirst()) {
            id = cursor.getString(cursor.getColumnIndex("id"));
        }
        cursor.close();
        db.close();
        return id;
    }

    @SuppressLint("Range")
    public String getProveedor(String id) {
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "SELECT " + COLUMN_RUT_PROVEEDOR + " FROM " + TABLE_HISTORIAL + " WHERE " + COLUMN_ID_HISTORIAL + " = ?";
        Cursor cursor = db.rawQuery(query, new String[]{id});

        String proveedor = null;

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                proveedor = cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_RUT_PROVEEDOR));
            }
            cursor.close();
        }
        db.close();
        return proveedor;
    }
}
