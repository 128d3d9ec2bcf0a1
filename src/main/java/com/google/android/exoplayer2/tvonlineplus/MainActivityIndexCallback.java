/*
 * Handles a successful Volley JSON array response for MainActivity. It first passes the array to
 * parseResponse, then calls recicleview with the index fixed at construction.
 */
package com.google.android.exoplayer2.tvonlineplus;

import com.android.volley.Response;

import org.json.JSONArray;

public final class MainActivityIndexCallback implements Response.Listener<JSONArray> {
    public final MainActivity activity;
    public final int index;
    public MainActivityIndexCallback(MainActivity activity, int index) {
        this.activity = activity;
        this.index = index;
    }

    @Override
    public void onResponse(JSONArray response) {
        activity.parseResponse(response);
        activity.recicleview(index);
    }
}
