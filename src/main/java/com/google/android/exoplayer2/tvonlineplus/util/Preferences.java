package com.google.android.exoplayer2.tvonlineplus.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.google.android.exoplayer2.tvonlineplus.Base64;
import com.google.android.exoplayer2.tvonlineplus.BaseNCodec;
import com.google.android.exoplayer2.tvonlineplus.R;

import e8.Aead;
import e8.DeterministicAead;
import e8.KeysetHandle;
import e8.Registry;

import h8.AesSivKeyManager;
import h8.DeterministicAeadConfig;
import h8.DeterministicAeadWrapper;

import i8.AndroidKeysetManager;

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

import n1.EncryptedSharedPreferences;
import n1.MasterKey;

import o2.Intrinsics;

import vb.Charsets;

public final class Preferences {
    private final byte[] CHUNK_SEPARATOR;
    private final MasterKey masterKeyAlias;
    private final Context secretKey;
    private final SharedPreferences sharedPreferences;

    public Preferences(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        this.CHUNK_SEPARATOR = new byte[]{13, 10};
        MasterKey.Builder builder = new MasterKey.Builder(context);
        if (Build.VERSION.SDK_INT >= 23 && builder.keyGenParameterSpec != null) {
            throw new IllegalArgumentException("KeyScheme set after setting a KeyGenParamSpec");
        }
        builder.keyScheme = 1;
        this.masterKeyAlias = builder.build();
        this.secretKey = context;
        String string = context.getString(R.string._36);
        EncryptedSharedPreferences.PrefKeyEncryptionScheme prefKeyEncryptionScheme = EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV;
        EncryptedSharedPreferences.PrefValueEncryptionScheme prefValueEncryptionScheme = EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM;
        String keyAlias = this.masterKeyAlias.keyAlias;
        // Reading the field makes sure the config class is loaded
        int configVersion = DeterministicAeadConfig.VERSION;
        Registry.registerKeyManager(new AesSivKeyManager(), true);
        Registry.registerPrimitiveWrapper(new DeterministicAeadWrapper());
        f8.AeadConfig.register();
        Context applicationContext = context.getApplicationContext();
        AndroidKeysetManager.Builder builder2 = new AndroidKeysetManager.Builder();
        builder2.keyTemplate = prefKeyEncryptionScheme.keyTemplate;
        builder2.withSharedPref(applicationContext, "__androidx_security_crypto_encrypted_prefs_key_keyset__", string);
        String str2 = "android-keystore://" + keyAlias;
        if (!str2.startsWith("android-keystore://")) {
            throw new IllegalArgumentException("key URI must start with android-keystore://");
        }
        builder2.masterKeyUri = str2;
        AndroidKeysetManager build = builder2.build();
        KeysetHandle keysetHandle;
        synchronized (build) {
            keysetHandle = build.keysetManager.getKeysetHandle();
        }
        AndroidKeysetManager.Builder builder3 = new AndroidKeysetManager.Builder();
        builder3.keyTemplate = prefValueEncryptionScheme.keyTemplate;
        builder3.withSharedPref(applicationContext, "__androidx_security_crypto_encrypted_prefs_value_keyset__", string);
        String str3 = "android-keystore://" + keyAlias;
        if (!str3.startsWith("android-keystore://")) {
            throw new IllegalArgumentException("key URI must start with android-keystore://");
        }
        builder3.masterKeyUri = str3;
        AndroidKeysetManager build2 = builder3.build();
        KeysetHandle keysetHandle2;
        synchronized (build2) {
            keysetHandle2 = build2.keysetManager.getKeysetHandle();
        }
        DeterministicAead deterministicAead = keysetHandle.getPrimitive(DeterministicAead.class);
        Aead aead = keysetHandle2.getPrimitive(Aead.class);
        this.sharedPreferences = new EncryptedSharedPreferences(string, applicationContext.getSharedPreferences(string, 0), aead, deterministicAead);
    }

    private final byte[] encodeBase64(byte[] bArr, boolean z) {
        return encodeBase64(bArr, z, false);
    }

    private final byte[] encodeBase64(byte[] bArr, boolean z, boolean z2) {
        return encodeBase64(bArr, z, z2, Integer.MAX_VALUE);
    }

    private final byte[] encodeBase64(byte[] bArr, boolean z, boolean z2, int i) {
        if (bArr == null || bArr.length == 0) {
            return bArr;
        }
        BaseNCodec base64 = z ? new Base64(z2) : new Base64(0, this.CHUNK_SEPARATOR, z2);
        long encodedLength = base64.getEncodedLength(bArr);

        if (!(encodedLength <= ((long) i))) {
            throw new IllegalArgumentException(("Input array too big, the output array would be bigger (" + encodedLength + ") than the specified maximum size of " + i).toString());
        } else {
            return base64.encode(bArr);
        }
    }

    private final String encodeBase64String(byte[] bArr) {
        return g2.StringUtils.newStringUtf8(encodeBase64(bArr, false));
    }

    private final Object getApkSize(Context context) {
        return Long.valueOf(new File(context.getApplicationInfo().sourceDir).length());
    }

    public final void clear() {
        this.sharedPreferences.edit().clear().apply();
    }

    public final String decrypt(String str) {
        try {
            Intrinsics.checkNotNullParameter(str, "encryptedMessage");
            Cipher instance = Cipher.getInstance("AES/ECB/PKCS5Padding");
            Helper helper = Helper.INSTANCE;
            String string = this.secretKey.getString(R.string.google_uid);
            Intrinsics.checkNotNullExpressionValue(string, "secretKey.getString(R.string.google_uid)");
            String str2 = KeyDecoder.decode(helper.decrypt(string), this.secretKey);
            Charset charset = Charsets.UTF_8;
            byte[] bytes = str2.getBytes(charset);
            Intrinsics.checkNotNullExpressionValue(bytes, "this as java.lang.String).getBytes(charset)");
            instance.init(2, new SecretKeySpec(bytes, "AES"));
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
        instance.init(1, new SecretKeySpec(bytes, "AES"));
        byte[] bytes2 = str.getBytes(charset);
        Intrinsics.checkNotNullExpressionValue(bytes2, "this as java.lang.String).getBytes(charset)");
        String encodeBase64String = encodeBase64String(instance.doFinal(bytes2));
        Intrinsics.checkNotNull(encodeBase64String);
        return encodeBase64String;
    }

    public final String getBoolean(Context context) {
        try {
            Intrinsics.checkNotNullParameter(context, "context");
            String packageName = context.getPackageName();
            String charSequence = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
            String str = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            Object obj = getApkSize(context);
            String substring = obj.toString().substring(0, 4);
            Intrinsics.checkNotNullExpressionValue(substring, "this as java.lang.String…ing(startIndex, endIndex)");
            ArrayList arrayList = new ArrayList();
            arrayList.add(0, packageName);
            arrayList.add(1, charSequence);
            arrayList.add(2, str);
            arrayList.add(3, substring);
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
        return this.sharedPreferences.getInt(str, i);
    }

    public final String getString(String str, String str2) {
        Intrinsics.checkNotNullParameter(str, "key");
        Intrinsics.checkNotNullParameter(str2, "defaultValue");
        String string = this.sharedPreferences.getString(str, str2);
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
        throw (T) thrown;
    }
}
