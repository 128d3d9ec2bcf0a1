/*
 * Shows one row per Country: the name with its case normalised, above a horizontal list of that
 * country's ListaItem entries driven by a new Adapter. It keeps at most one selected row. A click
 * toggles that row, and a full refresh rebinds every row so each row's activated state matches the
 * set. A list given through cargarListaUno is handed to each inner Adapter created when a row is
 * bound.
 */
package com.google.android.exoplayer2.tvonlineplus.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.tvonlineplus.Country;
import com.google.android.exoplayer2.tvonlineplus.ListaItem;
import com.google.android.exoplayer2.tvonlineplus.R;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;

public final class RecyclerAdapter extends RecyclerView.Adapter<RecyclerAdapter.ImageViewHolder> {

    private final Context context;
    /**
     * Not used here. It is passed unchanged to every inner Adapter.
     */
    private final int num;
    private final ArrayList<Country> imageUrls;
    private ArrayList<ListaItem> listaItems;
    /**
     * Holds adapter positions of selected rows. The click handler keeps it at zero or one entry.
     */
    private final Set<Integer> selectedItems;

    public RecyclerAdapter(Context context, ArrayList<Country> imageUrls, int num) {
        this.context = context;
        this.imageUrls = imageUrls;
        this.num = num;
        this.selectedItems = new LinkedHashSet<Integer>();
        this.listaItems = new ArrayList<ListaItem>();
    }

    /**
     * Replaces the reference only and triggers no refresh. Rows already bound keep the previous
     * list in their inner adapter until they are bound again.
     */
    public final void cargarListaUno(ArrayList<ListaItem> nuevaLista) {
        listaItems = nuevaLista;
    }

    @Override
    public int getItemCount() {
        return imageUrls.size();
    }

    @Override
    public void onBindViewHolder(ImageViewHolder holder, int position) {
        // Set on every bind because views are recycled. A reused view would otherwise keep the
        // activated state of the row it showed before.
        holder.itemView.setActivated(selectedItems.contains(position));
        Country imageUrl = imageUrls.get(position);
        holder.bind(imageUrl);
    }

    @Override
    public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.recycler_adapter, parent, false);
        return new ImageViewHolder(view);
    }

    public final class ImageViewHolder extends RecyclerView.ViewHolder {
        private final TextView textViewRecycler;
        private final RecyclerView recyclerView;

        public final void bind(Country country) {
            textViewRecycler.setText(country.getName());
            String str = country.getName();
            // Needs a name of at least one character, since substring(0, 1) throws on an empty
            // string. For example, "SPAIN" becomes "S" + "pain" = "Spain".
            String firstLetter = str.substring(0, 1);
            Locale locale = Locale.ROOT;
            firstLetter = firstLetter.toUpperCase(locale);
            str = str.substring(1);
            str = str.toLowerCase(locale);
            String text = firstLetter + str;
            textViewRecycler.setText(text);
            // A grid with one span in horizontal orientation lays the country's items out as a
            // single horizontally scrolling row.
            recyclerView.setLayoutManager(new GridLayoutManager(context, 1, RecyclerView.HORIZONTAL, false));
            recyclerView.setNestedScrollingEnabled(false);
            recyclerView.setItemViewCacheSize(5);
            ArrayList<ListaItem> arrayList = country.getLista();
            // A new inner adapter is created on each bind from the country's own list, so a
            // recycled row never shows the previous country's items.
            Adapter adapter = new Adapter(context, arrayList, num);
            adapter.cargarListaDos(listaItems);
            recyclerView.setAdapter(adapter);
            View rowView = itemView;
            rowView.setOnClickListener(v -> {
                // Returns -1 when the holder is no longer tied to a position, for example during
                // removal. Such clicks are ignored.
                int pos = getAdapterPosition();
                if (pos != -1) {
                    // Clicking the selected row deselects it. Clicking any other row clears the
                    // set first, so only one row stays selected.
                    if (selectedItems.contains(pos)) {
                        selectedItems.remove(pos);
                    } else {
                        selectedItems.clear();
                        selectedItems.add(pos);
                    }
                    // Rebinds every row, which resets each row's activated state and also
                    // recreates every row's inner adapter.
                    notifyDataSetChanged();
                }
            });
        }

        public ImageViewHolder(View itemView) {
            super(itemView);
            View view = itemView.findViewById(R.id.textViewRecycler);
            textViewRecycler = (TextView) view;
            view = itemView.findViewById(R.id.recycler_adapter);
            recyclerView = (RecyclerView) view;
        }
    }

}
