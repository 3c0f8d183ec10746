/*
 * Fetches audio files into the app's audio save directory through the file manager, and reports
 * each file's status to a DownloadStateListener stored per hash. Most public download methods
 * first find a play URL, either on the entity or through a protocol request. They then all call
 * downloadFile, which either replays a finished file that is still on disk or registers the
 * listener in listenerMap and starts a download. Status events reach downloadListener only after
 * register(); it looks up the listener by item hash and drops it once the download is done,
 * cancelled or failed. lastUrl tracks the current download, so that requesting a different URL or
 * calling clear() deletes an unfinished earlier one. The requesting and downloading flags block
 * overlapping requests in some entry points.
 */
package com.zaltatro.fanxing.shortvideo.download;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.zaltatro.fanxing.common.filemanager.FileDownloadManager;
import com.zaltatro.fanxing.common.filemanager.entity.DownloadItem;
import com.zaltatro.fanxing.core.common.logger.Logger;
import com.zaltatro.fanxing.core.common.utils.DialogUtils;
import com.zaltatro.fanxing.core.common.utils.FileUtils2;
import com.zaltatro.fanxing.core.protocol.BaseProtocol;
import com.zaltatro.fanxing.core.statistics.StatisticsReporter;
import com.zaltatro.fanxing.shortvideo.entity.RecordBeatEntity;
import com.zaltatro.fanxing.shortvideo.protocol.AudioPlayProtocol;
import com.zaltatro.fanxing.shortvideo.protocol.AudioRecordPlayProtocol;
import com.zaltatro.fanxing.shortvideo.protocol.RecordPlayProtocol;
import com.zaltatro.fanxing.shortvideo.song.api.UserAudioProtocol;
import com.zaltatro.fanxing.shortvideo.song.entity.AccompanyInfoEntity;
import com.zaltatro.shortvideo.common.base.AppGlobal;
import com.zaltatro.shortvideo.common.util.Md5Utils;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioEntity;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.PlayEntity;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.RecordAudioEntity;
import com.zaltatro.shortvideoapp.module.videotemplate.model.entity.BeatEntity;

import java.io.File;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 管理音频缓存：负责下载、获取缓存
 */
public class AudioDownloadManager {

    /**
     * Set while downloadRecordMaterial or downloadUserMaterial waits for its protocol reply; a
     * second call to either in that window returns at once without any callback.
     */
    private boolean downloading = false;
    /**
     * Set while a play-URL request from downloadRecordAudio or downloadUserAudio is in flight;
     * only downloadUserAudio reads it, and it skips its own request when one is pending.
     */
    private boolean requesting = false;

    private boolean cancelled = false;
    /**
     * URL of the download most recently started by downloadFile. Null before the first call and ""
     * after a done, cancelled or failed status. Used to delete an unfinished earlier download when
     * a different URL is requested.
     */
    private String lastUrl;

