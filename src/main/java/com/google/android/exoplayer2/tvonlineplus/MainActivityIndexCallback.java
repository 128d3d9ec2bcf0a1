package com.google.android.exoplayer2.tvonlineplus;

import w1.q_2;

/**
 * Pairs the activity with a fixed index for use as a q_2.b_2 callback.
 */
public final class MainActivityIndexCallback implements q_2.b_2 {
    public final MainActivity activity;
    public final int index;
    public MainActivityIndexCallback(MainActivity activity, int index) {
        this.activity = activity;
        this.index = index;
    }
}
