/*
 * Process-wide static access point: app-level values are read through a replaceable AppDelegate,
 * while device and package facts are fetched on first use and kept in static fields. A list of
 * weak references tracks activities so the top one and the live count can be found; each add or
 * remove first prunes collected or finishing entries and then reports through
 * notifyActivityCountChanged. init runs once and may instantiate a BaseInit class named in
 * manifest meta-data, and setDelegate swaps in the app's delegate once. The class also owns a
 * lazily built image loader, which low-memory signals stop before a TrimMemoryEvent is posted on
 * EventBus.
 */
package com.zaltatro.shortvideo.common.base;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MotionEvent;

import com.zaltatro.common.permission.PermissionRequest;
import com.zaltatro.common.shortvideo.SvHelperProvider;
import com.zaltatro.shortvideo.common.event.TrimMemoryEvent;
import com.zaltatro.shortvideo.common.helper.PreferenceUtil;
import com.zaltatro.shortvideo.common.imageloader.ImageLoader;
import com.zaltatro.shortvideo.common.imageloader.uil.UniversalImageLoader;
import com.zaltatro.shortvideo.common.util.DeviceHelper;
import com.zaltatro.shortvideo.common.util.DeviceInfo;
import com.zaltatro.shortvideo.common.util.ScreenUtils;
import com.zaltatro.shortvideo.core.callback.ActivityCallback;
import com.zaltatro.shortvideo.core.listener.ActivityListener;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public final class AppGlobal {

    /**
     * Default delegate built with a null Application, so getApplication and getContext return null
     * until setDelegate installs another.
     */
    private static AppDelegate defaultDelegate = new AppDelegate(null) {

    };
    /**
     * setDelegate compares this by identity with defaultDelegate, which is what limits replacement
     * to a single time.
     */
    private static AppDelegate delegate = defaultDelegate;

    private static boolean initialized = false;
    private static String deviceId = null;
    private static String deviceUuid = null;
    private static String macAddress = null;
    private static String wifiMacAddress = null;
    private static String channelName = null;
    private static String sdkSignature = null;
    private static String appSign = null;

    /**
     * 0 means not yet read; getVersionCode fills it on first use.
     */
    private static int cachedVersionCode;
    public static String appFlavor = "";
    private static HashSet<OnActivityCountListener> activityCountListeners;

    private AppGlobal() {

    }

    /**
     * must be invoked in app
     *
     * @param context
     */
    public static void init(Context context) {
        // The flag is set before the work, so an init that fails is not retried on a later call.
        if (!initialized) {
            initialized = true;
            PreferenceUtil.init(context);
            try {
                ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                String key = "FANXING_CONFIG";
                // metaData is null when the application declares no meta-data; the resulting
                // NullPointerException is caught and printed below, and init simply does nothing
                // more.
                if (info.metaData.containsKey(key)) {
                    String className = info.metaData.getString(key);
                    if (!TextUtils.isEmpty(className)) {
                        // The named class needs an accessible no-argument constructor and must
                        // implement BaseInit; otherwise reflection or the cast throws and the
                        // error is only printed.
                        Class clazz = Class.forName(className);
                        BaseInit baseInit = (BaseInit) clazz.newInstance();
                        baseInit.init(context);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * must be invoked in app
     *
     * @param value
     */
    public static void setDelegate(AppDelegate value) {
        // Only the first non-null value replaces the default; later calls and null are ignored.
        if (delegate == defaultDelegate && value != null) {
            delegate = value;
        }
    }

    /**
     * sdk是否初始化完成
     */
    public static boolean isDelegateReady() {
        // delegate starts as defaultDelegate and setDelegate rejects null, so the null branch is
        // never taken and this returns the delegate's isSdkEnabled.
        return delegate != null ? delegate.isSdkEnabled() : false;
    }

    public static Activity getTopActivity() {
        // Prunes collected or finishing entries, then returns the activity of the last entry, the
        // most recently added live one. Example: a list [A, B] where B is finishing is pruned to
        // [A], and A is returned; an empty list gives null.
        if (!activityStack.isEmpty()) {
            // 清除已回收或正在结束的Activity
            Iterator<WeakReference<Activity>> iterator = activityStack.iterator();
            while (iterator.hasNext()) {
                WeakReference<Activity> reference = iterator.next();
                Activity item = reference != null ? reference.get() : null;
                if (item == null || item.isFinishing()) {
                    iterator.remove();
                }
            }
            WeakReference<Activity> weakReference;
            synchronized (activityStack) {
                if (activityStack.isEmpty()) {
                    return null;
                }
                weakReference = activityStack.get(activityStack.size() - 1);
            }
            // get can still return null if the activity was collected after pruning.
            if (weakReference != null) {
                return weakReference.get();
            }
        }
        return null;
    }

    public static Handler getHandler() {
        // Each delegate-backed getter here reads whichever delegate is current, so results change
        // once setDelegate runs.
        return delegate.getMainHandler();
    }

    public static void onActivityAttached(Activity activity) {
        if (isDelegateReady() && delegate != null) {
            delegate.onActivityCreated(activity);
        }
    }

    public static void onActivityDetached(Activity activity) {
        if (isDelegateReady() && delegate != null) {
            delegate.onActivityDestroyed(activity);
        }
    }

    public static void dispatchTouch(Activity activity, MotionEvent event) {
        if (isDelegateReady() && delegate != null) {
            delegate.onTouchEvent(activity, event);
        }
    }

    public static Application getApplication() {
        return delegate.getApplication();
    }

    public static String getAppKey() {
        return delegate.getAppKey();
    }

    public static int getAppType() {
        return delegate.getAppType();
    }

    public static int getScreenDensity() {
        return delegate.getScreenDensity();
    }

    public static String getChannelId() {
        return delegate.channelId;
    }

    public static int getFlag() {
        return delegate.getFlag();
    }

    public static boolean isDebugMode() {
        return delegate.isDebugMode();
    }

    public static String getDeviceId() {
        if (deviceId == null) {
            // Without READ_PHONE_STATE the id is fetched anew on each call and not cached, so a
            // permission granted later is picked up; with it, the first result is kept.
            if (!PermissionRequest.hasPermission(getApplication(), Manifest.permission.READ_PHONE_STATE)) {
                return DeviceHelper.getDeviceId(getApplication());
            } else {
                deviceId = DeviceHelper.getDeviceId(getApplication());
            }
        }
        return deviceId;
    }

    public static String getDeviceUuid() {
        if (deviceUuid == null) {
            // Cached after the first call; a null result is not kept, so the next call asks again.
            deviceUuid = DeviceInfo.getDeviceInfo(getApplication());
        }
        return deviceUuid;
    }

    public static String getMacAddress() {
        if (macAddress == null) {
            String mac = DeviceHelper.getMacAddress(getApplication());
            // A null MAC is stored as an empty string so the lookup runs only once.
            macAddress = mac != null ? mac : "";
        }
        return macAddress;
    }

    public static String getWifiMacAddress() {
        if (wifiMacAddress == null) {
            String mac = DeviceHelper.getWifiMacAddress(getApplication());
            // Same once-only caching as getMacAddress, for the Wi-Fi address.
            wifiMacAddress = mac != null ? mac : "";
        }
        return wifiMacAddress;
    }

    public static int getVersionCode() {
        // Double-checked lazy load under the class lock; because 0 marks "unread", a version code
        // of 0 is fetched again on every call.
        if (cachedVersionCode == 0) {
            synchronized (AppGlobal.class) {
                if (cachedVersionCode == 0) {
                    cachedVersionCode = ScreenUtils.getVersionCode(getApplication());
                }
            }
        }
        return cachedVersionCode;
    }

    public static String getSdkSignature() {
        // Returns ScreenUtils.getChannelName, cached in channelName after the first non-null
        // result.
        if (channelName == null) {
            channelName = ScreenUtils.getChannelName(getApplication());
        }
        return channelName;
    }

    public static String getChannelNameCache() {
        // Returns DeviceHelper.getSdkSignature cached in sdkSignature, with null turned into an
        // empty string so it is fetched once.
        if (sdkSignature == null) {
            String channel = DeviceHelper.getSdkSignature();
            sdkSignature = channel != null ? channel : "";
        }
        return sdkSignature;
    }

    public static String getAppSign() {
        if (appSign == null) {
            String sign = DeviceHelper.getAppSign(getApplication());
            // null is stored as an empty string so the signature is computed once.
            appSign = sign != null ? sign : "";
        }
        return appSign;
    }

    private static ConnectivityManager connectivityManager;

    public static NetworkInfo getNetworkInfo() {
        // The ConnectivityManager is cached once obtained; while no Application is available this
        // returns null and caches nothing.
        if (connectivityManager == null) {
            Context context = getApplication();
            if (context == null) {
                return null;
            }
            try {
                connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        NetworkInfo info = null;
        if (connectivityManager != null) {
            // A SecurityException is printed and the result stays null, which isNetworkAvailable
            // treats as offline.
            try {
                info = connectivityManager.getActiveNetworkInfo();
            } catch (SecurityException e) {
                e.printStackTrace();
            }
        }
        return info;
    }

    public static boolean isNetworkAvailable() {
        NetworkInfo networkInfo = getNetworkInfo();
        // Connected requires all three: info present, network available and connected.
        return networkInfo != null && networkInfo.isAvailable() && networkInfo.isConnected();
    }

    public static ActivityCallback getActivityCallback(Activity activity) {
        return delegate.getActivityCallback(activity);
    }

    public static ActivityListener getActivityListener(Activity activity) {
        return delegate.getActivityListener(activity);
    }

    /**
     * The third-party sign-in handlers for the login screen, from the delegate's activity
     * callback; null when the delegate offers none.
     */
    public static com.zaltatro.shortvideo.core.login.ActivityCallback getThirdLoginManager(Activity activity) {
        final ActivityCallback callback = getActivityCallback(activity);
        if (callback == null) {
            return null;
        }
        // A callback that already implements the login ActivityCallback is returned as is; any
        // other is wrapped in one that forwards getItems, dispatchActivityResult and release to
        // it.
        if (callback instanceof com.zaltatro.shortvideo.core.login.ActivityCallback) {
            return (com.zaltatro.shortvideo.core.login.ActivityCallback) callback;
        }
        return new com.zaltatro.shortvideo.core.login.ActivityCallback() {
            @Override
            public java.util.List<com.zaltatro.shortvideo.core.auth.AuthHandler> getItems() {
                return callback.getItems();
            }

            @Override
            public void dispatchActivityResult(int requestCode, int resultCode, android.content.Intent data) {
                callback.dispatchActivityResult(requestCode, resultCode, data);
            }

            @Override
            public void release() {
                callback.release();
            }
        };
    }

    /**
     * The application context (null before a delegate is installed).
     */
    public static Context getContext() {
        return delegate.getApplication();
    }

    /**
     * Ordered oldest to newest; weak references let finished activities be collected even when
     * onActivityRemoved is never called for them.
     */
    private static final List<WeakReference<Activity>> activityStack = new ArrayList<>();

    public static void onActivityAdded(Activity activity) {
        // Prunes collected or finishing entries before appending; there is no duplicate check, so
        // adding the same activity twice stores it twice.
        Iterator<WeakReference<Activity>> iterator = activityStack.iterator();
        while (iterator.hasNext()) {
            WeakReference<Activity> reference = iterator.next();
            Activity item = reference != null ? reference.get() : null;
            if (item == null || item.isFinishing()) {
                iterator.remove();
            }
        }
        activityStack.add(new WeakReference<>(activity));
        notifyActivityCountChanged(true);
    }

    public static void onActivityRemoved(Activity activity) {
        // 移除已回收、正在结束或即为当前的Activity
        Iterator<WeakReference<Activity>> iterator = activityStack.iterator();
        while (iterator.hasNext()) {
            WeakReference<Activity> reference = iterator.next();
            Activity item = reference != null ? reference.get() : null;
            // Drops every entry for this activity along with collected or finishing ones; an
            // activity not in the list only causes pruning, and listeners are still told of a
            // removal.
            if (item == null || item.isFinishing() || item == activity) {
                iterator.remove();
            }
        }
        notifyActivityCountChanged(false);
    }

    public static int getActivityCount() {
        // Count of live, non-finishing activities, pruning the list as a side effect.
        Iterator<WeakReference<Activity>> iterator = activityStack.iterator();
        while (iterator.hasNext()) {
            WeakReference<Activity> reference = iterator.next();
            Activity item = reference != null ? reference.get() : null;
            if (item == null || item.isFinishing()) {
                iterator.remove();
            }
        }
        return activityStack.size();
    }

    public static List<WeakReference<Activity>> getActivityStack() {
        // Returns the tracked list itself, so changes made by callers alter the tracking.
        return activityStack;
    }

    private static void notifyActivityCountChanged(boolean added) {
        if (activityCountListeners != null) {
            // The count is taken after pruning, so listeners see the same number getActivityCount
            // would return.
            int count = getActivityCount();
            for(OnActivityCountListener listener : activityCountListeners) {
                if (listener != null) {
                    listener.onActivityCountChanged(added, count);
                }
            }
        }
    }

    public static void postEvent(Object obj) {
        delegate.onEvent(obj);
    }

    public interface OnActivityCountListener {
        void onActivityCountChanged(boolean added, int count);
    }

    public static void clearCaches() {
        clearImageCache();
    }

    public static void postLevelEvent(int level) {
        // Only TRIM_MEMORY_RUNNING_LOW stops the image loader; every level is posted as a
        // TrimMemoryEvent on the default EventBus.
        if(level == ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW){
            clearImageCache();
        }
        EventBus.getDefault().post(new TrimMemoryEvent(level));
    }

    private static ImageLoader imageLoader;

    public static ImageLoader getImageLoader() {
        // Built on first use with the current delegate's Application, so a call before setDelegate
        // initializes the loader with null.
        if (imageLoader == null) {
            imageLoader = new UniversalImageLoader();
            imageLoader.init(delegate.getApplication());
        }
        return imageLoader;
    }

    public static void clearImageCache(){
        // Does nothing if no loader has been built yet.
        if (imageLoader != null) {
            imageLoader.stop();
        }
    }

    public static boolean isAllowed(Context context) {

        return delegate.isAllowed(context);
    }

    public static void initStatistics(Context context) {
        // Statistics setup goes through SvHelperProvider's helpers rather than the delegate.
        SvHelperProvider.getHelpers().statistics.init(context);
    }
}
