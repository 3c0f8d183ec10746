/*
 * Lets the user pick one segment of a song for a beat-synced video, with playback, lyrics and a
 * blurred cover as the backdrop. initViews builds the segment strip and starts loading audio,
 * lyrics and cover. The first onPrepared starts a 100 ms timer and preselects the default segment.
 * Selecting a segment, by tapping it or a lyric line, updates the highlighted lyric range, the
 * playback range and the beat-derived material counts in the shared BeatEntity. The confirm button
 * then either downloads the song and returns it as the activity result (fromType 4) or opens the
 * material picker and builds a beat-template video.
 */
package com.zaltatro.shortvideoapp.module.fromting;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.common.shortvideo.helper.ClipCallback;
import com.zaltatro.fanxing.common.util.BlurUtils;
import com.zaltatro.fanxing.core.common.base.BaseActivity;
import com.zaltatro.fanxing.core.common.base.PageRouter;
import com.zaltatro.fanxing.core.common.check.LoginChecker;
import com.zaltatro.fanxing.core.common.session.UserSession;
import com.zaltatro.fanxing.core.common.utils.DateTimeUtil;
import com.zaltatro.fanxing.core.common.utils.ToastUtils2;
import com.zaltatro.fanxing.core.common.utils.VideoImportHelper;
import com.zaltatro.fanxing.core.statistics.StatisticsParamBuilder;
import com.zaltatro.fanxing.core.statistics.StatisticsReporter;
import com.zaltatro.fanxing.shortvideo.controller.SessionManager;
import com.zaltatro.fanxing.shortvideo.download.BeatDownloadCallback;
import com.zaltatro.fanxing.shortvideo.download.RecordMaterialManager;
import com.zaltatro.fanxing.shortvideo.entity.RecordSession;
import com.zaltatro.fanxing.shortvideo.song.dialog.LoadingProgressDialog;
import com.zaltatro.framework.lyric.LyricData;
import com.zaltatro.framework.lyric.LyricLoadResult;
import com.zaltatro.framework.lyric.LyricManager;
import com.zaltatro.framework.lyric3.BaseLyricView;
import com.zaltatro.framework.lyric3.EventLyricView;
import com.zaltatro.framework.lyric3.cell.LyricCell;
import com.zaltatro.shortvideo.common.base.AppGlobal;
import com.zaltatro.shortvideo.common.base.OnItemClickListener;
import com.zaltatro.shortvideo.common.util.ClickUtils;
import com.zaltatro.shortvideo.common.util.ImageTagUtils;
import com.zaltatro.shortvideo.common.util.Logger;
import com.zaltatro.shortvideo.common.util.ScreenUtils;
import com.zaltatro.shortvideo.common.util.SpUtils;
import com.zaltatro.shortvideo.widget.ObservableHorizontalScrollView;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.common.action.SimpleErrorAction;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioEntity;
import com.zaltatro.shortvideoapp.module.ugc.delegate.BasePlayerDelegate;
import com.zaltatro.shortvideoapp.module.videotemplate.ImportMaterial;
import com.zaltatro.shortvideoapp.module.videotemplate.audiochose.model.entity.AudioSegementEntity;
import com.zaltatro.shortvideoapp.module.videotemplate.beats.timing.BeatUtils;
import com.zaltatro.shortvideoapp.module.videotemplate.model.entity.BeatEntity;
import com.zaltatro.shortvideoapp.module.videotemplate.select.picker.SelectionLauncher;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.listener.MaterialListenerAdapter;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.entity.MaterialItem;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Delegate that owns the player, the views and the Rx subscriptions of the segment picker; the
 * BeatEntity passed in is changed in place as segments are chosen.
 */
