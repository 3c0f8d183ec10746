/*
 * Process-wide entry point for prop resources: it fetches the item list from the server, decides
 * whether an item needs a download, and routes download events back to the caller on the main
 * thread. requestItem registers one callback per item digest in pendingCallbacks and starts the
 * download on the shared DaojuResourceManager. downloadCallback, registered in the constructor,
 * looks up that callback for every progress and finish event. On status 5 the item's version is
 * saved to the svdaoju preferences and the callback is dropped. release clears all state and
 * resets the singleton.
 */
package com.zaltatro.shortvideoapp.module.record.daoju;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.zaltatro.common.utils.FileIoUtils;
import com.zaltatro.common.utils.PreferenceUtils;
import com.zaltatro.fanxing.core.common.logger.Logger;
import com.zaltatro.fanxing.core.common.utils.JsonUtils2;
import com.zaltatro.fanxing.core.protocol.BaseProtocol;
import com.zaltatro.shortvideo.common.base.AppGlobal;
import com.zaltatro.shortvideo.common.download.TaskListener;
import com.zaltatro.shortvideo.common.util.StringUtils;
import com.zaltatro.shortvideoapp.module.record.sensear.DaojuResourceRequest;
import com.zaltatro.shortvideoapp.module.record.sensear.SvDaojuItemEntity;

import java.io.File;
import java.util.HashMap;
import java.util.List;

public class DaojuManager {
    private static volatile DaojuManager instance;

    /**
     * Keyed by item digest and guarded by locking the map itself, since download events can arrive
     * off the main thread; a second request for the same digest replaces the earlier callback.
     */
    private HashMap<String, TaskListener<SvDaojuItemEntity>> pendingCallbacks = new HashMap<>();

    private TaskListener<SvDaojuItemEntity> downloadCallback = new TaskListener<SvDaojuItemEntity>() {

        @Override
        public void onStart() {

        }

        @Override
        public void onProgress(final SvDaojuItemEntity target, final int process) {
            if (target != null) {
                TaskListener<SvDaojuItemEntity> callback;
                synchronized (pendingCallbacks) {
                    callback = pendingCallbacks.get(target.digest);
                }
                // The callback is read under the lock but invoked outside it, through the main
                // thread when needed.
                dispatchProgress(callback, target, process);
            }
        }


        @Override
        public void onFinish(SvDaojuItemEntity target, final int status, String pathForSuccess, int err) {
            if (target != null) {
                TaskListener<SvDaojuItemEntity> callback;
                synchronized (pendingCallbacks) {
                    callback = pendingCallbacks.get(target.digest);
                }
                dispatchResult(callback, target, status, pathForSuccess, err);
                // Only status 5 records the version and ends tracking; other statuses leave the
                // callback registered for later events.
                if (status == 5) {
                    // Stored under name plus ".ver", the same key requestItem compares against.
                    PreferenceUtils.putValue(prefs, target.name + ".ver", target.version);
                    synchronized (pendingCallbacks) {
                        pendingCallbacks.remove(target.digest);
                    }
                }
            }
        }

        @Override
        public void onStop() {

        }
    };

    /**
     * resourceManager is already set here because Java runs field initializers before the
     * constructor body, wherever they appear in the class.
     */
    protected DaojuManager() {
        resourceManager.setCallback(downloadCallback);
        prefs = AppGlobal.getApplication().getSharedPreferences("svdaoju", Context.MODE_PRIVATE);
    }

    private Handler mainHandler = new Handler(Looper.getMainLooper());

    private DaojuResourceManager resourceManager = DaojuResourceManager.getInstance();

    private SharedPreferences prefs;


