/*
 * AES-encrypts the UTF-8 bytes of msg using the key string's UTF-8 bytes as the raw key, so the
 * key must encode to 16, 24 or 32 bytes, and returns the ciphertext bytes read as UTF-8 text.
 */
package com.galvalio.mytvonline.utils;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class Encrypt {

    public static String encrypt(String msg, String key) throws Exception{
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));

        byte[] cipherText = cipher.doFinal(msg.getBytes(StandardCharsets.UTF_8));
        return new String(cipherText, StandardCharsets.UTF_8);
    }
}
