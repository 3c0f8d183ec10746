/*
 * Encrypts and decrypts bytes with AES in CBC mode with PKCS7 padding. The key comes from a
 * string, and the default IV comes from the device id held by CryptManager. An empty key turns
 * both directions into a pass-through. A crypto failure is printed, and the method returns null.
 */
package com.zaltatro.fanxing.core.statistics.cscc.security;

import android.text.TextUtils;

import com.zaltatro.fanxing.core.statistics.crypto.CryptManager;
import com.zaltatro.shortvideo.common.util.Logger;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 负责AES的加解密
 */
public class AesCrypto {

    /**
     * A 10-byte device id becomes those 10 bytes plus 6 zeros; an id longer than 16 bytes is kept
     * whole, because the cipher setup reads only its first 16.
     */
    public static byte[] defaultIv (){
        
        byte iv[] = null;
        
        try {
            iv = CryptManager.getInstance().deviceId.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        
        if (iv == null) {
            iv = new byte[16];
        } else if (iv.length < 16) {
            byte iv16[] = new byte[16];
            System.arraycopy(iv, 0,iv16,0, iv.length);
            iv = iv16;
        }
        
        return  iv;
    }
    
    /**
     * Uses the same device-derived IV as encrypt, so data encrypted with encrypt under the same
     * key and device id round-trips.
     */
    public static String decrypt(String aesKey, final byte[] data){
        return decryptWithIv(aesKey, data, defaultIv());
    }
    
    public static String decryptWithIv(String aesKey, final byte[] data, byte iv[]) {

        String result = null;

        // Mirrors encrypt's pass-through: the bytes are decoded as UTF-8 text without any
        // decryption.
        if (TextUtils.isEmpty(aesKey)) {
            Logger.i("BLUE", "empty aesKey is AesToll.encryptWithImeiIv");
            try {
                result = new String(data, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } else {

            try {

                // The key's UTF-8 bytes are cut or zero-padded to 32, so the key is always 256
                // bits; "abc" becomes 3 bytes plus 29 zeros, and keys that share their first 32
                // bytes act as the same key.
                byte[] byte32 = Arrays.copyOf(aesKey.getBytes("UTF-8"), 32);

                SecretKeySpec secretKey = new SecretKeySpec(byte32, "AES");
                Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");

                // Only iv[0..15] is used, so the iv must have at least 16 bytes.
                IvParameterSpec ivParameterSpec = new IvParameterSpec(iv, 0, 16);

                cipher.init(Cipher.DECRYPT_MODE, secretKey, ivParameterSpec);
                byte plainText[] = cipher.doFinal(data);

                result = new String(plainText, "UTF-8");

            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        return result;

    }
    
    public static byte[] encrypt(String aesKey, final byte[] data){
        return encryptWithIv(aesKey, data, defaultIv());
    }
    
    public static byte[] encryptWithIv(String aesKey, final byte[] data, byte iv[]) {

        byte[] dataEncrypted = null;

        if (TextUtils.isEmpty(aesKey)) {
            Logger.i("BLUE", "empty aesKey is AesToll.encryptWithImeiIv");
            // 没有密钥时原样返回数据
            dataEncrypted = data;
        } else {

            try {

                byte[] byte32 = Arrays.copyOf(aesKey.getBytes("UTF-8"), 32);

                SecretKeySpec secretKey = new SecretKeySpec(byte32, "AES");

                Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");

                IvParameterSpec ivParameterSpec = new IvParameterSpec(iv, 0, 16);

                cipher.init(Cipher.ENCRYPT_MODE, secretKey, ivParameterSpec);
                dataEncrypted = cipher.doFinal(data);

            } catch (NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException
                    | IllegalBlockSizeException | BadPaddingException | InvalidAlgorithmParameterException
                    | UnsupportedEncodingException e) {
                // On any listed failure the method returns null, not the input.
                e.printStackTrace();
            }
        }

        return dataEncrypted;
    }

}
