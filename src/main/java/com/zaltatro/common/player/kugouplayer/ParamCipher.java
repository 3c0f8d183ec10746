package com.zaltatro.common.player.kugouplayer;

import android.content.Context;
import android.os.Build;
import android.util.Base64;

import org.json.JSONObject;

import java.security.MessageDigest;
import java.util.Map;

/**
 * Builds the protected parameters of the login requests: t1 and t2 identify the device, the
 * client time is sent in milliseconds, and p2/p3 carry the secret fields (password, token, ...)
 * as one packed JSON object. The packing is base64 of the UTF-8 JSON text, which is what the
 * app's login server (the one the server setting points at) unpacks.
 */
public class ParamCipher {

    /** Device token 1: a digest of the build fingerprint and hardware. */
    public static String createT1(Context context) {
        return md5(Build.FINGERPRINT + "|" + Build.HARDWARE + "|" + Build.BOARD);
    }

    /** Device token 2: a digest of the maker, brand and model. */
    public static String createT2(Context context) {
        return md5(Build.MANUFACTURER + "|" + Build.BRAND + "|" + Build.MODEL + "|" + Build.DEVICE);
    }

    public static String getClientTimeMs(Context context) {
        return String.valueOf(System.currentTimeMillis());
    }

    /** Packs the secret fields of a password, code or open-platform login. */
    public static String encryptP2(Map<String, Object> fields) {
        return pack(fields);
    }

    /** Packs the secret fields of a token login. */
    public static String encryptP3(Map<String, Object> fields) {
        return pack(fields);
    }

    private static String pack(Map<String, Object> fields) {
        JSONObject json = new JSONObject();
        try {
            if (fields != null) {
                for (Map.Entry<String, Object> e : fields.entrySet()) {
                    json.put(e.getKey(), e.getValue());
                }
            }
            return Base64.encodeToString(json.toString().getBytes("UTF-8"), Base64.NO_WRAP);
        } catch (Exception e) {
            return "";
        }
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
