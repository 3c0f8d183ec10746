/*
 * Prepares imported video and image materials for template use. Videos are cut, and looped by
 * concatenation when the source is shorter than the requested span; images are downscaled when
 * large. Each result goes into a fresh UUID-named file. createConvertObservable walks a material
 * list, stores each result in the material's mergePath and emits an overall percentage.
 * convertMaterialsWithCanvas runs it on an io thread behind a LoadingDialog and reports to a
 * ClipCallback, and applyBeatTemplate then downloads and unzips the beat's template before handing
 * everything to PageRouter. The static currentImportTask and concatTask hold the most recently
 * started tasks and are shared by all callers.
 */
package com.zaltatro.fanxing.core.common.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.Toast;

import com.zaltatro.common.shortvideo.helper.ClippingVideoHelper;
import com.zaltatro.common.utils.FileIoUtils;
import com.zaltatro.fanxing.common.filemanager.DownloadController;
import com.zaltatro.fanxing.common.filemanager.FileDownloadManager;
import com.zaltatro.fanxing.common.filemanager.entity.DownloadItem;
import com.zaltatro.fanxing.core.common.base.PageRouter;
import com.zaltatro.fanxing.core.common.config.ServiceConfig;
import com.zaltatro.fanxing.shortvideo.download.BeatDownloadCallback;
import com.zaltatro.fanxing.shortvideo.download.RecordMaterialManager;
import com.zaltatro.fanxing.shortvideo.entity.RecordSession;
import com.zaltatro.fanxing.shortvideo.song.dialog.LoadingDialog;
import com.zaltatro.shortvideo.common.base.AppGlobal;
import com.zaltatro.shortvideo.common.base.StoragePaths;
import com.zaltatro.shortvideo.common.util.FileUtils2;
import com.zaltatro.shortvideo.common.util.Logger;
import com.zaltatro.shortvideo.media.base.api.FfprobeApi;
import com.zaltatro.shortvideo.media.base.api.VideoConcatAndCutApi;
import com.zaltatro.shortvideo.media.base.api.VideoImportApi;
import com.zaltatro.shortvideo.media.base.ffmpeg.IProcessCallback;
import com.zaltatro.shortvideo.media.base.ffmpeg.process.MediaInfo;
import com.zaltatro.shortvideoapp.module.dynamicres.update.DynamicResManager;
import com.zaltatro.shortvideoapp.module.videotemplate.ImportMaterial;
import com.zaltatro.shortvideoapp.module.videotemplate.model.entity.BeatEntity;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 视频与图片素材导入的辅助工具类
 */
public class VideoImportHelper {

    /**
     * Scratch directory for the intermediate cuts made by importLoopedVideo. Each cut gets its own
     * UUID name from newMp4Path.
     */
    public static final String mp4TempDir = ServiceConfig.svDir + "tmp/MP4/";
    /**
     * The UUID is drawn once, when the class is initialised, so this path stays the same for the
     * whole process.
     */
    public static final String tempJpgPath = ServiceConfig.svDir + "tmp/" + UUID.randomUUID().toString() + ".jpg";
    /**
     * Overwritten by every importVideo or importLoopedVideo call, so cancelImport acts on
     * whichever task was set last.
     */
    public static VideoImportApi currentImportTask;
    public static VideoConcatAndCutApi concatTask;
    
