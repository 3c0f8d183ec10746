/*
 * Gathers a snapshot of device identifiers, build properties, radio and network details, memory,
 * storage, battery, display and sensor readings into a bean. buildData creates either the base
 * bean or its larger subclass, then runs each collector in turn. The collectors are private
 * helpers that write straight into the bean's package-private fields, and most of them swallow
 * failures so the affected fields keep their defaults. Sensor collection is the one slow step: it
 * registers a listener and blocks the caller on a lock condition until a task scheduled about 3.1
 * seconds later unregisters the listener and signals. It then turns the minimum and maximum seen
 * on each axis into JSON strings. The min/max table is an instance field shared with the listener,
 * so it carries over between calls on the same model.
 */
package com.zaltatro.fanxing.core.common.fingerprint;

import android.Manifest;
import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.util.SparseArrayCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.DisplayMetrics;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import com.zaltatro.common.permission.PermissionRequest;
import com.zaltatro.fx.ums.util.DeviceUtils;
import com.zaltatro.shortvideo.common.base.AppGlobal;
import com.zaltatro.shortvideo.common.bean.entity.AreaInfo;
import com.zaltatro.shortvideo.common.executor.ThreadExecutor;
import com.zaltatro.shortvideo.common.util.NetworkUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description: 设备指纹及设备信息相关数据model
 */

public class DeviceFingerprintModel {

    /**
     * Returns a DeviceFingerprintFullDataBean, typed as the base bean, when buildFullData is true,
     * and a plain base bean otherwise; callers must downcast to reach the extra fields. Base
     * fields are filled first and the instanceof check then adds the full-only ones, so the shared
     * fill helpers can also choose by type. The call blocks for roughly 3.1 seconds whenever a
     * matching sensor exists, because fillSensors waits out its sampling window.
     */
    public DeviceFingerprintBaseDataBean buildData (boolean buildFullData) {
        DeviceFingerprintBaseDataBean dataBean;
        if (buildFullData) {
            // Both bean classes are inner (non-static) classes, so they can only be created
            // through a model instance like this one.
            dataBean = new DeviceFingerprintFullDataBean();
        } else {
            dataBean = new DeviceFingerprintBaseDataBean();
        }

        //基础设备指纹信息
        dataBean.imei = DeviceUtils.getImei(AppGlobal.getApplication());
        // nullToEmpty turns a null result into an empty string, while imei on the line above is
        // stored exactly as DeviceUtils returns it.
        dataBean.basebandVer = nullToEmpty(getBasebandVersion());
        dataBean.uuid = nullToEmpty(AppGlobal.getDeviceUuid());
        dataBean.buildSerial = Build.SERIAL;
        dataBean.brand = Build.BRAND;
        dataBean.device = Build.DEVICE;
        dataBean.manufacturer = Build.MANUFACTURER;

        //mac地址
        dataBean.mac = getMacAddress();
        //以从开机到现在到秒数
        dataBean.elapsedRealTime = getElapsedRealtimeSeconds();
        //imsi
        dataBean.imsi = getImsi();

        //蓝牙、WiFi、内存、存储、电量及传感器信息
        fillBluetooth(dataBean);
        fillWifi(dataBean);
        fillMemory(dataBean);
        fillRomStats(dataBean);
        fillBattery(dataBean);
        fillSdStats(dataBean);
        // fillSensors runs last among the shared fillers and is the only one that waits; the
        // others return as soon as their system calls do.
        fillSensors(dataBean);

        //仅完整数据才上报的设备指纹信息
        if (dataBean instanceof DeviceFingerprintFullDataBean) {
            DeviceFingerprintFullDataBean fullDataBean = (DeviceFingerprintFullDataBean) dataBean;
            // channelID carries the app's channel id from AppGlobal.
            fullDataBean.channelID = AppGlobal.getChannelId();
            // getCpuAbis returns at least one element on every path, so index 0 is always present
            // and holds the first-listed ABI.
            fullDataBean.cpuInfo = getCpuAbis()[0];
            fullDataBean.radioVersion = nullToEmpty(Build.getRadioVersion());
            // settingsSerial receives the ANDROID_ID value read through Settings.System, with null
            // mapped to an empty string.
            fullDataBean.settingsSerial = nullToEmpty(getAndroidId(AppGlobal.getApplication()));
            fullDataBean.innerVer = getInnerVersion();
            fullDataBean.linuxCoreVer = nullToEmpty(getKernelVersion());
            fullDataBean.inputMethodList = getInputMethodList();
            fullDataBean.language = Locale.getDefault().getLanguage();
            // True only when one of the two QEMU device files exists on this device.
            fullDataBean.emulator = isEmulator();

            fullDataBean.release = Build.VERSION.RELEASE;
            fullDataBean.sdkInt = Build.VERSION.SDK_INT;
            fullDataBean.product = Build.PRODUCT;
            fullDataBean.buildId = Build.ID;
            fullDataBean.display = Build.DISPLAY;
            fullDataBean.hardware = Build.HARDWARE;
            fullDataBean.fingerPrint = Build.FINGERPRINT;
            fullDataBean.buildType = Build.TYPE;
            fullDataBean.buildTags = Build.TAGS;
            fullDataBean.buildHost = Build.HOST;
            fullDataBean.buildUser = Build.USER;
            fullDataBean.buildModel = Build.MODEL;
            fullDataBean.incremental = Build.VERSION.INCREMENTAL;
            fullDataBean.board = Build.BOARD;
            fullDataBean.bootloader = Build.BOOTLOADER;
            fullDataBean.buildTime = Build.TIME;
            fullDataBean.cpu_abi = Build.CPU_ABI;
            fullDataBean.cpu_abi2 = Build.CPU_ABI2;
            fullDataBean.networkType = getNetworkType();

            // Any failure getting the telephony service leaves this null, which skips every SIM
            // and operator field, so those keep their defaults: null strings and 0 ints.
            TelephonyManager telephonyManager = null;
            try {
                telephonyManager = (TelephonyManager) AppGlobal.getApplication().getSystemService(Context
                        .TELEPHONY_SERVICE);
            } catch (Throwable ignored) {
            }
            if (telephonyManager != null) {
                fullDataBean.simCountryIso = telephonyManager.getSimCountryIso();
                fullDataBean.simOperator = telephonyManager.getSimOperator();
                fullDataBean.simOperatorName = telephonyManager.getSimOperatorName();
                fullDataBean.networkOperator = telephonyManager.getNetworkOperator();
                fullDataBean.networkOperatorName = telephonyManager.getNetworkOperatorName();
                fullDataBean.phoneType = telephonyManager.getPhoneType();
                fullDataBean.simState = telephonyManager.getSimState();

                // SIM serial and device software version are read only when READ_PHONE_STATE is
                // granted; without it both stay null rather than empty.
                if (PermissionRequest.hasPermission(AppGlobal.getApplication(), Manifest.permission.READ_PHONE_STATE)) {
                    fullDataBean.simSerialNumber = nullToEmpty(getSimSerial(telephonyManager));
                    fullDataBean.deviceSoftwareVersion = nullToEmpty(getDeviceSoftware(telephonyManager));
                }
            }
            // Pixel sizes come from the application's resources, so width and height follow the
            // orientation those resources report at call time.
            fillDisplayMetrics(fullDataBean);
        }
        return dataBean;
    }