    /**
     * Calls the callback directly when already on the main looper and otherwise posts it; in both
     * cases a null callback does nothing.
     */
    private void dispatchResult(final TaskListener<SvDaojuItemEntity> callback, final SvDaojuItemEntity target, final int state, final String pathForSuccess, final int err) {

        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onFinish(target, state, pathForSuccess, err);
                    }
                }
            });
        } else {
            if (callback != null) {
                callback.onFinish(target, state, pathForSuccess, err);
            }
        }
    }

    /**
     * Same threading rule as dispatchResult.
     */
    public void dispatchProgress(final TaskListener<SvDaojuItemEntity> callback, final SvDaojuItemEntity target, final int process) {

        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onProgress(target, process);
                    }
                }
            });
        } else {
            if (callback != null) {
                callback.onProgress(target, process);
            }
        }
    }

    /**
     * Double-checked locking; the volatile field makes the finished instance visible to other
     * threads.
     */
    public static DaojuManager getInstance() {
        if (instance == null) {
            synchronized (DaojuManager.class) {
                if (instance == null) {
                    instance = new DaojuManager();
                }
            }
        }
        return instance;
    }


    public boolean isReady(Context context, SvDaojuItemEntity item) {
        // Ready only when the version file written at the end of a successful install exists and
        // the entity reports itself prepared.
        return item != null
                && FileIoUtils.exists(item.getVerPath())
                && item.isPrepared();
    }

    public void requestItem(Context context, SvDaojuItemEntity item, TaskListener<SvDaojuItemEntity> callback) {
        if (item != null) {
            // With no stored version the default of -1 makes any version of 0 or more count as
            // newer; for example, stored 3 and item version 4 gives true, and stored 4 and item
            // version 4 gives false.
            boolean needUpload = item.version > PreferenceUtils.getValue(prefs, item.name + ".ver", -1);
            if (!isReady(context, item) || needUpload) {
                // A missing install path defaults to a folder named by the cache key of the item
                // name, under the resource manager's root.
                if (TextUtils.isEmpty(item.localPath)) {
                    item.localPath = resourceManager.getRootDir() + File.separator + StringUtils.toCacheKey(item.name);
                }
                resourceManager.startDownload(item);
                synchronized (pendingCallbacks) {
                    pendingCallbacks.put(item.digest, callback);
                }
            } else {
                if (callback != null) {
                    // Already installed: the callback fires at once on the caller's thread with 5
                    // as both status and error code, and nothing is registered.
                    callback.onFinish(item, 5, item.getPathForSuccess(), 5);
                }
            }
        } else {
            if (callback != null) {
                // A null item reports status 4 with an empty path.
                callback.onFinish(item, 4, "", 4);
            }
        }
    }

    public void fetchMaterials(Context context, final FetchCallback callback) {
        DaojuResourceRequest request = new DaojuResourceRequest(context);
        request.requestResourceList(new BaseProtocol.ProtocolCallback() {
            @Override
            public void onSuccess(String response) {
                if (Logger.DEBUG) {
                    Logger.log("fetchMaterials onSuccess：" + response);
                }
                List<SvDaojuItemEntity> data = JsonUtils2.fromJson(response, new TypeToken<List<SvDaojuItemEntity>>() {
                }.getType());
                // A null or empty list is treated as a data failure and goes through onFail.
                if (data != null && !data.isEmpty()) {
                    if (callback != null) {
                        callback.onSuccess(data);
                    }
                } else {
                    onFail(200002, "数据异常");
                }
            }

            @Override
            public void onNetworkError() {
                onFail(600001, "当前没有网络,请检查网络设置");
            }

            @Override
            public void onFail(Integer errorCode, String errorMessage) {
                // Error codes are not passed on, only the message reaches the caller, and nothing
                // is reported when isFromDisasterRecovery() returns true.
                if (callback != null && !isFromDisasterRecovery()) {
                    callback.onError(errorMessage);
                }
            }
        });
    }


    public void release() {
        if (resourceManager != null) {
            resourceManager.cancelAll();

            resourceManager.release();
        }
        // Removing posted messages drops progress and finish callbacks that have not yet been
        // delivered.
        mainHandler.removeCallbacksAndMessages(null);
        synchronized (pendingCallbacks) {
            pendingCallbacks.clear();
        }
        // Clearing the field lets getInstance build a fresh manager, which registers its callback
        // again on the DaojuResourceManager.
        instance = null;
    }


    public interface FetchCallback {

        void onSuccess(List<SvDaojuItemEntity> data);

        void onError(String errorMessage);

    }


}
