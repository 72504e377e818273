/*
 * Encrypts and decrypts chat message texts with AES in CBC mode under a key derived from a chat
 * key string. encrypt draws a fresh random 16-byte IV for each call and returns Base64 of the IV
 * followed by the cipher text. decrypt splits that layout back apart. Both sides hash the same key
 * string the same way, so a text only decrypts with the key it was encrypted under.
 */
package com.velraren.anonymouschat;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts one-to-one message texts with AES under a key derived from the chat's key. The
 * stored text is Base64 of a random IV followed by the cipher text.
 */
public class EncryptionDecryption {
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

    public String encrypt(String text, String key) throws Exception {
        // 16 bytes is the AES block size, which CBC requires as the IV length; decrypt relies on
        // this fixed length to find where the cipher text starts.
        byte[] iv = new byte[16];
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, secretKey(key), new IvParameterSpec(iv));
        byte[] encrypted = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
        // Example: "hi" is 2 UTF-8 bytes, which PKCS5 pads to one 16-byte block, so out holds 16 +
        // 16 = 32 bytes and the Base64 result is 44 characters.
        byte[] out = Arrays.copyOf(iv, iv.length + encrypted.length);
        System.arraycopy(encrypted, 0, out, iv.length, encrypted.length);
        // NO_WRAP keeps the result on one line, matching the flag decrypt decodes with.
        return Base64.encodeToString(out, Base64.NO_WRAP);
    }

    public String decrypt(String text, String key) throws Exception {
        byte[] in = Base64.decode(text, Base64.NO_WRAP);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        // The first 16 decoded bytes are the IV that encrypt placed in front.
        cipher.init(Cipher.DECRYPT_MODE, secretKey(key), new IvParameterSpec(in, 0, 16));
        return new String(cipher.doFinal(in, 16, in.length - 16), StandardCharsets.UTF_8);
    }

    private SecretKeySpec secretKey(String key) throws Exception {
        // SHA-256 of the key string gives 32 bytes; keeping only the first 16 yields an AES-128
        // key, so the same string always gives the same key.
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
        return new SecretKeySpec(Arrays.copyOf(digest, 16), "AES");
    }
}
