package cl.belvevo.controlinventarioingresomercaderia.ControladorHistorial;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import cl.belvevo.controlinventarioingresomercaderia.R;
import cl.belvevo.controlinventarioingresomercaderia.SQL.DatabaseHelper;
import cl.belvevo.controlinventarioingresomercaderia.menus.detalleProducto;

import java.math.BigDecimal;
import java.util.List;

/**
 * Every cast of context below requires the adapter to be created from a detalleProducto activity;
 * any other Context throws ClassCastException on the first add, delete or click.
 */
public class HistorialAdapter extends RecyclerView.Adapter<HistorialAdapter.HistorialViewHolder> {

    private List<HistorialManager.ProductoEscaneado> historialList;
    private Context context;
    /**
     * Stores a list index (not an adapter position), or -1 when nothing is selected.
     */
    private int posicionSeleccionada = RecyclerView.NO_POSITION;
    private DatabaseHelper databaseHelper;
    private Observer observer;

    public HistorialAdapter(Context context, List<HistorialManager.ProductoEscaneado> historialList, DatabaseHelper databaseHelper) {
        this.context = context;
        this.historialList = historialList;
        this.databaseHelper = databaseHelper;
        Log.d("HistorialAdapter", "HistorialAdapter creado correctamente.");

    }

    public void setObserver(Observer observer) {
        this.observer = observer;
    }

    public interface Observer {
        void onHistorialChanged();
    }

    public HistorialManager.ProductoEscaneado obtenerProductoEnPosicion(int posicion) {
        // Out-of-range positions return null instead of throwing, so callers must check for null.
        if (posicion >= 0 && posicion < historialList.size()) {
            return historialList.get(posicion);
        }
        return null;
    }

    public int obtenerPosicionSeleccionada() {
        return posicionSeleccionada;
    }

    public void actualizarPosicionSeleccionada(int posicion) {
        posicionSeleccionada = posicion;
    }

    /**
     * Returns the live list, so outside changes affect the adapter without notifying it.
     */
    public List<HistorialManager.ProductoEscaneado> obtenerHistorial() {
        return historialList;
    }

