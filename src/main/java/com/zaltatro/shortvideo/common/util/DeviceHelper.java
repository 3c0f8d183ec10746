package com.zaltatro.shortvideo.common.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.zaltatro.shortvideo.common.base.AppGlobal;

import java.net.NetworkInterface;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Device identity values (phone ids only with the phone-state permission) and the date label of
 * the media picker.
 */
public class DeviceHelper {

    /**
     * The phone's device id (IMEI) when the phone-state permission is granted and the system
     * gives it out; otherwise the Android id.
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getDeviceId(Context context) {
        String imei = readImei(context);
        return !TextUtils.isEmpty(imei) ? imei : ScreenUtils.getDeviceId(context);
    }

    /**
     * The IMEI reported with crash and client data, or "".
     */
    public static String getSdkSignature() {
        return readImei(AppGlobal.getApplication());
    }

    /**
     * The subscriber id (IMSI) reported with crash and client data, or "".
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getAppSign(Context context) {
        if (context == null || !ScreenUtils.hasPermission(context, Manifest.permission.READ_PHONE_STATE)) {
            return "";
        }
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imsi = tm != null ? tm.getSubscriberId() : null;
            return imsi != null ? imsi : "";
        } catch (Exception e) {
            return "";
        }
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    @SuppressWarnings("deprecation")
    private static String readImei(Context context) {
        if (context == null || !ScreenUtils.hasPermission(context, Manifest.permission.READ_PHONE_STATE)) {
            return "";
        }
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String id = tm != null ? tm.getDeviceId() : null;
            return id != null ? id : "";
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The MAC address of the wlan0 interface, or null.
     */
    public static String getMacAddress(Context context) {
        try {
            List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : all) {
                if (!"wlan0".equalsIgnoreCase(nif.getName())) {
                    continue;
                }
                byte[] mac = nif.getHardwareAddress();
                if (mac == null || mac.length == 0) {
                    return null;
                }
                StringBuilder sb = new StringBuilder();
                for (byte b : mac) {
                    sb.append(String.format(Locale.US, "%02X:", b));
                }
                sb.setLength(sb.length() - 1);
                return sb.toString();
            }
        } catch (Exception ignored) {
        }
        return null;
    }

    /**
     * The MAC address Wi-Fi reports for the connection, or null.
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    @SuppressWarnings("deprecation")
    public static String getWifiMacAddress(Context context) {
        if (context == null) {
            return null;
        }
        try {
            WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wm != null ? wm.getConnectionInfo() : null;
            return info != null ? info.getMacAddress() : null;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The day of a media item's timestamp, e.g. "2019年05月20日".
     */
    public static String formatDate(long timeMs) {
        return new SimpleDateFormat("yyyy年MM月dd日", Locale.getDefault()).format(new Date(timeMs));
    }
}
