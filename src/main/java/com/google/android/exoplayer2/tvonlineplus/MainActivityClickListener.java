package com.google.android.exoplayer2.tvonlineplus;

import android.view.View;

import g5.z_2;

/**
 * Kind 0 needs a MainActivity target and opens search. Any other kind needs a z_2 target and
 * forwards the view to z_2.a.
 */
public final class MainActivityClickListener implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public MainActivityClickListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                MainActivity.openSearchActivity((MainActivity) this.target, view);
                return;
            // Every kind other than 0 lands here, so a wrong target type fails in the cast.
            default:
                z_2.a((z_2) this.target, view);
                return;
        }
    }
}