    /**
     * 导入视频
     * @param originalPath
     * @param startTime
     */
    public static void importVideo(String originalPath, String outputPath, long startTime, long endTime, int angle, IProcessCallback processCallback) {
        if (!FileIoUtils.exists(originalPath)) {
            processCallback.onProcessFail();
            return;
        }
        if (!FileIoUtils.exists(outputPath)) {
            FileIoUtils.ensureFile(outputPath, 0);
        }

        // destDuration is the requested span in seconds, compared against the probed
        // video_duration, which is also in seconds (see the *1000d below). Example: startTime 2000
        // and endTime 8000 give 6.0, so a 4-second source is looped and an 8-second source is cut
        // directly.
        MediaInfo mediaInfo = FfprobeApi.getMediaInfo(originalPath);
        float destDuration = (endTime - startTime) / 1000f;
        boolean needLoop = mediaInfo.video_duration < destDuration;
        
        if (needLoop) {
            importLoopedVideo(originalPath, outputPath, startTime, endTime, destDuration, processCallback);
        } else {
            currentImportTask = new VideoImportApi(originalPath, outputPath);
            // The start is passed in milliseconds as an int and the length in seconds, the same
            // pair that importLoopedVideo passes for its cut.
            currentImportTask.setParams((int)startTime, (endTime - startTime) / 1000f, 0);
            currentImportTask.setCallback(processCallback);
            currentImportTask.execute(false);
        }
    }
    
    
    /**
     * 原视频的长度小于所需的长度时, 先将指定片段截取到临时文件，再拼接循环到所需的长度.
     *
     * @param originalPath
     * @param outputPath
     * @param startTime
     * @param endTime
     * @param destDuration 模板需要的视频长度
     * @param processCallback
     */
    private static void importLoopedVideo(final String originalPath, final String outputPath,final long startTime,final long endTime,final float destDuration, final IProcessCallback processCallback) {
        // Each call cuts into a new UUID-named file, so two loops never write the same
        // intermediate.
        final String tempMp4File = newMp4Path(mp4TempDir);
        if (!FileIoUtils.exists(tempMp4File)) {
            FileIoUtils.ensureFile(tempMp4File, 0);
        }
        currentImportTask = new VideoImportApi(originalPath, tempMp4File);
        currentImportTask.setParams((int)startTime, (endTime - startTime) / 1000f, 0);
        // This inner callback drops the cut's progress and forwards only failure and cancel. The
        // caller's own callback is given to the concat step, so concat progress and success reach
        // the caller directly.
        currentImportTask.setCallback(new IProcessCallback() {
            @Override
            public void onProgress(int progress) {
            }

            @Override
            public void onProcessSuccess() {
                // The cut is concatenated only if the temp file really exists. Otherwise the
                // caller's onProcessFail() is invoked.
                if (!FileIoUtils.isFile(tempMp4File)) {
                    if (processCallback != null) {
                        processCallback.onProcessFail();
                    }
                } else {
                    //需要循环
                    concatTask = new VideoConcatAndCutApi(tempMp4File, destDuration, outputPath);
                    concatTask.setCallBack(processCallback);
                    concatTask.execute(false);
                    // The temp cut is deleted as soon as concatTask.execute returns.
                    FileUtils2.delete(tempMp4File);
                }
            }

            @Override
            public void onProcessFail() {
                if (processCallback != null) {
                    processCallback.onProcessFail();
                }
            }

            @Override
            public void onCancel() {
                if (processCallback != null) {
                    processCallback.onCancel();
                }
            }
        });
        currentImportTask.execute(false);
    }

    /**
     * 缩小并且导出图片
     * 宽不小于720或高超过1280时按比例缩小
     * @param inputPath
     * @param outputPath
     */
    public static void compressImage(String inputPath, String outputPath, IProcessCallback processCallback) {
        if (!FileIoUtils.exists(inputPath)) {
            processCallback.onProcessFail();
            return;
        }

        // Size and rotation are read separately. For 90 or 270 degrees, width and height are
        // swapped so the checks below work on the displayed orientation.
        int[] imageSize = BitmapUtil.getImageSize(inputPath);
        int rotation = BitmapUtil.getRotation(inputPath);
        int t;
        int width = imageSize[0];
        int height = imageSize[1];

        if (rotation == 90d || rotation == 270d) {
            t = width;
            width = height;
            height = t;
        }

        // An unreadable size reports through onProcessFail() and writes no output.
        if (width == 0 || height == 0) {
            if (processCallback != null) {
                processCallback.onProcessFail();
            }
            return;
        }

        boolean success = true;
        // Example: 640x1136 is copied unchanged. 720x1280 is not copied, because width must be
        // strictly below 720 while height may equal 1280.
        if (width < 720 && height <= 1280) {
            //满足分辨率， 不需要压缩
            success = FileIoUtils.copyFile(inputPath, outputPath);
        } else {
            if (!FileIoUtils.exists(outputPath)) {
                FileIoUtils.ensureFile(outputPath, 0);
            }
            // An image taller than 16:9 gets the 1280 bound, and any other gets the 720 bound.
            // Example: 1080x2400 has a ratio of about 2.22 and takes 1280, while 1080x1920 equals
            // 16/9 exactly, is not greater, and takes 720.
            if (((float)height / (float)width) * 1.0f > 16f / 9f) {
                success = BitmapUtil.resizeImage(inputPath, outputPath, 1280, false);
            } else {
                success = BitmapUtil.resizeImage(inputPath, outputPath, 720, true);
            }

        }

        // The outcome is reported synchronously, before the method returns. onProgress is never
        // called from here, so image progress jumps straight to 100.
        if (processCallback != null) {
            if (success) {
                processCallback.onProcessSuccess();
            } else {
                processCallback.onProcessFail();
            }
        }
    }

