/*
 * Displays serial-code strings in a RecyclerView with the order reversed, so the last element of
 * the list appears at the top. The adapter holds the caller's list reference itself rather than a
 * copy. It reads that list on every bind and count, so whatever the owner adds to the list is what
 * gets shown.
 */
package cl.belvevo.controlinventarioingresomercaderia.Adaptadores;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cl.belvevo.controlinventarioingresomercaderia.R;

import java.util.List;

public class SeriesAdapter extends RecyclerView.Adapter<SeriesAdapter.SeriesViewHolder> {
    private List<String> listaCodigosSerie;

    public SeriesAdapter(List<String> listaCodigosSerie) {
        this.listaCodigosSerie = listaCodigosSerie;
    }

    @Override
    public SeriesViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_serie, parent, false);
        return new SeriesViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(SeriesViewHolder holder, int position) {
        // Invertir el orden de la lista
        int reversePosition = listaCodigosSerie.size() - 1 - position;
        // The position is mirrored before reading. With three codes, position 0 reads index 2 and
        // position 2 reads index 0.
        String codigoSerie = listaCodigosSerie.get(reversePosition);
        holder.bind(codigoSerie);
    }

    @Override
    public int getItemCount() {
        // The count equals the list size, which keeps the mirrored index within 0 to size-1.
        return listaCodigosSerie.size();
    }

    public class SeriesViewHolder extends RecyclerView.ViewHolder {
        private TextView textViewSerie;

        public SeriesViewHolder(View itemView) {
            super(itemView);
            // The text view is looked up once per holder, so later binds only set its text.
            textViewSerie = itemView.findViewById(R.id.textViewSerie);
        }

        public void bind(String codigoSerie) {
            textViewSerie.setText(codigoSerie);
        }
    }

}
