package com.zaltatro.shortvideo.common.util;

import android.content.Context;

import com.zaltatro.shortvideo.common.base.AppGlobal;

import java.nio.charset.Charset;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Protects values kept in the app's own preferences (saved accounts): AES with a key bound to
 * the app's package. The same text always gives the same cipher text, so an encrypted name can
 * serve as a preference key.
 */
public class CryptoUtils {

    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static byte[] keyBytes;
    private static byte[] ivBytes;

    private static synchronized void ensureKey() throws Exception {
        if (keyBytes != null) {
            return;
        }
        Context context = AppGlobal.getApplication();
        String seed = context != null ? context.getPackageName() : "com.zaltatro.shortvideoapp";
        MessageDigest sha = MessageDigest.getInstance("SHA-256");
        byte[] digest = sha.digest(("sv-local-store:" + seed).getBytes(UTF8));
        byte[] key = new byte[16];
        byte[] iv = new byte[16];
        System.arraycopy(digest, 0, key, 0, 16);
        System.arraycopy(digest, 16, iv, 0, 16);
        keyBytes = key;
        ivBytes = iv;
    }

    private static Cipher cipher(int mode) throws Exception {
        ensureKey();
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(keyBytes, "AES"), new IvParameterSpec(ivBytes));
        return cipher;
    }

    /**
     * Base64 of the encrypted UTF-8 text; "" for null text or on failure.
     */
    public static String encrypt(String text) {
        if (text == null) {
            return "";
        }
        try {
            return Base64Util.encode(cipher(Cipher.ENCRYPT_MODE).doFinal(text.getBytes(UTF8)));
        } catch (Exception e) {
            Logger.warn("CryptoUtils", "encrypt failed: " + e);
            return "";
        }
    }

    /**
     * The plain bytes of a value made by {@link #encrypt(String)}; empty on failure.
     */
    public static byte[] decrypt(String base64) {
        if (base64 == null || base64.length() == 0) {
            return new byte[0];
        }
        try {
            return cipher(Cipher.DECRYPT_MODE).doFinal(Base64Util.decode(base64));
        } catch (Exception e) {
            Logger.warn("CryptoUtils", "decrypt failed: " + e);
            return new byte[0];
        }
    }
}
