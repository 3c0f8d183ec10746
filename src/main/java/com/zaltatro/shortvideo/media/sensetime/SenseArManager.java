package com.zaltatro.shortvideo.media.sensetime;

import android.text.TextUtils;

import com.zaltatro.shortvideo.media.detect.utils.STLicenseUtils;
import com.zaltatro.shortvideo.media.effect.dyres.SvResManager;

import java.io.File;

/**
 * Availability of the SenseTime AR face effects: they can be used when the licence and the model
 * files (downloaded resources, see SvResManager) are present.
 */
public class SenseArManager {

    /** Told whether the AR resources could be loaded. */
    public interface OnSenseArLoadingListener {
        void onSenseArLoaded(boolean success);
    }

    private static volatile SenseArManager sInstance;

    public static SenseArManager getInstance() {
        if (sInstance == null) {
            synchronized (SenseArManager.class) {
                if (sInstance == null) {
                    sInstance = new SenseArManager();
                }
            }
        }
        return sInstance;
    }

    private SenseArManager() {
    }

    /** True when the licence checks out and the face model is there. */
    public boolean isAccessable() {
        SvResManager res = SvResManager.getInstance();
        return STLicenseUtils.checkLicense(null, res.getStLicencePath()) && exists(res.getStArModelPath());
    }

    /** Checks the resources and tells listener (if any) the result. */
    public boolean load(OnSenseArLoadingListener listener) {
        boolean ok = isAccessable();
        if (listener != null) {
            listener.onSenseArLoaded(ok);
        }
        return ok;
    }

    private static boolean exists(String path) {
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }
}
