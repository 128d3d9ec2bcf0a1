/*
 * Wraps EncryptedSharedPreferences, with keys under AES256-SIV and values under AES256-GCM, to
 * offer int and string get/put and clear. It also encrypts and decrypts strings with AES/ECB,
 * using a key taken from the google_uid resource: that resource is Base64-decoded by Helper and
 * then passed through KeyDecoder.decode. getBoolean builds a token from package name, app label,
 * version name and the first four digits of the APK size, then encrypts it with that same cipher.
 * Checked exceptions from the constructor, decrypt and getBoolean are rethrown unchanged through
 * sneakyThrow.
 */
package com.google.android.exoplayer2.tvonlineplus.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import androidx.security.crypto.EncryptedSharedPreferences;
import androidx.security.crypto.MasterKey;

import com.google.android.exoplayer2.tvonlineplus.R;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.binary.BaseNCodec;
import org.apache.commons.codec.binary.StringUtils;

import java.io.File;
import java.nio.charset.Charset;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;

public final class Preferences {
    /**
     * The CR LF pair is passed to the non-chunked Base64 encoder. That encoder uses line length 0,
     * which turns chunking off, so the pair never appears in encrypt output.
     */
    private final byte[] CHUNK_SEPARATOR;
    private final MasterKey masterKeyAlias;
    /**
     * Holds the constructor's Context, which encrypt and decrypt use to read the google_uid
     * resource.
     */
    private final Context secretKey;
    private final SharedPreferences sharedPreferences;

