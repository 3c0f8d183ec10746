/*
 * Drives the download chain behind choosing music for recording: the audio file, its lyric, then
 * the accompaniment and its lyric, plus a separate path for beat audio that may be transcoded
 * before its lyric step. Each step starts the next from its success callback. The shared progress
 * field records the last milestone reached, and RetryTask uses it to choose where to restart. A
 * single loading dialog shows progress and, when retry is on, offers retry. Results reach the
 * caller's callback on the main thread as a state plus an error code, and prefetch turns those
 * pairs into toasts or dialogs.
 */
package com.zaltatro.fanxing.shortvideo.download;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;

import com.zaltatro.common.shortvideo.helper.DownloadManager2;
import com.zaltatro.common.utils.FileIoUtils;
import com.zaltatro.fanxing.common.filemanager.entity.DownloadItem;
import com.zaltatro.fanxing.core.common.utils.DialogUtils;
import com.zaltatro.fanxing.core.common.utils.FileUtils2;
import com.zaltatro.fanxing.core.common.utils.NetworkUtils;
import com.zaltatro.fanxing.core.common.utils.ToastUtils2;
import com.zaltatro.fanxing.core.statistics.StatisticsReporter;
import com.zaltatro.fanxing.modul.entrance.SvRecordEntranceHelper;
import com.zaltatro.fanxing.shortvideo.entity.TopicEntity;
import com.zaltatro.fanxing.shortvideo.song.dialog.DownloadProgressDialog;
import com.zaltatro.fanxing.shortvideo.song.player.AudioPlaybackManager;
import com.zaltatro.fanxing.shortvideo.song.manager.SongDownloader;
import com.zaltatro.fanxing.shortvideo.song.entity.AccompanyInfoEntity;
import com.zaltatro.fanxing.shortvideo.topic.entity.VideoTopicExtraInfoEntity;
import com.zaltatro.shortvideo.common.base.AppGlobal;
import com.zaltatro.shortvideo.common.download.EmptyTaskListener;
import com.zaltatro.shortvideo.common.util.FileUtil;
import com.zaltatro.shortvideo.common.util.Logger;
import com.zaltatro.shortvideo.common.util.Md5Utils;
import com.zaltatro.shortvideo.common.util.NetworkUtil;
import com.zaltatro.shortvideo.media.base.api.AudioTranscodeApi;
import com.zaltatro.shortvideo.media.base.api.FfprobeApi;
import com.zaltatro.shortvideo.media.base.ffmpeg.IProcessCallback;
import com.zaltatro.shortvideo.media.base.ffmpeg.process.MediaInfo;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioEntity;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.RecordAudioEntity;
import com.zaltatro.shortvideoapp.module.dynamicres.update.DynamicResManager;
import com.zaltatro.shortvideoapp.module.videotemplate.model.entity.BeatEntity;

import java.util.List;

/**
 * One instance owns one registered AudioDownloadManager and one loading dialog. Its downloads
 * share the progress field and the dialog, so two chains run at once would overwrite each other's
 * milestones.
 */
public class RecordMaterialManager implements DownloadManager2 {

    /**
     * Only 0 and 1 are branched on, in checkDuration and startRecordMode; any other value skips
     * both branches. The no-argument constructor passes 0.
     */
    private int mode;
    /**
     * Registered in the constructor and unregistered only in cancelAll. dismissDialog,
     * cancelDownload and cancelAll clear its queued tasks.
     */
    AudioDownloadManager downloadManager;
    /**
     * Shared by every download. showLoadingDialog replaces it only when none is showing, and
     * showRetryDialog attaches retry handling to it, so retry works only while it is visible.
     */
    private DownloadProgressDialog loadingDialog;
    /**
     * Gates both creating the dialog and pushing progress into it. setPaused sets this together
     * with retryOnFailure.
     */
    private boolean showLoading = true;
    /**
     * Decides only whether a newly created dialog is shown; the dialog is still created and
     * updated when this is false.
     */
    private boolean showLoadingIfNeed = true;
    private VideoTopicExtraInfoEntity topicInfo;
    /**
     * Minimum recordable length in milliseconds, checked only in mode 1; zero or negative turns
     * the check off.
     */
    private int recordDuration;
    private Handler mainHandler;
    /**
     * Filled only by restoreCurrentAudio and written back by persistCurrentAudio.
     */
    private AudioEntity currentAudio;
    private SongDownloader accompanyDownloader;
    /**
     * Holds the AudioPlaybackManager singleton; it is used for saving, restoring and handing the
     * chosen audio to playback.
     */
    private AudioPlaybackManager songDownloader;
    private KeyBackListener keyBackListener;
    /**
     * When true, failures in the audio chain leave the dialog open with a retry action instead of
     * reporting a state to the caller.
     */
    private boolean retryOnFailure;
    /**
     * Milestone of the running chain: 10 once prepared, 40 after the audio file, 60 after its
     * lyric, 80 after the accompaniment file, 90 after the accompaniment lyric, and 100 when done.
     * Failures set it to 0. Intermediate download percentages go to the dialog only and never
     * change this field.
     */
    int progress = 0;

    public RecordMaterialManager() {
        this(0);
    }

    public RecordMaterialManager(int mode) {
        this.mode = mode;
        // Posts callbacks to the main thread. cancelAll drops every runnable still queued here.
        mainHandler = new Handler(Looper.getMainLooper());
        downloadManager = new AudioDownloadManager();
        // Registration happens here once per instance.
        downloadManager.register();
        songDownloader = AudioPlaybackManager.getInstance();
        accompanyDownloader = SongDownloader.getInstance();
    }

