package com.google.android.exoplayer2.tvonlineplus;

import android.view.View;

/**
 * Kind 0 needs a MainActivity target and shows the access code dialog. Any other kind does
 * nothing.
 */
public final class MainActivityTapListener implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public MainActivityTapListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                MainActivity.showAccessCodeDialog((MainActivity) this.target, view);
                return;
            default:
                return;
        }
    }
}
