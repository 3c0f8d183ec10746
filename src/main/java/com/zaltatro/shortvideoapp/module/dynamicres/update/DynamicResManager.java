/*
 * Keeps a set of downloadable resource packages in step with a server configuration. init() asks
 * for the configuration as JSON. On success it caches the JSON in SharedPreferences and parses it;
 * on failure it parses the last cached copy. updateRes() checks each item's configured version
 * against the version stored under "<name>.ver" and against a ".ver" marker file in the item's
 * folder, then hands outdated or missing items to the shared SvResDownloader. Downloader events
 * return through downloadCallback, which records finished versions, sets allReady and fans each
 * event out to the registered listeners. The same singleton also owns a loading dialog that is
 * reused per screen.
 */
package com.zaltatro.shortvideoapp.module.dynamicres.update;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.zaltatro.common.shortvideo.helper.SvDynamicResManager;
import com.zaltatro.common.utils.FileIoUtils;
import com.zaltatro.fanxing.core.common.utils.JsonUtils;
import com.zaltatro.fanxing.core.protocol.BaseProtocol;
import com.zaltatro.fanxing.shortvideo.protocol.FilterListProtocol;
import com.zaltatro.shortvideo.common.base.AppGlobal;
import com.zaltatro.shortvideo.common.base.AppPaths;
import com.zaltatro.shortvideo.common.base.BaseDialog;
import com.zaltatro.shortvideo.common.download.TaskListener;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.module.dynamicres.DynamicResConfRequest;
import com.zaltatro.shortvideoapp.module.dynamicres.SvDyResDirs;
import com.zaltatro.shortvideoapp.module.dynamicres.SvResItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DynamicResManager implements SvDynamicResManager {

    /**
     * Volatile so the double-checked locking in getInstance() never hands out a partly built
     * manager.
     */
    private static volatile DynamicResManager instance;

    /**
     * A resource folder counts as present on disk when this marker file exists inside it.
     */
    private static final String LOCAL_RES_VERSION_FILE = ".ver";
    private static final String RES_NAME = "svdyres";

    /**
     * Set at the start of init() and cleared again on a failed request, so a later init() call
     * asks for the configuration again.
     */
    private boolean initialized = false;

    private Dialog loadingDialog;
    private Context loadingDialogContext;
    /**
     * Keyed by resource name. The key becomes the item's resName and its folder name under the
     * "svdyres" directory.
     */
    private Map<String, SvResItem> resItems;
    /**
     * Once set, configuration responses that arrive later are cached but no longer parsed or
     * downloaded.
     */
    private volatile boolean destroyed = false;
    private DynamicResConfRequest resLoader;

    /**
     * Becomes true when a check or a download batch finds everything current, and nothing in this
     * class sets it back to false.
     */
    private volatile boolean allReady = false;

    /**
     * Outer listeners. Every dispatch loops over a copy, so a listener may add or remove itself
     * inside a callback without breaking the loop.
     */
    private List<TaskListener<SvResItem>> callbacks = new ArrayList<>();

    private TaskListener<SvResItem> downloadCallback = new TaskListener<SvResItem>() {
        @Override
        public void onStateChanged(SvResItem target, int state, String pathForSuccess, int err) {
            // The version is written to prefs only for state 5. That stored value is what
            // updateRes() compares against, so after it is written the item is no longer queued
            // unless the marker file is missing.
            if (state == 5) {
                putPref(target.resName + ".ver", target.version);
            }
            for (TaskListener<SvResItem> outerCallback : new ArrayList<>(callbacks)) {
                if (outerCallback != null) {
                    outerCallback.onStateChanged(target, state, pathForSuccess, err);
                }
            }
        }

        @Override
        public void onAllSuccess() {
            // Only the first all-success report marks the manager ready; later reports are still
            // forwarded to the listeners.
            if (!allReady) {
                allReady = true;
                prefs.edit().apply();
            }
            for (TaskListener<SvResItem> outerCallback : new ArrayList<>(callbacks)) {
                if (outerCallback != null) {
                    outerCallback.onAllSuccess();
                }
            }
            Log.d(RES_NAME, "onAllSuccess");
        }

        @Override
        public void onFailure() {

        }

        @Override
        public void onProgress(SvResItem target, int process) {
            for (TaskListener<SvResItem> outerCallback : new ArrayList<>(callbacks)) {
                if (outerCallback != null) {
                    outerCallback.onProgress(target, process);
                }
            }
        }
    };

    private SvResDownloader downloader;
    private SharedPreferences prefs;

    public static DynamicResManager getInstance() {
        if (instance == null) {
            synchronized (DynamicResManager.class) {
                if (instance == null) {
                    instance = new DynamicResManager();
                }
            }
        }
        return instance;
    }

    /**
     * The downloader is shared, and its single callback is pointed at this manager. The prefs file
     * is named by RES_NAME.
     */
    private DynamicResManager() {
        downloader = SvResDownloader.getInstance();
        downloader.setCallback(downloadCallback);
        prefs = AppGlobal.getApplication().getSharedPreferences(RES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The first call requests the configuration. Later calls only restart the download check when
     * items are known, not all are ready and the downloader is idle.
     */
    public void init(Context context) {
        Log.d(RES_NAME, " init " + initialized + " isAllReady() = " + isAllReady());
        if (initialized) {
            // A batch still downloading reports to the callbacks when it ends; restarting it
            // would cancel it halfway.
            if (!isAllReady() && hasResItems() && !downloader.isBusy()) {
                updateRes();
            }
            return;
        }

        // Set before the request goes out, so a second init() while it is pending does not send
        // another request.
        initialized = true;

        if (resLoader == null) {
            resLoader = new DynamicResConfRequest(context);
        }
        // The filter list goes with the filter package ("andFilterV2") that FilterManager reads.
        new FilterListProtocol(context).requestFilters();

        resLoader.requestConfig(new BaseProtocol.ProtocolCallback() {

            @Override
            public void onSuccess(String data) {
                initialized = true;
                // The raw JSON is cached even after destroy(), so it can serve as the fallback for
                // the next failed request.
                putPref(RES_NAME, data);
                if (!destroyed) {
                    parseResConfig(data);
                }
            }

            @Override
            public void onNetworkError() {
                // Goes through onFail with code 600001, so an offline start still falls back to
                // the cached configuration and notifies the listeners.
                initialized = false;
                onFail(600001, "当前没有网络,请检查网络设置");
            }

            @Override
            public void onFail(Integer errorCode, String errorMessage) {
                // Clearing the flag lets the next init() call retry the request.
                initialized = false;
                // fall back to the last cached configuration
                String cache = getPref(RES_NAME, "");
                if (!destroyed) {
                    parseResConfig(cache);
                }
                // Listeners hear onFailure even when the cached configuration was parsed and its
                // downloads have started.
                for (TaskListener<SvResItem> outerCallback : new ArrayList<>(callbacks)) {
                    if (outerCallback != null) {
                        outerCallback.onFailure();
                    }
                }
            }
        });

    }

    /**
     * Releases the downloader and drops the singleton, so the next getInstance() builds a new
     * manager with fresh flags and no items.
     */
    public void destroy() {
        destroyed = true;
        downloader.release();
        if (resItems != null) {
            resItems.clear();
        }
        instance = null;
    }

    /**
     * Builds the same folder path that updateRes() assigns to item.localPath, then checks for the
     * marker file in it.
     */
    public boolean isResExist(String dyRes) {
        String dyDir = AppPaths.baseDir + "svdyres" + File.separator + dyRes;
        String verFile = dyDir + File.separator + LOCAL_RES_VERSION_FILE;
        return FileIoUtils.fileExists(verFile);
    }

    public boolean isAllReady() {
        return allReady;
    }

    /**
     * Folder of the downloaded VIP/share animations.
     */
    public String getResDir() {
        return SvDyResDirs.getInstance().getVipAnimsDir();
    }

    /**
     * Stricter than isAllReady: the downloads reported success and every configured item is also
     * present on disk.
     */
    public boolean isAllReadyOnDisk() {
        if (!allReady) {
            return false;
        }
        // When no configuration has been parsed, the allReady flag alone decides.
        if (resItems != null) {
            for (String dyRes : resItems.keySet()) {
                if (!isResExist(dyRes)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Only String and Integer values are written; a value of any other type is silently not
     * stored.
     */
    private <T> void putPref(String key, T data) {
        if (data instanceof String) {
            prefs.edit().putString(key, (String) data).apply();
        } else if (data instanceof Integer) {
            prefs.edit().putInt(key, (Integer) data).apply();
        }
    }

    /**
     * The runtime type of the fallback picks the prefs getter. Any other fallback type, including
     * null, returns null.
     */
    private <T> T getPref(String key, T fallback) {
        if (fallback instanceof String) {
            return (T) prefs.getString(key, (String) fallback);
        } else if (fallback instanceof Integer) {
            return (T) Integer.valueOf(prefs.getInt(key, (Integer)fallback));
        }
        return null;
    }

    /**
     * Replaces the whole item map with the parsed configuration, then checks it against local
     * state.
     */
    private void parseResConfig(String data) {
        resItems = (Map<String, SvResItem>) JsonUtils.fromJson(data, new TypeToken<Map<String, SvResItem>>() {
        }.getType());
        updateRes();
    }

    private boolean hasResItems() {
        return (resItems != null && !resItems.isEmpty());
    }

    /**
     * For example, with config {"a": version 3}: if "a.ver" is stored as 2, or the marker file is
     * missing, "a" is queued. If 3 is stored and the marker exists, "a" is skipped. With nothing
     * stored, the default is -1, so any version of 0 or more is queued. An empty or null map does
     * nothing and leaves allReady unchanged.
     */
    private void updateRes() {
        List<SvResItem> updateItems = null;
        if (hasResItems()) {
            for (String dyRes : resItems.keySet()) {
                SvResItem item = resItems.get(dyRes);
                if (item != null) {
                    // resName is filled in from the key here because downloadCallback uses it to
                    // build the version pref key.
                    item.resName = dyRes;
                    item.localPath = AppPaths.baseDir + "svdyres" + File.separator + dyRes;
                    String verFile = item.localPath + File.separator + LOCAL_RES_VERSION_FILE;
                    boolean exist = FileIoUtils.fileExists(verFile);
                    Log.d(RES_NAME, "svdyres verFile = " + verFile + " exist = " + exist);
                    String ver = dyRes + ".ver";
                    int oldVer = getPref(ver, -1);
                    // download when a newer version is configured or the local copy is missing
                    if (item.version > oldVer || !exist) {
                        if (updateItems == null) {
                            updateItems = new ArrayList<>();
                        }
                        updateItems.add(item);
                    }
                }
            }

            // Nothing is outdated, so the manager is ready at once and the listeners hear
            // onAllSuccess without any download.
            if (updateItems == null || updateItems.isEmpty()) {
                allReady = true;
                for (TaskListener<SvResItem> outerCallback : new ArrayList<>(callbacks)) {
                    if (outerCallback != null) {
                        outerCallback.onAllSuccess();
                    }
                }
            } else {
                // Any earlier batch is cancelled first, so only the items from this check are
                // downloading.
                downloader.cancelAll();
                downloader.startDownloads(updateItems);
            }
        }
    }

    /**
     * Stops downloads and drops the outer listeners; the downloader stays connected to
     * downloadCallback. resItems, allReady and initialized are kept.
     */
    public void reset() {
        if (downloader != null) {
            downloader.cancelAll();
            downloader.release();
            downloader.setCallback(downloadCallback);
        }
        if (callbacks != null) {
            callbacks.clear();
        }
    }

    /**
     * The dialog is built once per screen and reused for that screen. The cancel listener is
     * attached only when it is created, so a listener passed on later calls from the same screen
     * is never used.
     */
    public void showLoading(Context context, final DialogInterface.OnCancelListener onCancelListener) {
        // A dialog belongs to the Context it was built with, so a call from another screen drops
        // the old reference and builds a new one.
        if (loadingDialog != null && loadingDialogContext != context) {
            loadingDialog = null;
            loadingDialogContext = null;
        }
        if (loadingDialog == null) {
            loadingDialog = createLoadingDialog(context, null, false, true, true);
            loadingDialogContext = context;
            // The wrapper dismisses the dialog before forwarding the cancel to the caller's
            // listener, if one was given.
            loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    dialog.dismiss();
                    if (onCancelListener != null) {
                        onCancelListener.onCancel(dialog);
                    }
                }
            });
        }
        if (loadingDialog != null && !loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    public void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * When hasTips is false, the title is hidden. When it is true and tips is empty, the default
     * wait text is shown; otherwise tips is shown. When dimBehind is false, FLAG_DIM_BEHIND is
     * cleared in the window's layout params.
     */
    public static Dialog createLoadingDialog(Context context, CharSequence tips, boolean hasTips, boolean cancelable, boolean dimBehind) {
        Dialog dialog = new BaseDialog(context, R.style.Fanxing_Dialog);
        dialog.setContentView(R.layout.fx_loading_dialog_layout);
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(false);
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        if (!dimBehind) {
            lp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        }
        TextView titleTxtv = (TextView) dialog.findViewById(R.id.tvLoad);
        if (TextUtils.isEmpty(tips) && hasTips) {
            titleTxtv.setText(R.string.fx_common_wait_tips);
        } else if (hasTips) {
            titleTxtv.setText(tips);
        } else {
            titleTxtv.setVisibility(View.GONE);
        }
        return dialog;
    }

    /**
     * Null is ignored and duplicates are kept, so a listener added twice gets each event twice.
     * removeCallback removes one occurrence per call.
     */
    public void addCallback(TaskListener callback) {
        if (callback != null) {
            callbacks.add(callback);
        }
    }

    public void removeCallback(TaskListener callback) {
        if (callback != null) {
            callbacks.remove(callback);
        }
    }

    public void clearCallbacks() {
        if (callbacks != null) {
            callbacks.clear();
        }
    }
}