public class SongClipPicker extends BasePlayerDelegate<BeatEntity> implements View.OnClickListener {
    private SvChoseAudioAdapter segmentAdapter;
    private BeatEntity beatEntity;
    private LinearLayout segmentContainer;
    private TextView currentTimeView;
    private ImageView blurImageView;
    private TextView totalTimeView;
    private LyricManager lyricManager;
    private SvLyricView lyricView;
    private ImageView playImageView;
    private View pickOkLayout;
    private ImageView albumImageView;
    private View noLyricLayout;
    private ObservableHorizontalScrollView horizontalScrollView;
    /**
     * One holder per adapter position, in the same order, so index n here always matches adapter
     * item n and the child at index n of segmentContainer.
     */
    private List<SvChoseAudioAdapter.SvChoseAudioHolder> segmentViewHolders;
    /**
     * Holder of the current selection; its seek bar receives the play progress every timer tick.
     */
    private SvChoseAudioAdapter.SvChoseAudioHolder selectedViewHolder;
    private LoadingProgressDialog progressDialog;
    /**
     * Stays null until a segment is selected; the confirm button refuses to continue while it is
     * null.
     */
    private AudioSegementEntity selectedSegment;
    private TextView pickOkView;
    private TextView tipsTextView;
    /**
     * Read from the launch bundle; value 4 changes the button texts and makes confirm download and
     * return instead of opening the material picker.
     */
    private int fromType;
    private Dialog dialog;
    /**
     * Same instance the base class plays through, kept here so the timer can read the current
     * position.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Set by the first onPrepared so later prepares do not restart the timer or reset the
     * selection.
     */
    private boolean preparedOnce;
    private Subscription coverSubscription;
    /**
     * Cached blurred cover; loadBlurCover reuses it unless it is null or recycled.
     */
    private Bitmap blurBitmap;
    private Subscription progressSubscription;
    private Subscription secondarySubscription;

