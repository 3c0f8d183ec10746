package com.zaltatro.shortvideo.common.util;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES (CBC, PKCS5 padding) decryption with a text key and IV.
 */
public class CipherUtils {

    /**
     * Decrypts the data and returns it as text in the given charset, or null on failure.
     */
    public static String decrypt(byte[] data, String charset, String key, String iv) {
        if (data == null || key == null || iv == null) {
            return null;
        }
        try {
            Charset cs = Charset.forName(charset == null ? "UTF-8" : charset);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(cs), "AES"),
                    new IvParameterSpec(iv.getBytes(cs)));
            return new String(cipher.doFinal(data), cs);
        } catch (Exception e) {
            Logger.warn("CipherUtils", "decrypt failed: " + e);
            return null;
        }
    }
}
