/*
 * Wraps one private SharedPreferences file for plain strings and for secrets. putSecret encrypts
 * with AES-GCM under a key held in the Android Keystore under a single alias, created on first
 * use, and stores IV and ciphertext in the same file. getSecret reverses this. Missing, malformed
 * or undecryptable values come back as "".
 */
package com.drarotor.environmentair.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;
import android.util.Log;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

public class SpHelper {
    private static final String NAME = "environmentair";
    private static final String KEY_ALIAS = "environmentair.secret";

    public static String getString(Context context, String key) {
        // A missing key reads as "", so callers can't tell an absent key from one stored empty.
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE).getString(key, "");
    }

    public static void putdata(Context context, String key, String value) {
        // apply() writes to disk in the background, but the new value is visible to getString at
        // once.
        context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    /**
     * Stores value encrypted (AES-GCM) with a key that stays in the Android Keystore, as "iv:ciphertext"
     * in Base64. An empty value, an Android below 6.0 (no keystore AES) or a keystore failure stores "".
     */
    public static void putSecret(Context context, String key, String value) {
        // Starts as "" so every failure path below still overwrites the key, dropping any older
        // secret.
        String stored = "";
        try {
            // value must be non-null; an empty value skips encryption and stores "".
            if (!value.isEmpty() && Build.VERSION.SDK_INT >= 23) {
                Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
                // No IV is passed, so the cipher makes a fresh one for this call, which getIV then
                // reads back.
                cipher.init(Cipher.ENCRYPT_MODE, secretKey());
                // NO_WRAP avoids line breaks, and the Base64 alphabet has no colon, so the single
                // ':' splits the two parts unambiguously; getSecret's split relies on this.
                stored = Base64.encodeToString(cipher.getIV(), Base64.NO_WRAP) + ":"
                        + Base64.encodeToString(cipher.doFinal(value.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
            }
        } catch (GeneralSecurityException | IOException e) {
            Log.e("SpHelper", "putSecret: ", e);
        }
        putdata(context, key, stored);
    }

    /** The value putSecret stored, or "" when there is none or it can't be decrypted. */
    public static String getSecret(Context context, String key) {
        // A missing key reads as "", which splits into one part; anything but exactly two
        // colon-separated parts returns "".
        String[] parts = getString(context, key).split(":");
        if (parts.length != 2 || Build.VERSION.SDK_INT < 23)
            return "";
        try {
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            // 128 is the GCM tag length in bits expected at the end of the ciphertext; a wrong IV
            // or altered ciphertext makes doFinal fail the tag check.
            cipher.init(Cipher.DECRYPT_MODE, secretKey(), new GCMParameterSpec(128, Base64.decode(parts[0], Base64.NO_WRAP)));
            return new String(cipher.doFinal(Base64.decode(parts[1], Base64.NO_WRAP)), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IOException | IllegalArgumentException e) {
            Log.e("SpHelper", "getSecret: ", e);
            return "";
        }
    }

    @TargetApi(23)
    private static SecretKey secretKey() throws GeneralSecurityException, IOException {
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        // An AndroidKeyStore must be loaded before it can be queried; it takes no stream or
        // password, hence null.
        keyStore.load(null);
        // Reusing the alias keeps the same key across runs, so secrets stored earlier remain
        // readable.
        if (keyStore.containsAlias(KEY_ALIAS))
            return (SecretKey) keyStore.getKey(KEY_ALIAS, null);
        KeyGenerator generator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
        // The key is restricted to GCM without padding, matching the "AES/GCM/NoPadding"
        // transformation both methods request.
        generator.init(new KeyGenParameterSpec.Builder(KEY_ALIAS, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                .build());
        return generator.generateKey();
    }
}