    public Preferences(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        this.CHUNK_SEPARATOR = new byte[]{13, 10};
        this.secretKey = context;
        // MasterKey.build and EncryptedSharedPreferences.create declare checked exceptions, and
        // the catch rethrows them as is.
        try {
        MasterKey.Builder builder = new MasterKey.Builder(context);
        builder.setKeyScheme(MasterKey.KeyScheme.AES256_GCM);
        this.masterKeyAlias = builder.build();
        String string = context.getString(R.string._36);
        EncryptedSharedPreferences.PrefKeyEncryptionScheme prefKeyEncryptionScheme = EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV;
        EncryptedSharedPreferences.PrefValueEncryptionScheme prefValueEncryptionScheme = EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM;
        Context applicationContext = context.getApplicationContext();
        // Uses the application context, so the preferences are not tied to the calling Activity.
        this.sharedPreferences = EncryptedSharedPreferences.create(applicationContext, string, this.masterKeyAlias, prefKeyEncryptionScheme, prefValueEncryptionScheme);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    private final byte[] encodeBase64(byte[] bArr, boolean z) {
        return encodeBase64(bArr, z, false);
    }

    private final byte[] encodeBase64(byte[] bArr, boolean z, boolean z2) {
        return encodeBase64(bArr, z, z2, Integer.MAX_VALUE);
    }

    /**
     * z picks MIME chunking and z2 the URL-safe alphabet. A null or empty array is returned as is,
     * so encodeBase64String yields an empty string for empty input.
     */
    private final byte[] encodeBase64(byte[] bArr, boolean z, boolean z2, int i) {
        if (bArr == null || bArr.length == 0) {
            return bArr;
        }
        BaseNCodec base64 = z ? new Base64(z2) : new Base64(0, this.CHUNK_SEPARATOR, z2);
        long encodedLength = base64.getEncodedLength(bArr);

        // Rejects output longer than i. The two shorter overloads pass Integer.MAX_VALUE: for
        // example, 16 input bytes give an encoded length of 24, well within that limit.
        if (!(encodedLength <= ((long) i))) {
            throw new IllegalArgumentException(("Input array too big, the output array would be bigger (" + encodedLength + ") than the specified maximum size of " + i).toString());
        } else {
            return base64.encode(bArr);
        }
    }

    private final String encodeBase64String(byte[] bArr) {
        // Encodes unchunked, with the standard alphabet and padding, and decodes the result as
        // UTF-8.
        return StringUtils.newStringUtf8(encodeBase64(bArr, false));
    }

    private final Object getApkSize(Context context) {
        // The APK file length in bytes, boxed as a Long.
        return Long.valueOf(new File(context.getApplicationInfo().sourceDir).length());
    }

    public final void clear() {
        this.sharedPreferences.edit().clear().apply();
    }

    public final String decrypt(String str) {
        try {
            Intrinsics.checkNotNullParameter(str, "encryptedMessage");
            // With ECB and PKCS5 padding, the UTF-8 key must be 16, 24 or 32 bytes, or init throws
            // InvalidKeyException. Mode 2 is Cipher.DECRYPT_MODE.
            Cipher instance = Cipher.getInstance("AES/ECB/PKCS5Padding");
            Helper helper = Helper.INSTANCE;
            String string = this.secretKey.getString(R.string.google_uid);
            Intrinsics.checkNotNullExpressionValue(string, "secretKey.getString(R.string.google_uid)");
            String str2 = KeyDecoder.decode(helper.decrypt(string), this.secretKey);
            Charset charset = Charsets.UTF_8;
            byte[] bytes = str2.getBytes(charset);
            Intrinsics.checkNotNullExpressionValue(bytes, "this as java.lang.String).getBytes(charset)");
            instance.init(2, new SecretKeySpec(bytes, "AES"));
            // Accepts the Base64 that encrypt produces. A wrong key or corrupted input makes
            // doFinal throw, and the exception is rethrown.
            byte[] doFinal = instance.doFinal(Base64.decodeBase64(str));
            Intrinsics.checkNotNullExpressionValue(doFinal, "decryptedBytes");
            return new String(doFinal, charset);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public final String encrypt(String str) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        Intrinsics.checkNotNullParameter(str, "message");
        Cipher instance = Cipher.getInstance("AES/ECB/PKCS5Padding");
        Helper helper = Helper.INSTANCE;
        String string = this.secretKey.getString(R.string.google_uid);
        Intrinsics.checkNotNullExpressionValue(string, "secretKey.getString(R.string.google_uid)");
        String str2 = KeyDecoder.decode(helper.decrypt(string), this.secretKey);
        Charset charset = Charsets.UTF_8;
        byte[] bytes = str2.getBytes(charset);
        Intrinsics.checkNotNullExpressionValue(bytes, "this as java.lang.String).getBytes(charset)");
        // Mode 1 is Cipher.ENCRYPT_MODE, and the key is derived exactly as in decrypt, so the two
        // round-trip.
        instance.init(1, new SecretKeySpec(bytes, "AES"));
        byte[] bytes2 = str.getBytes(charset);
        Intrinsics.checkNotNullExpressionValue(bytes2, "this as java.lang.String).getBytes(charset)");
        // Padding rounds the ciphertext up to whole 16-byte blocks: a 5-byte message becomes 16
        // bytes, which is 24 Base64 characters.
        String encodeBase64String = encodeBase64String(instance.doFinal(bytes2));
        Intrinsics.checkNotNull(encodeBase64String);
        return encodeBase64String;
    }

    /**
     * Returns the encrypted token as a String, not a boolean.
     */
    public final String getBoolean(Context context) {
        try {
            Intrinsics.checkNotNullParameter(context, "context");
            String packageName = context.getPackageName();
            String charSequence = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
            String str = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            Object obj = getApkSize(context);
            // Takes the first four decimal digits of the APK length, so 12345678 gives "1234". A
            // length with fewer than four digits makes substring throw.
            String substring = obj.toString().substring(0, 4);
            Intrinsics.checkNotNullExpressionValue(substring, "this as java.lang.String…ing(startIndex, endIndex)");
            ArrayList arrayList = new ArrayList();
            arrayList.add(0, packageName);
            arrayList.add(1, charSequence);
            arrayList.add(2, str);
            arrayList.add(3, substring);
            // ArrayList.toString joins the values as "[package, label, version, 1234]", and that
            // text is what gets encrypted.
            String arrayList2 = arrayList.toString();
            Intrinsics.checkNotNullExpressionValue(arrayList2, "token.toString()");
            return encrypt(arrayList2);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public final byte[] getCHUNK_SEPARATOR() {
        return this.CHUNK_SEPARATOR;
    }

    public final int getInt(String str, int i) {
        Intrinsics.checkNotNullParameter(str, "key");
        // Returns the default when the key is absent. Per the SharedPreferences contract, throws
        // ClassCastException if the key holds a non-int value.
        return this.sharedPreferences.getInt(str, i);
    }

    public final String getString(String str, String str2) {
        Intrinsics.checkNotNullParameter(str, "key");
        Intrinsics.checkNotNullParameter(str2, "defaultValue");
        String string = this.sharedPreferences.getString(str, str2);
        // Falls back to the default if a stored null comes back, so callers never receive null.
        if (string == null) {
            return str2;
        }
        return string;
    }

    public final void putInt(String str, int i) {
        Intrinsics.checkNotNullParameter(str, "key");
        this.sharedPreferences.edit().putInt(str, i).apply();
    }

    public final void putString(String str, String str2) {
        Intrinsics.checkNotNullParameter(str, "key");
        Intrinsics.checkNotNullParameter(str2, "value");
        this.sharedPreferences.edit().putString(str, str2).apply();
    }

    // Rethrows any throwable, checked ones included, without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so the original throwable propagates unchanged. The
        // RuntimeException return type lets callers write throw sneakyThrow(...).
        throw (T) thrown;
    }
}
