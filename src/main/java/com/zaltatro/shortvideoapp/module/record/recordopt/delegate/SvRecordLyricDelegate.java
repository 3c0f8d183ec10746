/*
 * Shows karaoke-style lyrics during recording, kept in step with the presenter's elapsed time, and
 * drives a lyric on/off switch, a 3-2-1 start countdown and a short-lived sing hint. The presenter
 * feeds it through handleMessage, which loads lyrics, shows or hides the panel, and seeks or
 * starts per-tick position updates on the shared handler. Lyrics are loaded off the main thread by
 * LyricManager, cached by file path, and bound to the view. onSelect must run before init, because
 * init and every delayed task rely on the handler and session it stores.
 */
package com.zaltatro.shortvideoapp.module.record.recordopt.delegate;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;

import com.zaltatro.fanxing.core.common.logger.Logger;
import com.zaltatro.fanxing.core.statistics.StatisticsReporter;
import com.zaltatro.fanxing.shortvideo.entity.RecordSession;
import com.zaltatro.framework.lyric.LyricData;
import com.zaltatro.framework.lyric.LyricLoadResult;
import com.zaltatro.framework.lyric.LyricManager;
import com.zaltatro.framework.lyric2.NewLyricView;
import com.zaltatro.shortvideo.common.util.FileUtils2;
import com.zaltatro.shortvideo.common.util.SpUtils;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.common.action.SimpleErrorAction;
import com.zaltatro.shortvideoapp.module.record.recordopt.contract.RecordContract;
import com.zaltatro.shortvideoapp.widget.SvTextImageView;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SvRecordLyricDelegate extends RecordBasePresenter<RecordContract.RecordPresenter> {
    private static final String TAG = "SvRecordLyricDelegate";

    private SvTextImageView lyricSwitchView;
    private View pageView;
    private NewLyricView lyricView;
    /**
     * Keyed by lyric file path and holding data whose intro is already prepended, so a cache hit
     * is never padded twice.
     */
    private ArrayMap<String, LyricData> lyricCache = new ArrayMap<>();
    private View startIndicatorLayout;
    private View startIndicatorPoint1;
    private View startIndicatorPoint2;
    private View startIndicatorPoint3;
    private Handler handler;
    private LyricManager lyricLoader;
    private RecordSession recordSession;
    private boolean lyricStarted = false;
    private View singToastView;
    private final int maxSwitchCount = 5;
    /**
     * -1 means the stored count has not been read from preferences yet; showSingToast reads it on
     * first use.
     */
    private int switchAccompanyTimes = -1;
    private boolean hasLyric = false;
    /**
     * Set when a load starts and compared in syncPlayback, so updates only run while the loaded
     * lyric matches the session's current audio.
     */
    private String audioHash;//当前会话的音频hash，没有时为null

    public SvRecordLyricDelegate(Activity activity) {
        super(activity);
    }

    @Override
    public void bindView(View root) {
        this.pageView = root;
        lyricSwitchView = (SvTextImageView) root.findViewById(R.id.sv_record_lyric_stiv);
        lyricSwitchView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The presenter flag is flipped from the switch's current state, then
                // refreshSwitchView copies it back, so afterwards isChecked is the new state and
                // the report sends "0" for on and "1" for off.
                boolean checked = lyricSwitchView.isChecked();
                presenter.setLyricShow(!checked);
                refreshSwitchView();
                StatisticsReporter.report("dk_record_tab_krc", lyricSwitchView.isChecked() ? "0" : "1");
            }
        });
    }

    @Override
    protected void init() {
        final ViewStub mViewStub = (ViewStub) pageView.findViewById(R.id.sv_record_main_lyric_layout_vs);
        // The stub exists only until its first inflate; after that it is gone from the tree and
        // the inflated layout is found by its own id.
        if (mViewStub != null) {
            rootView = mViewStub.inflate();
        } else {
            rootView = pageView.findViewById(R.id.sv_record_lyric_layout);
        }
        startIndicatorLayout = rootView.findViewById(R.id.dk_song_start_indicator_layout);
        startIndicatorPoint1 = rootView.findViewById(R.id.dk_song_start_indicator_point_1);
        startIndicatorPoint2 = rootView.findViewById(R.id.dk_song_start_indicator_point_2);
        startIndicatorPoint3 = rootView.findViewById(R.id.dk_song_start_indicator_point_3);
        initLyricView();
    }

    private void initLyricView() {
        lyricView = (NewLyricView) rootView.findViewById(R.id.sv_record_lyric_nv);
        if (lyricLoader != null)
            lyricLoader.setView(lyricView);
        // Fallback start: if nothing has turned accompany mode on within 3300 ms, apply the
        // session's current mode once; onAccompanyModeChanged(true) sets lyricStarted, so this
        // runs at most once.
        if (handler != null) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!lyricStarted) {
                        lyricStarted = true;
                        onAccompanyModeChanged(recordSession.isAccompanyMode());
                    }
                }
            }, 3300);
        }
    }


    @Override
    public int getId() {
        return 7;
    }

    @Override
    public void onSelect(RecordContract.RecordPresenter communications) {
        super.onSelect(communications);
        handler = communications.getHandler();
        recordSession = presenter.getRecordSession();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {

    }

    @Override
    public void show() {
        super.show();
        // Seeks to the session start offset so the first visible line matches where recording
        // begins.
        updateLyricPosition(recordSession.getStartMls());
        refreshSwitchView();
    }

    @Override
    public void hide() {
        super.hide();
        pausePlayback();
        refreshSwitchView();
    }

    @Override
    public void onPause() {
        super.onPause();
        pausePlayback();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears every pending callback and message on this handler, not only this delegate's,
        // including the delayed start and the toast hide.
        if (handler != null)
            handler.removeCallbacksAndMessages(null);
        stopLyric();
        if (lyricLoader != null) {
            lyricLoader.release();
            lyricLoader = null;
        }
    }

    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
            case 19:
            case 28:
                // Showing needs both a loaded lyric and the user's display switch on; otherwise
                // the message is ignored.
                if (hasLyric && presenter != null && presenter.isLyricShow()) {
                    show();
                }
                break;
            case 20:
                hide();
                break;
            case 25:
                syncPlayback();
                break;
            case 31:
                // The session is re-read before loading, so the lyric path and audio hash come
                // from the current one.
                recordSession = presenter.getRecordSession();
                loadLyric();
                refreshSwitchView();
                break;
            case 33:
                loadLyric();
                break;
            case 34:
                seekLyric(message.arg1, message.arg2);
                break;
            case 35:
                updateStartIndicator(message.arg1);
                break;
            case 38:
                if (initialized)
                    updateLyricPosition(recordSession.getRecordedDuration() + recordSession.getStartMls());
                break;
            default:
                break;
        }
    }

    private void syncPlayback() {
        if (presenter.isRecording() && TextUtils.equals(audioHash, recordSession.getAudioHash())) {
            long playPosition = presenter.getElapsedTime();
            if (Logger.enabled) {
                Logger.debug(TAG, "playPosition: " + playPosition);
            }

            // A zero elapsed time is skipped, so no update runs before playback has actually
            // advanced.
            if (playPosition != 0) {
                startLyricUpdate();
            }
        } else {
            pausePlayback();
        }
    }

    public void pausePlayback() {
        if (Logger.enabled) {
            Logger.debug(TAG, "pausePlayer");
        }
        if (handler != null)
            handler.removeCallbacks(updateLyricRunnable);
    }

    private void updateStartIndicator(int leftTime) {
        if (Logger.enabled) {
            Logger.debug(TAG, "updateStartIndicatorView: " + leftTime);
        }
        // Repeated counts are ignored so visibility is only touched when the number changes.
        if (lastIndicatorPoint == leftTime)
            return;
        lastIndicatorPoint = leftTime;
        if (startIndicatorLayout != null) {
            // 3 shows three dots, 2 shows two, 1 shows one; 0, negatives and 4 or more hide the
            // whole layout.
            if (leftTime > 0 && leftTime < 4) {
                startIndicatorLayout.setVisibility(View.VISIBLE);
                if (leftTime == 3) {
                    startIndicatorPoint1.setVisibility(View.VISIBLE);
                    startIndicatorPoint2.setVisibility(View.VISIBLE);
                    startIndicatorPoint3.setVisibility(View.VISIBLE);
                } else if (leftTime == 2) {
                    startIndicatorPoint1.setVisibility(View.VISIBLE);
                    startIndicatorPoint2.setVisibility(View.VISIBLE);
                    startIndicatorPoint3.setVisibility(View.GONE);
                } else {
                    startIndicatorPoint1.setVisibility(View.VISIBLE);
                    startIndicatorPoint2.setVisibility(View.GONE);
                    startIndicatorPoint3.setVisibility(View.GONE);
                }
            } else {
                startIndicatorLayout.setVisibility(View.GONE);
            }
        }
    }

    private void startLyricUpdate() {
        // The update touches the lyric view, so off the main thread it is posted to the handler
        // instead of run inline.
        if (presenter.isMainThread()) {
            updateLyricRunnable.run();
        } else {
            handler.post(updateLyricRunnable);
        }
    }

    /**
     * Performs one position update from the presenter's elapsed time; it does not repost itself,
     * so each syncPlayback call drives one tick.
     */
    private Runnable updateLyricRunnable = new Runnable() {
        @Override
        public void run() {
            if (initialized) {
                updateLyricPosition(presenter.getElapsedTime());
            }
        }
    };
    private int lastIndicatorPoint = -1;
    private Runnable hideToastRunnable = new Runnable() {
        @Override
        public void run() {
            hideSingToast();
        }
    };

    /**
     * The session's adjust value is added to every seek, e.g. position 8000 with adjust -200 seeks
     * to 7800; with no session the adjust is 0.
     */
    private void updateLyricPosition(long position) {
        int adjust = 0;
        if (recordSession != null) {
            adjust = recordSession.getAdjustMs();
        }
        seekLyric(position, adjust);
    }

    private void seekLyric(long position, int adjust) {
        if (lyricLoader != null) {
            lyricLoader.seek(position + adjust);
            lyricLoader.refresh();
        }
    }

    private void loadLyric() {
        // Captured in a final local so the callback uses this session even if message 31 replaces
        // the field before the load finishes.
        final RecordSession session = this.recordSession;
        // With no audio hash there is nothing to load, so the switch is hidden, the hash cleared
        // and any running lyric stopped.
        if (session == null || TextUtils.isEmpty(session.getAudioHash())) {
            hideSwitchView();
            audioHash = null;
            stopLyric();
            return;
        }

        audioHash = session.getAudioHash();
        rx.Observable<LyricData> observable = createLyricObservable();
        if (observable != null) {
            observable.subscribe(
                    new rx.functions.Action1<LyricData>() {
                        @Override
                        public void call(LyricData lyricData) {
                            // The result is recorded even when hidden, so later show messages know
                            // whether a lyric exists.
                            hasLyric = lyricData != null;
                            if (hasLyric) {
                                if (presenter != null && presenter.isLyricShow()) {
                                    show();
                                    onAccompanyModeChanged(session.isOpenAccompany());
                                }
                            } else {
                                hideSwitchView();
                            }
                        }
                    }, new SimpleErrorAction<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            super.call(throwable);
                            hideSwitchView();
                        }
                    });
        } else {
            hideSwitchView();
            stopLyric();
        }
    }

    /**
     * Switch visibility follows the session's lyric mode, while its checked state and label follow
     * the presenter's display flag.
     */
    private void refreshSwitchView() {
        if (lyricSwitchView == null)
            return;
        if (presenter == null) {
            return;
        }
        boolean hasLyricMode = recordSession.hasLyricMode();
        lyricSwitchView.setVisibility(hasLyricMode ? View.VISIBLE : View.GONE);
        boolean lyricShown = presenter.isLyricShow();
        lyricSwitchView.setChecked(lyricShown);
        lyricSwitchView.setText(lyricShown ? "提词板/开" : "提词板/关");
    }

    private void hideSwitchView() {
        // Posted to the handler because loadLyric's failure paths can reach this from an error
        // callback or before the view is ready.
        handler.post(new Runnable() {
            @Override
            public void run() {
                lyricSwitchView.setVisibility(View.GONE);
            }
        });
    }


    public void stopLyric() {
        Logger.debug(TAG, "stopPlayLyric");

        if (handler != null)
            handler.removeCallbacks(updateLyricRunnable);
        // hide() also pauses updates and refreshes the switch, leaving the panel hidden with
        // nothing pending.
        hide();
    }

    private rx.Observable<LyricData> createLyricObservable() {
        // Returns null when there is no hash or no lyric file; loadLyric then hides the switch and
        // stops the lyric.
        if (TextUtils.isEmpty(audioHash))
            return null;
        if (lyricLoader == null) {
            // The singleton is fetched lazily because onDestroy releases it and nulls the field,
            // so a later load gets it again.
            lyricLoader = LyricManager.getInstance();
        }
        boolean isPreview = presenter.isPreviewMode();
        if (Logger.enabled) {
            Logger.debug(TAG, "加载歌词，isPlayingSingHighModePreView: " + isPreview);
        }

        // Preview and normal recording can use different lyric files, and since the cache is keyed
        // by this path they are cached separately.
        final String path = recordSession.getRecordLyricPath(isPreview);
        if (!FileUtils2.exists(path)) {
            return null;
        }

        final LyricData cacheKrc;
        synchronized (lyricCache) {
            cacheKrc = lyricCache.get(path);
        }
        rx.Observable<LyricData> observable = null;
        // On a hit the lyric is bound immediately on the calling thread and emitted synchronously
        // through just().
        if (cacheKrc != null) {
            lyricLoader.setLyric(cacheKrc);
            observable = rx.Observable.just(cacheKrc);
        } else {
            // On a miss the file is read and padded on an IO thread, and the subscriber is called
            // back on the main thread; a failed load emits null rather than an error.
            observable = rx.Observable.just(path)
                    .map(new rx.functions.Func1<String, LyricData>() {

                        @Override
                        public LyricData call(String path) {
                            LyricLoadResult result = lyricLoader.load(path);
                            if (result != null && result.lyricData != null) {
                                prependIntro(result.lyricData);
                                lyricLoader.setLyric(result.lyricData);

                                // Loads started by two messages at once end on two IO threads.
                                synchronized (lyricCache) {
                                    lyricCache.put(path, result.lyricData);
                                }
                                return result.lyricData;
                            }
                            return null;
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io());
        }
        return observable;
    }

    private void prependIntro(LyricData lyricData) {
        //如果歌词开始时间>3秒，则在首行前加上3秒提示（6个占位字）
        long[] rowBeginTime = lyricData.getRowBeginTime();
        // Assumes at least one row. Only lines starting after 3000 ms get the intro, so there is
        // room to pull the row start back by 3000 ms.
        if (rowBeginTime[0] > 3000L) {

            String[][] oldWords = lyricData.getWords();
            String[][] newWords = new String[oldWords.length][];
            for (int i = 0; i < oldWords.length; i++) {
                if (i == 0) {
                    // The six slots alternate dot and space, so the first row reads as three dots
                    // before the original words.
                    newWords[i] = new String[oldWords[i].length + 6];
                    for (int j = 0; j < newWords[i].length; j++) {
                        if (j < 6) {
                            newWords[i][j] = j % 2 == 0 ? "•" : " ";
                        } else {
                            newWords[i][j] = oldWords[i][j - 6];
                        }
                    }
                } else {
                    newWords[i] = oldWords[i];
                }
            }
            lyricData.setWords(newWords);

            long[][] oldWordBeginTime = lyricData.getWordBeginTime();
            long[][] newWordBeginTime = new long[oldWordBeginTime.length][];
            for (int i = 0; i < newWordBeginTime.length; i++) {
                if (i == 0) {
                    newWordBeginTime[i] = new long[oldWordBeginTime[i].length + 6];
                    for (int j = 0; j < newWordBeginTime[i].length; j++) {
                        if (j < 6) {
                            // Integer division gives 0, 1000, 1000, 2000, 2000, 3000 for j = 0 to
                            // 5, so each dot starts one second after the previous one, with a
                            // space sharing each later start.
                            newWordBeginTime[i][j] = (j + 1) / 2 * 1000;
                        } else {
                            // The row start moves 3000 ms earlier below, so each original word is
                            // pushed 3000 ms later within the row to keep its place after the
                            // intro.
                            newWordBeginTime[i][j] = oldWordBeginTime[i][j - 6] + 3000L;
                        }
                    }
                } else {
                    newWordBeginTime[i] = oldWordBeginTime[i];
                }
            }
            lyricData.setWordBeginTime(newWordBeginTime);

            long[][] oldWordDelayTime = lyricData.getWordDelayTime();
            long[][] newWordDelayTime = new long[oldWordDelayTime.length][];
            for (int i = 0; i < newWordDelayTime.length; i++) {
                if (i == 0) {
                    newWordDelayTime[i] = new long[oldWordDelayTime[i].length + 6];
                    for (int j = 0; j < newWordDelayTime[i].length; j++) {
                        if (j < 6) {
                            // Dots last 1000 ms and spaces 0 ms, so the three dots fill the 3000
                            // ms intro exactly.
                            newWordDelayTime[i][j] = j % 2 == 0 ? 1000 : 0;
                        } else {
                            newWordDelayTime[i][j] = oldWordDelayTime[i][j - 6];
                        }
                    }
                } else {
                    newWordDelayTime[i] = oldWordDelayTime[i];
                }
            }
            lyricData.setWordDelayTime(newWordDelayTime);

            // Example: a first row at 5000 ms lasting 4000 ms becomes a row at 2000 ms lasting
            // 7000 ms, its first original word still following the three dots.
            rowBeginTime[0] -= 3000L;
            long[] rowDelayTime = lyricData.getRowDelayTime();
            rowDelayTime[0] += 3000L;
        }
    }

    private void onAccompanyModeChanged(boolean accompanyMode) {
        if (accompanyMode) {
            // Marking the lyric started here cancels the 3300 ms fallback in initLyricView.
            lyricStarted = true;
            showSingToast();
        } else {
            hideSingToast();
        }
    }

    private void showSingToast() {
        // The count persists in preferences, so the hint appears at most maxSwitchCount times
        // across sessions, not per session.
        if (switchAccompanyTimes == -1) {
            switchAccompanyTimes = (int) SpUtils.get(getContext(), "current_sv_switch_accompany_time", 0);
        }

        if (switchAccompanyTimes >= maxSwitchCount)
            return;

        if (singToastView == null) {
            final ViewStub mSingHighToastStub = (ViewStub) pageView.findViewById(R.id.sv_record_main_sing_toast_layout_vs);
            if (mSingHighToastStub != null) {
                singToastView = mSingHighToastStub.inflate();
            } else {
                singToastView = pageView.findViewById(R.id.sv_record_main_sing_toast_layout);
            }
        }
        // Counted only when the hint actually becomes visible, so repeated calls while it is
        // showing do not use up the allowance.
        if (singToastView != null && singToastView.getVisibility() != View.VISIBLE) {
            singToastView.setVisibility(View.VISIBLE);
            switchAccompanyTimes++;
            // The saved value is capped at maxSwitchCount; e.g. a stored 4 shows once more, saves
            // 5, and later calls return early.
            SpUtils.put(getContext(), "current_sv_switch_accompany_time", switchAccompanyTimes > maxSwitchCount ? maxSwitchCount : switchAccompanyTimes);
            if (handler != null) {
                // Any pending hide is removed first so the 2000 ms timer restarts from this
                // showing.
                handler.removeCallbacks(hideToastRunnable);
                handler.postDelayed(hideToastRunnable, 2000);
            }
        }
    }

    private void hideSingToast() {
        if (singToastView != null) {
            singToastView.setVisibility(View.GONE);
        }
    }
}
