/*
 * Encrypts and decrypts byte payloads with AES in CBC mode, each message carrying its own random
 * 16-byte IV in front. For the same keyId, encrypt and decrypt(byte[], String) are inverses; the
 * overloads without a keyId use KEY_ID.
 */
package com.elvevik.fenvolin.util;

import android.util.Base64;

import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The request encryption of the API protocol: AES with a key derived from the key id (the app's
 * protocol version), the random IV ahead of the cipher text, Base64 as text. The stand-in server
 * uses the same class.
 */
public class SafeUtil {

    public static final String KEY_ID = "1.4.0";

    public static String encrypt(byte[] data) throws Exception {
        return encrypt(data, KEY_ID);
    }

    public static String encrypt(byte[] data, String keyId) throws Exception {
        byte[] iv = new byte[16];
        // A fresh IV per call means equal plaintexts give different cipher texts; decrypt reads
        // the IV back from the first 16 bytes.
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key(keyId), new IvParameterSpec(iv));
        // PKCS5 padding rounds up to whole 16-byte blocks: 20 bytes of data give 32 here, 48 with
        // the IV, then 64 Base64 characters.
        byte[] encrypted = cipher.doFinal(data);
        byte[] result = new byte[iv.length + encrypted.length];
        System.arraycopy(iv, 0, result, 0, iv.length);
        System.arraycopy(encrypted, 0, result, iv.length, encrypted.length);
        return Base64.encodeToString(result, Base64.NO_WRAP);
    }

    /**
     * raw: data is the cipher bytes themselves rather than their Base64 text.
     */
    public static byte[] decrypt(byte[] data, boolean raw) throws Exception {
        // raw false decodes Base64 first, which matches what encrypt returns.
        return decrypt(raw ? data : Base64.decode(data, Base64.NO_WRAP), KEY_ID);
    }

    public static byte[] decrypt(byte[] data, String keyId) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, key(keyId), new IvParameterSpec(data, 0, 16));
        // Input shorter than 16 bytes fails in IvParameterSpec; a wrong key usually fails the
        // padding check with BadPaddingException.
        return cipher.doFinal(data, 16, data.length - 16);
    }

    private static SecretKeySpec key(String keyId) throws Exception {
        // MD5 yields 16 bytes, so the key is AES-128, and the same keyId always gives the same
        // key.
        byte[] digest = MessageDigest.getInstance("MD5").digest(("elvevik-friends:" + keyId).getBytes("UTF-8"));
        return new SecretKeySpec(digest, "AES");
    }
}
