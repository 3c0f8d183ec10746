package com.zaltatro.common.permission;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.io.File;

/**
 * Installs an APK file. From Android 8 on the app must be allowed to install packages; without that
 * permission the denied callback runs. Otherwise the system installer is started and the granted
 * callback runs.
 */
public class InstallRequest {

    private final Context context;
    private File file;
    private PermissionCallback<File> grantedCallback;
    private PermissionCallback<File> deniedCallback;

    InstallRequest(Context context) {
        this.context = context;
    }

    public InstallRequest file(File file) {
        this.file = file;
        return this;
    }

    public InstallRequest onGranted(PermissionCallback<File> callback) {
        this.grantedCallback = callback;
        return this;
    }

    public InstallRequest onDenied(PermissionCallback<File> callback) {
        this.deniedCallback = callback;
        return this;
    }

    public void start() {
        if (file == null || !file.exists()) {
            if (deniedCallback != null) {
                deniedCallback.onAction(file);
            }
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                && !context.getPackageManager().canRequestPackageInstalls()) {
            if (deniedCallback != null) {
                deniedCallback.onAction(file);
            }
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setDataAndType(PermissionRequest.getUriForFile(context, file),
                "application/vnd.android.package-archive");
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            if (deniedCallback != null) {
                deniedCallback.onAction(file);
            }
            return;
        }
        if (grantedCallback != null) {
            grantedCallback.onAction(file);
        }
    }
}
