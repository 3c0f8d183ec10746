/*
 * Drives the clip step for a local media file: it turns the ClipView's scroll position into start
 * and end times in milliseconds, shows the chosen length and limit hints, and on the start button
 * cuts the audio to a new file in the background. Each scroll-state change runs
 * dispatchClipChange, which stores the range in the shared SvUgcMediaEntity and notifies the
 * OnClippedListener. startTranscode later reads that stored range. Progress from the cutter
 * reaches the main thread through the handler. On success the music goes back to the calling
 * activity in mode 1; other modes open recording.
 */
package com.zaltatro.shortvideoapp.module.ugc;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltatro.common.utils.FileIoUtils;
import com.zaltatro.fanxing.core.common.base.BaseLifecycle;
import com.zaltatro.fanxing.core.common.handler.WeakHandler;
import com.zaltatro.fanxing.core.common.logger.Logger;
import com.zaltatro.fanxing.core.common.utils.DateTimeUtil;
import com.zaltatro.fanxing.core.common.utils.ToastUtils2;
import com.zaltatro.fanxing.core.statistics.StatisticsReporter;
import com.zaltatro.fanxing.modul.entrance.SvRecordEntranceHelper;
import com.zaltatro.fanxing.shortvideo.controller.impl.PublishManager;
import com.zaltatro.fanxing.shortvideo.song.dialog.TranscodeProgressDialog;
import com.zaltatro.fanxing.shortvideo.widget.clip.ClipView;
import com.zaltatro.shortvideo.media.base.api.AudioTranscodeApi;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.common.action.SimpleErrorAction;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioEntity;
import com.zaltatro.shortvideoapp.module.ugc.entity.SvUgcMediaEntity;

