package com.google.android.exoplayer2.tvonlineplus;

import w1.q_2;

/**
 * Keeps only the activity reference for use as a q_2.a_2 callback.
 */
public final class MainActivityCallback implements q_2.a_2 {
    public final MainActivity activity;
    public MainActivityCallback(MainActivity activity) {
        this.activity = activity;
    }
}
