package com.zaltatro.common.permission;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Process;
import android.support.v4.content.FileProvider;

import java.io.File;

/**
 * Entry point for permission work: runtime permissions, the app settings page and package installs.
 * <pre>
 * PermissionRequest.with(context).runtime().permission(...).onGranted(...).onDenied(...).start();
 * PermissionRequest.with(context).runtime().settings().withComeback(...).start();
 * PermissionRequest.with(context).install().file(apk).onGranted(...).onDenied(...).start();
 * </pre>
 */
public class PermissionRequest {

    private final Context context;

    private PermissionRequest(Context context) {
        this.context = context;
    }

    public static PermissionRequest with(Context context) {
        return new PermissionRequest(context);
    }

    public static PermissionRequest with(Activity activity) {
        return new PermissionRequest(activity);
    }

    public RuntimeOption runtime() {
        return new RuntimeOption(context);
    }

    public InstallRequest install() {
        return new InstallRequest(context);
    }

    /** True when every one of the permissions is held (always true before Android 6). */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (context == null) {
            return false;
        }
        if (permissions == null || permissions.length == 0) {
            return true;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        for (String permission : permissions) {
            if (context.checkPermission(permission, Process.myPid(), Process.myUid())
                    != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static boolean hasPermission(Context context, String permission) {
        return hasPermissions(context, permission);
    }

    /**
     * A content:// uri for the file through the app's FileProvider (authority
     * "&lt;package&gt;.fileprovider") from Android 7 on, a file:// uri before.
     */
    public static Uri getUriForFile(Context context, File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
            } catch (IllegalArgumentException e) {
                return Uri.fromFile(file);
            }
        }
        return Uri.fromFile(file);
    }

    /** The choice between a permission request and the settings page. */
    public static class RuntimeOption {
        private final Context context;

        RuntimeOption(Context context) {
            this.context = context;
        }

        public RuntimeRequest permission(String... permissions) {
            return new RuntimeRequest(context, permissions);
        }

        public SettingRequest settings() {
            return new SettingRequest(context);
        }
    }
}