    @NonNull
    @Override
    public HistorialViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_historial, parent, false);
        return new HistorialViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull HistorialViewHolder holder, int position) {

        // The list is kept oldest first but shown newest first, so the adapter position is
        // mirrored onto the list index. With 3 items, position 0 shows index 2 and position 2
        // shows index 0.
        HistorialManager.ProductoEscaneado producto = historialList.get(historialList.size() - position - 1);
        holder.bind(producto);


    }


    @Override
    public int getItemCount() {
        return historialList.size();
    }


    /**
     * Appends to the end of the list, which puts the new product at the top of the view.
     */
    public void agregarProducto(HistorialManager.ProductoEscaneado producto) {
        // The counter is computed before the add, so it equals the new size. With 2 items the new
        // product gets 3.
        int contador = getItemCount() + 1; // Incrementamos el contador basado en la cantidad actual de elementos + 1 (para empezar desde 1)

        producto.setContador(contador); // Asignamos este contador al producto

        historialList.add(producto);

        notifyDataSetChanged();

        // The arrow is hidden while only one entry exists and shown once there are two or more.
        // This must run after the add so the count includes the new item.
        if (getItemCount() == 1) {

            ((detalleProducto) context).ocultarFlecha();
        } else {
            ((detalleProducto) context).mostrarFlecha();
        }
    }

    public int buscarProductoPorCodigo(String codigoBarras) {
        for (int i = 0; i < historialList.size(); i++) {
            // Barcodes are matched ignoring case. The first match wins, and the result is a list
            // index, not an adapter position.
            if (historialList.get(i).getCodigoBarras().equalsIgnoreCase(codigoBarras)) {
                return i; // Devolver la posición si se encuentra el código de barras
            }
        }
        return -1; // Devolver -1 si no se encuentra el código de barras
    }

    public boolean contieneProducto(String codigoBarras) {
        for (HistorialManager.ProductoEscaneado existente : historialList) {
            if (existente.getCodigoBarras().equalsIgnoreCase(codigoBarras)) {
                return true;
            }
        }
        return false;
    }


    /**
     * Returns the index of the newest entry, or -1 when the list is empty.
     */
    public int obtenerUltimaPosicion() {

        if (!historialList.isEmpty()) {
            return historialList.size() - 1; // Devuelve el último índice de la lista
        }
        return -1; // Retorna -1 si la lista está vacía
    }


    public boolean contieneProductconCostoCero() {

        for (HistorialManager.ProductoEscaneado producto : historialList) {
            // compareTo ignores scale, so a cost of 0.00 is also treated as zero, where equals
            // would not be.
            if (producto.getCosto().compareTo(BigDecimal.ZERO) == 0) {
                return true;
            }
        }
        return false; // Retornar false si no se encontró ningún producto con costo cero
    }

    public boolean contieneProductoconCantidadCero() {
        for (HistorialManager.ProductoEscaneado producto : historialList) {
            // The quantity is compared as a double, so 0.0 and -0.0 both count as zero.
            if (producto.getCantidad().doubleValue() == 0) {
                return true;
            }
        }
        return false; // Retorna false si ningún producto tiene cantidad cero
    }
    /**
     * Only entries not already present are appended to the end, so they show at the top. Existing
     * entries are left untouched.
     */
    public void actualizarHistorial(List<HistorialManager.ProductoEscaneado> nuevoHistorial) {
        for (HistorialManager.ProductoEscaneado nuevoProducto : nuevoHistorial) {
            // Whether an entry counts as already present depends on ProductoEscaneado's equals,
            // not on the barcode.
            if (!historialList.contains(nuevoProducto)) {
                // Si no existe el producto en el historial, se agrega
                historialList.add(nuevoProducto);
            }
        }
        notifyDataSetChanged();  // Notificar que se actualizó el historial
        if (observer != null) {
            observer.onHistorialChanged();  // Notificar que se actualizó el TextView
        }
    }


    public void actualizarProducto(String codigoBarras, HistorialManager.ProductoEscaneado nuevoProducto,
                                   String lote, String serie, String fechavencimiento) {

        for (int i = 0; i < historialList.size(); i++) {
            HistorialManager.ProductoEscaneado producto = historialList.get(i);

            if (producto.getCodigoBarras().equalsIgnoreCase(codigoBarras)) {

                // The quantity takes the incoming value when it is equal or larger; otherwise the
                // stored one grows by one. Stored 3 and new 5 gives 5; stored 5 and new 3 gives 6.
                if (producto.getCantidad() <= nuevoProducto.getCantidad()) {
                    producto.setCantidad(nuevoProducto.getCantidad());
                } else {
                    producto.setCantidad(producto.getCantidad() + 1);
                }

                producto.setNombreProducto(nuevoProducto.getNombreProducto());
                producto.setObservacion(nuevoProducto.getObservacion());
                producto.setCosto(nuevoProducto.getCosto());
                producto.setLote(lote);
                producto.setSerie(serie);

                // Guardar la nueva fecha de vencimiento en el ProductoEscaneado

                producto.setFechavencimiento(fechavencimiento); // Asigna la nueva fecha de vencimiento

                // The list is shown newest first, so index i is mirrored onto its adapter position.
                notifyItemChanged(historialList.size() - 1 - i);
                break;
            }
        }
        // The observer is notified even when no barcode matched and nothing changed.
        if (observer != null) {
            observer.onHistorialChanged();  // Notificar que se actualizó el TextView
        }
    }

    public boolean isEmpty() {
        return historialList.isEmpty();
    }

    public void eliminarHistorial(List<HistorialManager.ProductoEscaneado> nuevoHistorial) {


        // Eliminar todos los elementos del historial
        historialList.clear();

        // Notificar al adaptador que el conjunto de datos ha cambiado
        notifyDataSetChanged();

        ((detalleProducto) context).ocultarFlecha();
        // The observer is notified after the list is emptied, so it sees a count of zero.
        if (observer != null) {
            observer.onHistorialChanged();  // Notificar si es necesario
        }
    }



    public class HistorialViewHolder extends RecyclerView.ViewHolder {

        private TextView textViewCodigoBarras, textViewContador;
        private TextView textViewCantidad, txvCantidadFinal;
        private TextView textViewNombreProducto, textViewObservacion;
        private ImageButton botonEliminar;
        private TextView costo;
        private ConstraintLayout itemHistorial;


        public HistorialViewHolder(@NonNull View itemView) {
            super(itemView);


            // Inicializar las vistas

            textViewCodigoBarras = itemView.findViewById(R.id.textViewCodigoBarras);
            textViewCantidad = itemView.findViewById(R.id.textViewCantidad);
            textViewNombreProducto = itemView.findViewById(R.id.textViewNombreProducto);
            textViewObservacion = itemView.findViewById(R.id.textView11);
            botonEliminar = itemView.findViewById(R.id.botonEliminar);
            textViewContador = itemView.findViewById(R.id.textViewContador);
            txvCantidadFinal = itemView.findViewById(R.id.txvCantidadFinal);
            costo = itemView.findViewById(R.id.costo);
            itemHistorial = itemView.findViewById(R.id.itemhistorial);

            // Configurar el click listener en el botón eliminar (botón trash)
            botonEliminar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is NO_POSITION while the row is being removed or rebound, and
                    // the guard skips the click in that case.
                    int position = getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION) {


                        // Conseguir el producto en actual en curso
                        int indiceReal = historialList.size() - 1 - position; // Calcula el índice real
                        actualizarPosicionSeleccionada(indiceReal);
                        ((detalleProducto) context).cantidadPorProducto = 0.0;


                        // Eliminar el producto del historial
                        historialList.remove(indiceReal);
                        notifyItemRemoved(position);

                        // Actualizar contadores después de la eliminación
                        actualizarContadores();

                        if (historialList.isEmpty()) {

                            actualizarPosicionSeleccionada(RecyclerView.NO_POSITION);

                            ((detalleProducto) context).ocultarFlecha();
                        } else {
                            // Actualizar la posición seleccionada si es necesario
                            if (obtenerPosicionSeleccionada() >= historialList.size() - 1) {

                                actualizarPosicionSeleccionada(historialList.size() - 1);

                            }
                        }

                        ((detalleProducto) context).txvhistorial.setText("Historial en Curso: (" + getItemCount() + ")");
                        ((detalleProducto) context).ocultarBotonHistorial();
                        ((detalleProducto) context).ocultarbotoneditar();
                        ((detalleProducto) context).txvCantidad.setText("");
                        ((detalleProducto) context).txvNombre.setText("");
                        ((detalleProducto) context).txvCodProducto.setText("");
                        ((detalleProducto) context).txvvalorcod.setText("");
                        ((detalleProducto) context).ocultarBotones();
                        ((detalleProducto) context).txvcosto.setText("");
                        ((detalleProducto) context).txvunidadMedida.setText("");
                        ((detalleProducto) context).limpiarTodo();
                        ((detalleProducto) context).ocultarTodos();

                        if (observer != null) {
                            observer.onHistorialChanged();  // Notificar que se eliminó un producto
                        }

                    }
                }
            });


            ((detalleProducto) context).btneliminar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The selected entry: the one picked in the list, or the one just scanned
                    int indiceReal = obtenerPosicionSeleccionada();
                    int position = historialList.size() - 1 - indiceReal;
                    if (indiceReal != RecyclerView.NO_POSITION) {

                        // Conseguir el producto en actual en curso
                        actualizarPosicionSeleccionada(indiceReal);
                        ((detalleProducto) context).cantidadPorProducto = 0.0;


                        // Eliminar el producto del historial
                        historialList.remove(indiceReal);
                        notifyItemRemoved(position);

                        // Actualizar contadores después de la eliminación
                        actualizarContadores();

                        if (historialList.isEmpty()) {

                            actualizarPosicionSeleccionada(RecyclerView.NO_POSITION);

                            ((detalleProducto) context).ocultarFlecha();
                        } else {
                            // Actualizar la posición seleccionada si es necesario
                            if (obtenerPosicionSeleccionada() >= historialList.size() - 1) {

                                actualizarPosicionSeleccionada(historialList.size() - 1);

                            }
                        }

                        ((detalleProducto) context).txvhistorial.setText("Historial en Curso: (" + getItemCount() + ")");
                        ((detalleProducto) context).actualizarResponsividadRecyclerView();
                        ((detalleProducto) context).ocultarBotonHistorial();
                        ((detalleProducto) context).ocultarbotoneditar();
                        ((detalleProducto) context).ocultarTodos();

                        ((detalleProducto) context).txvCantidad.setText("");
                        ((detalleProducto) context).txvNombre.setText("");
                        ((detalleProducto) context).txvCodProducto.setText("");
                        ((detalleProducto) context).txvvalorcod.setText("");
                        ((detalleProducto) context).ocultarBotones();
                        ((detalleProducto) context).txvcosto.setText("");
                        ((detalleProducto) context).txvunidadMedida.setText("");
                        ((detalleProducto) context).limpiarTodo();

                        if (observer != null) {
                            observer.onHistorialChanged();  // Notificar que se eliminó un producto
                        }

                    }
                }
            });

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION) {
                        int indiceReal = historialList.size() - 1 - position; // Calcula el índice real
                        actualizarPosicionSeleccionada(indiceReal);

                        // Obtén el producto correspondiente
                        HistorialManager.ProductoEscaneado productoSeleccionado = historialList.get(indiceReal);

                        // Asegura que las vistas necesarias se activen
                        ((detalleProducto) context).mostrarDetallesProducto(productoSeleccionado); // Activa las vistas necesarias y asigna los valores del producto
                        ((detalleProducto) context).ocultarBotonHistorial(); // Oculta el botón de historial
                        ((detalleProducto) context).mostrarBotonGuardarCambios();
                        ((detalleProducto) context).mostrarbotonessumarrestaredittext();
                        ((detalleProducto) context).actualizarResponsividadRecyclerView(); // Solo si es necesario para la responsividad

                    }
                }
            });
        }

        private void actualizarContadores() {
            // Recalcula los contadores para todos los elementos en el historial
            for (int i = 0; i < historialList.size(); i++) {
                // Renumbering follows list order (oldest is 1), so after a removal the counters
                // stay consecutive with no gaps.
                historialList.get(i).setContador(i + 1); // Contador empieza desde 1
            }
            // A full refresh is needed because every counter and the reversed positions may have
            // shifted, not just the removed row.
            notifyDataSetChanged(); // Notificar el cambio general para evitar problemas
        }

        public void bind(HistorialManager.ProductoEscaneado producto) {
            textViewCodigoBarras.setText("Codigo Producto: " + producto.getCodigoBarras());

            if (producto.getCantidadminima() != null) {
                txvCantidadFinal.setVisibility(View.VISIBLE);
                txvCantidadFinal.setText(" / " + producto.getCantidadminima() );
                // Colors both quantity fields: green when the quantity equals the minimum, gold
                // when below it, and red when above it.
                if ((producto.getCantidadminima()).equals(producto.getCantidad())) {
                    // Cambia el color de fondo de txvCantidad si cantidadfinal es igual a cantidad

                    txvCantidadFinal.setBackgroundColor(Color.GREEN); // Puedes cambiar el color
                    textViewCantidad.setBackgroundColor(Color.GREEN);


                } else if (producto.getCantidadminima() > producto.getCantidad()) {
                    txvCantidadFinal.setBackgroundColor(0xFFFFD700);
                    textViewCantidad.setBackgroundColor(0xFFFFD700);

                } else if (producto.getCantidadminima() < producto.getCantidad()) {
                    txvCantidadFinal.setBackgroundColor(Color.parseColor("#FF6E6E"));
                    textViewCantidad.setBackgroundColor(Color.parseColor("#FF6E6E"));

                }
            } else {
                // GONE removes the view from the layout, so the row collapses when there is no
                // minimum.
                txvCantidadFinal.setVisibility(View.GONE); // Oculta el TextView si no hay cantidad final
                textViewCantidad.setBackgroundColor(Color.TRANSPARENT);
            }
           // Obtiene el valor de cantidad (asumiendo que es un Double)
            textViewCantidad.setText("Cantidad: " + producto.getCantidad());

            textViewNombreProducto.setText("Producto: " + producto.getNombreProducto());
            textViewObservacion.setText("Observacion: " + producto.getObservacion());
            costo.setText(producto.getCosto().toString() + " U");
            // Controla la visibilidad de textViewObservacion
            if (TextUtils.isEmpty(producto.getObservacion())) {
                // INVISIBLE keeps the space reserved, so the row height does not change with or
                // without an observation.
                textViewObservacion.setVisibility(View.INVISIBLE); // Oculta el TextView si no hay observación
            } else {
                textViewObservacion.setVisibility(View.VISIBLE); // Muestra el TextView si hay una observación
            }
            textViewContador.setText("" + producto.getContador());

            // Recycled views must be reset to transparent here, or a view that once showed
            // position 0 would keep its highlight.
            if (getAdapterPosition() != 0) {
                textViewCodigoBarras.setText(textViewCodigoBarras.getText().toString());
                itemHistorial.setBackgroundColor(Color.TRANSPARENT);


            }

            // Si es el primer elemento de la lista con las modificaciones
            if (getAdapterPosition() == 0) {

                textViewCodigoBarras.setText((textViewCodigoBarras.getText().toString()));
                itemHistorial.setBackgroundColor(0xFFFFFFCC);

            }


        }


    }


}