    /**
     * Builds the path only and creates nothing. saveDir must already end with a separator for the
     * file to land inside it.
     */
    public static final String newMp4Path(String saveDir) {
        return saveDir + UUID.randomUUID().toString() + ".mp4";
    }

    public static final String newJpgPath(String saveDir) {
        return saveDir + UUID.randomUUID().toString() + ".jpg";
    }

    /**
     * Converts materials in list order and emits overall progress. converType 1 handles only
     * images, 2 only videos, and any other value handles both. total holds 100 points per handled
     * material plus 100 more when hasExtraTask, and nothing here fills that extra share, so with
     * an extra task the stream completes below 100. Example: type 1 with two images, one video and
     * hasExtraTask gives a total of 300, and after both images it emits 200/300*100 = 66.
     */
    public static <T extends ImportMaterial> Observable<Integer> createConvertObservable(final String saveDir,
                                                                                   final List<T> materials, final int converType, final boolean hasExtraTask) {
        final float total;
        if (converType == 1) {
            float sum = hasExtraTask ? 100 : 0;
            for (T material : materials) {
                if (material.isImageType) {
                    sum += 100;
                }
            }
            total = sum;
        } else if (converType == 2) {
            float sum = hasExtraTask ? 100 : 0;
            for (T material : materials) {
                if (!material.isImageType) {
                    sum += 100;
                }
            }
            total = sum;
        } else {
            total = hasExtraTask ? 100 + 100 * materials.size() : 100 * materials.size();
        }
        // Holds the latest percent per material, keyed by materialKey, and the emitted value is
        // the sum of all entries over total. Materials with the same originalPath and startTime
        // share one entry. The map is created once per Observable, so its entries carry over if
        // the same Observable is subscribed again.
        final HashMap<String, Integer> pg = new HashMap<>();
        return Observable.create(new Observable.OnSubscribe<Integer>() {
            @Override
            public void call(Subscriber<? super Integer> subscriber) {
                emit(subscriber);
            }

            public void emit(final Subscriber<? super Integer> subscriber) {
                boolean ret = true;
                for (ImportMaterial material : materials) {
                    // Checked before each material, so cancelling takes effect between materials
                    // and not inside a running import.
                    if (subscriber.isUnsubscribed()) {
                        //如果被用户强制取消
                        ret = false;
                        Logger.log("jdoe Unsubscribed");
                        break;
                    }
                    if (material.isImageType) {
                        if (converType == 2) {
                            //不需要图片
                            continue;
                        }
                        importImageMaterial(subscriber, material);
                    } else {
                        if (converType == 1) {
                            //不需要视频
                            continue;
                        }
                        importVideoMaterial(subscriber, material);
                    }
                    // mergePath is cleared before each fresh import, so it is a file here only if
                    // a success callback already ran before the import call returned, or if an
                    // image was reused. Otherwise the loop stops and the stream ends with onError.
                    if (!FileIoUtils.isFile(material.mergePath)) {
                        ret = false;
                        break;
                    }
                }
                if (ret) {
                    subscriber.onCompleted();
                } else {
                    subscriber.onError(new Exception("视频合成失败"));
                }
            }

            void importVideoMaterial(final Subscriber<? super Integer> subscriber, final ImportMaterial material) {
                try {
                    final String disTempPath = newMp4Path(saveDir);
                    // Uses thread CPU time, so the logged figure leaves out time the thread spent
                    // waiting.
                    final long startTime = SystemClock.currentThreadTimeMillis();
                    // Cleared first, so a failed import leaves it null and emit stops the loop.
                    material.mergePath = null;
                    // The end time is startTime plus duration, so importVideo's span equals
                    // material.duration.
                    importVideo(material.originalPath, disTempPath, material.startTime, material.startTime + material.duration, material.angle, new IProcessCallback() {

                        @Override
                        public void onProcessSuccess() {
                            Logger.log("Import video execute : " +
                                    (SystemClock.currentThreadTimeMillis() - startTime));
                            if (!FileIoUtils.isFile(disTempPath)) {
                                onProcessFail();
                            } else {
                                material.mergePath = disTempPath;
                                pg.put(materialKey(material), 100);

                                int progress = 0;
                                for (Integer value : pg.values()) {
                                    progress += value;
                                }
                                // Example: total 300 and map values 100 and 50 give 150/300*100 =
                                // 50.
                                int newProgress = (int)((progress / total) * 100);
                                subscriber.onNext(newProgress);
                            }
                        }

                        // Failure and cancel do nothing here; emit notices the failure because
                        // mergePath stays null.
                        @Override
                        public void onProcessFail() {

                        }

                        @Override
                        public void onCancel() {

                        }

                        @Override
                        public void onProgress(int percent) {
                            // Overwrites this material's entry, so the sum counts each key once
                            // however often progress arrives.
                            pg.put(materialKey(material), percent);
                            int progress = 0;
                            for (Integer value : pg.values()) {
                                progress += value;
                            }
                            int newProgress = (int)(((float)progress / total) * 100f);
                            subscriber.onNext(newProgress);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            /**
             * 导入图片
             * @param subscriber
             * @param material
             */
            void importImageMaterial(final Subscriber<? super Integer> subscriber, final ImportMaterial material) {
                try {
                    // An existing mergePath file is reused when its probed length lies within 100
                    // ms of material.duration, that is above duration-100 and at most
                    // duration+100. Example: a duration of 3000 accepts a length over 2900 and up
                    // to 3100 ms.
                    if (FileIoUtils.isFile(material.mergePath)) {
                        MediaInfo mediaInfo = FfprobeApi.getMediaInfo(material.mergePath);
                        Logger.log("jdoe img time video_duration =" + (mediaInfo == null ? null : mediaInfo.video_duration * 1000d) + "  material.duration =" + material.duration);
                        if (mediaInfo != null && (mediaInfo.video_duration * 1000d) > (material.duration - 100) && (mediaInfo.video_duration * 1000d) <= (material.duration + 100)) {
                            //这个图片合成过
                            pg.put(materialKey(material), 100);

                            int progress = 0;
                            for (Integer value : pg.values()) {
                                progress += value;
                            }
                            int newProgress = (int)(((float)progress / total) * 100f);
                            subscriber.onNext(newProgress);
                            return;
                        }
                    }

                    // Otherwise a new JPEG path is used and mergePath is cleared, so a failed
                    // compress stops emit.
                    final String disTempPath = newJpgPath(saveDir);
                    material.mergePath = null;
                    compressImage(material.originalPath, disTempPath, new IProcessCallback() {

                        @Override
                        public void onProcessSuccess() {
                            // A missing or zero-byte output is treated like the onProcessFail() path.
                            if (FileIoUtils.fileSize(disTempPath) <= 0) {
                                onProcessFail();
                            } else {
                                material.mergePath = disTempPath;
                                pg.put(materialKey(material), 100);

                                int progress = 0;
                                for (Integer value : pg.values()) {
                                    progress += value;
                                }
                                int newProgress = (int)(((float)progress / total) * 100f);
                                subscriber.onNext(newProgress);
                            }
                        }

                        @Override
                        public void onProcessFail() {

                        }

                        @Override
                        public void onCancel() {

                        }

                        @Override
                        public void onProgress(int percent) {
                            pg.put(materialKey(material), percent);
                            int progress = 0;
                            for (Integer value : pg.values()) {
                                progress += value;
                            }
                            int newProgress = (int)(((float)progress / total) * 100f);
                            subscriber.onNext(newProgress);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 视频素材转换
     *
     * @param saveDir
     * @param materials
     * @param importCallback
     */

    public static void convertMaterialsWithCanvas(final Context context, final String saveDir, final List<ImportMaterial> materials,
                                                  final int converType, String title, final ClippingVideoHelper.ClipCallback importCallback, final boolean hasExtraTask,
                                                  boolean hasVideoCanvas) {

        // Shown before the subscription starts. Conversion then runs on an io thread, while
        // progress and completion arrive on the main thread.
        final LoadingDialog loadingDialog = showLoadingDialog(context, title);
        createConvertObservable(saveDir, materials, converType, hasExtraTask)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Integer>() {
                    @Override
                    public void onNext(Integer progress) {
                        updateProgress(progress);
                    }

                    @Override
                    public void onCompleted() {
                        // On success the open dialog is handed to the callback. It is dismissed
                        // here only when there is no extra task; otherwise it stays open for the
                        // callback to use.
                        importCallback.onSongSelected(loadingDialog);
                        if (!hasExtraTask && loadingDialog != null) {
                            loadingDialog.dismiss();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The failure toast is shown only when a dialog exists, and onFinish is
                        // called either way.
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                            ToastUtils2.makeTextToastWithDuration(AppGlobal.getApplication(), "合成失败", Toast.LENGTH_SHORT);
                        }

                        importCallback.onFinish();
                    }

                    public void updateProgress(Integer process) {
                        int progress = process;
                        // While dynamic resources are not all on disk, the bar tops out at 80%: an
                        // emitted 50 shows as 40 and 100 shows as 80.
                        if (!DynamicResManager.getInstance().isAllReadyOnDisk()) {
                            progress = (int)(process * 0.8);
                        }
                        loadingDialog.setProgress(progress);
                    }
                });
    }

    public static LoadingDialog showLoadingDialog(Context context, String title) {
        LoadingDialog mLoading = new LoadingDialog(context);
        // Neither touching outside nor pressing back closes the dialog. Returning true for
        // KEYCODE_BACK consumes both the key's down and up events.
        mLoading.setCanceledOnTouchOutside(false);
        mLoading.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });

        mLoading.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(final DialogInterface dialogInterface, final int keyCode, final KeyEvent keyEvent) {
                // 拦截返回键，加载中不可取消
                return keyCode == KeyEvent.KEYCODE_BACK;
            }
        });
        mLoading.setTitle(title);
        mLoading.setProgress(0);
        mLoading.show();
        return mLoading;
    }

    /**
     * 取消视频导入
     */
    public static void cancelImport() {
        // Cancels the task that was set last by importVideo or importLoopedVideo, and does nothing
        // when no import has started.
        if (currentImportTask != null) {
            currentImportTask.cancel();
        }
    }

    public static void convertMaterials(final Context context, final String saveDir, final List<ImportMaterial> materials,
                                        final int converType, String title, final ClippingVideoHelper.ClipCallback importCallback, final boolean hasExtraTask) {
        // Same as convertMaterialsWithCanvas with hasVideoCanvas false.
        convertMaterialsWithCanvas(context, saveDir, materials, converType, title, importCallback, hasExtraTask, false);
    }


    public static String materialKey(ImportMaterial material) {
        // The path is followed directly by the start time. Example: "/a.mp4" with 1500 gives
        // "/a.mp41500".
        return material.originalPath + material.startTime;
    }


    /*
       应用模板
   */
    public static void applyBeatTemplate(final Context context, final RecordSession recordSession, final LoadingDialog loadingDialog,
                                         final BeatEntity beatEntity, final List<ImportMaterial> importMaterials, final int from) {

        // Created per call and released at the end of onBeatStateChanged, whichever branch runs.
        final RecordMaterialManager mAudioDownloadManager = new RecordMaterialManager();
        mAudioDownloadManager.setLoadingEnabled(false);

        // Download progress is mapped into the range that remains above this starting value.
        final int curProgress = loadingDialog.getProgress();
        Logger.log("onProgressUpdate curProgress = " + curProgress);

        // Changed on the passed entity itself, so the caller sees lyric download switched off
        // afterwards.
        beatEntity.audio.enableDownloadAudioLyric = false;
        mAudioDownloadManager.downloadBeat(context, beatEntity, new BeatDownloadCallback(beatEntity) {
            @Override
            public void onBeatStateChanged(BeatEntity resultBeatEntity, int state, int error) {
                // The dialog is dismissed on every state change, before any branch, so a template
                // zip that still has to download runs with no dialog.
                loadingDialog.dismiss();
                // State 1 continues to the template step. Any other state goes to handleBeatError
                // with its error code.
                if (state == 1) {
                    if (beatEntity.isTemplateType()) {
                        // The digest serves as the download id, and each template unzips into a
                        // folder named after it, next to the zip.
                        final String identifyId = resultBeatEntity.res.digest;
                        final String url = resultBeatEntity.res.url;
                        final DownloadController mDownloadController = DownloadController.getInstance(AppGlobal.getApplication());
                        DownloadItem item = mDownloadController.getItem(identifyId);
                        // A recorded download is reused only if it is done and its path is still a
                        // regular file. isExistingFile also deletes a non-file at that path.
                        if (item != null && !TextUtils.isEmpty(item.getPath()) && item.getStatus() == FileDownloadManager.STATUS_DONE && isExistingFile(item.getPath())) {
                            final String path = item.getPath();
                            File muzipFile = new File(path);
                            String targetPath = muzipFile.getParent() + "/" + resultBeatEntity.res.digest + "/";
                            // Extraction is skipped when the digest folder already exists.
                            if (!FileIoUtils.exists(targetPath)) {
                                ZipUtils.unzip(path, targetPath);
                            }

                            // The session is prepared only when the folder exists after unzipping.
                            if (FileIoUtils.exists(targetPath)) {
                                resultBeatEntity.res.localPath = targetPath;
                                PageRouter.prepareRecordSessionDefault(
                                        context, recordSession, importMaterials, resultBeatEntity, from);
                            }
                        } else {
                            // The listener hears every download of the shared controller, so it
                            // acts only on the template's own hash. It removes itself on status 1
                            // (done) or 4 (error); any other status keeps it registered.
                            mDownloadController.addListener(new DownloadController.DownloadListener() {
                                @Override
                                public void onHashReceived(String musicHash) {

                                }

                                @Override
                                public void onDownloaded(DownloadItem item) {
                                    if (item != null && TextUtils.equals(identifyId, item.getHash())) {
                                        int status = item.getStatus();
                                        switch (status) {
                                            case 1:
                                                //下载完成
                                                final String path = item.getPath();
                                                File muzipFile = new File(path);
                                                String targetPath = muzipFile.getParent() + "/" + resultBeatEntity.res.digest + "/";
                                                Logger.log("DownloadController path = " + path);
                                                ZipUtils.unzip(path, targetPath);
                                                resultBeatEntity.res.localPath = targetPath;
                                                PageRouter.prepareRecordSessionDefault(
                                                        context, recordSession, importMaterials, resultBeatEntity, from);
                                                mDownloadController.removeListener(this);
                                                break;
                                            case 4:
                                                //下载出错
                                                ToastUtils2.makeTextToastWithDuration(context, "模板下载失败，请重试", Toast.LENGTH_SHORT);
                                                mDownloadController.removeListener(this);

                                                break;
                                            default:
                                                break;
                                        }
                                    }

                                }
                            });
                            // New downloads go to the svtemplate directory under the storage root,
                            // under identifyId, so the listener above can match them by hash.
                            String savePath = StoragePaths.rootDir + "svtemplate";
                            mDownloadController.download(url, identifyId, savePath, 3);

                        }
                    } else {
                        PageRouter.prepareRecordSessionDefault(
                                context, recordSession, importMaterials, resultBeatEntity, from);
                    }

                } else {
                    mAudioDownloadManager.handleBeatError(context, state, error, null);
                }

                // Released right after any download is started. The listener is registered with
                // DownloadController, not with this manager.
                mAudioDownloadManager.release();
            }

            @Override
            public void onProgress(int progress) {
                super.onProgress(progress);

                // Example: curProgress 60 and download progress 50 give 50/100 * 40 = 20, shown as
                // 80, and a download progress of 100 reaches 100.
                float maxProgress = progress / 100f * (100 - curProgress);
                int mainProgress = (int)(curProgress + maxProgress);

                Logger.log("onProgressUpdate mainProgress = " + mainProgress + "  progress " + progress);
                loadingDialog.setProgress(mainProgress);

            }

        });


    }

    /**
     * 判断文件是否存在，如果存在返回true
     *
     * @param filePath
     * @return
     */
    public static boolean isExistingFile(String filePath) {
        // Returns true only for an existing regular file, and null or empty paths return false
        // untouched. Anything else at a non-empty path is passed to File.delete, which removes a
        // directory only when it is empty.
        boolean result = false;
        if (!TextUtils.isEmpty(filePath)) {
            File f = new File(filePath);
            if (f.exists() && f.isFile()) {
                result = true;
            } else {
                f.delete();
            }
        }
        return result;
    }

}