    private String nullToEmpty(String string) {
        return string == null ? "" : string;
    }

    /**
     * An exception from DeviceUtils.getImsi yields an empty string; a null returned without an
     * exception is passed through unchanged.
     */
    private String getImsi() {
        String imsi = "";
        try {
            imsi = DeviceUtils.getImsi(AppGlobal.getApplication());
        } catch (Throwable ignored) {
        }
        return imsi;
    }

    /**
     * Returns an empty string when the manager is null or the call throws, but a null from
     * getSimSerialNumber itself comes back as null, which buildData then maps to an empty string.
     */
    private String getSimSerial(TelephonyManager telephonyManager) {
        String simSerial = "";
        try {
            if (telephonyManager != null) {
                simSerial = telephonyManager.getSimSerialNumber();
            }
        } catch (Throwable ignored) {

        }
        return simSerial;
    }

    /**
     * Same pattern as getSimSerial: the empty string is used only on a null manager or an
     * exception, and buildData maps a returned null to an empty string.
     */
    private String getDeviceSoftware(TelephonyManager telephonyManager) {
        String deviceSoftware = "";
        try {
            if (telephonyManager != null) {
                deviceSoftware = telephonyManager.getDeviceSoftwareVersion();
            }
        } catch (Throwable ignored) {

        }
        return deviceSoftware;
    }

    /**
     * Paths whose presence marks a QEMU-based emulator; the File objects are built once per model
     * and checked on each isEmulator call.
     */
    private final File qemuSocket = new File("/dev/socket/qemud");
    private final File qemuPipe = new File("/dev/qemu_pipe");

    private boolean isEmulator() {
        return qemuSocket.exists() || qemuPipe.exists();
    }

    /**
     * 6.0以下通过DeviceUtils获取，否则遍历网络接口获取
     *
     * @return mac
     */
    private String getMacAddress() {
        if (Build.VERSION.SDK_INT < 23) {
            return DeviceUtils.getMacAddress(AppGlobal.getApplication());
        } else {
            // Neither branch is wrapped in nullToEmpty by buildData; the interface path always
            // returns a string, empty when nothing is found.
            return getWlanMacAddress();
        }
    }

