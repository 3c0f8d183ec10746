package com.zaltatro.shortvideo.common.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Build;
import android.os.Environment;
import android.os.Process;
import android.os.StatFs;
import android.os.Vibrator;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.zaltatro.shortvideo.common.base.AppGlobal;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Screen, keyboard, status bar, device and package helpers shared by every screen.
 */
public class ScreenUtils {

    private static final String PREF_NAME = "sv_device_ids";
    private static final String KEY_UUID = "device_uuid";
    private static final AtomicLong requestCounter = new AtomicLong();
    private static String cachedUuid;

    // ---------------------------------------------------------------- units

    public static int dip2px(Context context, float dp) {
        float density = density(context);
        return (int) (dp * density + 0.5f);
    }

    public static int dp2px(Context context, float dp) {
        return dip2px(context, dp);
    }

    public static int dpToPx(Context context, float dp) {
        return dip2px(context, dp);
    }

    public static int dipToPx(Context context, float dp) {
        return dip2px(context, dp);
    }

    public static int dp(Context context, float dp) {
        return dip2px(context, dp);
    }

    private static float density(Context context) {
        Resources res = context != null ? context.getResources() : Resources.getSystem();
        return res.getDisplayMetrics().density;
    }

    /**
     * Density in dots per inch (160 for mdpi).
     */
    public static int getScreenDensity(Context context) {
        Resources res = context != null ? context.getResources() : Resources.getSystem();
        return res.getDisplayMetrics().densityDpi;
    }

    // ---------------------------------------------------------------- screen size

    public static int getScreenWidth(Context context) {
        return metrics(context).widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return metrics(context).heightPixels;
    }

    public static int screenWidth(Context context) {
        return getScreenWidth(context);
    }

    public static int screenHeight(Context context) {
        return getScreenHeight(context);
    }

    public static int getDisplayWidth(Context context) {
        return getScreenWidth(context);
    }

    public static int getDisplayHeight(Context context) {
        return getScreenHeight(context);
    }

    /**
     * {width, height} of the usable display area.
     */
    public static int[] getScreenSize(Context context) {
        DisplayMetrics dm = metrics(context);
        return new int[]{dm.widthPixels, dm.heightPixels};
    }

    /**
     * {width, height} of the whole physical display, system bars included.
     */
    public static int[] getPhysicalScreenSize(Context context) {
        WindowManager wm = context == null ? null : (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm != null) {
            Display display = wm.getDefaultDisplay();
            Point point = new Point();
            display.getRealSize(point);
            if (point.x > 0 && point.y > 0) {
                return new int[]{point.x, point.y};
            }
        }
        return getScreenSize(context);
    }

    private static DisplayMetrics metrics(Context context) {
        Resources res = context != null ? context.getResources() : Resources.getSystem();
        return res.getDisplayMetrics();
    }

    public static int getStatusBarHeight(Context context) {
        Resources res = context != null ? context.getResources() : Resources.getSystem();
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        if (id > 0) {
            return res.getDimensionPixelSize(id);
        }
        return (int) Math.ceil(25 * res.getDisplayMetrics().density);
    }