    /**
     * Receives status changes from the file manager once register() has added it; items whose hash
     * has no entry in listenerMap are only logged, though terminal statuses still reset lastUrl.
     */
    private FileDownloadManager.DownloadStatusListener downloadListener = new FileDownloadManager.DownloadStatusListener() {

        @Override
        public void onDownloadStatusChanged(final DownloadItem item) {
            if (item == null) {
                return;
            }
            // Looked up before the switch so the terminal cases can call the listener and then
            // remove its entry; a null listener still lets lastUrl be reset.
            DownloadStateListener listener = listenerMap.get(item.getHash());
            Logger.debug("Status : = " + item.getStatus());
            switch (item.getStatus()) {
                case FileDownloadManager.STATUS_DONE:
                    // 下载完成回调
                    lastUrl = "";
                    if (listener != null) {
                        listener.onComplete(item.getHash(), item.getPath());
                    }
                    // Removing the entry on done, cancel and failure keeps the map limited to
                    // active downloads, while waiting and progress keep it for later events.
                    listenerMap.remove(item.getHash());
                    break;
                case FileDownloadManager.STATUS_WAITING:
                    // 等待下载回调
                    if (listener != null) {
                        listener.onWaiting(item.getHash());
                    }
                    break;
                case FileDownloadManager.STATUS_CANCELLED:
                    // 取消下载回调
                    lastUrl = "";
                    if (listener != null) {
                        listener.onCancel(item.getHash());
                    }
                    listenerMap.remove(item.getHash());
                    break;
                case FileDownloadManager.STATUS_FAILED:
                    // 下载失败回调
                    lastUrl = "";
                    if (listener != null) {
                        listener.onError(item.getHash(), item.getErrType());
                    }
                    listenerMap.remove(item.getHash());
                    break;
                case FileDownloadManager.STATUS_DOWNLOADING:
                    // 下载中回调
                    if (listener != null) {
                        // Converts bytes to a whole percentage, e.g. 512 of 2048 bytes gives 0.25
                        // × 100 = 25.
                        listener.onProgress(item.getHash(), (int) (item.getProgress() * 1.0f / item.getSize() * 1.0f * 100.0f));
                    }
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onDownloadRemoved(String hash) {

        }
    };

    /**
     * Maps the hash given to downloadFile or downloadAccompany to the listener for that item; a
     * later registration for the same hash replaces the earlier listener.
     */
    private ConcurrentMap<String, DownloadStateListener> listenerMap;
    /**
     * Drained by clear(), which deletes the unfinished download behind each URL polled from it.
     */
    private Queue<String> pendingUrls;

    private FileDownloadManager fileManager;

    public AudioDownloadManager() {
        listenerMap = new ConcurrentHashMap<>();
        pendingUrls = new LinkedBlockingQueue<>();
        // Gets the file manager for the application context; downloadFile, findDownloadedItem and
        // clearCachedUrl all work against its items.
        fileManager = FileDownloadManager.getInstance(AppGlobal.getApplication());
    }

    /**
     * Must be called before a download started by downloadFile or downloadAccompany can report
     * waiting, progress or completion; a file that is already finished is reported without it.
     */
    public void register() {
        fileManager.addListener(downloadListener);
    }

    /**
     * After this, listeners still in listenerMap get no further events until register() runs
     * again.
     */
    public void unregister() {
        fileManager.removeListener(downloadListener);
    }

    /**
     * Base listener with empty hooks that callers override as needed; onComplete forwards to
     * onFileReady together with the entity given to setEntity.
     */
    public static class DownloadStateListener {
        protected RecordAudioEntity entity;

        public void onDeclined(String key) {

        }

        public void onWaiting(String key) {

        }

        public void onProgress(String key, int progress) {

        }

        public void onComplete(String key, String path) {
            // entity is null unless setEntity ran first, as it does in downloadRecordAudio and
            // downloadRecordMaterial before their downloads start.
            onFileReady(key, entity, path);
        }

        public void onError(String key, int errorCode) {

        }

        public void onCancel(String key) {

        }

        public void onFileReady(String key, RecordAudioEntity entity, String path) {

        }

        public void setEntity(RecordAudioEntity entity) {
            this.entity = entity;
        }

        public void onReplacePrompt() {

        }

        public void onStart(Context context) {

        }

        public void onPrepared() {

        }
    }

    /**
     * A state listener whose progress and cancel callbacks go to onProgress2 and onCancel5.
     */
    public static class DownloadListener2 extends DownloadStateListener {

        @Override
        public void onProgress(String key, int progress) {
            onProgress2(key, progress);
        }

        @Override
        public void onCancel(String key) {
            onCancel5(key);
        }

        public void onProgress2(String key, int progress) {
        }

        public void onCancel5(String key) {
        }
    }

    /**
     * 获取音频播放地址并下载
     */
    public void downloadRecordAudio(final AudioEntity audioEntity, final DownloadStateListener downloadStateListener) {
        // Set without checking its previous value, so this method never skips a request; only
        // downloadUserAudio acts on the flag.
        requesting = true;
        // 获取播放url
        new AudioPlayProtocol(AppGlobal.getApplication()).requestAudioPlay(audioEntity.hash, audioEntity.albumAudioId,
                "" + audioEntity.audio_id, new BaseProtocol.ClassObjectHandler<RecordAudioEntity>() {
                    @Override
                    public void onObject(RecordAudioEntity object) {
                        requesting = false;
                        // Empty when the reply has no play object or its first URL is missing or
                        // empty.
                        String downloadUrl = getRecordAudioUrl(object);
                        if (downloadStateListener != null) {
                            // Set before downloading so onComplete can hand this reply to
                            // onFileReady.
                            downloadStateListener.setEntity(object);
                        }
                        if (!TextUtils.isEmpty(downloadUrl)) {
                            // The file is saved and tracked under the audio's hash, not under the
                            // URL.
                            downloadFile(downloadUrl, audioEntity.hash, downloadStateListener);
                        } else {
                            if (downloadStateListener != null) {
                                // An empty URL reports a message string in the key argument with
                                // code 0, while the request errors below pass an empty key and
                                // -101.
                                downloadStateListener.onError("歌曲下载失败", 0);
                            }
                        }
                    }

                    @Override
                    public void onNetworkError() {
                        requesting = false;
                        if (downloadStateListener != null) {
                            downloadStateListener.onError("", -101);
                        }
                    }

                    @Override
                    public void onFail(Integer resultCode, String errorMsg) {
                        requesting = false;
                        if (downloadStateListener != null) {
                            downloadStateListener.onError("", -101);
                        }
                    }
                });
    }

    /**
     * 获取用户音频
     */
    public void downloadUserAudio(final AudioEntity audioEntity, final DownloadStateListener downloadStateListener) {
        // 有播放地址
        if (!TextUtils.isEmpty(audioEntity.filename)) {
            // A stored play URL skips the request entirely; the file is keyed by user_audio_id.
            String downloadUrl = audioEntity.filename;
            downloadFile(downloadUrl, audioEntity.user_audio_id, downloadStateListener);
        } else if (!requesting) {
            requesting = true;
            new UserAudioProtocol(AppGlobal.getApplication()).fetchUserAudio(audioEntity.user_audio_id,
                    new BaseProtocol.ClassObjectHandler<AudioEntity>() {
                        @Override
                        public void onObject(AudioEntity object) {
                            requesting = false;
                            String downloadUrl = object.filename;
                            downloadFile(downloadUrl, audioEntity.user_audio_id, downloadStateListener);
                        }

                        @Override
                        public void onNetworkError() {
                            requesting = false;
                            if (downloadStateListener != null) {
                                downloadStateListener.onError("", -101);
                            }
                        }

                        @Override
                        public void onFail(Integer resultCode, String errorMsg) {
                            requesting = false;
                            if (downloadStateListener != null) {
                                downloadStateListener.onError("", -101);
                            }
                        }
                    });
        }
    }

    /**
     * Sets neither requesting nor downloading, so overlapping calls each send their own request.
     */
    public void downloadBeat(Context context, final BeatEntity audioEntity, final DownloadStateListener downloadStateListener) {
        final String url = getPlayUrl(audioEntity.play);
        if (null != downloadStateListener) {
            // onStart fires before the URL check, whether or not a request follows; onPrepared
            // comes only after a successful reply.
            downloadStateListener.onStart(context);
        }
        if (TextUtils.isEmpty(url)) {
            // Runs only when the beat has no usable play URL; the argument 1 is passed through as
            // is.
            new RecordPlayProtocol(AppGlobal.getApplication()).playRecord(audioEntity.audio.hash,
                    audioEntity.audio.albumAudioId, "" + audioEntity.audio.audio_id,
                    1, new BaseProtocol.ClassObjectHandler<RecordBeatEntity>() {

                        @Override
                        public void onObject(RecordBeatEntity object) {
                            if (downloadStateListener != null) {
                                downloadStateListener.onPrepared();
                            }
                            String downloadUrl = getPlayUrl(object.play);
                            Logger.info("DownloadAudioImpl", "downloadBeatAudio downloadUrl = " + downloadUrl);
                            if (TextUtils.isEmpty(downloadUrl)) {
                                if (downloadStateListener != null) {
                                    downloadStateListener.onError("", -100);
                                }
                            } else {
                                // Keyed by the hash of the reply's kadian audio, not by
                                // audioEntity.audio.hash.
                                downloadFile(downloadUrl, object.kadian.audio.hash, downloadStateListener);
                            }
                        }

                        @Override
                        public void onNetworkError() {
                            if (downloadStateListener != null) {
                                downloadStateListener.onError("", -101);
                            }
                        }

                        @Override
                        public void onFail(Integer resultCode, String errorMsg) {
                            if (downloadStateListener != null) {
                                downloadStateListener.onError("", -101);
                            }
                        }

                    });
        } else {
            // A play URL already on the beat goes straight to downloadFile under the beat audio's
            // hash.
            downloadFile(url, audioEntity.audio.hash, downloadStateListener);
        }
    }

    /**
     * 录制页获取素材
     */
    public void downloadRecordMaterial(final Context context, final AudioEntity audioEntity, final DownloadStateListener downloadStateListener) {
        // Guards against a second call while a reply is pending; the dropped call gets no onStart
        // and no error.
        if (downloading) {
            return;
        }
        downloading = true;

        if (downloadStateListener != null) {
            downloadStateListener.onStart(context);
        }

        new AudioRecordPlayProtocol(AppGlobal.getApplication()).requestAudioRecordPlay(audioEntity.hash,
                audioEntity.albumAudioId, "" + audioEntity.audio_id,
                new BaseProtocol.ClassObjectHandler<RecordAudioEntity>() {
                    @Override
                    public void onObject(final RecordAudioEntity object) {
                        downloading = false;
                        if (downloadStateListener != null) {
                            downloadStateListener.onPrepared();
                            // setEntity runs before any download starts, so onComplete later
                            // passes this reply to onFileReady.
                            downloadStateListener.setEntity(object);
                        }
                        // With downloadMatrialInRecordPage set, the replace check is skipped and
                        // the file is downloaded at once under the caller's hash.
                        if (audioEntity.downloadMatrialInRecordPage) {
                            String downloadUrl = getRecordAudioUrl(object);
                            Logger.info("DownloadAudioImpl", "download audio url = " + downloadUrl);
                            if (TextUtils.isEmpty(downloadUrl)) {
                                if (downloadStateListener != null) {
                                    downloadStateListener.onError("", -100);
                                }
                            } else {
                                downloadFile(downloadUrl, audioEntity.hash, downloadStateListener);
                            }
                        } else {
                            // A reply flagged is_replace waits for user confirmation; with a null
                            // listener nothing further happens and no download starts.
                            if (object.is_replace) {
                                if (downloadStateListener != null) {
                                    // 需替换音频时先弹框确认
                                    downloadStateListener.onReplacePrompt();
                                    String message = context.getString(R.string.fx_sv_replace_audio_tip, object.info.audio_name);
                                    String confirm = context.getString(R.string.fx_sv_start_record);
                                    String cancel = context.getString(R.string.fx_sv_cancel);
                                    DialogUtils.showConfirmDialog(context, message, confirm, cancel, false,
                                            new DialogUtils.DialogCallback() {
                                                @Override
                                                public void onConfirm(DialogInterface dialogInterface) {
                                                    // onStart is sent a second time after confirmation;
                                                    // the file is then keyed by object.info.hash rather
                                                    // than the caller's hash.
                                                    downloadStateListener.onStart(context);
                                                    // 去下载
                                                    String url = getRecordAudioUrl(object);
                                                    downloadFile(url, object.info.hash, downloadStateListener);
                                                    dialogInterface.dismiss();
                                                }

                                                @Override
                                                public void onCancel(DialogInterface dialogInterface) {
                                                    // 取消
                                                    dialogInterface.dismiss();
                                                    // Declining reports onDeclined with the reply's hash
                                                    // and records a statistics event; no download
                                                    // starts.
                                                    downloadStateListener.onDeclined(object.info.hash);
                                                    StatisticsReporter.onEvent("dk_record_click_paid_music");
                                                }
                                            });
                                }
                            } else {
                                // 直接下载
                                String downloadUrl = getRecordAudioUrl(object);
                                Logger.info("DownloadAudioImpl", "download audio url = " + downloadUrl);
                                // An empty URL gives onError with -100, the same as in the
                                // record-page branch above.
                                if (TextUtils.isEmpty(downloadUrl)) {
                                    if (downloadStateListener != null) {
                                        downloadStateListener.onError("", -100);
                                    }
                                } else {
                                    downloadFile(downloadUrl, audioEntity.hash, downloadStateListener);
                                }
                            }
                        }
                    }

                    @Override
                    public void onNetworkError() {
                        // Every reply path resets downloading, so the guard does not block later
                        // calls after a failed request.
                        downloading = false;
                        if (downloadStateListener != null) {
                            downloadStateListener.onError("", -101);
                        }
                    }

                    @Override
                    public void onFail(Integer resultCode, String errorMsg) {
                        downloading = false;
                        if (downloadStateListener != null) {
                            downloadStateListener.onError("", -101);
                        }
                    }
                });
    }

    /**
     * 录制页获取素材
     */
    public void downloadUserMaterial(final Context context, final AudioEntity audioEntity, final DownloadStateListener downloadStateListener) {
        // Shares the downloading guard with downloadRecordMaterial, so only one of the two can
        // wait on a request at a time.
        if (downloading) {
            return;
        }
        downloading = true;
        if (downloadStateListener != null) {
            downloadStateListener.onStart(context);
        }
        final String downloadUrl = audioEntity.filename;
        // Outside the record page a stored URL is used directly, and the flag is cleared at once
        // because no request is pending.
        if (!audioEntity.downloadMatrialInRecordPage && !TextUtils.isEmpty(downloadUrl)) {
            downloading = false;
            downloadFile(downloadUrl, audioEntity.user_audio_id, downloadStateListener);
            return;
        }

        new UserAudioProtocol(AppGlobal.getApplication()).fetchUserAudio(audioEntity.user_audio_id,
                new BaseProtocol.ClassObjectHandler<AudioEntity>() {
                    @Override
                    public void onObject(AudioEntity object) {
                        downloading = false;
                        // In record-page mode the fetched display fields are copied into the
                        // caller's entity object, which keeps them after this call.
                        if (audioEntity.downloadMatrialInRecordPage) {
                            audioEntity.img = object.img;
                            audioEntity.song_name = object.song_name;
                            audioEntity.nick_name = object.nick_name;
                            // A zero or negative audio_type becomes 3; a positive value is kept.
                            if (audioEntity.audio_type <= 0) {
                                audioEntity.audio_type = 3;
                            }
                        }
                        String downloadUrl = object.filename;
                        downloadFile(downloadUrl, audioEntity.user_audio_id, downloadStateListener);
                    }

                    @Override
                    public void onNetworkError() {
                        downloading = false;
                        if (downloadStateListener != null) {
                            downloadStateListener.onError("", -101);
                        }
                    }

                    @Override
                    public void onFail(Integer resultCode, String errorMsg) {
                        downloading = false;
                        if (downloadStateListener != null) {
                            downloadStateListener.onError("", -101);
                        }
                    }
                });
    }

    /**
     * 下载文件
     */
    public void downloadFile(String downloadUrl, String audioHash, DownloadStateListener downloadStateListener) {
        // TextUtils.equals treats two nulls as equal. On the first call lastUrl is null, so
        // clearCachedUrl returns at its empty check. Example: with URL A unfinished, a request for
        // URL B deletes A's item before B starts.
        if (!TextUtils.equals(downloadUrl, lastUrl)) {
            // 清除缓存
            clearCachedUrl(lastUrl);
            lastUrl = "";
        }

        // The cache is looked up by audioHash, so a file finished under that hash is reused
        // whatever URL is given.
        DownloadItem item = findDownloadedItem(audioHash);
        Logger.debug(" downloadAudioFile item " + item);
        if (item != null) {
            if (downloadStateListener != null) {
                Logger.debug(" downloadAudioFile  onComplete item " + item);
                // A finished file is replayed synchronously as waiting, then progress 40, then
                // complete, without registering the listener or changing lastUrl.
                downloadStateListener.onWaiting(item.getHash());
                downloadStateListener.onProgress(item.getHash(), 40);
                downloadStateListener.onComplete(item.getHash(), item.getPath());
            }
        } else {
            // 下载文件
            lastUrl = downloadUrl;
            if (downloadStateListener != null) {
                // Registered before download() so status events for this hash find the listener;
                // with a null listener the download still starts, with nothing registered.
                listenerMap.put(audioHash, downloadStateListener);
            }

            File audioSaveFileDir = FileUtils2.getAudioSaveDir(AppGlobal.getApplication());
            String savePath = audioSaveFileDir.getAbsolutePath();
            // The argument 3 is passed through unchanged, and the item is identified by audioHash.
            fileManager.download(downloadUrl, audioHash, savePath, 3);
        }
    }

    /**
     * 获取配乐
     */
    public void downloadAccompany(AccompanyInfoEntity entity, DownloadStateListener listener) {
        // Same cache-first steps as downloadFile but without lastUrl tracking or a progress call,
        // so clear() does not delete an accompaniment download.
        DownloadItem item = findDownloadedItem(entity.getHash());
        if (item != null) {
            if (listener != null) {
                listener.onWaiting(item.getHash());
                listener.onComplete(item.getHash(), item.getPath());
            }
        } else {
            if (listener != null) {
                listenerMap.put(entity.getHash(), listener);
            }
            // false and 2 are passed through as is; the listener was stored under entity.getHash()
            // just before.
            fileManager.downloadSong(entity.getHash(), entity.getAuthor_name(), entity.getAudio_name(), entity.getAudio_id(),
                    false, 2);
        }
    }

    /**
     * Returns the first URL, or "" when the entity or its array is null, the array is empty or its
     * first entry is empty; later entries are never tried.
     */
    public static String getPlayUrl(PlayEntity playEntity) {
        return (playEntity != null && playEntity.url != null && playEntity.url.length > 0
                && !TextUtils.isEmpty(playEntity.url[0]))
                ? playEntity.url[0] : "";
    }

    /**
     * Returns "" when the reply or its play object is null, otherwise the result of getPlayUrl.
     */
    public static String getRecordAudioUrl(RecordAudioEntity object) {
        return (object != null && object.play != null)
                ? getPlayUrl(object.play) : "";
    }

    /**
     * 清除缓存资源
     */
    private void clearCachedUrl(String url) {
        // An empty or null URL means nothing is tracked, so nothing is deleted.
        if (TextUtils.isEmpty(url)) {
            return;
        }

        // The item is looked up by the MD5 of the URL, while deleteDownload below is given the URL
        // itself.
        String identify = toIdentifier(url);
        DownloadItem item = fileManager.getDownloadItem(identify);
        // 删除未完成的下载
        if (item != null && item.getStatus() != FileDownloadManager.STATUS_DONE) {
            // Items whose status is done stay on disk; any other item is deleted, together with a
            // listener stored under the MD5 key.
            fileManager.deleteDownload(url);
            listenerMap.remove(identify);
        }
    }

    /**
     * Empty or null input maps to "" without hashing.
     */
    private String toIdentifier(String md5Url) {
        return (TextUtils.isEmpty(md5Url)) ? "" : Md5Utils.getMd5(md5Url);
    }

    /**
     * Returns the item only when its status is done, its path is non-empty and isValidFile accepts
     * that path; otherwise it returns null and callers start a new download.
     */
    public DownloadItem findDownloadedItem(String identifyId) {
        DownloadItem item = fileManager.getDownloadItem(identifyId);
        if (item != null) {
            if (TextUtils.isEmpty(item.getPath()) ||
                    item.getStatus() != FileDownloadManager.STATUS_DONE ||
                    !isValidFile(item.getPath())) {
                item = null;
            }
        }
        return item;
    }

    /**
     * True only for an existing regular file. For any other non-empty path it calls delete on that
     * path before returning false; an empty or null path returns false.
     */
    public static boolean isValidFile(String path) {
        if (!TextUtils.isEmpty(path)) {
            File file = new File(path);
            if (file.exists() && file.isFile()) {
                return true;
            } else {
                file.delete();
            }
        }
        return false;
    }


    /**
     * Deletes the unfinished current download and every queued URL, then drops all listeners, so
     * downloads still running report to no one; finished files stay on disk.
     */
    public void clear() {
        if (!TextUtils.isEmpty(lastUrl)) {
            clearCachedUrl(lastUrl);
        }
        while (!pendingUrls.isEmpty()) {
            String url = pendingUrls.poll();
            clearCachedUrl(url);
        }
        listenerMap.clear();
    }
}