    /**
     * 遍历网络接口，获取wlan0的mac地址
     *
     * @return mac
     */
    private String getWlanMacAddress() {
        try {
            // NetworkInterface.getNetworkInterfaces can return null when the device has no
            // interfaces, hence the check before iterating.
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            if (interfaces == null) {
                return "";
            }
            while (interfaces.hasMoreElements()) {
                NetworkInterface networkInterface = interfaces.nextElement();
                // The name match ignores case, and every interface other than wlan0 is skipped.
                if ("wlan0".equalsIgnoreCase(networkInterface.getName())) {
                    byte[] macBytes = networkInterface.getHardwareAddress();
                    // A missing or empty hardware address does not end the search; the loop moves
                    // on and falls through to an empty string if no later wlan0 entry has an
                    // address.
                    if (macBytes == null || macBytes.length == 0) {
                        continue;
                    }
                    StringBuilder builder = new StringBuilder();
                    for (byte b : macBytes) {
                        // %02x on a byte prints its unsigned two-digit value, so -1 becomes ff;
                        // bytes 0x02 and 0xAB build "02:ab:", and the trailing colon is removed
                        // below to give "02:ab".
                        builder.append(String.format(Locale.ENGLISH, "%02x:", b));
                    }
                    if (builder.length() > 0) {
                        builder.deleteCharAt(builder.length() - 1);
                        return builder.toString();
                    }
                }
            }
        } catch (Throwable ignored) {

        }
        // Reached when no usable wlan0 address exists or anything thrown during enumeration was
        // swallowed.
        return "";
    }

    private void fillDisplayMetrics(DeviceFingerprintFullDataBean dataBean) {
        Resources res = AppGlobal.getApplication().getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        dataBean.density = dm.density;
        dataBean.xdpi = dm.xdpi;
        dataBean.ydpi = dm.ydpi;
        dataBean.scaledDensity = dm.scaledDensity;
        dataBean.screenWidth = dm.widthPixels;
        dataBean.screenHeight = dm.heightPixels;
    }


    /**
     * Integer division truncates, so 2,999 ms since boot reports 2 seconds; the clock keeps
     * counting while the device sleeps.
     */
    private long getElapsedRealtimeSeconds() {
        return SystemClock.elapsedRealtime() / 1000;
    }