    // updates the loading dialog's progress
    private Handler progressHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Messages with what 10101 set the dialog progress from arg1 and are marked handled;
            // any other message is returned as unhandled.
            boolean handled;
            switch (msg.what) {
                case 10101:
                    if (progressDialog != null) {
                        progressDialog.setProgress(msg.arg1);
                    }
                    handled = true;
                    break;
                default:
                    handled = false;
                    break;
            }
            return handled;
        }
    });

    /**
     * Looks up the play and stop icons used by onPlaybackStateChanged and reports a selection
     * event carrying the song hash, which is empty when there is no audio.
     */
    public SongClipPicker(Activity activity, BeatEntity beatEntity, Bundle bundle) {
        super(activity, beatEntity);
        this.beatEntity = beatEntity;
        segmentAdapter = new SvChoseAudioAdapter();
        stopDrawable = getActivity().getResources().getDrawable(R.drawable.dk_edit_icon_stop);
        playDrawable = getActivity().getResources().getDrawable(R.drawable.dk_edit_icon_play);
        if (bundle != null) {
            // Without a bundle fromType stays 0, so the non-4 path is used.
            fromType = bundle.getInt("KEY_KANDIAN_FROM");
        }
        String hash = "";
        if (beatEntity != null && beatEntity.audio != null) {
            hash = beatEntity.audio.hash;
        }
        StatisticsReporter.reportEvent("dk_shoot_beatpoint_select", "5", null, StatisticsParamBuilder.create().put("hash", hash).build());
    }

    @Override
    public void onDestroy() {
        // Unsubscribing the timer, lyric and cover streams stops their main-thread callbacks from
        // touching views after destruction; the pending tips runnable and an open dialog are
        // cleared too.
        super.onDestroy();
        if (progressSubscription != null) {
            progressSubscription.unsubscribe();
        }
        if (secondarySubscription != null) {
            secondarySubscription.unsubscribe();
        }
        if (coverSubscription != null) {
            coverSubscription.unsubscribe();
        }
        segmentAdapter.unregisterAdapterDataObserver(dataObserver);
        handler.removeCallbacks(tipsRunnable);
        if (dialog != null) {
            dialog.dismiss();
        }
    }
    private boolean tipsScheduled;

    @Override
    public void onResume() {
        super.onResume();
        // The flag keeps the tips runnable from being posted more than once per instance, however
        // often the page resumes.
        if (!tipsScheduled) {
            tipsScheduled = true;
            handler.postDelayed(tipsRunnable, 500);
        }
    }

    /**
     * Finds the picker's views in the fragment's view; called by SvChoseAudioFragment once its
     * view exists.
     */
    public void initViews(View rootView) {
        // attachView has to run first because the next lookups read this.rootView.
        attachView(rootView);
        horizontalScrollView = (ObservableHorizontalScrollView) this.rootView.findViewById(R.id.sv_hsv);
        noLyricLayout = this.rootView.findViewById(R.id.sv_no_lyric_ll);
        albumImageView = (ImageView) this.rootView.findViewById(R.id.sv_album_ic);
        segmentContainer = (LinearLayout) rootView.findViewById(R.id.sv_hsv_ll);
        blurImageView = (ImageView) rootView.findViewById(R.id.sv_blur_iv);
        lyricView = (SvLyricView) rootView.findViewById(R.id.sv_lyric);
        tipsTextView = (TextView) rootView.findViewById(R.id.sv_tips_tv);
        pickOkView = (TextView) rootView.findViewById(R.id.sv_pick_ok);
        // Only the texts differ here; the real branch on fromType 4 happens in onClick.
        if (fromType == 4) {
            pickOkView.setText("确定");
            tipsTextView.setText("选择一个音乐片段作为背景音乐");
        } else {
            pickOkView.setText("选择素材");
            tipsTextView.setText("选择一个音乐片段配置视频");
        }
        pickOkLayout = rootView.findViewById(R.id.sv_pick_ok_layout);
        playImageView = (ImageView) rootView.findViewById(R.id.sv_play_iv);
        totalTimeView = (TextView) rootView.findViewById(R.id.sv_total_time_tv);
        currentTimeView = (TextView) rootView.findViewById(R.id.sv_cur_time_tv);

        pickOkLayout.setOnClickListener(this);
        playImageView.setOnClickListener(this);
        // lyric view style
        int playedColor = 0xffffdd22;
        int unplayedColor = 0x3dffffff;
        lyricView.setTextSize(ScreenUtils.dip2px(getActivity(), 17));
        lyricView.setPlayCellBig(true);
        lyricView.setBackgroundColor(Color.TRANSPARENT);
        ViewCompat.setLayerType(lyricView, ViewCompat.LAYER_TYPE_SOFTWARE, null);
        lyricView.setNotPlayColor(unplayedColor);
        lyricView.setPlayFrontColor(playedColor);
        lyricView.setScrollRange(0, 0);
        lyricView.setFadeMode(false);
        lyricView.setNeedRenderInTouch(false);
        lyricView.setCustomColor(true);
        lyricView.setCustomUnPlayColor(0xFFFFFFFF);
        lyricView.setCustomPlayedColor(playedColor);
        lyricView.setCellMargin(ScreenUtils.dip2px(getActivity(), 13));
        lyricView.setOnKtvLyricClickListener(new EventLyricView.OnCellClickListener() {
            @Override
            public void onCellClick(int i) {
                // Maps the tapped line to the first segment whose range fully holds the line's
                // span from its begin time to the next line's begin time. For example, a line from
                // 15000 to 18000 ms picks a segment 12000 to 20000 ms. If no segment holds it, the
                // current selection is selected again.
                LyricCell cell = lyricView.getCellView(i);
                if (cell != null) {
                    int defIdx = segmentAdapter.getSelectedPosition();
                    long beginTime = cell.getBeginTime();
                    long endTime = cell.getNextBeginTime();
                    for (int n = 0; n < segmentAdapter.getItemCount(); n++) {
                        AudioSegementEntity data = (AudioSegementEntity) segmentAdapter.getItem(n);
                        if (beginTime >= data.getStart() && endTime <= data.getEnd()) {
                            defIdx = n;
                            break;
                        }
                    }
                    selectSegment(defIdx);
                    View segmentView = getSegmentView(defIdx);
                    if (segmentView != null) {
                        // Asking the scroll view to focus the child scrolls the strip so the
                        // chosen segment is in view.
                        horizontalScrollView.requestChildFocus(segmentView, segmentView);
                    }
                }
            }

            @Override
            public void onCellLongClick(int i) {

            }
        });
        // reset the lyric view's font scale
        try {
            // Sets a private float field of BaseLyricView to 1 through reflection; if the field is
            // missing or not accessible, the exception is printed and the view keeps its value.
            Field fontScaleField = BaseLyricView.class.getDeclaredField("aD");
            fontScaleField.setAccessible(true);
            fontScaleField.setFloat(lyricView, 1);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Segments go first, then audio and lyrics start loading, so the holders exist before
        // onPrepared preselects one.
        bindSegments(beatEntity.mAudioSegements);
        loadAudioAndLyric();
        loadBlurCover();
    }

    @Override
    public void updateRange(long start, long end, long duration, int point) {
        super.updateRange(start, end, duration, point);
    }

    /**
     * The adapter never backs a RecyclerView here: it only creates and binds holders by hand, and
     * their views are added to the LinearLayout inside the horizontal scroll view.
     */
    private void bindSegments(List<AudioSegementEntity> segements) {
        final ObservableHorizontalScrollView hsv = horizontalScrollView;
        hsv.setScrollbarFadingEnabled(false);
        hsv.setHorizontalScrollBarEnabled(false);
        ((BaseActivity) getActivity()).addSlidingIgnoredView(horizontalScrollView);
        ((BaseActivity) getActivity()).setSlidingEnabled(hsv.canScrollHorizontally(-1));
        segmentAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int index) {
                selectSegment(index);
            }
        });
        // Adds beatEntity's segment list, the same list initViews passes as the argument.
        segmentAdapter.addData(beatEntity.mAudioSegements);

        segmentViewHolders = new ArrayList<>();
        int size = segmentAdapter.getItemCount();
        for (int n = 0; n < size; n++) {
            int type = segmentAdapter.getItemViewType(n);
            SvChoseAudioAdapter.SvChoseAudioHolder holder = segmentAdapter.createHolder(segmentContainer, type);
            segmentContainer.addView(holder.itemView);
            // The tag stores each view's adapter position.
            holder.itemView.setTag(n);
            segmentAdapter.bindHolder(holder, n);
            segmentViewHolders.add(holder);
        }
        // Registered after all holders exist, so change notifications always find a holder at each
        // notified index.
        segmentAdapter.registerAdapterDataObserver(dataObserver);
    }

    private RecyclerView.AdapterDataObserver dataObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            // Rebinds the notified holders in place, for example after a selection change; a range
            // is applied only when positionStart is non-negative and itemCount is below the number
            // of holders.
            if (positionStart > -1 && itemCount < segmentViewHolders.size()) {
                int end = itemCount + positionStart;
                for (int i = positionStart; i < end; i++) {
                    segmentAdapter.bindHolder(segmentViewHolders.get(i), i);
                }
            }
        }
    };

    /**
     * Returns null for any index outside the holder list, and callers skip scrolling in that case.
     */
    private View getSegmentView(int index) {
        if (index >= 0 && index < segmentViewHolders.size()) {
            return segmentViewHolders.get(index).itemView;
        }
        return null;
    }

    /**
     * Index of the last selected segment; openMaterialSelection compares it with the default index
     * for its statistics.
     */
    protected int currentPosition = 0;

    /**
     * Requires a valid index, because the holder lookup runs before the null check. The steps run
     * in order: highlight the lyrics, set the base playback range in milliseconds, recompute beats
     * and material counts, then record the index.
     */
    public void selectSegment(int defIdx) {
        StatisticsReporter.onEvent("dk_\brecord_from_ting_slice_click");
        segmentAdapter.setSelectedPosition(defIdx);
        selectedViewHolder = segmentViewHolders.get(defIdx);
        AudioSegementEntity item = (AudioSegementEntity) segmentAdapter.getItem(defIdx);
        if (item != null) {
            selectedSegment = item;
            highlightSegment(item.getStart(), item.getEnd());
            updateRange(item.getStart(), item.getEnd(), item.getEnd() - item.getStart(), 0);
            applySegmentBeats(item);
            currentPosition = defIdx;
        }
    }

    /**
     * Length of the chosen segment in seconds, reported with one decimal when the material picker
     * opens.
     */
    private float segmentDuration = 0;

    /**
     * Writes the chosen segment into the shared BeatEntity: the song id, the segment sid as
     * default_sid, and offsets in seconds. For example, 12000 to 20000 ms becomes 12.0 to 20.0, a
     * duration of 8.0.
     */
    private void applySegmentBeats(AudioSegementEntity item) {
        AudioEntity audio = beatEntity.audio;
        if (audio != null) {
            beatEntity.mixsongid = audio.albumAudioId;
            beatEntity.default_sid = String.valueOf(item.getSid());
            float startOffset = item.getStart() / 1000f;
            float endOffset = item.getEnd() / 1000f;
            segmentDuration = endOffset - startOffset;
            audio.start_offset = startOffset;
            audio.end_offset = endOffset;
            float offset = endOffset - startOffset;
            // Beats are fetched from the start offset on; a null result leaves the conf counts
            // unchanged.
            List<Float> beats = BeatUtils.getBeatsAfterOffset(audio, 1, startOffset);
            if (beats != null) {
                // Counts beats after the start and stops after the first beat at or past the end,
                // which is itself counted. For example, with start 12, end 20 and beats 12.5, 14,
                // 16, 18, 21, the count is 5 and the loop stops at 21.
                int count = 0;
                for (Float beat : beats) {
                    if (beat > startOffset) {
                        count++;
                    }
                    if (beat >= endOffset) {
                        break;
                    }
                }
                BeatEntity.ConfBean conf = beatEntity.conf;
                if (conf != null) {
                    // A positive best_media on the segment always overrides the conf value.
                    if (item.best_media > 0) {
                        conf.best_media = item.best_media;
                    }
                    // At least 6 materials are required. For example, 4 beats give min_media 6 and
                    // 9 beats give 9. best_media becomes the beat count only when it is already
                    // positive and the segment carries no value of its own.
                    conf.min_media = count < 6 ? 6 : count;
                    if (item.best_media <= 0 && conf.best_media > 0) {
                        conf.best_media = count;
                    }
                }
            }
        }
    }


    /**
     * load blur cover
     */
    private void loadBlurCover() {
        // The blur is expensive, so an existing bitmap that has not been recycled is shown
        // directly.
        if (blurBitmap == null || blurBitmap.isRecycled()) {
            if (coverSubscription != null) {
                coverSubscription.unsubscribe();
            }
            if (beatEntity != null && beatEntity.conf != null) {
                String coverStr = beatEntity.conf.cover;
                // Loads and blurs on a computation thread and shows the result on the main thread.
                // If the image fails to load, blurBitmap stays as it was and that value is shown.
                coverSubscription = Observable.just(coverStr).map(new Func1<String, Bitmap>() {
                    @Override
                    public Bitmap call(String s) {
                        Bitmap bitmap = AppGlobal.getImageLoader().loadBitmapSync(s);
                        if (bitmap != null && !bitmap.isRecycled()) {
                            // Shrinks to one eighth before blurring at radius 50; for example,
                            // 800x600 becomes 100x75, which cuts the blur work and softens the
                            // result further.
                            Bitmap tmp = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() / 8, bitmap.getHeight() / 8, true);
                            blurBitmap = BlurUtils.blur(getActivity(), tmp, 50);
                        }
                        return blurBitmap;
                    }
                }).subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Bitmap>() {
                    @Override
                    public void call(Bitmap bitmap) {
                        blurImageView.setImageBitmap(bitmap);
                    }
                }, new SimpleErrorAction());
            }
        } else {
            blurImageView.setImageBitmap(blurBitmap);
        }
    }

    /**
     * load music and lyric
     */
    private void loadAudioAndLyric() {
        loadAudio();
        loadLyric();
    }

    private void loadAudio() {
        if (beatEntity != null) {
            try {
                // prepareSource comes from the base class; its completion arrives in onPrepared.
                // An IOException is only printed, so the player then never prepares.
                prepareSource(beatEntity.audio.path);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * load lyric
     */
    private void loadLyric() {
        if (beatEntity.audio != null) {
            lyricManager = LyricManager.getInstance();
            if (secondarySubscription != null) {
                secondarySubscription.unsubscribe();
            }
            // The lyric file is parsed on an IO thread; a null result, from a failed load or an
            // empty result, switches the page to the album-cover layout.
            secondarySubscription = Observable.just(beatEntity.audio.lyricPath).map(new Func1<String, LyricData>() {
                @Override
                public LyricData call(String s) {
                    LyricLoadResult result = lyricManager.loadLyric(s);
                    return result != null ? result.lyricData : null;
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<LyricData>() {
                @Override
                public void call(LyricData data) {
                    if (data != null) {
                        lyricManager.attachLyricView(lyricView);
                        noLyricLayout.setVisibility(View.GONE);
                    } else {
                        String imgUrl;
                        noLyricLayout.setVisibility(View.VISIBLE);
                        lyricView.setVisibility(View.GONE);
                        // The cover URL falls back in order: the audio cover, then the conf cover,
                        // then the conf video cover.
                        if (TextUtils.isEmpty(beatEntity.audio.cover)) {
                            if (TextUtils.isEmpty(beatEntity.conf.cover)) {
                                imgUrl = beatEntity.conf.video_cover;
                            } else {
                                imgUrl = beatEntity.conf.cover;
                            }
                        } else {
                            imgUrl = beatEntity.audio.cover;
                        }
                        // The tag check skips reloading when the view already shows this URL.
                        if (!ImageTagUtils.isSameTag(albumImageView, imgUrl)) {
                            AppGlobal.getImageLoader().displayImage(
                                    imgUrl,// 图片链接
                                    albumImageView,// 要显示图片的控件
                                    R.drawable.dk_pub_label_icon_defaultd_248x248_k); // 没有下载图片时显示的图片
                            albumImageView.setTag(imgUrl);
                        }
                    }
                }
            }, new SimpleErrorAction());
        }
    }

    private void startProgressTimer() {
        // Ticks every 100 ms on the main thread; onBackpressureDrop discards ticks that arrive
        // while the main thread is still busy, so updates never queue up.
        progressSubscription = Observable.interval(100, TimeUnit.MILLISECONDS).onBackpressureDrop()
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Long>() {
                    @Override
                    public void call(Long aLong) {
                        Logger.debug("SvChoseAudioFromTingDel", "call: " + aLong);
                        updateLyricProgress();
                        updatePlayProgress();
                    }
                }, new SimpleErrorAction());
    }

    /**
     * update lyric progress
     */
    private void updateLyricProgress() {
        // Pushes the player position in milliseconds to the lyric manager so the highlighted line
        // follows playback; nothing happens while paused.
        if (isPlaying()) {
            long dur = mediaPlayer.getCurrentPosition();
            Logger.debug("SvChoseAudioFromTingDel", "lyricPlay: " + dur);
            lyricManager.syncProgress(dur);
        }
    }

    private void updatePlayProgress() {
        if (isPlaying()) {
            long cur = mediaPlayer.getCurrentPosition();
            // Percent of the played range. For example, with start 30000, end 60000 and position
            // 45000, the progress is 15000 * 100 / 30000 = 50.
            int progress = Math.round(((cur - startPosition) * 100f / (endPosition - startPosition)));
            Logger.debug("SvChoseAudioFromTingDel", "playProgress: " + progress);
            if (selectedViewHolder != null) {
                selectedViewHolder.audioTrackSeekBar.setProgress(progress);
            }
            currentTimeView.setText(DateTimeUtil.formatDuration(cur, false));
        }
    }

    /**
     * start and end are in milliseconds. The extra color band is drawn from the first cell's start
     * position to the last cell's end position, and the last cell is used when no cell lies at the
     * end time.
     */
    private void highlightSegment(int start, int end) {
        com.zaltatro.framework.lyric3.cell.LyricCell startCell = lyricView.getCellViewAtTime(start);
        com.zaltatro.framework.lyric3.cell.LyricCell endCell = lyricView.getCellViewAtTime(end);
        if (endCell == null) {
            endCell = lyricView.getCellView(lyricView.getCellViewCount() - 1);
        }
        float w = ScreenUtils.dip2px(getActivity(), 1);
        int color = 0xff35384b;
        float from = 0;
        float to = 0;
        if (startCell != null) {
            from = startCell.getStartPosition();
        }
        if (endCell != null) {
            to = endCell.getEndPosition();
        }
        // The band is set only when some end position was found; the section range and the time
        // label update either way.
        if (from >= 0 && to > 0) {
            this.lyricView.setExtraCellRange(from, to, color);
        }
        this.lyricView.setSectionRange(start, end);
        currentTimeView.setText(DateTimeUtil.formatDuration(start, false));
    }

    @Override
    protected MediaPlayer createMediaPlayer() {
        mediaPlayer = new MediaPlayer();
        return mediaPlayer;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // The base class is handled first, so its state is ready before the selection below sets
        // the range.
        super.onPrepared(mp);
        // preparedOnce makes the timer start and the default preselection run only on the first
        // prepare.
        if (!preparedOnce) {
            preparedOnce = true;
            startProgressTimer();
            // 预选
            if (!segmentAdapter.isEmpty()) {
                // Preselects the default index from the entity and scrolls it into view; an empty
                // adapter skips this so no holder lookup can fail.
                int defIdx = beatEntity.mDefaultIndx;
                segmentAdapter.setSelectedPosition(defIdx);
                selectSegment(defIdx);
                View segmentView = getSegmentView(defIdx);
                if (segmentView != null) {
                    horizontalScrollView.requestChildFocus(segmentView, segmentView);
                }
            }
            // The leading slash lets this label follow the current-time label, for example
            // "/03:20".
            totalTimeView.setText("/" + DateTimeUtil.formatDuration(mp.getDuration(), false));
        }
    }

    @Override
    protected void onPlaybackStateChanged() {
        if (playImageView != null) {
            // Swaps the icon between stop while playing and play while paused.
            playImageView.setImageDrawable(isPlaying() ? stopDrawable : playDrawable);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == playImageView) {
            togglePlayback();
        } else if (v == pickOkLayout) {
            // Confirm needs a selected segment and a logged-in user; without login the login page
            // opens and nothing else happens.
            if (selectedSegment == null) {
                ToastUtils2.makeTextToast(getActivity(), "你尚未选择片段");
            } else {
                if (UserSession.isLoggedIn()) {
                    if (fromType == 4) {
                        downloadAndReturn();
                    } else {
                        openMaterialSelection();
                    }
                } else {
                    PageRouter.startLogin(getActivity());
                }
            }
        }
    }

    private void downloadAndReturn() {

        if (beatEntity.audio.is_part) {
            ToastUtils2.makeTextToast(AppGlobal.getApplication(), "版权所限，暂不能使用此歌曲制作卡点");
            return;
        } else {
            if (LoginChecker.check()) {
                if (beatEntity == null || beatEntity.audio == null) {
                    ToastUtils2.makeTextToast(AppGlobal.getApplication(), "歌曲错误");
                    return;
                }
                final RecordMaterialManager mAudioDownloadManager = new RecordMaterialManager();
                // Background music needs no lyrics, so lyric download is turned off before the
                // download starts.
                beatEntity.audio.enableDownloadAudioLyric = false;// 背景音乐无需下载歌词
                mAudioDownloadManager.download(getActivity(), beatEntity, new BeatDownloadCallback(beatEntity) {
                    @Override
                    public void onBeatStateChanged(BeatEntity beatEntity, int state, int reason) {
                        // The manager is released on every state callback, success or failure.
                        mAudioDownloadManager.release();
                        // State 1 returns the updated entity under "result_intent_beat_entity"
                        // with RESULT_OK and closes the page; any other state shows the manager's
                        // error for that state and reason.
                        if (state == 1) {
                            Intent intent = new Intent();
                            intent.putExtra("result_intent_beat_entity", beatEntity);
                            getActivity().setResult(Activity.RESULT_OK, intent);
                            getActivity().finish();
                        } else {
                            mAudioDownloadManager.showDownloadError(getActivity(), state, reason, null);
                        }
                    }
                });
            }
        }
    }

    public void openMaterialSelection() {
        // Fast repeated taps are ignored, so the picker opens at most once per quick burst.
        if (ClickUtils.isFastDoubleClick()) {
            return;
        }
        if (beatEntity.audio.is_part || beatEntity.audio.is_replace) {
            ToastUtils2.makeTextToast(AppGlobal.getApplication(), "版权所限，暂不能使用此歌曲制作卡点");
            return;
        }
        if (!LoginChecker.check()) {
            return;
        }
        if (!UserSession.isLoggedIn()) {
            PageRouter.startLogin(getActivity());
            return;
        }
        if (beatEntity == null || beatEntity.audio == null) {
            ToastUtils2.makeTextToast(AppGlobal.getApplication(), "歌曲错误");
            return;
        }
        // The statistics mark "1" when the user kept the default segment and "2" otherwise,
        // together with default_sid and the duration, for example "5;8.0".
        String dst = currentPosition == beatEntity.mDefaultIndx ? "1" : "2";
        String hash = beatEntity.audio.hash;
        StatisticsReporter.reportEvent("dk_shoot_beatpoint_piece", String.format(Locale.getDefault(), "%s;%.1f", beatEntity.default_sid, segmentDuration), dst, hash);
        final Context context = getActivity();
        // The picker limits come from conf, and min_media and best_media were set by
        // applySegmentBeats for the current segment.
        SelectionLauncher.openBeatPicker(context, beatEntity.conf.max_media
                , beatEntity.conf.min_media, beatEntity.conf.best_media, beatEntity, 0, false, new MaterialListenerAdapter() {
                    @Override
                    public void onSelected(List<MaterialItem> materialItems, final Context destContext) {
                        final AudioEntity audioEntity = beatEntity.audio;
                        // Materials are placed on beats from the audio's beat start offset; they
                        // are converted into record session 10's folder, and when the conversion
                        // reports back, the beat template is applied with fromType.
                        float startOffset = beatEntity.audio.getBeatStartOffset();
                        final List<ImportMaterial> importMaterials = BeatUtils.buildMaterials(materialItems, audioEntity, startOffset);
                        final RecordSession recordSession = SessionManager.getInstance().getSession(10);
                        VideoImportHelper.convertMaterials(destContext,
                                recordSession.getRootFolder(), importMaterials, 1, "加载素材", new ClipCallback() {
                                    @Override
                                    public void onSongSelected(com.zaltatro.fanxing.shortvideo.song.dialog.LoadingDialog loadingDialog) {
                                        VideoImportHelper.applyBeatTemplate(destContext, recordSession, loadingDialog
                                                , beatEntity, importMaterials, fromType);
                                    }

                                    @Override
                                    public void onFinish() {
                                        // onFinish shows a failure toast through the original
                                        // context.
                                        ToastUtils2.makeTextToastWithDuration(context, "合成失败", 0);

                                    }
                                }, true);
                    }
                });
    }

    /**
     * Posted once from onResume with a 500 ms delay and removed in onDestroy.
     */
    private Runnable tipsRunnable = new Runnable() {
        @Override
        public void run() {
            showTipsOnce();
        }
    };

    private void showTipsOnce() {
        // The stored flag defaults to true; the first run writes false, and later runs find false
        // and write nothing.
        boolean tipsShowed = (boolean) SpUtils.get(getActivity(), "sv_from_ting_tips", true);
        if (tipsShowed) {
            SpUtils.put(getActivity(), "sv_from_ting_tips", false);
        }
    }

}
