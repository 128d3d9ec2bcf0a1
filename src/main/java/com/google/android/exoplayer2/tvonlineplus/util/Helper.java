/*
 * Converts strings to and from Base64 text through android.util.Base64, using UTF-8 bytes on both
 * sides. No key or cipher is involved, so decrypt(encrypt(s)) returns s. The class is a stateless
 * singleton reached through INSTANCE.
 */
package com.google.android.exoplayer2.tvonlineplus.util;

import android.util.Base64;

import java.nio.charset.Charset;

import kotlin.jvm.internal.Intrinsics;

import kotlin.text.Charsets;

public final class Helper {
    public static final Helper INSTANCE = new Helper();

    private Helper() {
    }

    public final String decrypt(String encryptedText) {
        Intrinsics.checkNotNullParameter(encryptedText, "encryptedText");
        Charset charset = Charsets.UTF_8;
        byte[] bytes = encryptedText.getBytes(charset);
        Intrinsics.checkNotNullExpressionValue(bytes, "this as java.lang.String).getBytes(charset)");
        // Flag 0 is Base64.DEFAULT, which ignores line breaks in the input and throws
        // IllegalArgumentException on malformed Base64.
        byte[] decode = Base64.decode(bytes, 0);
        Intrinsics.checkNotNullExpressionValue(decode, "decryptedBytes");
        return new String(decode, charset);
    }

    public final String encrypt(String textToEncrypt) {
        Intrinsics.checkNotNullParameter(textToEncrypt, "textToEncrypt");
        Charset charset = Charsets.UTF_8;
        byte[] bytes = textToEncrypt.getBytes(charset);
        Intrinsics.checkNotNullExpressionValue(bytes, "this as java.lang.String).getBytes(charset)");
        // With DEFAULT, the output wraps lines at 76 characters and ends with a newline, which
        // decrypt accepts.
        byte[] encode = Base64.encode(bytes, 0);
        Intrinsics.checkNotNullExpressionValue(encode, "encryptedBytes");
        return new String(encode, charset);
    }
}
