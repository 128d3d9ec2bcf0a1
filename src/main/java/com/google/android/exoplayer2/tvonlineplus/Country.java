package com.google.android.exoplayer2.tvonlineplus;

import java.util.ArrayList;

/**
 * A category of a list: its name and its items.
 */
public final class Country {
    private final String name;
    private final ArrayList<ListaItem> lista;

    public Country(String name, ArrayList<ListaItem> lista) {
        this.name = name;
        this.lista = lista;
    }

    public String getName() {
        return name;
    }

    public ArrayList<ListaItem> getLista() {
        return lista;
    }
}