    public static int getNavigationBarHeight(Context context) {
        Resources res = context != null ? context.getResources() : Resources.getSystem();
        int id = res.getIdentifier("navigation_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    /**
     * The height measured from the top of the screen: the given height when the activity draws
     * behind the status bar, otherwise 0 (its content already starts below the bar).
     */
    public static int getAbsoluteHeight(Activity activity, int height) {
        return drawsBehindStatusBar(activity) ? height : 0;
    }

    private static boolean drawsBehindStatusBar(Activity activity) {
        if (activity == null || activity.getWindow() == null) {
            return false;
        }
        Window window = activity.getWindow();
        int flags = window.getAttributes().flags;
        if ((flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) != 0
                || (flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0) {
            return true;
        }
        int ui = window.getDecorView().getSystemUiVisibility();
        return (ui & View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN) != 0;
    }

    // ---------------------------------------------------------------- status bar

    /**
     * Makes the status bar transparent with the content drawn behind it.
     */
    public static void applyWindowStyle(Window window) {
        if (window == null) {
            return;
        }
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(0);
        View decor = window.getDecorView();
        decor.setSystemUiVisibility(decor.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }

    /**
     * Draws the activity behind a transparent status bar and pads the view (a title bar) by the
     * bar's height so that it stays below it.
     */
    public static void fitStatusBar(View view, Activity activity) {
        if (activity != null) {
            applyWindowStyle(activity.getWindow());
        }
        addTopPadding(view, activity);
    }

    public static void applyScreenPadding(View view, Context context) {
        addTopPadding(view, context);
    }

    public static void adjustForStatusBar(View view, Activity activity) {
        fitStatusBar(view, activity);
    }

    public static void applyStatusBarPadding(View view, Activity activity) {
        fitStatusBar(view, activity);
    }

    /**
     * Lets the activity's content draw behind the transparent status bar.
     */
    public static void adjustStatusBar(Activity activity) {
        if (activity != null) {
            applyWindowStyle(activity.getWindow());
        }
    }

    private static void addTopPadding(View view, Context context) {
        if (view == null) {
            return;
        }
        int statusBar = getStatusBarHeight(context != null ? context : view.getContext());
        view.setPadding(view.getPaddingLeft(), view.getPaddingTop() + statusBar,
                view.getPaddingRight(), view.getPaddingBottom());
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp != null && lp.height > 0) {
            lp.height += statusBar;
            view.setLayoutParams(lp);
        }
    }

    /**
     * Hides the status bar for a full-screen activity.
     */
    public static void setFullScreen(Activity activity) {
        if (activity == null || activity.getWindow() == null) {
            return;
        }
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Keeps the screen on while the view is shown.
     */
    public static void keepScreenOn(Activity activity, View view) {
        if (view != null) {
            view.setKeepScreenOn(true);
        } else if (activity != null && activity.getWindow() != null) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    // ---------------------------------------------------------------- keyboard

    public static void hideSoftInput(Activity activity) {
        if (activity == null) {
            return;
        }
        View focus = activity.getCurrentFocus();
        if (focus == null && activity.getWindow() != null) {
            focus = activity.getWindow().getDecorView();
        }
        hideSoftInput(activity, focus);
    }

    public static void hideSoftInput(Context context, View view) {
        if (context == null || view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void hideKeyboard(Activity activity) {
        hideSoftInput(activity);
    }

    public static void hideKeyboard(Context context, View view) {
        hideSoftInput(context, view);
    }

    public static void hideInput(Activity activity) {
        hideSoftInput(activity);
    }

    public static void showSoftInput(Context context, View view) {
        if (context == null || view == null) {
            return;
        }
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static void showKeyboard(Context context, View view) {
        showSoftInput(context, view);
    }

    /**
     * Hides the keyboard when the user touches the given view outside an input field.
     */
    public static void hideKeyboardOnTouch(View view, final Activity activity) {
        if (view == null) {
            return;
        }
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    hideSoftInput(activity);
                }
                return false;
            }
        });
    }

    // ---------------------------------------------------------------- haptics

    /**
     * A short vibration, as feedback when an item is picked up for dragging.
     */
    public static void vibrate() {
        Context context = AppGlobal.getApplication();
        if (context == null || !hasPermission(context, android.Manifest.permission.VIBRATE)) {
            return;
        }
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null && vibrator.hasVibrator()) {
            vibrator.vibrate(40);
        }
    }

    public static void refreshScreenState() {
        vibrate();
    }

    public static void refresh() {
        vibrate();
    }

    public static void refreshLayout() {
        vibrate();
    }

    // ---------------------------------------------------------------- lists

    /**
     * The items of {@code incoming} that are not in {@code existing} (by id where the items have
     * one, else by equals), in their order, without repeats.
     */
    public static <T> List<T> filterDuplicates(List<T> existing, List<T> incoming) {
        List<T> result = new ArrayList<>();
        if (incoming == null) {
            return result;
        }
        Set<Object> keys = new HashSet<>();
        if (existing != null) {
            for (T item : existing) {
                keys.add(keyOf(item));
            }
        }
        for (T item : incoming) {
            if (item != null && keys.add(keyOf(item))) {
                result.add(item);
            }
        }
        return result;
    }

    public static <T> List<T> mergeList(List<T> existing, List<T> incoming) {
        return filterDuplicates(existing, incoming);
    }

    public static <T> List<T> removeDuplicates(List<T> existing, List<T> incoming) {
        return filterDuplicates(existing, incoming);
    }

    private static Object keyOf(Object item) {
        if (item == null) {
            return null;
        }
        if (item instanceof com.zaltatro.shortvideo.common.frame.Identifiable) {
            return item.getClass().getName() + "#" + ((com.zaltatro.shortvideo.common.frame.Identifiable) item).getId();
        }
        try {
            Field field = item.getClass().getField("id");
            Object id = field.get(item);
            if (id != null && !"".equals(id)) {
                return item.getClass().getName() + "#" + id;
            }
        } catch (Exception ignored) {
            // no public id: compare the objects themselves
        }
        return item;
    }

    // ---------------------------------------------------------------- time

    public static long getCurrentTime() {
        return System.currentTimeMillis();
    }

    public static long currentTime() {
        return System.currentTimeMillis();
    }

    // ---------------------------------------------------------------- permissions & intents

    public static boolean hasPermission(Context context, String permission) {
        if (context == null || permission == null) {
            return false;
        }
        return context.checkPermission(permission, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean canResolveIntent(Context context, Intent intent) {
        if (context == null || intent == null) {
            return false;
        }
        return !context.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
    }

    public static boolean isAppForeground(Context context) {
        if (context == null) {
            return false;
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return false;
        }
        List<ActivityManager.RunningAppProcessInfo> list = am.getRunningAppProcesses();
        if (list == null) {
            return false;
        }
        String pkg = context.getPackageName();
        for (ActivityManager.RunningAppProcessInfo info : list) {
            if (info.processName != null && info.processName.equals(pkg)) {
                return info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return false;
    }

    // ---------------------------------------------------------------- package

    public static String getVersionName(Context context) {
        PackageInfo info = packageInfo(context);
        return info != null && info.versionName != null ? info.versionName : "";
    }

    @SuppressWarnings("deprecation")
    public static int getVersionCode(Context context) {
        PackageInfo info = packageInfo(context);
        return info != null ? info.versionCode : 0;
    }

    public static int getAppVersion(Context context) {
        return getVersionCode(context);
    }

    private static PackageInfo packageInfo(Context context) {
        if (context == null) {
            return null;
        }
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The distribution channel from the manifest's UMENG_CHANNEL meta-data, or "" without one.
     */
    public static String getChannelName(Context context) {
        Object value = metaData(context, context == null ? null : context.getPackageName(), "UMENG_CHANNEL");
        return value != null ? String.valueOf(value) : "";
    }

    /**
     * A meta-data value of an installed package as text, or null when the package or key is
     * missing.
     */
    public static String getPackageMetaData(Context context, String packageName, String key) {
        Object value = metaData(context, packageName, key);
        return value != null ? String.valueOf(value) : null;
    }

    private static Object metaData(Context context, String packageName, String key) {
        if (context == null || TextUtils.isEmpty(packageName) || key == null) {
            return null;
        }
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            if (info != null && info.metaData != null) {
                return info.metaData.get(key);
            }
        } catch (Exception ignored) {
        }
        return null;
    }

    // ---------------------------------------------------------------- device

    public static int getSdkLevel() {
        return Build.VERSION.SDK_INT;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getOsName() {
        return "android";
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    /**
     * The device's Android id, or "" when it cannot be read.
     */
    public static String getDeviceId(Context context) {
        if (context == null) {
            return "";
        }
        try {
            String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            return id != null ? id : "";
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * A random id made on first use and kept in the app's preferences.
     */
    public static synchronized String getUuid(Context context) {
        if (cachedUuid != null) {
            return cachedUuid;
        }
        if (context == null) {
            return "";
        }
        SharedPreferences sp = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        String uuid = sp.getString(KEY_UUID, null);
        if (TextUtils.isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString();
            sp.edit().putString(KEY_UUID, uuid).apply();
        }
        cachedUuid = uuid;
        return uuid;
    }

    /**
     * The machine id sent with requests: the MD5 of the device id, or of the stored uuid when
     * the device id is unknown.
     */
    public static String getMid(Context context) {
        String deviceId = getDeviceId(context);
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = getUuid(context);
        }
        return Md5Utils.md5(deviceId);
    }

    public static String getMachineId(Context context) {
        return getMid(context);
    }

    /**
     * A request number unique within this install: time, then a counter.
     */
    public static String getRequestNo() {
        return System.currentTimeMillis() + "" + (requestCounter.incrementAndGet() % 100000);
    }

    /**
     * Total memory in bytes.
     */
    public static long getTotalMemory(Context context) {
        if (context != null) {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if (am != null) {
                ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
                am.getMemoryInfo(info);
                if (info.totalMem > 0) {
                    return info.totalMem;
                }
            }
        }
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader("/proc/meminfo"));
            String line = reader.readLine();
            if (line != null) {
                String[] parts = line.trim().split("\\s+");
                if (parts.length >= 2) {
                    return Long.parseLong(parts[1]) * 1024L;
                }
            }
        } catch (Exception ignored) {
        } finally {
            IoUtils.closeQuietly(reader);
        }
        return 0;
    }

    // ---------------------------------------------------------------- storage

    public static boolean isSdcardMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static boolean isExternalStorageAvailable(Context context) {
        return isSdcardMounted() && Environment.getExternalStorageDirectory() != null;
    }

    /**
     * The app's folder on external storage (its files folder when none is mounted).
     */
    public static String getStorageDir(Context context) {
        File dir = null;
        if (context != null && isSdcardMounted()) {
            dir = context.getExternalFilesDir(null);
        }
        if (dir == null && context != null) {
            dir = context.getFilesDir();
        }
        if (dir == null) {
            return "";
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    /**
     * Free space on the external storage (or data storage without one), in KB.
     */
    public static long getFreeStorageKb() {
        File path = isSdcardMounted() ? Environment.getExternalStorageDirectory() : Environment.getDataDirectory();
        try {
            StatFs stat = new StatFs(path.getPath());
            return stat.getAvailableBytes() / 1024L;
        } catch (Exception e) {
            return path.getUsableSpace() / 1024L;
        }
    }

    /**
     * Free space in MB.
     */
    public static long getFreeStorageMb() {
        return getFreeStorageKb() / 1024L;
    }
}