import java.util.Locale;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class AudioClipDelegate extends BaseLifecycle implements
        View.OnClickListener, ProgressListener {

    private static final String TAG = "SvUgcAudioClipDelegate";

    /**
     * Message what for transcode progress; arg1 carries the value that handleMessage passes to the
     * dialog.
     */
    private static final int MSG_PROGRESS = 1;

    /**
     * Shared with the caller: applyClipRange writes mClipStart, mClipEnd and mClipDuration into
     * it, and startTranscode reads those bounds back.
     */
    private SvUgcMediaEntity mediaEntity;

    private ClipView clipView;

    private TextView durationText;
    private TextView limitText;
    private TextView limitToastText;
    private TextView startButton;

    private TranscodeProgressDialog transcodeDialog;

    /**
     * Clip bounds in milliseconds from the start of the source, recomputed on every scroll-state
     * change.
     */
    private long startTime;
    private long endTime;

    private OnClippedListener clipListener;

    /**
     * Holds the transcode subscription so onDestroy can cancel it and drop a result that would
     * arrive after the screen is gone.
     */
    private CompositeSubscription subscriptions;

    /**
     * Bound to the main looper so progress sent from the transcode thread can update the dialog;
     * any other what value is left unhandled by returning false.
     */
    private WeakHandler handler = new WeakHandler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            boolean result = false;
            switch (msg.what) {
                case MSG_PROGRESS:
                    if (transcodeDialog != null) {
                        transcodeDialog.setProgress(msg.arg1);
                    }
                    result = true;
                    break;
                default:
                    break;
            }
            return result;
        }
    });

    private int mode;
    /**
     * Shortest allowed clip in ms; the 5 s default is replaced by the constructor argument only in
     * mode 1.
     */
    private long minDuration = 5 * 1000L;
    /**
     * Longest allowed clip in ms; 0 or less means unset, and clampDuration then fills it from
     * PublishManager settings.
     */
    private long maxDuration;
    /**
     * When true, the next limit hit in updateDurationHint restores the plain length text instead
     * of showing the limit hint.
     */
    private boolean limitToastShowing = false;

    public AudioClipDelegate(Activity activity, SvUgcMediaEntity mediaEntity,
                             int mode,
                             long minDuration) {
        super(activity);
        this.mediaEntity = mediaEntity;
        subscriptions = new CompositeSubscription();
        this.mode = mode;
        // Read as an int extra with default 0, which leaves the limit for clampDuration to fill.
        maxDuration = activity.getIntent().getIntExtra("cur_record_max_duration", 0);
        if (this.mode == 1) {
            this.minDuration = minDuration;
        }
        // Opens recording on the path other than mode 1; released in onDestroy.
        resultHandler = new SvRecordEntranceHelper(this.activity);
    }

    @Override
    public void attachView(View rootView) {
        super.attachView(rootView);
        clipView = (ClipView) rootView.findViewById(
                R.id.sv_ugc_scv);
        clipView.setNeedDrawProgress(true);
        durationText = (TextView) rootView.findViewById(
                R.id.sv_ugc_duration_tv);
        limitText = (TextView) rootView.findViewById(
                R.id.sv_ugc_limit_tv);
        limitToastText = (TextView) rootView.findViewById(
                R.id.sv_ugc_limit_toast_tv);
        startButton = (TextView) rootView.findViewById(
                R.id.sv_ugc_start_btn);
        // Mode 1 hands the music back to the caller, so its button label differs from the label of
        // the flow that starts shooting.
        if (mode == 1) {
            startButton.setText("裁剪音乐并使用");
        } else {
            startButton.setText("裁剪音乐并开始拍摄");
        }
        startButton.setOnClickListener(this);
        clipView.setOnScrollStateChangedListener(new ClipView.OnScrollStateChangedListener() {
            @Override
            public void onScrollStateChanged(int state) {
                Logger.log(TAG, "onScrollStateChanged: " + state);
                // Every scroll-state change recomputes the range, whatever the state value.
                dispatchClipChange(state);
            }
        });
        // setupClipView defers its work with a post, so the first range is computed on a later
        // main-thread pass.
        setupClipView(mediaEntity);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cleanup cancels the pending hint task, closes the dialog, then drops the transcode
        // subscription, so no late result can finish the activity or open recording.
        handler.removeCallbacks(hideLimitToastTask);
        if (transcodeDialog != null && transcodeDialog.isShowing()) {
            transcodeDialog.dismiss();
        }
        if (subscriptions != null) {
            subscriptions.unsubscribe();
        }
        if (resultHandler != null) {
            resultHandler.release();
        }
        clipView.setOnScrollStateChangedListener(null);
    }


    /**
     * Converts the ClipView's start position to ms as ceil(startPosition * scaleDuration * 1000 /
     * scaleWidth); endTime adds the clipping duration in seconds times 1000. For example,
     * startPosition 200, scaleDuration 1 and scaleWidth 20 give 10000 ms, and a 15.0 s clip gives
     * endTime 25000. The hint and the entity are updated before the listener sees the range.
     */
    private void dispatchClipChange(int state) {
        float scaledDuration = clipView.getClippingDuration();

        Logger.log(TAG, "onScrollStateChanged: mClippedDuration=" + scaledDuration);

        float range = (clipView.getStartPosition()
                + 0
        ) * clipView.getScaleDuration() * 1000.0F;

        startTime = (long) Math.ceil(range / clipView.getScaleWidth());
        endTime = (long) Math.ceil(startTime + scaledDuration * 1000);
        updateDurationHint(scaledDuration);
        applyClipRange(startTime, endTime);
        if (clipListener != null) {
            clipListener.onClipped(startTime, endTime, endTime - startTime, state);
        }
    }


    /**
     * Shows the chosen length to one decimal and, when it sits on the minimum or maximum, swaps in
     * a whole-second limit hint for 2 s. Both limits are divided by 1000 as longs before becoming
     * floats, so 5500 ms compares as 5.0 s. The match uses a tolerance of 1e-6 for the minimum and
     * 1e-5 for the maximum because the length arrives as a float.
     */
    private void updateDurationHint(float duration) {
        final float F_MIN_DURATION = (minDuration / 1000) * 1.0F;
        final float F_MAX_DURATION = (maxDuration / 1000) * 1.0F;

        boolean isSmallEql =
                Math.abs(duration - F_MIN_DURATION) <= 0.000001F;
        boolean isGreatEql =
                Math.abs(duration - F_MAX_DURATION) <= 0.00001F;

        limitText.setText(String.format(Locale.getDefault(),
                "已选择%.1f秒", duration));


        if (isSmallEql || isGreatEql) {
            // limitToastShowing is set true only around the first dispatch in setupClipView, so
            // this branch keeps the opening range from showing the hint and clears the flag.
            if (limitToastShowing) {
                limitText.setVisibility(View.VISIBLE);
                limitToastText.setVisibility(View.GONE);
                limitToastShowing = false;
            } else {

                float constraint = (isSmallEql ? F_MIN_DURATION : F_MAX_DURATION);

                String string = isSmallEql ? "至少" : "最多";

                limitToastText.setText(String.format(
                        Locale.getDefault(), "%s选择%.0f秒", string, constraint));

                limitText.setVisibility(View.GONE);
                limitToastText.setVisibility(View.VISIBLE);
                // Removing the pending task first restarts the 2 s timer on a repeat hit, so an
                // older post cannot hide the hint early.
                handler.removeCallbacks(hideLimitToastTask);
                handler.postDelayed(hideLimitToastTask, 2000L);
            }
        } else {
            limitText.setVisibility(View.VISIBLE);
            limitToastText.setVisibility(View.GONE);
        }
    }


    /**
     * The stored range is what startTranscode cuts, so the entity must be updated here before the
     * button is pressed; a null entity still gets the text updated.
     */
    private void applyClipRange(long clipStart, long clipEnd) {
        if (mediaEntity != null) {
            mediaEntity.mClipStart = clipStart;
            mediaEntity.mClipEnd = clipEnd;
            mediaEntity.mClipDuration =
                    DateTimeUtil.formatDuration(clipEnd - clipStart, false);
        }
        String startTimeStr = DateTimeUtil.formatDuration(clipStart, false);
        String endTimeStr = DateTimeUtil.formatDuration(clipEnd, false);
        durationText.setText(String.format(
                Locale.getDefault(),
                "%s开始 - %s结束",
                startTimeStr, endTimeStr));
    }

    /**
     * Restores the plain length text after the limit hint; onDestroy removes it so it does not run
     * after the screen is gone.
     */
    private Runnable hideLimitToastTask = new Runnable() {
        @Override
        public void run() {
            limitToastText.setVisibility(View.GONE);
            limitText.setVisibility(View.VISIBLE);
        }
    };

    /**
     * Posted onto the ClipView, so it runs on a later main-thread pass. Duration, minimum and
     * maximum must be set before dispatchClipChange(0) reads the clipping geometry, and
     * clampDuration also fills maxDuration, which updateDurationHint needs.
     */
    private void setupClipView(final SvUgcMediaEntity mediaEntity) {
        if (mediaEntity != null) {
            clipView.post(new Runnable() {
                @Override
                public void run() {
                    long duration = mediaEntity.mDuration;
                    clipView.setVideoDuration(duration);
                    clipView.setMinClippingDuration(minDuration);
                    clipView.setMaxDuration((int) clampDuration(duration));
                    float totalWith = clipView.getScaleCounts() *
                            clipView.getScaleWidth();
                    Logger.log(TAG, "totalWith: " + totalWith);
                    limitToastShowing = true;
                    dispatchClipChange(0);
                    limitToastShowing = false;
                    // Shows the missing-file toast early; the result is ignored here and checked
                    // again on start.
                    checkSourceExists();
                }
            });
        }
    }


    /**
     * Returns the clip's upper bound in ms: the source duration, capped at maxDuration. If no
     * maximum came from the intent, it is set from the cutAudioDuration setting (default 15) in
     * seconds and kept between 15 s and selectAudioDuration (default 300) seconds. For example,
     * settings 60 and 300 give 60000, so a 200000 ms source returns 60000. The computed
     * maxDuration is kept for later calls.
     */
    private long clampDuration(long duration) {
        if (maxDuration <= 0) {
            int minCut = PublishManager.getInstance().getInt(
                    "cutAudioDuration", 15);
            int maxCut = PublishManager.getInstance().getInt(
                    "selectAudioDuration", 300);
            maxDuration = minCut * 1000;

            if (maxDuration < 15 * 1000) {
                maxDuration = 15 * 1000;
            } else if (maxDuration > maxCut * 1000) {
                maxDuration = maxCut * 1000;
            }
        }
        if (duration >= maxDuration) {
            return maxDuration;
        }
        return duration;
    }

    public void setOnClippedListener(OnClippedListener clipListener) {
        this.clipListener = clipListener;
    }

    private SvRecordEntranceHelper resultHandler;

    @Override
    public void onClick(View v) {
        // Only the start button is handled; the event is logged before the source check, so it
        // also counts taps that end in the missing-file toast.
        int id = v.getId();
        if (id == R.id.sv_ugc_start_btn) {
            StatisticsReporter.onEvent("dk_local_video_cut_start");
            startTranscode();
        }
    }

    /**
     * Stops on a missing file and on a second tap while a cut runs; the background task's finally
     * block clears the flag.
     */
    private void startTranscode() {
        if (!checkSourceExists()) {
            return;
        }
        if (transcoding) {
            return;
        }
        transcoding = true;
        // The dialog is built once, with a message chosen by whether the source is audio; later
        // calls reuse it and reset its progress to 0.
        if (transcodeDialog == null) {
            transcodeDialog = new TranscodeProgressDialog(getActivity());
            transcodeDialog.setMessage(mediaEntity.isAudio() ? "音乐裁剪中…" : "音乐提取中…");
        }
        if (transcodeDialog.isShowing()) {
            transcodeDialog.dismiss();
        }
        transcodeDialog.setProgress(0);
        transcodeDialog.show();

        // The cut runs synchronously inside map on an io thread and yields false if execute
        // throws; otherwise it yields the callback's success flag.
        Subscription subscribe = Observable.just(mediaEntity)
                .map(new Func1<SvUgcMediaEntity, Boolean>() {
                    @Override
                    public Boolean call(SvUgcMediaEntity entity) {
                        // Clip bounds are narrowed to int milliseconds; the output goes to the
                        // entity's clipped path.
                        AudioTranscodeApi api = new AudioTranscodeApi(entity.mPath,
                                (int) mediaEntity.mClipStart, (int) mediaEntity.mClipEnd, entity.getClippedPath());
                        TranscodeCallback callback = new TranscodeCallback() {
                            @Override
                            public void onProgress(int progress) {
                                Logger.log("SvUgcAudioClipDelegate", "onProgress: progress=" + progress);
                                if (handler == null) {
                                    return;
                                }
                                // Posts to the main-looper handler, which sets the dialog's
                                // progress from arg1.
                                handler.obtainMessage(MSG_PROGRESS, progress, 0).sendToTarget();
                            }

                            @Override
                            public void onCancel() {

                            }
                        };
                        api.setCallback(callback);
                        try {
                            api.execute(false);
                        } catch (Exception e) {
                            Logger.log(TAG, "transcode failed: " + e);
                            return false;
                        } finally {
                            transcoding = false;
                        }
                        return callback.isSuccess();
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean result) {
                        if (transcodeDialog != null) {
                            transcodeDialog.dismiss();
                        }
                        if (result) {
                            AudioEntity entity = AudioEntity.from(mediaEntity);
                            // Mode 1 returns the cut audio as the music extra with RESULT_OK and
                            // closes the activity; other modes open recording.
                            if (mode == 1) {
                                Intent intent = new Intent();
                                intent.putExtra("music", entity);
                                getActivity().setResult(Activity.RESULT_OK, intent);
                                getActivity().finish();
                            } else {
                                if (resultHandler != null) {
                                    resultHandler.openRecordDefault();
                                }
                            }
                        } else {
                            ToastUtils2.makeTextToastWithDuration(getActivity(),
                                    "提取失败，请重试", Toast.LENGTH_SHORT);
                        }
                    }
                }, new SimpleErrorAction());
        if (subscriptions != null) {
            subscriptions.add(subscribe);
        }
    }

    /**
     * Set on the main thread in startTranscode and cleared on the io thread when the cut ends,
     * whether it passes or fails.
     */
    private boolean transcoding = false;

    /**
     * Playback progress forwarded by the fragment moves the ClipView's progress mark, which
     * attachView enabled.
     */
    @Override
    public void onProgressChanged(float progress) {
        if (clipView != null) {
            clipView.setProgress(progress);
        }
    }

    private boolean sourceExists() {
        return mediaEntity != null && FileIoUtils.isFileExist(mediaEntity.mPath);
    }

    /**
     * Shows a toast when the entity is null or no file exists at its path; callers stop when this
     * returns false.
     */
    private boolean checkSourceExists() {
        boolean exists = sourceExists();
        if (!exists) {
            ToastUtils2.makeTextToastWithDuration(getActivity(), "文件不存在", Toast.LENGTH_SHORT);
        }
        return exists;
    }
}
