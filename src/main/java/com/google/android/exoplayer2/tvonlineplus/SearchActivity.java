package com.google.android.exoplayer2.tvonlineplus;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.tvonlineplus.adapter.Adapter;

import java.util.ArrayList;

/**
 * Search over every loaded item ("listaSearch"), shown in the card style "moderSearch": typing
 * filters by name, case aside (Adapter.filter); an empty text shows all; a tap plays the item.
 * "mode" is "1" from the phone and "2" from the TV, which gets more cards a row.
 */
public class SearchActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        ArrayList<ListaItem> lista = getIntent().getParcelableArrayListExtra("listaSearch");
        int num = Integer.parseInt(getIntent().getStringExtra("moderSearch"));
        Adapter adapter = new Adapter(this, lista, num);
        adapter.cargarListaDos(lista);
        RecyclerView recyclerView = findViewById(R.id.search_list);
        // Style 3 cards fill the width; the others are posters.
        int spanCount = num == 3 ? 1 : "1".equals(getIntent().getStringExtra("mode")) ? 3 : 6;
        recyclerView.setLayoutManager(new GridLayoutManager(this, spanCount));
        recyclerView.setAdapter(adapter);
        EditText searchInput = findViewById(R.id.search_input);
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                adapter.filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }
}
