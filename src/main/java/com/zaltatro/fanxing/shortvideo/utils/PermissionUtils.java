/*
 * Decides whether recording, uploading and other features may start, based on Android permissions,
 * the current upload state and readiness of dynamically downloaded resources. It uses two
 * mechanisms. The first probes the device directly: it checks granted permissions, opens the
 * camera and microphone, and reads app-op modes. It caches the result in the static
 * permissionResults map under keys 0 (camera), 1 (record) and 2 (storage). The second runs runtime
 * requests through the PermissionRequest builder, whose granted or denied callbacks run caller
 * Runnables. Refusals end in dialogs that lead either to openAppPermissionSettings or to the
 * builder's settings screen.
 */
package com.zaltatro.fanxing.shortvideo.utils;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.util.SparseArrayCompat;
import android.util.Log;
import android.widget.Toast;

import com.zaltatro.common.permission.Action;
import com.zaltatro.common.permission.PermissionRequest;
import com.zaltatro.common.permission.SettingRequest;
import com.zaltatro.fanxing.core.common.logger.Logger;
import com.zaltatro.fanxing.core.common.utils.DialogUtils;
import com.zaltatro.fanxing.core.common.utils.ToastUtils2;
import com.zaltatro.shortvideo.common.base.AppGlobal;
import com.zaltatro.shortvideo.common.download.EmptyTaskListener;
import com.zaltatro.shortvideo.common.util.ScreenUtils;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.common.UploadStatus;
import com.zaltatro.shortvideoapp.common.action.SimpleErrorAction;
import com.zaltatro.shortvideoapp.module.dynamicres.update.DynamicResManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Properties;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class PermissionUtils {

    /**
     * Tag used by both Log and Logger.debug, so all probe messages from this class can be filtered
     * together.
     */
    private static final String LOG_TAG = "SHORT_VIDEO_PERMISSION";

    /**
     * Cache shared by collectPermissionStates, which fills it; checkCameraAndRecordPermissions,
     * which reuses it when non-empty; and showPermissionSettingsDialog, which empties it. Keys are
     * 0 camera, 1 record, 2 storage; values are the combined checks for each.
     */
    private static SparseArrayCompat<Boolean> permissionResults = new SparseArrayCompat<>();

    /**
     * Order matters: requireBasePermissions and hasBasePermissions read only indices 0 (write
     * storage) and 1 (phone state), so the two location entries never block those checks.
     */
    public static final String[] BASE_PERMISSIONS = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION
    };

    public static final String[] CONTACTS_PERMISSIONS = new String[]{
            Manifest.permission.READ_CONTACTS
    };

    /**
     * Used both as the request list and as the re-check list in
     * requestCameraAudioStoragePermissions, so one edit here keeps both in step.
     */
    private static final String[] CAMERA_AUDIO_STORAGE_PERMISSIONS = new String[]{
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
    };

    private static final String[] STORAGE_PERMISSIONS = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };

    public static final String[] LOCATION_PERMISSIONS = new String[]{
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
    };

    /**
     * 检查API等级是否支持
     */
    public static boolean isApiLevelSupported() {
        // JELLY_BEAN_MR2 is API 18; both recording gates below refuse with a toast on anything
        // older.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
    }

    public static void ensureResourcesLoaded(final Context mContext, final Runnable task) {
        // When resources are not ready, all other callbacks are cleared so that only this listener
        // is registered, and init starts loading. The task runs in onStart, the event that all
        // downloads are in place, and the listener removes itself there. When resources are ready,
        // the task runs at once on the calling thread.
        if (!DynamicResManager.getInstance().isAllReadyOnDisk()) {
            // The toast appears only on the not-ready path; a ready call runs the task silently.
            ToastUtils2.makeTextToastWithDuration(mContext, "正在加载资源", Toast.LENGTH_SHORT);
            DynamicResManager.getInstance().clearCallbacks();
            DynamicResManager.getInstance().addCallback(new EmptyTaskListener() {
                @Override
                public void onStart() {
                    DynamicResManager.getInstance().removeCallback(this);
                    if (task != null) {
                        task.run();
                    }
                }

                @Override
                public void onFinish(Object target, int state, String pathForSuccess, int err) {
                    // Only this err code resets the manager and shows the failure toast; finish
                    // events with any other code change nothing.
                    if (err == 4) {
                        DynamicResManager.getInstance().reset();
                        ToastUtils2.makeTextToastWithDuration(mContext, "资源加载失败", Toast.LENGTH_SHORT);
                    }
                }

                @Override
                public void onStop() {
                    // A stop event is always treated as a failure: the manager is reset so a later
                    // call starts loading afresh.
                    DynamicResManager.getInstance().reset();
                    ToastUtils2.makeTextToastWithDuration(mContext, "资源加载失败", Toast.LENGTH_SHORT);
                }
            });
            // The listener is added before init, so events raised while init runs still reach it.
            DynamicResManager.getInstance().init(mContext);
        } else {
            if (task != null) {
                task.run();
            }
        }
    }

    /**
     * 检查动态下载的文件是否准备好
     */
    public static boolean isDynamicResourceReady(Context mContext) {
        // Not waiting: when files are missing, this starts loading in the background and reports
        // false at once, so callers must ask again later.
        boolean result = true;
        if (!DynamicResManager.getInstance().isAllReadyOnDisk()) {
            DynamicResManager.getInstance().init(mContext);
            result = false;
        }

        return result;
    }

    /**
     * 视频上传过程中和检查当前存储权限
     */
    public static boolean checkStoragePermission(Activity context) {
        boolean pass = true;
        // An upload in progress blocks before any permission check, so no dialog is shown in that
        // case.
        if (UploadStatus.isUploading()) {
            ToastUtils2.makeTextToast(context, "当前视频发布完成后才可以继续录制哦");
            pass = false;
        } else {
            boolean writePermission = ScreenUtils.hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            boolean readPermission = ScreenUtils.hasPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE);
            // Both read and write are required; missing either one fails the check.
            if (!readPermission || !writePermission) {
                // On M and above, the dialog has only a dismiss button. Below M, the dialog's
                // positive button opens the app's permission settings.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    DialogUtils.showDialog(context,
                            "没有存储权限",
                            "允许访问设备上的媒体文件才能开始上传哦",
                            "确定",
                            new DialogUtils.DialogCallback() {
                                @Override
                                public void onPositiveClick(DialogInterface dialog) {
                                    dialog.dismiss();
                                }

                                @Override
                                public void onNegativeClick(DialogInterface dialog) {
                                    dialog.dismiss();
                                }
                            });
                } else {
                    DialogUtils.showDialog(context,
                            "打开存储权限",
                            "允许访问设备上的媒体文件才能开始上传哦",
                            "去设置",
                            "取消",
                            true, true,
                            new DialogUtils.DialogCallback() {
                                @Override
                                public void onPositiveClick(DialogInterface dialog) {
                                    dialog.dismiss();
                                    openAppPermissionSettings(context);
                                }

                                @Override
                                public void onNegativeClick(DialogInterface dialog) {
                                    dialog.dismiss();
                                }
                            });
                }
                // The result is false as soon as the dialog is shown; the user's choice in it does
                // not change the return value.
                pass = false;
            }
        }

        return pass;
    }

    /**
     * 检查系统版本和上传状态是否允许录制
     */
    public static boolean checkRecordPrerequisites(Context context) {
        // Same first two gates as checkCameraAndRecordPermissions, minus the permission probe: the
        // API level is checked first, then upload state.
        boolean pass = false;

        if (!isApiLevelSupported()) {
            ToastUtils2.makeResToast(context, R.string.fx_sv_system_version_limit);
        } else if (UploadStatus.isUploading()) {
            ToastUtils2.makeTextToast(context, "当前视频发布完成后才可以继续录制哦");
        } else {
            pass = true;
        }

        return pass;
    }

    /**
     * 显示前往设置的对话框
     */
    private static void showPermissionSettingsDialog(final Context context, SparseArrayCompat<Boolean> permissionResult) {
        String title = context.getResources().getString(R.string.fx_sv_open_permission);
        String msg = context.getResources().getString(R.string.fx_sv_allow_recording);
        String cameraText = context.getResources().getString(R.string.fx_sv_camera);
        String recordText = context.getResources().getString(R.string.fx_sv_record);
        String storageText = "存储";
        StringBuilder sb = new StringBuilder();
        // Each denied entry adds its label plus a separator. Example: camera false, record true,
        // storage false builds "cameraText、存储、".
        if (!permissionResult.get(0)) {
            sb.append(cameraText);
            sb.append("、");
        }

        if (!permissionResult.get(1)) {
            sb.append(recordText);
            sb.append("、");
        }

        if (!permissionResult.get(2)) {
            sb.append(storageText);
            sb.append("、");
        }

        String requestPermission = sb.toString();

        // The text up to the last separator is formatted into both the title and message resource
        // strings. The example becomes "cameraText、存储".
        title = String.format(title, requestPermission.substring(0, requestPermission.lastIndexOf("、")));
        msg = String.format(msg, requestPermission.substring(0, requestPermission.lastIndexOf("、")));

        DialogUtils.showDialog(context, title, msg, "去设置", "取消", true, true,
                new DialogUtils.DialogCallback() {
                    @Override
                    public void onPositiveClick(DialogInterface dialog) {
                        dialog.dismiss();
                        openAppPermissionSettings(context);
                    }

                    @Override
                    public void onNegativeClick(DialogInterface dialog) {
                        dialog.dismiss();
                    }
                });

        // Emptying the shared cache makes the next checkCameraAndRecordPermissions call probe the
        // device again rather than reuse this refusal.
        permissionResults.clear();
    }

    /**
     * 检查当前录制权限，结果通过 resultRunnable 回调，返回值恒为 false
     */
    public static synchronized boolean checkCameraAndRecordPermissions(final Context context, final Runnable resultRunnable) {
        // Stays false on every path; success is signalled only by running resultRunnable.
        boolean pass = false;

        if (!isApiLevelSupported()) {
            ToastUtils2.makeResToast(context, R.string.fx_sv_system_version_limit);
        } else if (UploadStatus.isUploading()) {
            ToastUtils2.makeTextToast(context, "当前视频发布完成后才可以继续录制哦");
        } else if (permissionResults.size() != 0) {
            boolean allPermissionsGranted = allPermissionsGranted(permissionResults);
            if (allPermissionsGranted) {
                if (resultRunnable != null) {
                    resultRunnable.run();
                }
            } else {
                showPermissionSettingsDialog(context, permissionResults);
            }
        } else {
            // With an empty cache the check is asynchronous: this method returns before the probe
            // finishes, and the callback later runs on the main thread. The probe also fills the
            // cache for later calls.
            requestPermissionStates(context, new PermissionCallback() {
                @Override
                public void onResult(SparseArrayCompat<Boolean> permissionResult) {
                    boolean allPermissionsGranted = allPermissionsGranted(permissionResult);
                    if (allPermissionsGranted) {
                        if (resultRunnable != null) {
                            resultRunnable.run();
                        }
                    } else {
                        showPermissionSettingsDialog(context, permissionResult);
                    }
                }
            });
        }

        return pass;
    }

    /**
     * Runs collectPermissionStates on the Rx io scheduler, because it opens the camera and
     * microphone. It then delivers the map to callback on the Android main thread. Errors in the
     * chain go to SimpleErrorAction.
     */
    public static void requestPermissionStates(final Context context, final PermissionCallback callback) {
        // Captured before subscribing, so the logged time covers the probe plus the hop back to
        // the main thread.
        final long time = System.currentTimeMillis();
        rx.Observable.create(new rx.Observable.OnSubscribe() {
            @Override
            public void call(Object obj) {
                final rx.Subscriber<? super SparseArrayCompat<Boolean>> subscriber = (rx.Subscriber<? super SparseArrayCompat<Boolean>>) obj;
                // The map passed on is the static field itself, returned by
                // collectPermissionStates, not a copy.
                SparseArrayCompat<Boolean> permissionResults = collectPermissionStates(context);
                subscriber.onNext(permissionResults);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new rx.functions.Action1() {
                    @Override
                    public void call(Object obj) {
                        final SparseArrayCompat<Boolean> permissionResults = (SparseArrayCompat<Boolean>) obj;
                        Logger.info("chq getCheckPermissionList time =" + (System.currentTimeMillis() - time));
                        if (callback != null) {
                            callback.onResult(permissionResults);
                        }
                    }
                }, new SimpleErrorAction());
    }

    /**
     * Synchronized on the class, so two probes cannot clear and refill the shared map at the same
     * time.
     */
    private static synchronized SparseArrayCompat<Boolean> collectPermissionStates(Context context) {
        // Cleared first so the map holds exactly the three keys written below.
        permissionResults.clear();

        boolean cameraPermission = ScreenUtils.hasPermission(context, Manifest.permission.CAMERA);
        boolean recordPermission = ScreenUtils.hasPermission(context, Manifest.permission.RECORD_AUDIO);
        // The device probes run regardless of the granted flags. checkAppOp is reached only when
        // both earlier terms in its line are true, because && short-circuits.
        boolean cameraDevicesChecker = isCameraAvailable();
        boolean recorderDevicesChecker = isAudioRecordAvailable();
        boolean storageWritePermission = ScreenUtils.hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        boolean storageReadPermission = ScreenUtils.hasPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE);

        // 26 / 27 为 AppOps 中摄像头与录音的操作码
        boolean hasCameraPermission = cameraPermission && cameraDevicesChecker && checkAppOp(context, 26);
        boolean hasRecordPermission = recordPermission && recorderDevicesChecker && checkAppOp(context, 27);
        boolean hasStoragePermission = storageWritePermission && storageReadPermission;

        Logger.debug(LOG_TAG, "cameraPermission:" + cameraPermission + " recordPermission:" + recordPermission + " hasCameraPermission:"
                + hasCameraPermission + " hasRecordPermission:" + hasRecordPermission
                + "storageWritePermission: " + storageWritePermission
                + "storageReadPermission: " + storageReadPermission);

        // Key 0 is camera, 1 is record and 2 is storage; showPermissionSettingsDialog reads these
        // same keys.
        permissionResults.put(0, hasCameraPermission);
        permissionResults.put(1, hasRecordPermission);
        permissionResults.put(2, hasStoragePermission);

        return permissionResults;
    }

    /**
     * ANDs every stored value. A null or empty map gives false, so an unfilled cache never counts
     * as granted. Example: {0:true, 1:false, 2:true} gives false.
     */
    private static boolean allPermissionsGranted(SparseArrayCompat<Boolean> permissionResults) {
        boolean result = false;
        if (permissionResults != null && permissionResults.size() != 0) {
            result = true;
            for (int i = 0, len = permissionResults.size(); i < len; i++) {
                result &= permissionResults.valueAt(i);
            }
        }
        return result;
    }

    /**
     * 检查录音权限是否开启
     */
    public static boolean isAudioRecordAvailable() {
        // Only status 1, where samples were actually read, counts as available; both 0 and -1 give
        // false.
        boolean canRecord = getAudioRecordStatus() == 1;
        return canRecord;
    }

    /**
     * Probes the microphone by recording one buffer. It returns -1 when construction, start or the
     * read fails, 0 when recording did not start, and 1 when data was read. Each path releases the
     * recorder it created before returning.
     */
    public static int getAudioRecordStatus() {
        AudioRecord audioRecord = null;

        // 44100 Hz mono 16-bit PCM; the same format is passed to the AudioRecord constructor
        // below.
        int minBuffer = AudioRecord.getMinBufferSize(44100, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);

        // The buffer is twice the minimum in bytes. The read array holds minBuffer shorts, which
        // is also 2×minBuffer bytes. Example: minBuffer 3584 gives a 7168-byte buffer and a
        // 3584-short array.
        int bufferSizeInBytes = minBuffer * 2;
        short[] point = new short[minBuffer];
        try {
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.DEFAULT, 44100,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSizeInBytes);

            Log.i(LOG_TAG, "status: " + audioRecord.getState());

            // startRecording may fail without throwing; the recording-state check below catches
            // that case.
            audioRecord.startRecording();
        } catch (Exception e) {
            Log.e(LOG_TAG, "catch, 捕捉到异常, 无录音权限, e = " + e.getMessage());
            if (audioRecord != null) {
                if (audioRecord.getState() == AudioRecord.STATE_INITIALIZED) {
                    audioRecord.release();
                }
                Log.i(LOG_TAG, "catch, 返回对象非空,释放资源");
            } else {
                Log.i(LOG_TAG, "catch, 返回对象非空");
            }

            // An exception here is reported as -1, the same code as an empty read.
            return -1;
        }

        // The recorder was built but is not recording, which yields 0. It is stopped and released
        // only if it reached STATE_INITIALIZED.
        if (audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
            if (audioRecord != null && audioRecord.getState() == AudioRecord.STATE_INITIALIZED) {
                audioRecord.stop();
                audioRecord.release();
                Log.e(LOG_TAG, "无法启动录音, 无法录音");
            }
            return 0;
        }

        // A read result of zero or less counts as no access: the recorder is stopped and released,
        // and -1 is returned.
        int bufferReadResult = audioRecord.read(point, 0, point.length);
        if (bufferReadResult <= 0) {
            if (audioRecord != null) {
                audioRecord.stop();
                audioRecord.release();
            }
            Log.e(LOG_TAG, "没有获取到录音数据，无录音权限");
            return -1;
        }

        if (audioRecord != null) {
            audioRecord.stop();
            audioRecord.release();
        }
        Log.i(LOG_TAG, "获取到录音数据, 有录音权限");
        return 1;
    }

    /**
     * 检查摄像头权限是否开启
     */
    public static synchronized boolean isCameraAvailable() {
        // Opens the default camera and releases it at once. The result is true only when open
        // returns a non-null camera without throwing.
        boolean canUse = true;
        Camera mCamera = null;
        try {
            mCamera = Camera.open();
        } catch (Exception e) {
            Log.e(LOG_TAG, "catch, 捕捉到异常, 无摄像头权限");
            canUse = false;
            if (mCamera != null) {
                mCamera.release();
                Log.i(LOG_TAG, "catch, 对象非空,释放资源." + mCamera);
                mCamera = null;
            } else {
                Log.e(LOG_TAG, "catch, 对象为空");
            }
        } finally {
            // The finally block is the single release point on success. A null camera, which
            // Camera.open returns when no back-facing camera exists, also counts as unavailable.
            if (mCamera != null) {
                Log.i(LOG_TAG, "finally, 对象非空,释放资源." + mCamera);
                mCamera.release();
            } else if (mCamera == null) {
                canUse = false;
                Log.e(LOG_TAG, "finally, 对象为空");
            }
            Log.i(LOG_TAG, "返回");
        }
        return canUse;
    }

    /**
     * 进入app的权限设置界面
     */
    public static void openAppPermissionSettings(Context context) {
        // Tries up to three screens in turn. The first two are vendor editor actions, each used
        // only if it resolves to an activity. The standard app-details screen comes last. Any
        // exception on the vendor path falls back to that standard screen.
        if (isMiuiRom()) {
            PackageManager packageManager = context.getPackageManager();
            try {
                Intent privateEditorIntent = new Intent("miui.intent.action.APP_PERM_EDITOR_PRIVATE");
                privateEditorIntent.putExtra("extra_pkgname", context.getPackageName());
                // The intent is resolved before setClassName, so the check covers the action
                // itself; the explicit component is set only after it resolves.
                if (privateEditorIntent.resolveActivity(packageManager) != null) {
                    privateEditorIntent.setClassName("com.miui.securitycenter",
                            "com.miui.permcenter.permissions.PermissionsEditorActivity");
                    context.startActivity(privateEditorIntent);
                } else {
                    Intent editorIntent = new Intent("miui.intent.action.APP_PERM_EDITOR");
                    editorIntent.putExtra("extra_pkgname", context.getPackageName());
                    if (editorIntent.resolveActivity(packageManager) != null) {
                        editorIntent.setClassName("com.miui.securitycenter",
                                "com.miui.permcenter.permissions.AppPermissionsEditorActivity");
                        context.startActivity(editorIntent);
                    } else {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", context.getPackageName(), null);
                        intent.setData(uri);
                        context.startActivity(intent);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", context.getPackageName(), null);
                intent.setData(uri);
                context.startActivity(intent);
            }
        } else {
            // Other ROMs go straight to the standard app-details screen for this package.
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.fromParts("package", context.getPackageName(), null);
            intent.setData(uri);
            context.startActivity(intent);
        }
    }

    /**
     * 是否是小米的Rom
     */
    private static boolean isMiuiRom() {
        // False unless the manufacturer string matches exactly (case-sensitive) and build.prop
        // holds one of three properties. The file is read again on every call, including twice per
        // collectPermissionStates probe.
        boolean isMiuiRom = false;
        String manufacturer = Build.MANUFACTURER;
        if (manufacturer.equals("Xiaomi")) {
            try {
                Properties prop = new Properties();
                // Environment.getRootDirectory is the system partition, so this reads the system
                // build.prop.
                FileInputStream fis = new FileInputStream(new File(Environment.getRootDirectory(), "build.prop"));
                try {
                    prop.load(fis);
                } finally {
                    fis.close();
                }
                // Any one of the three keys being present is enough.
                isMiuiRom = prop.getProperty("ro.miui.ui.version.code", null) != null
                        || prop.getProperty("ro.miui.ui.version.name", null) != null
                        || prop.getProperty("ro.miui.internal.storage", null) != null;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return isMiuiRom;
    }

    /**
     * 检查应用在miui里的权限是否开启
     *
     * @param op AppOps 操作码
     */
    public static boolean checkAppOp(Context context, int op) {
        // Defaults to true, so every device not matched by isMiuiRom, and any API below KITKAT,
        // passes without an app-op check.
        boolean hasPermission = true;
        if (isMiuiRom() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            Class<AppOpsManager> cls = AppOpsManager.class;
            try {
                // AppOpsManager.checkOp(int, int, String) is not public SDK, so it is looked up
                // and called by reflection.
                Method checkOpM = cls.getDeclaredMethod("checkOp", int.class, int.class, String.class);
                // Binder.getCallingUid returns this process's own uid when not inside a binder
                // call, which is how this call uses it.
                int resp = (Integer) checkOpM.invoke(appOpsManager, op, Binder.getCallingUid(), context.getPackageName());
                // Only MODE_ALLOWED passes; ignored, errored and default modes all count as
                // denied, as do all three reflection failures below.
                hasPermission = resp == AppOpsManager.MODE_ALLOWED;
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
                hasPermission = false;
            } catch (InvocationTargetException e) {
                e.printStackTrace();
                hasPermission = false;
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                hasPermission = false;
            }
        }

        return hasPermission;
    }

    /**
     * Checks write storage before phone state and shows at most one dialog, for the first one
     * missing. When both are present, nothing happens.
     */
    public static void requireBasePermissions(Context context, DialogInterface.OnClickListener onNegativeListener) {
        if (!PermissionRequest.hasPermissions(context, BASE_PERMISSIONS[0]))
            showPermissionDeniedDialog(context, context.getString(R.string.permission_denied_write_external_storage), onNegativeListener);
        else if (!PermissionRequest.hasPermissions(context, BASE_PERMISSIONS[1]))
            showPermissionDeniedDialog(context, context.getString(R.string.permission_denied_read_phone_state), onNegativeListener);
    }

    /**
     * Deliberately narrower than BASE_PERMISSIONS: only indices 0 and 1 are required, so refused
     * location does not fail it.
     */
    public static boolean hasBasePermissions(Context context) {
        return PermissionRequest.hasPermissions(context, BASE_PERMISSIONS[0], BASE_PERMISSIONS[1]);
    }

    /**
     * The positive button opens the library's settings screen with no comeback action. The
     * negative button forwards to onNegativeListener with which = 0.
     */
    private static void showPermissionDeniedDialog(final Context context, String contentString, final DialogInterface.OnClickListener onNegativeListener) {
        DialogUtils.showDialog(context, context.getString(R.string.permission_denied_title),
                contentString, "去设置", "取消", false, true, new DialogUtils.DialogCallback() {
                    @Override
                    public void onPositiveClick(DialogInterface dialog) {
                        dialog.dismiss();
                        openSettingsForPermission(context, null);
                    }

                    @Override
                    public void onNegativeClick(DialogInterface dialog) {
                        dialog.dismiss();
                        if (onNegativeListener != null) {
                            onNegativeListener.onClick(dialog, 0);
                        }
                    }
                });
    }

    /**
     * Shows a single-button notice before requesting BASE_PERMISSIONS. All three Runnable or
     * listener arguments are invoked without null checks, so callers must pass non-null values.
     */
    public static void requestPermissionsWithRationale(final Context context, final Runnable onPositiveClickListener,
                                                       final Runnable onGrantedListener, final DialogInterface.OnClickListener onExitListener) {
        DialogUtils.showDialog(context, context.getString(R.string.permission_acquire_title),
                context.getString(R.string.permission_request_notice), "确定", false, true, new DialogUtils.DialogCallback() {
                    @Override
                    public void onPositiveClick(DialogInterface dialog) {
                        dialog.dismiss();
                        // Runs before the runtime request starts, so callers can act before the
                        // system prompt appears.
                        onPositiveClickListener.run();

                        requestPermissionsAndRun(context, new Runnable() {
                            @Override
                            public void run() {
                                onGrantedListener.run();
                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                onExitListener.onClick(dialog, which);
                            }
                        });
                    }

                    @Override
                    public void onNegativeClick(DialogInterface dialog) {
                        dialog.dismiss();
                    }
                });
    }

    /**
     * Both outcomes are judged by hasBasePermissions rather than by the callback's list, so
     * granting only part of the set is enough to proceed.
     */
    private static void requestPermissionsAndRun(final Context context, final Runnable onGrantedListener, final DialogInterface.OnClickListener onExitListener) {
        PermissionRequest.with(context).runtime()
                .permission(BASE_PERMISSIONS)
                .onGranted(new Action<List<String>>() {
                    @Override
                    public void onResult(List<String> permissions) {
                        // If the library reports granted but a base permission is still missing,
                        // neither listener runs.
                        if (PermissionUtils.hasBasePermissions(context))
                            onGrantedListener.run();
                    }
                })
                .onDenied(new Action<List<String>>() {
                    @Override
                    public void onResult(List<String> permissions) {
                        // Location alone may be refused: base permissions 0 and 1 decide.
                        if (PermissionUtils.hasBasePermissions(context))
                            onGrantedListener.run();
                        else
                            onExitListener.onClick(null, 0);
                    }
                })
                .startRequest();
    }

    /**
     * Used with a null comeback action by showPermissionDeniedDialog, so nothing runs when the
     * user returns from settings.
     */
    private static void openSettingsForPermission(Context context, SettingRequest.ComebackAction comebackAction) {
        PermissionRequest.with(context).runtime()
                .settings()
                .withComeback(comebackAction)
                .start();
    }

    /**
     * The granted callback re-checks CAMERA itself. If the permission is still missing, only the
     * rationale dialog is shown and onDeniedListener does not run; it runs only from the denied
     * callback.
     */
    public static void requestCameraPermission(final Context context, final String dialogDescription, final Runnable onGrantedListener, final Runnable onDeniedListener) {
        PermissionRequest.with(context).runtime()
                .permission(Manifest.permission.CAMERA)
                .onGranted(new Action<List<String>>() {
                    @Override
                    public void onResult(List<String> permissions) {
                        if (PermissionRequest.hasPermissions(context, Manifest.permission.CAMERA))
                            onGrantedListener.run();
                        else
                            showPermissionRationaleDialog(context, dialogDescription);
                    }
                })
                .onDenied(new Action<List<String>>() {
                    @Override
                    public void onResult(List<String> permissions) {
                        onDeniedListener.run();
                    }
                })
                .startRequest();
    }

    /**
     * Unlike requestCameraPermission, a failed re-check after a granted callback shows the
     * rationale dialog and also runs onDeniedListener. Callers therefore always get exactly one of
     * the two Runnables.
     */
    public static void requestCameraAudioStoragePermissions(final Context context, final String dialogDescription, final Runnable onGrantedListener, final Runnable onDeniedListener) {
        PermissionRequest.with(context).runtime()
                .permission(CAMERA_AUDIO_STORAGE_PERMISSIONS)
                .onGranted(new Action<List<String>>() {
                    @Override
                    public void onResult(List<String> permissions) {
                        if (PermissionRequest.hasPermissions(context, CAMERA_AUDIO_STORAGE_PERMISSIONS))
                            onGrantedListener.run();
                        else {
                            showPermissionRationaleDialog(context, dialogDescription);
                            onDeniedListener.run();
                        }
                    }
                })
                .onDenied(new Action<List<String>>() {
                    @Override
                    public void onResult(List<String> permissions) {
                        onDeniedListener.run();
                    }
                })
                .startRequest();
    }

    /**
     * The positive button opens the library's settings screen; the negative button just dismisses
     * the dialog.
     */
    private static void showPermissionRationaleDialog(final Context context, String dialogDescription) {
        DialogUtils.showDialog(context, "权限申请", dialogDescription, "去设置", "我知道了", false, true, new DialogUtils.DialogCallback() {
            @Override
            public void onPositiveClick(DialogInterface dialog) {
                dialog.dismiss();
                PermissionRequest.with(context).runtime()
                        .settings()
                        .start();
            }

            @Override
            public void onNegativeClick(DialogInterface dialog) {
                dialog.dismiss();
            }
        }).show();
    }

    /**
     * Asks for what recording needs (camera, microphone, storage) with the given explanation;
     * then runs onGranted or onDenied.
     */
    public static void checkRecordPermission(Context context, String dialogDescription, Runnable onGranted, Runnable onDenied) {
        // A plain pass-through; changing the request set means editing
        // CAMERA_AUDIO_STORAGE_PERMISSIONS.
        requestCameraAudioStoragePermissions(context, dialogDescription, onGranted, onDenied);
    }

    /**
     * The storage permissions the local media screens need.
     */
    public static boolean hasPermissions(Context context) {
        return hasStoragePermissions(context);
    }

    public static boolean hasStoragePermissions(Context context) {
        // True only when both the read and write storage permissions are held.
        return PermissionRequest.hasPermissions(context, STORAGE_PERMISSIONS);
    }

    public static boolean hasLocationPermissions() {
        // Uses the application context, so it can be called without an Activity or other caller
        // context.
        return PermissionRequest.hasPermissions(AppGlobal.getApplication(), LOCATION_PERMISSIONS);
    }

    /**
     * Unlike the camera requests, neither callback re-checks the permissions; each library outcome
     * maps directly to one Runnable.
     */
    public static void requestLocationPermissions(final Context context, final Runnable onGrantedListener, final Runnable onDeniedListener) {
        PermissionRequest.with(context).runtime()
                .permission(LOCATION_PERMISSIONS)
                .onGranted(new Action<List<String>>() {
                    @Override
                    public void onResult(List<String> permissions) {
                        onGrantedListener.run();
                    }
                })
                .onDenied(new Action<List<String>>() {
                    @Override
                    public void onResult(List<String> permissions) {
                        onDeniedListener.run();
                    }
                })
                .startRequest();
    }

    /**
     * Receives the map from collectPermissionStates, keyed 0 camera, 1 record, 2 storage. It is
     * called on the main thread by requestPermissionStates.
     */
    public static interface PermissionCallback {
        public void onResult(SparseArrayCompat<Boolean> permissionResult);
    }


}
