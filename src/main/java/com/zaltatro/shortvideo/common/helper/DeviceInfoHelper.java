/*
 * Process-wide store of device facts, kept as one JSON object that is saved under a single SpUtils
 * key and read through getStringOrEmpty. initInfo loads the cached JSON. Only when there was none,
 * or it failed to parse, does it start a fresh object, read the CPU hardware name from
 * /proc/cpuinfo with a shell command, and write the object back. Before initInfo has set the
 * object, lookups fall through to the FallbackConfig parent.
 */
package com.zaltatro.shortvideo.common.helper;

import android.text.TextUtils;

import com.zaltatro.fanxing.core.common.base.config.FallbackConfig;
import com.zaltatro.shortvideo.common.base.AppGlobal;
import com.zaltatro.shortvideo.common.util.Logger;
import com.zaltatro.shortvideo.common.util.ShellExecutor;
import com.zaltatro.shortvideo.common.util.SpUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceInfoHelper extends FallbackConfig {
    private static final String TAG = "SvDeviceInfoHelper";

    /**
     * Stays false when a cached object loads, so an existing cache is neither probed again nor
     * rewritten.
     */
    private boolean needsSave;
    private JSONObject info;
    private static final String KEY_DEV_INFO = "sv_dev_info";
    private static final String CPU_INFO = "cpu_info";

    private static DeviceInfoHelper instance = null;

    public void initInfo() {
        info = loadCachedInfo();
        if (info == null) {
            info = new JSONObject();
            needsSave = true;
        }
        if (needsSave) {
            resolveCpuInfo();
            saveInfo();
        }
    }

    protected DeviceInfoHelper() {
    }

    public static DeviceInfoHelper getInstance() {
        if (instance == null) {
            synchronized (DeviceInfoHelper.class) {
                if (instance == null) {
                    instance = new DeviceInfoHelper();
                }
            }
        }
        return instance;
    }

    private JSONObject loadCachedInfo() {
        JSONObject result = null;
        // The stored value is JSON text; a missing or empty entry leaves the result null, which
        // initInfo treats as no cache.
        String cachedInfo = (String) SpUtils.get(AppGlobal.getApplication(), KEY_DEV_INFO, null);
        if (!TextUtils.isEmpty(cachedInfo)) {
            try {
                result = new JSONObject(cachedInfo);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    private void saveInfo() {
        if (info != null) {
            SpUtils.put(AppGlobal.getApplication(), KEY_DEV_INFO, info.toString());
        }
    }

    @Override
    public String getStringOrEmpty(String key) {
        if (info != null) {
            // optString returns an empty string for an absent key, so once the object exists
            // callers never get null.
            return info.optString(key);
        } else {
            return super.getStringOrEmpty(key);
        }
    }
    
    /**
     * The stored device value of the key ("" when unknown).
     */
    public String getInfo(String key) {
        return getStringOrEmpty(key);
    }

    private void putInfo(String key, Object value) {
        if (info != null) {
            try {
                // putOpt does nothing when the key or value is null, so a null value never removes
                // an existing entry.
                info.putOpt(key, value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
    private String resolveCpuInfo () {
        // A value already present in the object skips the shell call entirely.
        String cpuInfo = getStringOrEmpty(CPU_INFO);
        if (TextUtils.isEmpty(cpuInfo)) {
            ShellExecutor shell = new ShellExecutor().execute("cat /proc/cpuinfo | grep 'Hardware'", 500);
            String cmdResult = shell.getResult();


            Logger.info(TAG, "cpuinfo: " + cmdResult);

            // 取冒号后的硬件名
            String [] resList = cmdResult.split(":");
            // Output with no colon gives a single element, so nothing is stored and the empty
            // string from the lookup is returned.
            if (resList.length > 1) {
                cpuInfo = resList[1];
                putInfo(CPU_INFO, cpuInfo);
                Logger.info(TAG, "cpuinfo: Hardware->" + cmdResult );
            }
        }
        return cpuInfo;
    }
}
