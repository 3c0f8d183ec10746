package com.zaltatro.shortvideo.common.util;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import java.io.File;

/**
 * Content URIs for files handed to other apps (camera output, installers, viewers). From
 * Android 7 the app's FileProvider ("&lt;package&gt;.fileprovider") serves them; a plain file
 * URI is used before that or when no provider is declared.
 */
public class FileUriUtils {

    public static String getAuthority(Context context) {
        return context.getPackageName() + ".fileprovider";
    }

    public static Uri getUriForFile(Context context, File file) {
        if (file == null) {
            return null;
        }
        if (context != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                return FileProvider.getUriForFile(context, getAuthority(context), file);
            } catch (Exception e) {
                Logger.warn("FileUriUtils", "no FileProvider for " + file + ": " + e);
            }
        }
        return Uri.fromFile(file);
    }

    public static Uri getUriForPath(Context context, String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        if (path.startsWith("content://") || path.startsWith("file://") || path.startsWith("http")) {
            return Uri.parse(path);
        }
        return getUriForFile(context, new File(path));
    }
}
