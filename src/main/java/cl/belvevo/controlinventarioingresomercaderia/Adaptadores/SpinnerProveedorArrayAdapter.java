/*
 * Adapter for a provider dropdown that filters a fixed snapshot of providers. It filters either by
 * a code built as the account code, a dash and the code, or by business name. getCount and getItem
 * read only the visible list, not the list given to the superclass. That visible list starts empty
 * and is filled only when proveedorFilter publishes results. The filter works in two steps:
 * performFiltering builds a match list from listaCompleta, then publishResults copies it into
 * listaFiltrada and notifies the view.
 */
package cl.belvevo.controlinventarioingresomercaderia.Adaptadores;

import android.content.Context;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import cl.belvevo.controlinventarioingresomercaderia.ObjetosSpinners.SpinnerProveedor;

import java.util.ArrayList;
import java.util.List;

public class SpinnerProveedorArrayAdapter extends ArrayAdapter<SpinnerProveedor> implements Filterable {
    private List<SpinnerProveedor> listaCompleta;
    private List<SpinnerProveedor> listaFiltrada;
    private FilterMode filterMode = FilterMode.BY_NAME; // Por defecto filtra por razón social

    // Enum para definir si se filtra por código o razón social
    public enum FilterMode {
        BY_NAME, BY_CODE
    }

    public SpinnerProveedorArrayAdapter(Context context, List<SpinnerProveedor> listaProveedores) {
        super(context, android.R.layout.simple_dropdown_item_1line, listaProveedores);
        // The list is copied, so later changes to the caller's list don't change what the filter
        // searches.
        this.listaCompleta = new ArrayList<>(listaProveedores);
        // The list starts empty, so the dropdown shows no items until a filter run publishes
        // results.
        this.listaFiltrada = new ArrayList<>();
    }

    /**
     * Changing the mode does not filter again; the visible items stay as they are until the next
     * filter call.
     */
    public void setFilterMode(FilterMode mode) {
        this.filterMode = mode;
        // Notificar que el modo de filtrado ha cambiado
        notifyDataSetChanged();
    }

    // Número de ítems que mostrará el Spinner, basado en la lista filtrada
    @Override
    public int getCount() {
        return listaFiltrada.size();
    }

    // Obtiene el ítem de la lista filtrada
    @Override
    public SpinnerProveedor getItem(int position) {
        return listaFiltrada.get(position);
    }

    // Implementar el filtrado
    @Override
    public Filter getFilter() {
        return proveedorFilter;
    }

    private Filter proveedorFilter = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            // A null or empty constraint yields every provider. A whitespace-only constraint trims
            // to an empty pattern, which every string contains, so it also matches all providers.
            if (constraint != null && constraint.length() != 0) {
                List<SpinnerProveedor> filtrados = new ArrayList<>();
                String filterPattern = constraint.toString().trim();

                if (filterMode == FilterMode.BY_CODE) {
                    for (SpinnerProveedor proveedor : listaCompleta) {
                        // The match is case-sensitive. For example, account code 12345678 and code
                        // 9 give "12345678-9", which matches the pattern "678-9".
                        String proveedorrut = proveedor.getCta_codigo() + "-" + proveedor.getCodigo();
                        if (proveedorrut.contains(filterPattern)) {
                            filtrados.add(proveedor);
                        }
                    }
                } else {
                    for (SpinnerProveedor proveedor : listaCompleta) {
                        String razonSocial = proveedor.getRazonsocial();
                        // Providers without a business name are logged and left out of the name
                        // results.
                        if (razonSocial == null) {
                            Log.d("SpinnerProveedorArrayAdapter", "razonsocial is null for proveedor: " + proveedor);
                            continue;
                        }
                        if (filterPattern == null) {
                            Log.d("SpinnerProveedorArrayAdapter", "filterPattern is null");
                            continue;
                        }
                        // Both sides are lowercased, so a name match ignores case.
                        if (razonSocial.toLowerCase().contains(filterPattern.toLowerCase())) {
                            filtrados.add(proveedor);
                        }
                    }
                }

                results.values = filtrados;
                results.count = filtrados.size();
            } else {
                // This passes the full list itself, but publishResults copies its contents.
                // Clearing listaFiltrada therefore never empties listaCompleta.
                results.values = listaCompleta;
                results.count = listaCompleta.size();
            }

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // The list is cleared before adding, so each run replaces the visible items instead of
            // appending to them.
            listaFiltrada.clear();
            if (results.values != null) {
                listaFiltrada.addAll((List<SpinnerProveedor>) results.values);
            }
            notifyDataSetChanged();
        }
    };
}
