package com.google.android.exoplayer2.tvonlineplus.util;

import android.content.Context;

/**
 * Hands the content key on as Helper gives it: the key is stored Base64-encoded in google_uid and
 * needs no further decoding.
 */
public final class KeyDecoder {
    private KeyDecoder() {
    }

    public static String decode(String key, Context context) {
        return key;
    }
}