    /**
     * With no Bluetooth adapter both Bluetooth fields stay null. The adapter name is collected
     * only for the full bean, while the address is collected for both kinds.
     */
    private void fillBluetooth(DeviceFingerprintBaseDataBean dataBean) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null) {
            if (dataBean instanceof DeviceFingerprintFullDataBean) {
                ((DeviceFingerprintFullDataBean) dataBean).bluetoothName = nullToEmpty(adapter.getName());//蓝牙名
            }
            dataBean.bluetoothAddress = nullToEmpty(adapter.getAddress());//蓝牙地址
        }
    }

    /**
     * The manager lookup and getConnectionInfo are guarded separately, so a failure at either step
     * just leaves all Wi-Fi fields null.
     */
    private void fillWifi(DeviceFingerprintBaseDataBean dataBean) {
        WifiManager wifiManager = null;
        try {
            wifiManager = (WifiManager) AppGlobal.getApplication().getApplicationContext().getSystemService(Context
                    .WIFI_SERVICE);
        } catch (Throwable ignored) {

        }
        if (wifiManager != null) {
            WifiInfo wifiInfo = null;
            try {
                wifiInfo = wifiManager.getConnectionInfo();
            } catch (Throwable ignored) {
            }
            if (wifiInfo != null) {
                // The SSID is stored as returned, without nullToEmpty, unlike the BSSID and IP
                // address.
                dataBean.wifiSsid = wifiInfo.getSSID();
                dataBean.wifiBssid = nullToEmpty(wifiInfo.getBSSID());
                if (dataBean instanceof DeviceFingerprintFullDataBean) {
                    ((DeviceFingerprintFullDataBean) dataBean).ipAddress = nullToEmpty(Formatter.formatIpAddress(wifiInfo
                            .getIpAddress()));
                }
            }
        }
    }

    /**
     * lock guards sensorDataReady and owns readyCondition: fillSensors waits on the condition, and
     * the scheduled unregister task signals it.
     */
    private final Lock lock = new ReentrantLock();
    private final Condition readyCondition = lock.newCondition();
    /**
     * Set to false before waiting and to true by the scheduled task; the wait loops on it, so a
     * spurious wakeup cannot end sampling early.
     */
    private boolean sensorDataReady;

    /**
     * Maps sensor type to a map from axis index (0 to 2) to a two-element {min, max} array. The
     * listener writes it on whichever thread delivers sensor events, and sensorSummary reads it
     * after unregistering; nothing here clears it between calls.
     */
    private final SparseArrayCompat<SparseArrayCompat<float[]>> sensorRanges = new SparseArrayCompat<SparseArrayCompat<float[]>>();

    private final SensorEventListener sensorListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            // Events without a sensor or without values are ignored.
            if (event != null && event.sensor != null && event.values != null && event.values.length > 0) {
                int sensorType = event.sensor.getType();
                SparseArrayCompat<float[]> arrayCompat = sensorRanges.get(sensorType);
                if (arrayCompat == null) {
                    arrayCompat = new SparseArrayCompat<float[]>();
                    sensorRanges.put(sensorType, arrayCompat);
                }
                // Only the first three values are tracked, matching the x, y and z keys that
                // putAxisRange writes; a light sensor's single value fills axis 0 only.
                int len = Math.min(event.values.length, 3);
                for (int i = 0; i < len; ++i) {
                    float[] minAndMax = arrayCompat.get(i);
                    float value = event.values[i];
                    // Example: readings 1.0, 0.5 and 2.0 on one axis give {1.0, 1.0}, then {0.5,
                    // 1.0}, then {0.5, 2.0}. Because min never exceeds max, the else-if chain
                    // cannot miss a case.
                    if (minAndMax == null) {
                        minAndMax = new float[]{value, value};//min max同事设为value
                        arrayCompat.put(i, minAndMax);
                    } else if (value < minAndMax[0]) {
                        minAndMax[0] = value;
                    } else if (value > minAndMax[1]) {
                        minAndMax[1] = value;
                    }
                }
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }
    };

    //需要自行注册并获取最大最小值
    //采样间隔，单位为微秒（500ms）
    private static final int TD = 500 * 1000;

    /**
     * Registers the shared listener on every sensor of the seven listed types, samples for about
     * 3.1 seconds, then writes one JSON summary per type. If the sensor service is missing or no
     * listed type exists, nothing is registered and the sensor fields keep their empty-string
     * defaults.
     */
    private void fillSensors(DeviceFingerprintBaseDataBean dataBean) {
        SensorManager sensorService = null;
        try {
            sensorService = (SensorManager) AppGlobal.getApplication().getSystemService(Context.SENSOR_SERVICE);
        } catch (Throwable ignored) {

        }
        if (sensorService != null) {
            List<Sensor> sensorList = sensorService.getSensorList(Sensor.TYPE_ALL);
            if (sensorList != null && !sensorList.isEmpty()) {
                boolean hasSensor = false;
                for (Sensor sensor : sensorList) {
                    switch (sensor.getType()) {
                        case Sensor.TYPE_ACCELEROMETER:
                        case Sensor.TYPE_MAGNETIC_FIELD:
                        case Sensor.TYPE_GYROSCOPE:
                        case Sensor.TYPE_LIGHT:
                        case Sensor.TYPE_PRESSURE:
                        case Sensor.TYPE_GRAVITY:
                        case Sensor.TYPE_AMBIENT_TEMPERATURE:
                            hasSensor = true;
                            // Each matching sensor gets its own registration with the 500 ms rate
                            // hint in TD; several sensors of one type all feed the same per-type
                            // ranges.
                            sensorService.registerListener(sensorListener, sensor, TD);
                            break;
                        default:
                            break;
                    }
                }
                if (hasSensor) {
                    // The lock is taken before scheduling so the task cannot set the flag and
                    // signal before this thread is waiting; the task blocks in lock() until
                    // await() releases it.
                    lock.lock();
                    sensorDataReady = false;
                    final SensorManager finalSensorService = sensorService;
                    //约3s后注销
                    ThreadExecutor.MAIN.schedule(new Runnable() {

                        @Override
                        public void run() {
                            lock.lock();
                            try {
                                // The listener is unregistered before the flag is set, so no
                                // further events change sensorRanges while the summaries below
                                // read it.
                                finalSensorService.unregisterListener(sensorListener);
                                sensorDataReady = true;
                                readyCondition.signal();
                            } finally {
                                lock.unlock();
                            }
                        }
                    }, 3100L);
                    try {
                        try {
                            // await releases the lock while sleeping and takes it back before
                            // returning, so each check of the flag happens under the lock.
                            while (!sensorDataReady) {
                                readyCondition.await();
                            }
                        } catch (InterruptedException e) {
                            // On interrupt the method returns without writing summaries. The
                            // finally block still releases the lock, and the scheduled task still
                            // unregisters the listener later.
                            return ;
                        }
                        // These reads run under the lock after unregistering; any type with no
                        // recorded event yields an empty string.
                        dataBean.gravity = sensorSummary(Sensor.TYPE_GRAVITY);
                        dataBean.temperature = sensorSummary(Sensor.TYPE_AMBIENT_TEMPERATURE);
                        dataBean.light = sensorSummary(Sensor.TYPE_LIGHT);
                        dataBean.pressure = sensorSummary(Sensor.TYPE_PRESSURE);
                        dataBean.accelerometer = sensorSummary(Sensor.TYPE_ACCELEROMETER);
                        dataBean.gyroscope = sensorSummary(Sensor.TYPE_GYROSCOPE);
                        dataBean.magnetic = sensorSummary(Sensor.TYPE_MAGNETIC_FIELD);
                    } finally {
                        lock.unlock();
                    }
                }
            }
        }
    }

    /**
     * Builds a JSON object of six string values, prefixed i for min and a for max, over axes x, y
     * and z; untracked axes get "0". Example: a light sensor seen at 12.0 and 40.0 gives ix
     * "12.0", ax "40.0" and the other four "0". Any JSON error discards the whole summary as an
     * empty string.
     */
    private String sensorSummary(int sensorType) {
        SparseArrayCompat<float[]> range = sensorRanges.get(sensorType);
        if (range == null || range.size() <= 0) {
            return "";
        }
        JSONObject jo = new JSONObject();
        for (int i = 0; i < 3; ++i) {
            try {
                putAxisRange(jo, i, range.get(i));
            } catch (Throwable ignored) {
                return "";
            }
        }
        return jo.toString();
    }

    /**
     * Values are written as strings from String.valueOf, not as JSON numbers; an array that is not
     * exactly two long counts as missing, and an axis outside 0 to 2 adds nothing.
     */
    private void putAxisRange(JSONObject jo, int axis, float[] minMax) throws JSONException {
        if (jo != null) {
            String min = "0";
            String max = "0";
            if (minMax != null && minMax.length == 2) {
                min = String.valueOf(minMax[0]);
                max = String.valueOf(minMax[1]);
            }
            switch (axis) {
                case 0:
                    jo.put("ix", min);
                    jo.put("ax", max);
                    break;
                case 1:
                    jo.put("iy", min);
                    jo.put("ay", max);
                    break;
                case 2:
                    jo.put("iz", min);
                    jo.put("az", max);
                    break;
            }
        }
    }

    /**
     * Both RAM figures are in bytes. totalMem exists only from API 16, so on older devices
     * totalRamSize stays 0 while availableRamSize is still set.
     */
    private void fillMemory(DeviceFingerprintBaseDataBean dataBean) {
        ActivityManager am = null;
        try {
            am = (ActivityManager) AppGlobal.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        } catch (Throwable ignored) {
        }
        if (am != null) {
            try {
                ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
                am.getMemoryInfo(memoryInfo);
                dataBean.availableRamSize = memoryInfo.availMem;
                if (Build.VERSION.SDK_INT >= 16) {
                    dataBean.totalRamSize = memoryInfo.totalMem;
                }
            } catch (Throwable ignored) {

            }
        }
    }

    /**
     * Measures the data partition. Unlike most collectors this has no try/catch, so an exception
     * from StatFs propagates out of buildData.
     */
    private void fillRomStats(DeviceFingerprintBaseDataBean dataBean) {
        File rootFile = Environment.getDataDirectory();
        StatFs statFs = new StatFs(rootFile.getPath());

        dataBean.availableRomSize = statFs.getAvailableBlocks();//这个拿到的是块数，getBlockCount为总块数。
        dataBean.totalRomSize = statFs.getBlockCount();
    }

    private void fillSdStats(DeviceFingerprintBaseDataBean dataBean) {
        // External storage is measured only when it is mounted; otherwise the SD fields stay 0. As
        // with the data partition, the results are block counts.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File sdcardDir = Environment.getExternalStorageDirectory();
            StatFs sdcardStatFs = new StatFs(sdcardDir.getPath());
            dataBean.availableSDSize = sdcardStatFs.getAvailableBlocks();
            dataBean.totalSDSize = sdcardStatFs.getBlockCount();
        }
    }

    /**
     * Passing a null receiver returns the current sticky battery broadcast without registering
     * anything. Level falls back to 0 and status to -1 when the extras are missing, and level is
     * the raw EXTRA_LEVEL, not scaled against EXTRA_SCALE.
     */
    private void fillBattery(DeviceFingerprintBaseDataBean dataBean) {
        Intent batteryStatus = null;
        try {
            batteryStatus = AppGlobal.getApplication().registerReceiver(null, new IntentFilter(Intent
                    .ACTION_BATTERY_CHANGED));
            if (batteryStatus != null) {
                dataBean.batteryLevel = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                dataBean.batteryStatus = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
            }
        } catch (Throwable ignored) {

        }
    }

    /**
     * Returns 0 when NetworkUtil throws; otherwise the code is whatever
     * NetworkUtil.getNetworkTypeCode reports.
     */
    private int getNetworkType() {
        int networkType = 0;
        try {
            networkType = NetworkUtil.getNetworkTypeCode(AppGlobal.getApplication());
        } catch (Throwable ignored) {

        }
        return networkType;
    }

    /**
     * Reads the gsm.version.baseband system property by reflecting on SystemProperties.get(key,
     * default). When the property is unset the default "no message" comes back, and any reflection
     * failure leaves an empty string.
     */
    private static String getBasebandVersion() {
        String baseband = "";
        try {
            Class<?> cl = Class.forName("android.os.SystemProperties");
            Object invoker = cl.newInstance();
            Method m = cl.getMethod("get", new Class[]{String.class, String.class});
            Object result = m.invoke(invoker, new Object[]{"gsm.version.baseband", "no message"});
            baseband = (String) result;
        } catch (Throwable ignored) {
        }
        return baseband;
    }

    /**
     * Linux core version 内核版本
     */
    private static String getKernelVersion() {
        // Runs cat /proc/version, joins its lines without separators and returns the token after
        // "version "; for output starting "Linux version 4.9.1 (builder...)" it returns "4.9.1".
        // Returns null if the process cannot start, and an empty string if the output is empty or
        // has no space after the version.
        Process process = null;
        try {
            process = Runtime.getRuntime().exec("cat /proc/version");
        } catch (IOException ignored) {
        }
        if (process == null) {
            return null;
        }
        //get the output line
        InputStream outs = process.getInputStream();
        InputStreamReader isrout = new InputStreamReader(outs);
        BufferedReader brout = new BufferedReader(isrout, 8 * 1024);

        String result = "";
        String line;
        //get the whole standard output string
        try {
            while ((line = brout.readLine()) != null) {
                result += line;
            }
        } catch (IOException ignored) {
        } finally {
            try {
                // Closing the reader also closes the process's output stream.
                brout.close();
            } catch (IOException ignored) {
            }
        }

        try {
            if (!result.equals("")) {
                String Keyword = "version ";
                int index = result.indexOf(Keyword);
                line = result.substring(index + Keyword.length());
                index = line.indexOf(" ");
                return line.substring(0, index);
            }
        } catch (IndexOutOfBoundsException ignored) {
        }
        return "";

    }

    /**
     * inner version 内部版本号
     */
    private static String getInnerVersion() {
        // Prefers DISPLAY when it already contains INCREMENTAL: DISPLAY "ABC.1234" with
        // INCREMENTAL "1234" gives "ABC.1234". Otherwise it returns INCREMENTAL alone.
        String ver;
        if (Build.DISPLAY.contains(Build.VERSION.INCREMENTAL)) {
            ver = Build.DISPLAY;
        } else {
            ver = Build.VERSION.INCREMENTAL;
        }
        return ver;
    }

    /**
     * input method 输入法列表
     */
    public String getInputMethodList() {
        // Returns a JSON array string of the user-visible labels of installed input methods, in
        // the order the manager lists them. It returns an empty string when the service is
        // missing, the list is empty or anything throws.
        try {
            InputMethodManager inputMethodManager = (InputMethodManager) AppGlobal.getApplication().getSystemService
                    (Context.INPUT_METHOD_SERVICE);
            if (inputMethodManager == null) {
                return "";
            }

            List<InputMethodInfo> inputMethodInfos = inputMethodManager.getInputMethodList();
            if (inputMethodInfos.size() > 0) {
                JSONArray jsonArray = new JSONArray();
                for (InputMethodInfo input : inputMethodInfos) {
                    jsonArray.put(input.loadLabel(AppGlobal.getApplication().getPackageManager()).toString());
                }
                return jsonArray.toString();
            }
        } catch (Throwable ignored) {
        }
        return "";
    }

    /**
     * Lists ABIs in preference order. From API 21, SUPPORTED_ABIS is used when it is non-empty;
     * otherwise the result is CPU_ABI, plus CPU_ABI2 when that is set.
     */
    private String[] getCpuAbis() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Build.SUPPORTED_ABIS.length > 0) {
            return Build.SUPPORTED_ABIS;
        }
        if (!TextUtils.isEmpty(Build.CPU_ABI2)) {
            return new String[]{Build.CPU_ABI, Build.CPU_ABI2};
        }
        return new String[]{Build.CPU_ABI};
    }

    /**
     * Reads ANDROID_ID through the Settings.System table; a missing value returns null, which
     * buildData maps to an empty string.
     */
    private String getAndroidId(Context context) {
        return Settings.System.getString(context.getContentResolver(), Settings.System.ANDROID_ID);
    }


    //基础设备指纹数据
    public class DeviceFingerprintBaseDataBean implements AreaInfo {
        String uuid;
        String imei;
        String imsi;
        String basebandVer;//baseband version 基带版本,
        //传感器信息
        String accelerometer = "";
        /**
         * The sensor fields start as empty strings, so a type with no sensor or no events still
         * reports "", and otherwise they hold sensorSummary's JSON text.
         */
        String temperature = "";
        String gravity = "";
        String gyroscope = "";
        String light = "";
        String magnetic = "";
        String pressure = "";

        String wifiSsid;
        String wifiBssid;
        String bluetoothAddress;
        //mac信息
        String mac;

        long totalRamSize; // in Bytes
        long availableRamSize; // in Bytes
        int totalRomSize; // in blocks
        int availableRomSize; // in blocks
        int totalSDSize; // in blocks
        int availableSDSize; // in blocks

        long elapsedRealTime;//以从开机到现在到秒数

        String buildSerial;//硬件序列号

        String brand;//手机品牌
        String device;//设备名
        String manufacturer;//制造商

        /**
         * Raw EXTRA_LEVEL value, 0 when the extra was absent.
         */
        int batteryLevel;//当前电量
        /**
         * A BatteryManager status constant, or -1 when the extra was absent.
         */
        int batteryStatus;//当前电池状态，即是否在充电


        /**
         * Prints only base fields; the full bean overrides this with its own complete list.
         */
        @Override
        public String toString() {
            return "DeviceFingerBean{" +
                    "uuid='" + uuid + '\'' +
                    ", brand='" + brand + '\'' +
                    ", imei='" + imei + '\'' +
                    ", imsi='" + imsi + '\'' +
                    ", mac='" + mac + '\'' +
                    ", accelerometer=" + accelerometer +
                    ", temperature=" + temperature +
                    ", gravity=" + gravity +
                    ", gyroscope=" + gyroscope +
                    ", light=" + light +
                    ", magnetic=" + magnetic +
                    ", pressure=" + pressure +
                    ", manufacturer='" + manufacturer + '\'' +
                    ", device='" + device + '\'' +
                    ", wifiSsid='" + wifiSsid + '\'' +
                    ", wifiBssid='" + wifiBssid + '\'' +
                    ", bluetoothAddress='" + bluetoothAddress + '\'' +
                    ", availableRamSize=" + availableRamSize +
                    ", totalRamSize=" + totalRamSize +
                    ", availableRomSize=" + availableRomSize +
                    ", totalRomSize=" + totalRomSize +
                    ", availableSDSize=" + availableSDSize +
                    ", totalSDSize=" + totalSDSize +
                    ", batteryLevel=" + batteryLevel +
                    ", batteryStatus=" + batteryStatus +
                    ", buildSerial='" + buildSerial + '\'' +
                    ", elapsedRealTime=" + elapsedRealTime +
                    ", basebandVer='" + basebandVer + '\'' +
                    '}';
        }
    }

    //完整设备指纹数据
    public class DeviceFingerprintFullDataBean extends DeviceFingerprintBaseDataBean {
        String channelID;
        String release;
        int sdkInt;
        String product;
        String buildId;
        //screenWidth screenHeight xdpi ydpi 根据这四个参数可以算出大致的屏幕尺寸
        String display;//buildDisplay
        String hardware;
        String fingerPrint;
        String buildType;
        String buildTags;
        String buildHost;
        String buildUser;
        String buildModel;
        String incremental;
        String board;
        String bootloader;
        long buildTime;
        String cpu_abi;
        String cpu_abi2;

        /**
         * Holds a TelephonyManager PHONE_TYPE constant; stays 0 when the telephony service was
         * unavailable.
         */
        int phoneType;//终端设备类型(GSM/CDMA)
        /**
         * Code from NetworkUtil.getNetworkTypeCode, or 0 if that call threw.
         */
        int networkType;//网络连接类型
        String networkOperator;
        /**
         * Holds a TelephonyManager SIM_STATE constant; stays 0 when the telephony service was
         * unavailable.
         */
        int simState;
        String simCountryIso;
        String simOperator;
        String networkOperatorName;
        String simOperatorName;

        /**
         * The first entry from getCpuAbis.
         */
        String cpuInfo;
        boolean emulator;//虚拟机

        String radioVersion;//RadioVersion  相当于version.baseband
        /**
         * Holds the ANDROID_ID value from getAndroidId, mapped to an empty string when null.
         */
        String settingsSerial;
        String innerVer;//inner version 内部版本号
        String linuxCoreVer; //linux core version 内核版本
        String inputMethodList;//input method 输入法列表
        String language;//用户语言环境

        String simSerialNumber;
        String deviceSoftwareVersion;

        /**
         * Copied from the application's DisplayMetrics; screenWidth and screenHeight are in
         * pixels.
         */
        float density;
        float xdpi;
        float ydpi;
        float scaledDensity;
        int screenWidth;
        int screenHeight;

        String bluetoothName;

        String ipAddress;//Wifi的ip地址 ipv4

        @Override
        public String toString() {
            // Lists base and full fields together in a single string and does not call the base
            // toString.
            return "DeviceFingerBean{" +
                    "uuid='" + uuid + '\'' +
                    ", channelID='" + channelID + '\'' +
                    ", release='" + release + '\'' +
                    ", sdkInt=" + sdkInt +
                    ", brand='" + brand + '\'' +
                    ", product='" + product + '\'' +
                    ", buildId='" + buildId + '\'' +
                    ", display='" + display + '\'' +
                    ", fingerPrint='" + fingerPrint + '\'' +
                    ", screenWidth=" + screenWidth +
                    ", screenHeight=" + screenHeight +
                    ", xdpi=" + xdpi +
                    ", ydpi=" + ydpi +
                    ", density=" + density +
                    ", scaledDensity=" + scaledDensity +
                    ", imei='" + imei + '\'' +
                    ", imsi='" + imsi + '\'' +
                    ", networkOperator='" + networkOperator + '\'' +
                    ", simOperator='" + simOperator + '\'' +
                    ", phoneType=" + phoneType +
                    ", simCountryIso='" + simCountryIso + '\'' +
                    ", simState=" + simState +
                    ", netWorkType=" + networkType +
                    ", mac='" + mac + '\'' +
                    ", accelerometer=" + accelerometer +
                    ", temperature=" + temperature +
                    ", gravity=" + gravity +
                    ", gyroscope=" + gyroscope +
                    ", light=" + light +
                    ", magnetic=" + magnetic +
                    ", pressure=" + pressure +
                    ", buildModel='" + buildModel + '\'' +
                    ", manufacturer='" + manufacturer + '\'' +
                    ", device='" + device + '\'' +
                    ", hardware='" + hardware + '\'' +
                    ", buildType='" + buildType + '\'' +
                    ", buildTags='" + buildTags + '\'' +
                    ", buildHost='" + buildHost + '\'' +
                    ", buildUser='" + buildUser + '\'' +
                    ", incremental='" + incremental + '\'' +
                    ", board='" + board + '\'' +
                    ", bootloader='" + bootloader + '\'' +
                    ", buildTime=" + buildTime +
                    ", cpu_abi='" + cpu_abi + '\'' +
                    ", cpu_abi2='" + cpu_abi2 + '\'' +
                    ", networkOperatorName='" + networkOperatorName + '\'' +
                    ", simOperatorName='" + simOperatorName + '\'' +
                    ", wifiSsid='" + wifiSsid + '\'' +
                    ", wifiBssid='" + wifiBssid + '\'' +
                    ", ipAddress=" + ipAddress +
                    ", bluetoothName='" + bluetoothName + '\'' +
                    ", bluetoothAddress='" + bluetoothAddress + '\'' +
                    ", cpuInfo='" + cpuInfo + '\'' +
                    ", emulator=" + emulator +
                    ", radioVersion='" + radioVersion + '\'' +
                    ", availableRamSize=" + availableRamSize +
                    ", totalRamSize=" + totalRamSize +
                    ", availableRomSize=" + availableRomSize +
                    ", totalRomSize=" + totalRomSize +
                    ", availableSDSize=" + availableSDSize +
                    ", totalSDSize=" + totalSDSize +
                    ", simSerialNumber='" + simSerialNumber + '\'' +
                    ", deviceSoftwareVersion='" + deviceSoftwareVersion + '\'' +
                    ", batteryLevel=" + batteryLevel +
                    ", batteryStatus=" + batteryStatus +
                    ", buildSerial='" + buildSerial + '\'' +
                    ", settingsSerial='" + settingsSerial + '\'' +
                    ", elapsedRealTime=" + elapsedRealTime +
                    ", basebandVer='" + basebandVer + '\'' +
                    ", linuxCoreVer='" + linuxCoreVer + '\'' +
                    ", innerVer='" + innerVer + '\'' +
                    ", inputMethodList='" + inputMethodList + '\'' +
                    ", language='" + language + '\'' +
                    '}';
        }
    }
}