    /**
     * A single flag turns on both the loading dialog and retry-on-failure, or turns both off.
     */
    @Override
    public void setPaused(boolean paused) {
        this.showLoading = paused;
        setRetryOnFailure(paused);
    }
    public void setShowLoadingIfNeed(boolean show){
        this.showLoadingIfNeed = show;
    }
    /**
     * Re-shows an existing dialog only; it never creates one. It shows the last milestone rather
     * than the last download percentage.
     */
    public void setLoadingVisible(boolean show){
        setShowLoadingIfNeed(show);
        if(loadingDialog!=null && show){
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    loadingDialog.setProgress(progress);
                    loadingDialog.show();
                }
            });
        }
    }

    /**
     * Checks the chosen audio against the selected topic before starting the full download chain.
     */
    public void chooseAudio(final Context context, final AudioEntity audioItem, final AudioDownloadCallback listener) {
        boolean allowAudio = true;
        // A topic with a non-empty audio list accepts only audio whose hash matches one of its
        // entries, ignoring case. A missing topic or an empty list accepts any audio.
        if (topicInfo != null && topicInfo.getAudioInfoList() != null && !topicInfo.getAudioInfoList().isEmpty()) {
            allowAudio = false;
            List<TopicEntity.AudioInfo> audioInfoList = topicInfo.getAudioInfoList();
            for (int i = 0; i < audioInfoList.size(); i++) {
                if (audioItem.hash.equalsIgnoreCase(audioInfoList.get(i).hash)) {
                    allowAudio = true;
                    break;
                }
            }
        }
        if (allowAudio) {
            downloadAudio(context, audioItem, listener);
        } else {
            // On a mismatch the user is asked to confirm. Confirming downloads anyway; cancelling
            // only closes the dialog and reports nothing to the listener.
            DialogUtils.showDialog(context, null, "如使用该歌曲将无法参加当前已选择的话题，是否继续更换歌曲", "继续更换", "取消", new DialogUtils.DialogCallback() {
                @Override
                public void onPositive(DialogInterface dialog) {
                    downloadAudio(context, audioItem, listener);
                    dialog.dismiss();
                }

                @Override
                public void onNegative(DialogInterface dialog) {
                    dialog.dismiss();
                }
            });
        }
    }

    /**
     * Lighter download with no lyric, accompaniment or duration check. It writes results into the
     * caller's entity and reports state 1 with code 0. It never touches the progress field.
     */
    @Override
    public void downloadAudio(final AudioEntity audioEntity, final AudioDownloadCallback listener) {
        final boolean isUserAudio = audioEntity.is_user_audio == 1;
        if (isUserAudio) {
            // For user audio only the local path is filled in on completion.
            downloadManager.downloadUserAudio(audioEntity, new AudioDownloadListener(audioEntity, listener) {
                @Override
                public void onComplete(String hash, final String path) {
                    runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            Logger.log("RecordMatrialDownloadManager", "downloadPlayAudio isUserAudio path = " + path);
                            audioEntity.path = path;
                            if (listener != null) {
                                listener.onStateChanged(audioEntity, 1, 0);
                            }
                        }
                    });
                }
            });
        } else {
            downloadManager.downloadRecordAudio(audioEntity, new AudioDownloadListener(audioEntity, listener) {
                @Override
                public void onFileReady(String key, final RecordAudioEntity entity, final String path) {
                    runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            if (entity != null) {
                                Logger.log("RecordMatrialDownloadManager", "downloadPlayAudio  path = " + path);
                                audioEntity.path = path;
                                audioEntity.is_part = entity.is_part;
                                audioEntity.is_replace = entity.is_replace;
                                // For a partial track the range comes from play.hash_offset and
                                // stays unchanged when that is missing. Otherwise start, end and
                                // duration come from info.
                                if (entity.is_part) {
                                    if (entity.play != null && entity.play.hash_offset != null) {
                                        int start = entity.play.hash_offset.start_ms;
                                        int end = entity.play.hash_offset.end_ms;
                                        audioEntity.start = start;
                                        audioEntity.end = end;
                                    }
                                } else {
                                    audioEntity.start = entity.info.start;
                                    audioEntity.end = entity.info.end;
                                    audioEntity.duration = entity.info.duration;
                                }
                            }
                            if (listener != null) {
                                listener.onStateChanged(audioEntity, 1, 0);
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Beat chain: file download, then dynamic resources, then optional mp3 transcode, then
     * optional lyric. Failures after the file arrives are reported through notifyBeatState with
     * state -1.
     */
    @Override
    public void downloadBeat(final Context context, final BeatEntity beatEntity, final BeatDownloadCallback listener) {
        downloadManager.downloadBeat(context, beatEntity, new RecordDownloadListener(context, beatEntity.audio, listener) {
            @Override
            public void onProgress2(String hash, int progress) {
                super.onProgress2(hash, progress);
            }

            @Override
            public void onFileReady(String key, RecordAudioEntity entity, final String path) {
                // The beat file counts as the 40 milestone, whichever branch follows.
                progress = 40;
                // Transcoding waits until dynamic resources are on disk. Clearing callbacks first
                // leaves only this chain's callback registered.
                if (!DynamicResManager.getInstance().isAllReadyOnDisk()) {
                    DynamicResManager.getInstance().clearCallbacks();
                    DynamicResManager.getInstance().addCallback(new EmptyTaskListener() {
                        @Override
                        public void onFinish(Object target, int state, String pathForSuccess, int err) {
                            // Error code 4 in onFinish resets the resource manager and reports
                            // -106. Any other code is ignored here, so only onStart or onStop can
                            // move the chain on.
                            if (err == 4) {
                                DynamicResManager.getInstance().reset();
                                notifyBeatState(beatEntity, -1, -106, listener);
                            }
                        }

                        @Override
                        public void onStart() {
                            // The callback removes itself before continuing, so a repeated event
                            // cannot start a second transcode.
                            DynamicResManager.getInstance().removeCallback(this);
                            transcodeBeat(context, path, beatEntity, listener);
                        }

                        @Override
                        public void onStop() {
                            DynamicResManager.getInstance().removeCallback(this);
                            notifyBeatState(beatEntity, -1, -106, listener);
                        }
                    });
                    // init starts the resource load; the callback above carries the chain on from
                    // here.
                    DynamicResManager.getInstance().init(context);
                } else {
                    transcodeBeat(context, path, beatEntity, listener);
                }
            }
        });
    }

    /**
     * Decides the playable beat file. An mp3 codec is transcoded to m4a, and any other codec, or a
     * failed probe that leaves the name empty, uses the downloaded file as is.
     */
    private void transcodeBeat(final Context context, final String path, final BeatEntity beatEntity, final BeatDownloadCallback listener) {
        String audioCodeName = "";
        MediaInfo mediaInfo = FfprobeApi.getMediaInfo(path);
        if (mediaInfo != null) {
            audioCodeName = mediaInfo.audio_codec_name;
        }
        // mp3 节拍音频转码为 m4a 后再使用
        if (!TextUtils.isEmpty(audioCodeName) && audioCodeName.equals("mp3")) {
            String downloadUrl = downloadManager.getPlayUrl(beatEntity.play);
            String cacheDir = FileUtils2.getCacheDir(AppGlobal.getApplication()).getAbsolutePath();
            // The cache name is the MD5 of the beat's play URL. The same beat always maps to the
            // same .m4a, and a cached file skips transcoding on later calls.
            final String transcodePath = cacheDir + "/" + Md5Utils.md5(downloadUrl) + ".m4a";
            if (FileIoUtils.exists(transcodePath)) {
                beatEntity.audio.path = transcodePath;
                downloadBeatLyric(context, beatEntity, listener);
            } else {
                AudioTranscodeApi transcodeApi = new AudioTranscodeApi(path, 0, -1, transcodePath);
                // onProcessSuccess() continues to the lyric step with the transcoded file; onProcessFail() resets progress
                // and reports -102. Progress and cancel events are ignored, so a cancelled
                // transcode reports nothing.
                transcodeApi.setCallback(new IProcessCallback() {
                    @Override
                    public void onProcessSuccess() {
                        beatEntity.audio.path = transcodePath;
                        downloadBeatLyric(context, beatEntity, listener);
                    }

                    @Override
                    public void onProcessFail() {
                        progress = 0;
                        notifyBeatState(beatEntity, -1, -102, listener);
                    }

                    @Override
                    public void onProgress(int percent) {

                    }

                    @Override
                    public void onCancel() {

                    }
                });
                transcodeApi.execute(true);
            }
        } else {
            beatEntity.audio.path = path;
            downloadBeatLyric(context, beatEntity, listener);
        }
    }

    /**
     * Final beat step. With lyrics disabled it finishes at 100 at once; otherwise it waits for the
     * lyric, and a failure resets progress and reports -102 with no retry path.
     */
    private void downloadBeatLyric(Context context, final BeatEntity beatEntity, final BeatDownloadCallback listener) {
        final AudioEntity audioEntity = beatEntity.audio;
        if (!audioEntity.enableDownloadAudioLyric) {
            progress = 100;
            // The milestone goes to the dialog, the progress callback and the final state.
            // notifyBeatState also dismisses the dialog.
            updateProgress(100);
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onProgress(100);
                    }
                }
            });
            notifyBeatState(beatEntity, 1, -1, listener);
        } else {
            SongDownloader downloader = SongDownloader.getInstance();
            // The lyric is looked up by the beat audio's hash, name and playDurationMs.
            downloader.downloadLyric(context, audioEntity.hash, audioEntity.audio_name, audioEntity.playDurationMs, new SongDownloader.SongDownloadCallback() {
                @Override
                public void onLyricReady(String path, int lyricAdjustMs) {
                    Logger.log("RecordMatrialDownloadManager", "download_record_audio_lyric  path = " + path);
                    audioEntity.lyricPath = path;
                    audioEntity.lyricAdjustMs = lyricAdjustMs;
                    progress = 100;
                    updateProgress(100);
                    runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onProgress(100);
                            }
                        }
                    });
                    notifyBeatState(beatEntity, 1, -1, listener);
                }

                @Override
                public void onLyricFail() {
                    progress = 0;
                    notifyBeatState(beatEntity, -1, -102, listener);
                }

            });
        }
    }

    /**
     * Full audio chain. User material is one download followed by a duration check. Other material
     * goes on to lyric and accompaniment steps through downloadLyric.
     */
    public void downloadAudio(final Context context, final AudioEntity audioEntity, final AudioDownloadCallback listener) {
        final boolean isUserAudio = audioEntity.is_user_audio == 1;
        if (isUserAudio) {
            downloadManager.downloadUserMaterial(context, audioEntity, new RecordDownloadListener(context, audioEntity, listener) {
                @Override
                public void onComplete(String key, final String path) {
                    Logger.log("RecordMatrialDownloadManager", "download_record_audio isUserAudio path = " + path);
                    // Results go into a clone, so the caller's entity stays as it was. If clone
                    // returns null, the original is filled in instead.
                    AudioEntity entity = (AudioEntity) audioEntity.clone();
                    if (entity == null) {
                        entity = audioEntity;
                    }
                    entity.path = path;
                    // checkDuration already reports its own failure state, so the else branch only
                    // resets the milestone.
                    if (checkDuration(entity, listener)) {
                        FfprobeApi ffprobeApi = new FfprobeApi();
                        MediaInfo mediaInfo = ffprobeApi.getMediaInfo(path);
                        if (mediaInfo != null) {
                            // The end time becomes the probed length in milliseconds. For example,
                            // 183.5 seconds gives 183500.
                            entity.end = (int) (mediaInfo.audio_duration * 1000.0);
                        }
                        // User material skips the lyric and accompaniment steps and completes here
                        // at 100.
                        progress = 100;
                        updateProgress(100);
                        notifyAudioState(entity, 1, -1, listener);
                    } else {
                        progress = 0;
                    }
                }
            });
        } else {
            downloadManager.downloadRecordMaterial(context, audioEntity, new RecordDownloadListener(context, audioEntity, listener) {
                @Override
                public void onFileReady(String key, final RecordAudioEntity entity, final String path) {
                    Logger.log("RecordMatrialDownloadManager", "download_record_audio  path = " + path);
                    if (!TextUtils.isEmpty(path)) {
                        AudioEntity audioCopy = (AudioEntity) audioEntity.clone();
                        if (audioCopy == null) {
                            audioCopy = audioEntity;
                        }
                        audioCopy.copyRecordAudioEntity(entity);
                        String audioCodeName = "";
                        MediaInfo mediaInfo = FfprobeApi.getMediaInfo(path);
                        if (mediaInfo != null) {
                            audioCodeName = mediaInfo.audio_codec_name;
                        }
                        Logger.log("RecordMatrialDownloadManager", "download_record_audio  codecName = " + audioCodeName);
                        // audioFileType is 2 for mp3 and 1 for aac, and stays unchanged for any
                        // other codec. Only an empty codec name falls back to the URL extension,
                        // .m4a giving 1 and .mp3 giving 2.
                        if (!TextUtils.isEmpty(audioCodeName)) {
                            if (audioCodeName.equals("mp3")) {
                                audioCopy.audioFileType = 2;
                            } else if (audioCodeName.equals("aac")) {
                                audioCopy.audioFileType = 1;
                            }
                        } else {
                            String url = downloadManager.getRecordAudioUrl(entity);
                            if (url.endsWith(".m4a")) {
                                audioCopy.audioFileType = 1;
                            } else if (url.endsWith(".mp3")) {
                                audioCopy.audioFileType = 2;
                            }
                        }
                        audioCopy.path = path;
                        audioCopy.is_part = entity.is_part;
                        audioCopy.is_replace = entity.is_replace;
                        if (entity.is_part) {
                            if (entity.play != null && entity.play.hash_offset != null) {
                                int start = entity.play.hash_offset.start_ms;
                                int end = entity.play.hash_offset.end_ms;
                                audioCopy.start = start;
                                audioCopy.end = end;
                                // The partial range is also kept in mPartStart and mPartEnd,
                                // separate from start and end.
                                audioCopy.mPartStart = start;
                                audioCopy.mPartEnd = end;
                            }
                        }
                        // The audio file counts as the 40 milestone; RetryTask resumes from the
                        // lyric step at this value.
                        progress = 40;
                        updateProgress(progress);
                        downloadLyric(context, audioCopy, listener);
                    } else {
                        // An empty path is reported as state 3 on the caller's original entity,
                        // not the clone.
                        progress = 0;
                        notifyAudioState(audioEntity, 3, -1, listener);
                    }
                    // The paid-music event fires whenever either flag is set, whether or not the
                    // path was empty.
                    if (entity.is_replace || entity.is_part) {
                        StatisticsReporter.onEvent("dk_record_click_paid_music");
                    }
                }
            });
        }
    }

    /**
     * Probes the file length and applies the mode's length rule. On failure it reports state 6 or
     * 7 itself and returns false; callers only reset progress.
     */
    final boolean checkDuration(final AudioEntity audioItem, final AudioDownloadCallback listener) {
        new FfprobeApi();
        MediaInfo mediaInfo = FfprobeApi.getMediaInfo(audioItem.path);
        if (mediaInfo != null) {
            // Seconds become milliseconds: 12.3 s gives 12300. If the probe fails, the previous
            // playDurationMs is kept.
            audioItem.playDurationMs = (int) (mediaInfo.audio_duration * 1000.0);
        }
        if (mode == 0) {
            // Mode 0 needs at least 5000 ms after start. For example, 12300 minus a start of 8000
            // leaves 4300, so state 6 is reported.
            if (audioItem.playDurationMs - audioItem.start < 5000) {
                notifyAudioState(audioItem, 6, -1, listener);
                return false;
            }
        } else if (mode == 1) {
            // Mode 1 needs at least recordDuration after start. With recordDuration 15000, a 14000
            // ms track starting at 0 is rejected with state 7.
            if (audioItem.playDurationMs - audioItem.start < recordDuration && recordDuration > 0) {
                notifyAudioState(audioItem, 7, -1, listener);
                return false;
            }
        }
        return true;
    }

    /**
     * Lyric step. With lyrics disabled it reports success at once, skipping the duration check and
     * the accompaniment. Otherwise the duration check must pass before the lyric is fetched.
     */
    final void downloadLyric(final Context context, final AudioEntity audioItem, final AudioDownloadCallback listener) {
        if (!audioItem.enableDownloadAudioLyric) {
            progress = 100;
            notifyAudioState(audioItem, 1, -1, listener);
        } else if (checkDuration(audioItem, listener)) {
            SongDownloader downloader = SongDownloader.getInstance();
            downloader.downloadLyric(context, audioItem.hash, audioItem.audio_name, audioItem.playDurationMs, new SongDownloader.SongDownloadCallback() {
                @Override
                public void onLyricReady(String path, int lyricAdjustMs) {
                    Logger.log("RecordMatrialDownloadManager", "download_record_audio_lyric  path = " + path);
                    audioItem.lyricPath = path;
                    audioItem.lyricAdjustMs = lyricAdjustMs;
                    // Lyric ready is the 60 milestone, and the accompaniment step follows.
                    progress = 60;
                    updateProgress(progress);
                    downloadAccompany(context, audioItem, listener);
                }

                @Override
                public void onLyricFail() {
                    progress = 0;
                    // A failure either waits for the user's retry or reports state 1 carrying code
                    // -102.
                    if (retryOnFailure) {
                        showRetryDialog(audioItem, listener);
                    } else {
                        notifyAudioState(audioItem, 1, -102, listener);
                    }
                }
            });
        } else {
            progress = 0;
        }
    }

    /**
     * Accompaniment step. It is skipped when accompaniments are disabled, or when both the
     * accompaniment file and its lyric already exist on disk.
     */
    private void downloadAccompany(final Context context, final AudioEntity audioEntity, final AudioDownloadCallback listener) {
        if ((audioEntity.accompanyInfo != null && FileUtil.isFileExists(audioEntity.accompanyInfo.path) && FileUtil.isFileExists(audioEntity.accompanyInfo.lyricPath)) || !audioEntity.enableDownloadAccompany) {
            if (audioEntity.accompanyInfo != null) {
                Logger.log("RecordMatrialDownloadManager", "download_record_accompany exist  path = " + audioEntity.accompanyInfo.path);
                Logger.log("RecordMatrialDownloadManager", "download_record_accompany_lyric exist  path = " + audioEntity.accompanyInfo.lyricPath);
            }
            progress = 100;
            notifyAudioState(audioEntity, 1, -1, listener);
        } else if ((audioEntity.accompanyInfo != null && !TextUtils.isEmpty(audioEntity.accompanyInfo.getRealHash()))) {
            downloadAccompanyFile(context, audioEntity, audioEntity.accompanyInfo, listener);
        } else {
            accompanyDownloader.queryAccompanyInfo(context, audioEntity.audio_id + "", audioEntity.hash, new SongDownloader.SongDownloadCallback() {
                @Override
                public void onInfoReady(AccompanyInfoEntity entity) {
                    Logger.log("RecordMatrialDownloadManager", "download_record_accompany info success");
                    audioEntity.accompanyInfo = entity;
                    // The queried info is stored on the entity first, because later steps write
                    // the path and lyric path into audioEntity.accompanyInfo.
                    downloadAccompanyFile(context, audioEntity, audioEntity.accompanyInfo, listener);
                }

                @Override
                public void onInfoFail() {
                    Logger.log("RecordMatrialDownloadManager", "download_record_accompany info fail");
                    progress = 0;
                    if (retryOnFailure) {
                        showRetryDialog(audioEntity, listener);
                    } else {
                        // A failed info query reports state 1 with code -103, or offers retry.
                        notifyAudioState(audioEntity, 1, -103, listener);
                    }
                }
            });
        }
    }

    /**
     * Downloads the accompaniment file, mapping its progress into the 60 to 80 band; then the
     * accompaniment lyric follows.
     */
    private void downloadAccompanyFile(final Context context, final AudioEntity audioEntity, final AccompanyInfoEntity accompanyInfoEntity, final AudioDownloadCallback listener) {
        downloadManager.downloadAccompany(accompanyInfoEntity, new AudioDownloadManager.DownloadListener2() {
            @Override
            public void onError(String key, int errorCode) {
                progress = 0;
                if (retryOnFailure) {
                    showRetryDialog(audioEntity, listener);
                } else {
                    notifyAudioState(audioEntity, 1, -104, listener);
                }
            }

            @Override
            public void onProgress2(String key, int progress) {
                int startProgress = 60;
                int givenProgress = 20;
                // The file's 0 to 100 maps to 60 to 80. For example, 50 gives 60 + (int)(20 * 0.5)
                // = 70, and any result above 80 is capped.
                int p = startProgress + (int) (givenProgress * (progress * 1.0f / 100));
                if (p > 80) {
                    p = 80;
                }
                updateProgress(p);
            }

            @Override
            public void onComplete(String key, String path) {
                // The path goes onto audioEntity.accompanyInfo, which is the object the callers
                // pass as accompanyInfoEntity.
                audioEntity.accompanyInfo.path = path;
                progress = 80;
                updateProgress(progress);
                downloadAccompanyLyric(context, audioEntity, accompanyInfoEntity, listener);
            }
        });
    }

    /**
     * Last accompaniment step, looked up by the accompaniment's real hash, name and realLength.
     * Success reports state 1 with -1 at milestone 90; a failure reports -105 or offers retry.
     */
    private void downloadAccompanyLyric(final Context context, final AudioEntity audioEntity, AccompanyInfoEntity entity, final AudioDownloadCallback listener) {
        SongDownloader downloader = SongDownloader.getInstance();
        downloader.downloadLyric(context, entity.getRealHash(), entity.getAudio_name(), entity.realLength, new SongDownloader.SongDownloadCallback() {
            @Override
            public void onLyricReady(String path, int lyricAdjustMs) {
                Logger.log("RecordMatrialDownloadManager", "download_record_accompany_lyric  path = " + path);
                audioEntity.accompanyInfo.lyricPath = path;
                audioEntity.accompanyInfo.lyricAdjustMs = lyricAdjustMs;
                progress = 90;
                updateProgress(progress);
                notifyAudioState(audioEntity, 1, -1, listener);
            }

            @Override
            public void onLyricFail() {
                progress = 0;
                if (retryOnFailure) {
                    showRetryDialog(audioEntity, listener);
                } else {
                    notifyAudioState(audioEntity, 1, -105, listener);
                }
            }
        });
    }

    /**
     * Creates and shows the loading dialog on the main thread, only when showLoading is on.
     */
    private void showLoadingDialog(final Context context) {
        if (showLoading) {
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    // A dialog already showing is kept with its current progress. Otherwise a
                    // fresh one starts at 0.
                    if (loadingDialog == null || !loadingDialog.isShowing()) {
                        loadingDialog = new DownloadProgressDialog(context);
                        loadingDialog.setCanceledOnTouchOutside(false);
                        loadingDialog.setProgress(0);
                        loadingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                            @Override
                            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                if (keyCode == KeyEvent.KEYCODE_BACK && keyBackListener != null) {
                                    keyBackListener.onKeyBack();
                                }
                                // Returning false lets the dialog's normal back-key handling still
                                // run after the listener is told.
                                return false;
                            }
                        });
                        if (showLoadingIfNeed) {
                            loadingDialog.show();
                        }
                    }
                }
            });
        }
    }

    /**
     * Closes the dialog on the main thread. While the dialog is showing it also clears queued
     * downloads, even when the dismiss itself is skipped.
     */
    public void dismissDialog() {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    downloadManager.clear();
                    Context context = loadingDialog.getContext();
                    // The dismiss is skipped when the dialog's context, or the base of a
                    // ContextThemeWrapper, is null or a finishing Activity.
                    if (isContextAlive(context)) {
                        if (context instanceof ContextThemeWrapper) {
                            Context baseContext = ((ContextThemeWrapper) context).getBaseContext();
                            if (!isContextAlive(baseContext)) {
                                return;
                            }
                        }
                        loadingDialog.dismiss();
                    }
                }
            }
        });
    }

    /**
     * Offers retry on the visible dialog. If no dialog is showing, the listener gets state 2 with
     * code 0 instead.
     */
    public void showRetryDialog(final AudioEntity audioEntity, final AudioDownloadCallback listener) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    Context context = loadingDialog.getContext();
                    if (isContextAlive(context)) {
                        if (context instanceof ContextThemeWrapper) {
                            Context baseContext = ((ContextThemeWrapper) context).getBaseContext();
                            if (!isContextAlive(baseContext)) {
                                return;
                            }
                        }
                        // The retry reuses the dialog's own context and runs only when the user
                        // taps the dialog's retry control.
                        final RetryTask downloadRetry = new RetryTask(context, audioEntity, listener);
                        loadingDialog.setRetryListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                downloadRetry.retry();
                            }
                        });
                    }
                } else {
                    if (listener != null) {
                        listener.onStateChanged(audioEntity, 2, 0);
                    }
                }
            }
        });
    }

    /**
     * Only the dialog's display changes; the progress field is left alone. Nothing happens while
     * showLoading is off.
     */
    private void updateProgress(final int progress) {
        if (showLoading) {
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (loadingDialog != null) {
                        loadingDialog.setProgress(progress);
                    }
                }
            });
        }
    }

    /**
     * Non-Activity contexts count as alive; only a null context or a finishing Activity does not.
     */
    private boolean isContextAlive(Context ctx) {
        return ctx != null && !(ctx instanceof Activity && ((Activity) ctx).isFinishing());
    }

    public void setTopicInfo(VideoTopicExtraInfoEntity topicInfo) {
        this.topicInfo = topicInfo;
    }

    public void setRecordDuration(int recordDuration) {
        this.recordDuration = recordDuration;
    }

    /**
     * The value used by checkDuration in mode 1, in milliseconds.
     */
    public int getRecordDuration(){
        return recordDuration;
    }

    /**
     * Posts the hand-off to the main thread when called from another thread.
     */
    public void enterRecordMode(final Context context, final AudioEntity audioItem) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                startRecordMode(context, audioItem);
            }
        });
    }

    /**
     * 模式0打开录制页，模式1把所选音乐返回给调用页面
     */
    private void startRecordMode(final Context context, final AudioEntity audioItem) {
        // Both modes cast the context to Activity, so callers must pass one. The dialog is
        // dismissed first.
        Logger.log("RecordMatrialDownloadManager", "### start enter record mode = " + mode);
        //去录制
        dismissDialog();
        if (mode == 0) {
            SvRecordEntranceHelper mRecordEntranceHelper = (new SvRecordEntranceHelper((Activity) context));
            mRecordEntranceHelper.openRecord(0, topicInfo, audioItem, null,0);
        } else if (mode == 1) {
            // The chosen audio becomes the playback manager's current audio before the result is
            // returned under the key "music".
            songDownloader.setCurrentAudio(audioItem);
            Intent intent = new Intent();
            intent.putExtra("music", audioItem);
            ((Activity) context).setResult(Activity.RESULT_OK, intent);
            ((Activity) context).finish();
        }
    }

    @Override
    public void prefetch(Context context, int state, int errorCode, DialogUtils.DialogCallback callback) {
        if (state == 2
                || state == -3) {
            ToastUtils2.showTextToastWithGravity(context, "网络不佳，请重新再试", Gravity.CENTER);
        } else if (state == 6) {
            DialogUtils.showDialog(context, null, "该音乐可录制长度小于视频最低长度要求，请您换一首歌曲", "好的", callback);
        } else if (state == 7) {
            DialogUtils.showDialog(context, null, "该音乐长度小于视频长度，请您换一首歌曲", "好的", callback);
        } else if (state == 3 && errorCode == -106) {
            ToastUtils2.showTextToastWithGravity(context, "资源加载失败", Gravity.CENTER);
        } else if (state == 3) {
            ToastUtils2.showTextToastWithGravity(context, "版权所限，暂不支持录制", Gravity.CENTER);
        }
    }

    @Override
    public void prefetch(Context context, int state, int errCode) {
        if (state == 2) {
            ToastUtils2.showTextToastWithGravity(context, "网络不佳，请重新再试", Gravity.CENTER);
        } else if (state == 3) {
            ToastUtils2.showTextToastWithGravity(context, "版权所限，暂不支持试听", Gravity.CENTER);
        }
    }

    /**
     * Stops everything for this instance: the manager is unregistered and cleared.
     */
    @Override
    public void cancelAll() {
        if (downloadManager != null) {
            downloadManager.unregister();
            downloadManager.clear();
        }
        if (mainHandler != null) {
            // A null token removes every queued runnable, including state notifications not yet
            // delivered.
            mainHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * The save goes through the playback manager with its flag set to true; nothing happens when
     * no audio was restored.
     */
    public void persistCurrentAudio() {
        if (currentAudio != null) {
            songDownloader.save(currentAudio, true);
        }
    }

    /**
     * Takes the playback manager's current audio only if it was saved, then clears the saved copy.
     * reset runs in both cases.
     */
    public void restoreCurrentAudio() {
        if (songDownloader.getCurrentAudio() != null && songDownloader.isSaved()) {
            currentAudio = AudioPlaybackManager.getInstance().getCurrentAudio();
            songDownloader.clear();
        } else {
            currentAudio = null;
        }
        songDownloader.reset();
    }

    /**
     * Unlike cancelAll, this keeps the registration and any queued main-thread callbacks.
     */
    public void cancelDownload() {
        if (downloadManager != null) {
            downloadManager.clear();
        }
    }

    /**
     * Looks up a finished download by hash in the download manager; returns null when there is no
     * manager.
     */
    @Override
    public DownloadItem getDownloadItem(String hash) {
        if (downloadManager != null) {
            return downloadManager.findDownloadedItem(hash);
        }
        return null;
    }

    /**
     * Listener for the lighter downloadAudio. It forwards raw percentages, never touches the
     * progress field, and never offers retry.
     */
    class AudioDownloadListener extends AudioDownloadManager.DownloadListener2 {

        private AudioEntity audioEntity;
        private AudioDownloadCallback listener;

        public AudioDownloadListener(AudioEntity audioEntity, AudioDownloadCallback listener) {
            this.audioEntity = audioEntity;
            this.listener = listener;
        }

        @Override
        public void onStart(Context context) {
            showLoadingDialog(context);
        }

        @Override
        public void onReplacePrompt() {
            // dismissDialog also clears queued downloads while the dialog is showing.
            dismissDialog();
        }

        @Override
        public void onWaiting(String key) {
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onPrepare();
                    }
                }
            });
        }

        @Override
        public void onError(String key, final int errorCode) {
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        // The is_part flag is copied from the base listener's entity when the
                        // download has one.
                        if (entity != null && audioEntity != null) {
                            audioEntity.is_part = entity.is_part;
                        }
                        // Connected with any code other than -101 or -3 reports state 3. Offline,
                        // or either of those codes, reports state 2. For example, offline with
                        // code -5 gives state 2.
                        if (NetworkUtils.isConnected(AppGlobal.getApplication()) && errorCode != -101
                                && errorCode != -3) {
                            listener.onStateChanged(audioEntity, 3, errorCode);
                        } else {
                            listener.onStateChanged(audioEntity, 2, errorCode);
                        }
                    }
                }
            });
        }

        @Override
        public void onCancel5(String key) {
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        if (entity != null && audioEntity != null) {
                            audioEntity.is_part = entity.is_part;
                        }
                        // A cancel is reported as state 4 with code 0.
                        listener.onStateChanged(audioEntity, 4, 0);
                    }
                }
            });
        }

        @Override
        public void onProgress2(String key, final int progress) {
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onProgress(progress);
                    }
                }
            });
        }
    }

    /**
     * Listener for the full chain. It halves download percentages into the 0 to 40 band and
     * honours retryOnFailure on errors and cancels.
     */
    class RecordDownloadListener extends AudioDownloadManager.DownloadListener2 {

        private Context context;
        private AudioEntity audioEntity;
        private AudioDownloadCallback listener;

        public RecordDownloadListener(Context context, AudioEntity audioEntity, AudioDownloadCallback listener) {
            this.context = context;
            this.audioEntity = audioEntity;
            this.listener = listener;
        }

        @Override
        public void onStart(Context context) {
            showLoadingDialog(context);
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    // The download message is set only for entities downloaded from the recording
                    // page.
                    if (loadingDialog != null && audioEntity.downloadMatrialInRecordPage) {
                        loadingDialog.setMessage("音乐下载中");
                    }
                }
            });
        }

        @Override
        public void onWaiting(String key) {
            // Playback is reset before waiting so the preview stops while the dialog is shown.
            AudioPlaybackManager.getInstance().reset();
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    showLoadingDialog(context);
                    if (listener != null) {
                        listener.onPrepare();
                    }
                }
            });
        }

        @Override
        public void onPrepared() {
            // The milestone is set silently; the dialog is not updated here.
            progress = 10;
        }

        @Override
        public void onProgress2(String hash, final int progress) {
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    // For example, 70 percent shows 35, and 90 would be 45 but is capped at 40.
                    // The field progress is not changed, because the parameter hides it.
                    int p = progress / 2;
                    if (p > 40) {
                        p = 40;
                    }
                    updateProgress(p);
                    if (listener != null) {
                        listener.onProgress(p);
                    }
                }
            });
        }

        @Override
        public void onError(String hash, final int errorCode) {
            // The paid-music event fires before the error is handled, whichever branch follows.
            if (entity != null && (entity.is_replace || entity.is_part)) {
                StatisticsReporter.onEvent("dk_record_click_paid_music");
            }
            Logger.log("RecordMatrialDownloadManager", "onError : key " + hash + " errorCode " + errorCode);
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    // With retry on, the dialog stays open and waits for the user. Otherwise the
                    // dialog closes and the state is 3 or 2, chosen as in the other listener.
                    if (retryOnFailure) {
                        showRetryDialog(audioEntity, listener);
                    } else {
                        dismissDialog();
                        if (NetworkUtil.isNetworkConnected(AppGlobal.getApplication())
                                && errorCode != -101 && errorCode != -3) {
                            if (listener != null) {
                                listener.onStateChanged(audioEntity, 3, errorCode);
                            }
                        } else {
                            if (listener != null) {
                                listener.onStateChanged(audioEntity, 2, errorCode);
                            }
                        }
                    }
                }
            });
        }

        @Override
        public void onDeclined(String hash) {

            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    // A declined download reports state 5 with code 0 and never offers retry.
                    dismissDialog();
                    if (listener != null) {
                        listener.onStateChanged(audioEntity, 5, 0);
                    }
                }
            });
        }

        @Override
        public void onCancel5(String hash) {
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    // A cancel also offers retry when retry is on; otherwise it reports state 4.
                    if (retryOnFailure) {
                        showRetryDialog(audioEntity, listener);
                    } else {
                        dismissDialog();
                        if (listener != null) {
                            listener.onStateChanged(audioEntity, 4, 0);
                        }
                    }
                }
            });
        }
    }


    /**
     * Restarts the audio chain from the step after the last recorded milestone, using the context
     * and entity captured when retry was offered.
     */
    public class RetryTask {
        private Context context;
        private AudioEntity audioEntity;
        private AudioDownloadCallback listener;

        public RetryTask(Context context, AudioEntity audioEntity, AudioDownloadCallback listener) {
            this.context = context;
            this.audioEntity = audioEntity;
            this.listener = listener;
        }

        /*
         * 40-下载音频完成
         * 60-下载歌词完成
         * 80-下载伴奏完成
         * 100-全部完成
         */
        public void retry() {
            // At 100 the chain counts as done and success is reported again. Any value outside 40,
            // 60 and 80, including 0 after a failure or 90, restarts from the file download.
            if (progress != 100) {
                updateProgress(progress);
                switch (progress) {
                    case 40:
                        downloadLyric(context, audioEntity, listener);
                        break;
                    case 60:
                        downloadAccompany(context, audioEntity, listener);
                        break;
                    case 80:
                        downloadAccompanyLyric(context, audioEntity, audioEntity.accompanyInfo, listener);
                        break;
                    default:
                        downloadAudio(context, audioEntity, listener);
                        break;
                }
            } else {
                notifyAudioState(audioEntity, 1, -1, listener);
            }
        }
    }

    /**
     * setPaused also writes this flag.
     */
    public void setRetryOnFailure(boolean enable) {
        this.retryOnFailure = enable;
    }

    // The same calls under the names the screens use.

    public void download(Context context, BeatEntity beatEntity, BeatDownloadCallback listener) {
        // Takes the beat chain, not the audio chain.
        downloadBeat(context, beatEntity, listener);
    }

    public void download(AudioEntity audioEntity, AudioDownloadCallback listener) {
        // Uses the context-free downloadAudio, so no lyric, accompaniment or duration check runs.
        downloadAudio(audioEntity, listener);
    }

    public void fetchAudio(AudioEntity audioEntity, AudioDownloadCallback listener) {
        downloadAudio(audioEntity, listener);
    }

    public void playAudio(AudioEntity audioEntity, AudioDownloadCallback listener) {
        downloadAudio(audioEntity, listener);
    }

    public DownloadItem findDownloadItem(String hash) {
        return getDownloadItem(hash);
    }

    public void handleAudioError(Context context, int state, int errorCode, DialogUtils.DialogCallback callback) {
        prefetch(context, state, errorCode, callback);
    }

    public void handleBeatError(Context context, int state, int errorCode, DialogUtils.DialogCallback callback) {
        prefetch(context, state, errorCode, callback);
    }

    public void handleChooseError(Context context, int state, int errorCode, DialogUtils.DialogCallback callback) {
        prefetch(context, state, errorCode, callback);
    }

    public void showDownloadError(Context context, int state, int errorCode, DialogUtils.DialogCallback callback) {
        prefetch(context, state, errorCode, callback);
    }

    public void showDownloadError(Context context, int state, int errorCode) {
        prefetch(context, state, errorCode);
    }

    public void handleDownloadError(Context context, int state, int errorCode) {
        prefetch(context, state, errorCode);
    }

    public void handlePlayDownloadError(Context context, int state, int errorCode) {
        prefetch(context, state, errorCode);
    }

    public void setLoadingEnabled(boolean enabled) {
        // Only affects dialogs created later; an existing dialog is neither shown nor hidden.
        setShowLoadingIfNeed(enabled);
    }

    /**
     * Pauses the song being listened to.
     */
    public void pause() {
        AudioPlaybackManager.getInstance().pause();
    }

    /**
     * Goes on with the song that was being listened to, if it is still loaded.
     */
    public void resume() {
        AudioPlaybackManager player = AudioPlaybackManager.getInstance();
        AudioEntity current = player.getCurrentAudio();
        // Resumes only a prepared, paused track; if nothing is loaded or it is already playing,
        // nothing happens.
        if (current != null && player.isPrepared() && !player.isPlaying()) {
            player.switchPlay(current, true);
        }
    }

    /**
     * Stops the downloads and the song being listened to.
     */
    public void release() {
        // cancelAll first drops queued runnables. dismissDialog then runs inline on the main
        // thread, or is posted after the purge, so it still runs.
        cancelAll();
        dismissDialog();
        AudioPlaybackManager.getInstance().stop();
    }

    /**
     * Called from the loading dialog's key listener when back is pressed.
     */
    public interface KeyBackListener {
        void onKeyBack();
    }

    /**
     * On the main thread the runnable runs at once, before the caller continues; from other
     * threads it is queued behind earlier posts.
     */
    private void runOnMainThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

    /**
     * Dismisses the dialog, then reports. The listener is called with no null check, so callers
     * must pass a non-null one.
     */
    private void notifyBeatState(final BeatEntity beatEntity, final int state, final int errCode, final BeatDownloadCallback listener) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                dismissDialog();
                listener.onBeatStateChanged(beatEntity, state, errCode);
            }
        });
    }

    /**
     * Same order as notifyBeatState: the dialog closes, which clears queued downloads while it
     * shows, and then the state is delivered. The listener must not be null.
     */
    private void notifyAudioState(final AudioEntity audioEntity, final int state, final int errCode, final AudioDownloadCallback listener) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                dismissDialog();
                listener.onStateChanged(audioEntity, state, errCode);
            }
        });
    }

    /**
     * The field is read at each back press, so a listener set after the dialog exists still takes
     * effect.
     */
    public void setKeyBackListener(KeyBackListener keyBackListener) {
        this.keyBackListener = keyBackListener;
    }
}
