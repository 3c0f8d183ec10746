package com.zaltatro.fanxing.core.common.fingerprint;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.zaltatro.fanxing.core.protocol.AbstractProtocol;
import com.zaltatro.shortvideo.common.base.AppGlobal;

import java.security.MessageDigest;

/**
 * The device fingerprint sent with logins and uploads: the MD5 of the device's base data
 * (DeviceFingerprintModel), made in the background and kept in SharedPreferences
 * "fx_device_fingerprint" so later runs have it at once.
 */
public final class DeviceFingerprint {

    private static final String PREFS = "fx_device_fingerprint";
    private static final String KEY = "fingerprint";

    private static volatile String fingerprint;
    private static volatile boolean generating;

    private DeviceFingerprint() {
    }

    private static SharedPreferences prefs() {
        Context context = AppGlobal.getApplication();
        return context == null ? null : context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** The fingerprint made so far (memory, then storage); "" when there is none yet. */
    public static String getCachedFingerprint() {
        String fp = fingerprint;
        if (TextUtils.isEmpty(fp)) {
            SharedPreferences sp = prefs();
            fp = sp == null ? "" : sp.getString(KEY, "");
            fingerprint = fp;
        }
        return fp == null ? "" : fp;
    }

    public static String getFingerprint() {
        return getCachedFingerprint();
    }

    /** Makes the fingerprint in the background (once at a time); callers go on without waiting. */
    public static void requestFingerprint() {
        synchronized (DeviceFingerprint.class) {
            if (generating) {
                return;
            }
            generating = true;
        }
        AbstractProtocol.sCacheExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    generateNow();
                } finally {
                    generating = false;
                }
            }
        });
    }

    public static void generate() {
        requestFingerprint();
    }

    /** Makes the fingerprint on the calling thread (this takes a few seconds) and stores it. */
    public static String generateNow() {
        try {
            DeviceFingerprintModel.DeviceFingerprintBaseDataBean data = new DeviceFingerprintModel().buildData(false);
            String json = new Gson().toJson(data);
            String fp = md5(json);
            if (!TextUtils.isEmpty(fp)) {
                fingerprint = fp;
                SharedPreferences sp = prefs();
                if (sp != null) {
                    sp.edit().putString(KEY, fp).apply();
                }
            }
            return fp;
        } catch (RuntimeException e) {
            e.printStackTrace();
            return getCachedFingerprint();
        }
    }

    private static String md5(String text) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] bytes = md.digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
