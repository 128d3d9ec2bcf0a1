/*
 * Forwards a failed Volley request to handleError on the MainActivity given at construction,
 * adding no handling of its own.
 */
package com.google.android.exoplayer2.tvonlineplus;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public final class MainActivityCallback implements Response.ErrorListener {
    public final MainActivity activity;
    public MainActivityCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        activity.handleError(error);
    }
}
