/*
 * Runs the edit-screen panel that swaps a video's background music. The layout is inflated from a
 * ViewStub on the first show() and holds a horizontal beat list filled by a recommendation
 * request. In that list a blank entry sits at index 0 and the session's current beat is pinned
 * next to it. A tapped beat is downloaded and then written into the RecordSession through
 * applyBeatToSession, which pauses and releases the player and notifies the presenter. show()
 * snapshots the list, the selection and the session beat so that cancel can restore them.
 * setDataProvider, setPresenter and attachView must all run before show(), because every path uses
 * dataProvider, presenter and viewStub.
 */
package com.zaltatro.shortvideoapp.module.videoedit.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zaltatro.res.R;
import com.zaltatro.common.shortvideo.SvHelperProvider;
import com.zaltatro.common.shortvideo.helper.DownloadManager2;
import com.zaltatro.fanxing.core.common.base.BaseLifecycle;
import com.zaltatro.fanxing.core.common.utils.ListUtils;
import com.zaltatro.fanxing.core.common.utils.NetworkUtils;
import com.zaltatro.fanxing.core.common.utils.ToastUtils2;
import com.zaltatro.fanxing.core.protocol.BaseProtocol;
import com.zaltatro.fanxing.core.statistics.StatisticsParamBuilder;
import com.zaltatro.fanxing.core.statistics.StatisticsReporter;
import com.zaltatro.fanxing.shortvideo.ActiveDurationHelper;
import com.zaltatro.fanxing.shortvideo.download.BeatDownloadCallback;
import com.zaltatro.fanxing.shortvideo.entity.RecordSession;
import com.zaltatro.route.ActivityRouter;
import com.zaltatro.shortvideo.common.base.AppGlobal;
import com.zaltatro.shortvideo.common.frame.Presenter;
import com.zaltatro.shortvideo.common.util.ScreenUtils;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioEntity;
import com.zaltatro.shortvideoapp.module.player.report.StatsReporter;
import com.zaltatro.shortvideoapp.module.videoedit.adapter.BeatAdapter;
import com.zaltatro.shortvideoapp.module.videoedit.contract.music.VideoEditPanelCallback;
import com.zaltatro.shortvideoapp.module.videoedit.contract.music.VideoEditPresenter;
import com.zaltatro.shortvideoapp.module.videoedit.core.VideoEditView;
import com.zaltatro.shortvideoapp.module.videoedit.entity.VideoEditPlayParam;
import com.zaltatro.shortvideoapp.module.videotemplate.audiochose.model.entity.AudioSegementEntity;
import com.zaltatro.shortvideoapp.module.videotemplate.audiochose.model.protocol.AudioSegmentRequest;
import com.zaltatro.shortvideoapp.module.videotemplate.beats.beatlist.model.bean.BeatListEntity;
import com.zaltatro.shortvideoapp.module.videotemplate.beats.beatlist.model.request.RecommendRequest;
import com.zaltatro.shortvideoapp.module.videotemplate.model.entity.BeatEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the music panel and as its own click and seek-bar listener; presenter volume index 0 is
 * the original sound and index 1 is the mixed music.
 */
public class ChangeMusicPanel extends BaseLifecycle implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, VideoEditPanelCallback {

    private RecyclerView beatRecyclerView;
    /**
     * Supplies the RecordSession, play params, player control and filterIndex; it is never
     * null-checked, so it must be set before any other call.
     */
    private VideoEditView dataProvider;
    /**
     * Found in attachView; inflatePanel turns it into panelView, which is used as the marker for
     * whether the panel has been built.
     */
    private ViewStub viewStub;
    private SeekBar originalSeekBar;
    private SeekBar mixSeekBar;
    private BeatAdapter beatAdapter;
    private View panelView;
    private VideoEditPresenter presenter;
    private VideoEditPlayParam playParam;
    private LinearLayoutManager layoutManager;
    private View cancelView;
    private View confirmView;
    private View selectMusicView;
    private ImageView selectMusicIcon;
    private View soundView;
    private View divideView;
    /**
     * Copy of the adapter list taken in show() or after a fetch, pushed back into the adapter when
     * the user cancels.
     */
    private List<BeatEntity> savedBeats = new ArrayList<>();
    /**
     * Adapter index selected when the snapshot was taken; -1 means no selection.
     */
    private int savedSelectedIndex = -1;
    /**
     * Session beat captured at show(); cancel reapplies it, or clears the music when it was null
     * or had no audio.
     */
    private BeatEntity currentBeat;

    /**
     * Handles the two ways a beat can be picked: the holder variant downloads the audio and
     * applies it directly, and the plain variant downloads it with lyrics and then opens the
     * segment chooser.
     */
    private BeatAdapter.OnBeatSelectListener beatItemListener = new BeatAdapter.OnBeatSelectListener() {
        // Downloads without lyrics, shows progress on the row and applies the beat to the session
        // once the download succeeds.
        @Override
        public void onBeatSelectedWithHolder(final BeatEntity beatEntity, final int position, final BeatAdapter.BeatViewHolder tempViewHolder) {
            // The callbacks below need the audio object and a row, so incomplete input is ignored.
            if (beatEntity == null || beatEntity.audio == null || tempViewHolder == null) {
                return;
            }

            // 不下载歌词
            beatEntity.audio.enableDownloadAudioLyric = false;

            // Every callback finds the row again by adapter position; when the row is scrolled off
            // screen findViewByPosition returns null and only the row update is skipped.
            musicLoader.downloadBeat(getActivity(), beatEntity, new BeatDownloadCallback(beatEntity) {
                @Override
                public void onPrepare() {
                    super.onPrepare();
                    // 更新列表项的下载进度显示
                    View view = layoutManager.findViewByPosition(position);

                    if (view != null) {
                        // The progress mask stays visible only while this entry is still selected;
                        // if the user picked another entry during the download, the mask is hidden
                        // instead.
                        if (beatEntity.isSelect) {
                            TextView textView = view.findViewById(R.id.loading_mask_view);
                            textView.setVisibility(View.VISIBLE);
                            // The counter starts at "0" before the first onProgress value comes
                            // in.
                            textView.setText("0");
                        } else {
                            view.findViewById(R.id.loading_mask_view).setVisibility(View.GONE);
                        }
                    }
                }

                @Override
                public void onProgress(int progress) {
                    super.onProgress(progress);

                    // 更新列表项的下载进度显示
                    View view = layoutManager.findViewByPosition(position);

                    if (view != null) {
                        if (beatEntity.isSelect) {
                            TextView textView = view.findViewById(R.id.loading_mask_view);
                            textView.setVisibility(View.VISIBLE);
                            textView.setText(progress + "");
                        } else {
                            view.findViewById(R.id.loading_mask_view).setVisibility(View.GONE);
                        }
                    }
                }

                @Override
                public void onBeatStateChanged(BeatEntity resultBeatEntity, int errorCode, int subErrorCode) {
                    String reportHash = "";
                    // 更新列表项的下载进度显示
                    View view = layoutManager.findViewByPosition(position);

                    // A visible row whose entry is no longer selected ends here, so the session is
                    // not changed and no event is sent; a row that is off screen falls through to
                    // the code below.
                    if (view != null) {
                        if (!beatEntity.isSelect) {
                            TextView textView = view.findViewById(R.id.loading_mask_view);
                            textView.setVisibility(View.GONE);
                            return;
                        } else {
                            // INVISIBLE rather than GONE keeps the row's layout space while the
                            // mask disappears.
                            view.findViewById(R.id.loading_mask_view).setVisibility(View.INVISIBLE);
                        }
                    }

                    // errorCode 1 is the success case, but the result is applied only if the entry
                    // is still selected; any other code shows the download-error toast.
                    if (errorCode == 1) {
                        if (beatEntity.isSelect) {
                            applyBeatToSession(resultBeatEntity, false);
                            reportHash = resultBeatEntity.audio.hash;
                        }
                    } else {
                        showDownloadError(errorCode, subErrorCode);
                    }

                    // Sent on every path that reaches this line; reportHash stays "" on failure or
                    // deselection, so only an applied beat carries its hash.
                    StatisticsReporter.onEvent("dk_beatpoint_song_click", "1", reportHash, dataProvider.getAudioPath());
                }
            });
        }

        // Full-pick path, refused on devices that are not high performance, which get a toast
        // instead.
        @Override
        public void onBeatSelected(final BeatEntity beatEntity, int pos) {
            if (!SvHelperProvider.getHelpers().deviceChecker.isHighPerformance()) {
                ToastUtils2.makeTextToast(AppGlobal.getApplication(), "当前设备性能不支持此功能。");
                return;
            }
            // audioItem is the same object as beatEntity.audio, so copying paths into it updates
            // the entity that is passed to prepareBeatSegments.
            final AudioEntity audioItem = beatEntity.audio;
            beatEntity.audio.enableDownloadAudioLyric = true;
            musicLoader.downloadBeat(getActivity(), beatEntity, new BeatDownloadCallback(beatEntity) {

                @Override
                public void onBeatStateChanged(BeatEntity resultBeat, int errorCode, int subErrorCode) {
                    // On success the path and lyric fields come from the result object, because
                    // the download may return a different BeatEntity.
                    if (errorCode == 1) {
                        if (resultBeat != null) {
                            audioItem.path = resultBeat.audio.path;
                            audioItem.lyricPath = resultBeat.audio.lyricPath;
                            audioItem.lyricAdjustMs = resultBeat.audio.lyricAdjustMs;
                        }
                        prepareBeatSegments(beatEntity);
                    } else if (errorCode == -1) {
                        if (subErrorCode == -102) {
                            if (resultBeat != null) {
                                audioItem.path = resultBeat.audio.path;
                            }
                            prepareBeatSegments(beatEntity);
                        } else {
                            ToastUtils2.makeTextToast(getActivity(), "音乐下载失败");
                        }
                    }
                }
            });

            // Reported as soon as the user taps, with type "3", before the download result is
            // known.
            StatisticsReporter.onEvent("dk_beatpoint_song_click", "3", audioItem.hash, dataProvider.getAudioPath());
        }
    };

    /**
     * One loader per panel; onDestroy cancels its pending downloads.
     */
    private DownloadManager2 musicLoader = SvHelperProvider.getHelpers().downloaderFactory.create();
    /**
     * Last fetched list without the blank head entry; onBeatResult uses it to rebuild the list for
     * request code 999.
     */
    private List<BeatEntity> allBeats = new ArrayList<>();
    private ActiveDurationHelper durationTracker = new ActiveDurationHelper();

    /**
     * The object must be a VideoEditPresenter, because setPresenter casts it again.
     */
    @Override
    public void bindPresenterObject(Object o) {
        setPresenter((Presenter) o);
    }

    public ChangeMusicPanel(Activity activity) {
        super(activity);
    }

    /**
     * Result from another screen. Code 999 rebuilds the list around the returned beat, and 1000,
     * the code used by openSegmentChooser, only replaces the selected entry.
     */
    @Override
    public void onBeatResult(BeatEntity resultBeatEntity, int requestCode) {
        if (resultBeatEntity == null) {
            return;
        }
        if (requestCode == 999) {
            applyBeatToSession(resultBeatEntity, false);
            // Example: allBeats [A, B, C] with a result B2 that has B's hash becomes [blank, B2,
            // A, C], and index 1 (B2) is selected.
            List<BeatEntity> list = new ArrayList<>();
            list.addAll(allBeats);
            removeDuplicateBeat(list, resultBeatEntity);
            if (resultBeatEntity.audio != null) {
                list.add(0, resultBeatEntity);
            }
            // The blank BeatEntity at index 0 is always inserted, which is why the real beats
            // start at index 1.
            list.add(0, new BeatEntity());
            if (beatAdapter != null) {
                beatAdapter.setBeats(list);
                if (beatAdapter.getItemCount() > 1) {
                    if (resultBeatEntity.audio != null) {
                        beatAdapter.selectBeatAt(1);
                    }
                }
            }
        } else if (requestCode == 1000) {
            // 片段选择页返回
            applyBeatToSession(resultBeatEntity, false);
            if (beatAdapter != null) {
                beatAdapter.replaceSelectedBeat(resultBeatEntity);
            }
        }
    }

    /**
     * Writes a beat's audio into the RecordSession and resets playback. notReport is true only for
     * the cancel restore, so putting back the old music is not counted as a change.
     */
    private void applyBeatToSession(BeatEntity beatEntity, boolean notReport) {
        if (beatEntity != null) {
            // Stores the current play params on the beat so they travel with it.
            beatEntity.mEditPlayParamList = dataProvider.getPlayParams();

            RecordSession recordSession = dataProvider.getRecordSession();

            // Sets the accompaniment volume to 5 only when the session had no music before; a
            // user-set level survives later swaps.
            if (recordSession.getAudioEntity() == null) {
                recordSession.setAccompanyTrackVolume(5);
            }

            recordSession.setBeatEntity(beatEntity);

            AudioEntity audioEntity = beatEntity.audio;

            recordSession.setAudioEntity(audioEntity);
            recordSession.setAudioId(audioEntity.audio_id);
            recordSession.setAudioName(audioEntity.audio_name);
            recordSession.setAudioCover(audioEntity.cover);
            recordSession.setAudioAuthor(audioEntity.author_name);
            recordSession.setAudioHash(audioEntity.hash);
            recordSession.setAudioPath(audioEntity.path);

            // The player is paused before the presenter learns of the new audio and released after
            // it, and the seek bars are refreshed last so they read the presenter's updated
            // volumes.
            dataProvider.pausePlayback();
            presenter.onAudioChanged();
            dataProvider.releasePlayer();
            refreshVolumeControls();

            if(!notReport){
                StatisticsReporter.onEvent("dk_music_clips_change", dataProvider.getFilterIndex() + "");
            }
        }
    }

    /**
     * Ensures the beat has audio segments before the segment chooser opens, fetching them by album
     * audio id and hash when the list is null or empty.
     */
    private void prepareBeatSegments(final BeatEntity beatEntity) {
        if (beatEntity.mAudioSegements == null || beatEntity.mAudioSegements.isEmpty()) {
            AudioEntity audioEntity = beatEntity.audio;
            AudioSegmentRequest segmentsProtocol = new AudioSegmentRequest(getActivity());
            segmentsProtocol.requestSegments(audioEntity.albumAudioId, audioEntity.hash, new BaseProtocol.ListHandler<AudioSegementEntity>() {
                @Override
                public void onList(List<AudioSegementEntity> audioSegementEntities) {
                    // The response is async and may arrive after the panel is detached, so it is
                    // dropped in that case.
                    if (!attached) {
                        return;
                    }
                    AudioSegementEntity.filter(beatEntity, audioSegementEntities);

                    // &= can only clear has_segements: an empty or null response turns it false,
                    // but a non-empty one never sets it true.
                    beatEntity.has_segements &= audioSegementEntities != null && !audioSegementEntities.isEmpty();

                    openSegmentChooser(beatEntity);
                }

                @Override
                public void onNetworkError() {
                    if (!attached) {
                        return;
                    }
                    // A network error is routed into onFail with a fixed code so it gets a single
                    // toast path.
                    onFail(600001, "当前没有网络,请检查网络设置");
                }

                @Override
                public void onFail(Integer errorCode, String errorMessage) {
                    if (attached && !TextUtils.isEmpty(errorMessage)) {
                        ToastUtils2.makeTextToast(getActivity(), errorMessage);
                    }
                }
            });

        } else {
            openSegmentChooser(beatEntity);
        }
    }

    /**
     * Does nothing unless there is at least one segment, so a beat without segments opens no
     * screen and shows no message.
     */
    private void openSegmentChooser(BeatEntity beatEntity) {
        if (beatEntity != null && beatEntity.mAudioSegements != null && !beatEntity.mAudioSegements.isEmpty()) {
            Bundle bundle = new Bundle();
            bundle.putParcelable("com.zaltatro.shortvideo.record.FROM_TING", beatEntity);
            bundle.putInt("KEY_KANDIAN_FROM", 4);
            // Request code 1000 brings the chosen segment back through onBeatResult's 1000 branch.
            ActivityRouter.getInstance().openFragmentForResult(getActivity(),
                    "SvChoseAudioFragment", bundle,
                    1000);
        }
    }

    /**
     * Resumes time tracking only while the panel is on screen.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (isPanelShowing()) {
            durationTracker.start();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Any time tracked so far is reported on pause; a zero duration is not sent.
        long dur = durationTracker.getActiveDuration(true);
        if (dur > 0) {
            StatsReporter.reportBeatPointAverageDuration("music",
                    dataProvider.getRecordSession().getEditType(), dur);
        }
    }

    private boolean isPanelShowing() {
        return panelView != null && panelView.getVisibility() == View.VISIBLE;
    }

    /**
     * Only looks up the stub here; inflation waits for the first show().
     */
    @Override
    public void attachView(View view) {
        super.attachView(view);

        viewStub = view
                .findViewById(R.id.sv_video_edit_fun_change_music);
    }

    /**
     * Both bars use a 0..10 range and start from the presenter's volumes. The listener is attached
     * after setProgress, so those calls fire no callbacks, and the two direct onProgressChanged
     * calls push the starting values with fromUser false.
     */
    private void initSeekBars(View view) {
        originalSeekBar = (SeekBar) view.findViewById(R.id.ori_seek_bar);
        mixSeekBar = (SeekBar) view.findViewById(R.id.mix_seek_bar);
        originalSeekBar.setMax(10);
        mixSeekBar.setMax(10);
        mixSeekBar.setProgress(presenter.getVolume(1));
        originalSeekBar.setProgress(presenter.getVolume(0));
        onProgressChanged(mixSeekBar, mixSeekBar.getProgress(), false);
        onProgressChanged(originalSeekBar, originalSeekBar.getProgress(), false);
        originalSeekBar.setOnSeekBarChangeListener(this);
        mixSeekBar.setOnSeekBarChangeListener(this);
    }

    /**
     * Has no effect until initSeekBars has run, which happens only in filterIndex 3 mode.
     */
    private void refreshVolumeControls() {
        if (mixSeekBar != null && originalSeekBar != null) {
            mixSeekBar.setProgress(presenter.getVolume(1));
            originalSeekBar.setProgress(presenter.getVolume(0));
            boolean hasAudio = dataProvider.getAudio() != null;
            // Without music the music bar is dimmed to 0.2 alpha and disabled, and the icon
            // switches to its "on" state.
            selectMusicIcon.setImageResource(hasAudio ? R.drawable.dk_icon_nomusic_off_40x40 : R.drawable.dk_icon_nomusic_on_40x40);
            mixSeekBar.setAlpha(hasAudio ? 1.0f : 0.2f);
            if (!hasAudio) {
                // This setProgress goes through the attached listener, so with no audio the
                // presenter also receives setVolume(1, 0, false).
                mixSeekBar.setProgress(0);
            }
            mixSeekBar.setEnabled(hasAudio);
        }
    }

    @Override
    public void setDataProvider(VideoEditView dataProvider) {
        this.dataProvider = dataProvider;
    }

    /**
     * Opens the panel, building it on first use.
     */
    @Override
    public void show(VideoEditPlayParam playParam) {
        this.playParam = playParam;
        if (panelView == null) {
            inflatePanel();
        }

        // When not muted, an empty list triggers a fetch, which fills the snapshot later;
        // otherwise the current list and selection are saved now for a later cancel.
        if (!dataProvider.isMuted()) {
            if (ListUtils.isEmpty(beatAdapter.getBeats())) {
                loadBeatList();
            } else {
                savedBeats.clear();
                savedBeats.addAll(beatAdapter.getBeats());
                savedSelectedIndex = beatAdapter.getSelectedIndex();
            }
        }

        if(dataProvider.getRecordSession()!=null){
            currentBeat = dataProvider.getRecordSession().getBeatEntity();
        }


        // Made visible before the tracker starts, so onResume's visibility check agrees with the
        // tracker.
        panelView.setVisibility(View.VISIBLE);
        durationTracker.start();
    }

    /**
     * Called by both buttons; reports the visible time and resets it through
     * getActiveDuration(true).
     */
    public void hide() {
        if (panelView != null) {
            panelView.setVisibility(View.GONE);
        }
        long dur = durationTracker.getActiveDuration(true);
        if (dur > 0) {
            StatsReporter.reportBeatPointAverageDuration("music",
                    dataProvider.getRecordSession().getEditType(), dur);
        }
    }

    @Override
    public void onClick(View v) {

        // Cancel hides the panel, restores the music and list from show() and lets the presenter
        // undo its changes. It then reports video_status "1" with music or "2" without, plus both
        // volumes, e.g. original 10 and song 5.
        if (v.getId() == R.id.sv_videoedit_change_music_cancel) {
            hide();
            restoreBeatSelection();
            presenter.cancel();
            boolean hasAudio = dataProvider.getAudio() != null;
            String video_status = hasAudio ? "1" : "2";
            String source_value = "";

            if (originalSeekBar != null && mixSeekBar != null) {
                source_value = StatisticsParamBuilder.create()
                        .put("original", originalSeekBar.getProgress() + "")
                        .put("song", mixSeekBar.getProgress() + "")
                        .build();
            }

            StatisticsReporter.onEvent("dk_editpage_song_volume", video_status, "", source_value);

        } else if (v.getId() == R.id.sv_videoedit_change_music_confirm) {
            hide();
            presenter.confirm();
            boolean hasAudio = dataProvider.getAudio() != null;
            String video_status = hasAudio ? "1" : "2";
            String source_value = "";

            if (originalSeekBar != null && mixSeekBar != null) {

                source_value = StatisticsParamBuilder.create()
                        .put("original", originalSeekBar.getProgress() + "")
                        .put("song", mixSeekBar.getProgress() + "")
                        .build();
            }

            StatisticsReporter.onEvent("dk_editpage_song_volume", video_status, "", source_value);

        }
    }

    /**
     * Reapplies the beat captured at show() without reporting it, or clears the music if there was
     * none, then restores the list and the selected index.
     */
    private void restoreBeatSelection() {
        if (currentBeat != null && currentBeat.audio != null) {
            applyBeatToSession(currentBeat, true);
        } else {
            clearBeatSelection();
        }

        if (!ListUtils.isEmpty(savedBeats)) {
            beatAdapter.setBeats(savedBeats);
            beatAdapter.selectBeatAt(savedSelectedIndex);
        }
    }

    /**
     * Builds the panel once. filterIndex 3, which loadBeatList treats as upload mode, gets a
     * taller panel, the select-music and volume controls and seek bars; other modes get only the
     * centred beat list.
     */
    private void inflatePanel() {
        panelView = viewStub.inflate();

        int filterIndex = dataProvider.getFilterIndex();

        int height;

        if (filterIndex == 3) {
            height = (int) getContext().getResources().getDimension(
                    R.dimen.dk_videoedit_pannel_height_upload);
        } else {
            height = (int) getContext().getResources().getDimension(
                    R.dimen.dk_videoedit_pannel_height_normal);
        }

        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) panelView.getLayoutParams();

        layoutParams.height = height;

        cancelView = panelView
                .findViewById(R.id.sv_videoedit_change_music_cancel);

        cancelView.setOnClickListener(this);

        confirmView = panelView
                .findViewById(R.id.sv_videoedit_change_music_confirm);

        confirmView.setOnClickListener(this);

        beatRecyclerView = (RecyclerView) panelView
                .findViewById(R.id.videoedit_change_audio_recyclerview);
        beatAdapter = new BeatAdapter(getActivity(), 4, this.dataProvider);
        beatAdapter.setOnBeatSelectListener(beatItemListener);
        // Only the first item gets a left margin, and every item gets a right margin, so each gap
        // is 7dp wide, as are both ends.
        beatRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {

            int margin = ScreenUtils.dip2px(AppGlobal.getApplication(), 7.0F);

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                          RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                int pos = parent.getChildAdapterPosition(view);

                if (pos == 0) {
                    outRect.left = margin;
                }

                outRect.right = margin;
            }
        });


        selectMusicView = panelView.findViewById(R.id.ll_select_music);

        soundView = panelView.findViewById(R.id.ll_sound);

        selectMusicIcon = (ImageView) panelView.findViewById(R.id.iv_select_music);

        divideView = panelView.findViewById(R.id.videoedit_change_music_divide);

        if (dataProvider.getFilterIndex() == 3) {
            beatRecyclerView.setPadding(0, 0, 0, ScreenUtils.dip2px(AppGlobal.getApplication(), 5.0F));
            divideView.setVisibility(View.VISIBLE);
            selectMusicView.setVisibility(View.VISIBLE);
            soundView.setVisibility(View.VISIBLE);

            // The select-music button removes the current music when there is any; with no music
            // it does nothing.
            selectMusicView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dataProvider.getAudio() != null) {
                        clearBeatSelection();
                        refreshVolumeControls();
                    }
                }
            });
            initSeekBars(panelView);
            refreshVolumeControls();
        } else {
            ((RelativeLayout.LayoutParams) beatRecyclerView.getLayoutParams()).addRule(RelativeLayout.CENTER_VERTICAL);
        }

        // layoutManager is set here, and the download callbacks rely on it to find rows.
        layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        beatRecyclerView.setLayoutManager(layoutManager);
        beatRecyclerView.setAdapter(beatAdapter);
    }

    /**
     * Replaces the session beat with an empty one that allows 1 to 20 media and carries the
     * current play params, clears the audio fields and deselects every list entry. Unlike
     * applyBeatToSession it does not pause playback.
     */
    private void clearBeatSelection(){
        RecordSession recordSession = dataProvider.getRecordSession();
        BeatEntity beatEntity = new BeatEntity();
        beatEntity.conf = new BeatEntity.ConfBean();
        beatEntity.conf.min_media = 1;
        beatEntity.conf.max_media = 20;

        beatEntity.mEditPlayParamList = dataProvider.getPlayParams();

        recordSession.setBeatEntity(beatEntity);
        recordSession.clearAudioInfo();

        presenter.onAudioChanged();
        dataProvider.releasePlayer();
        beatAdapter.selectBeat(-1, null);
    }

    @Override
    public Context getContext() {
        return activity;
    }

    @Override
    public boolean isActive() {
        return isInvalid();
    }

    public void setPresenter(Presenter presenter) {
        this.presenter = (VideoEditPresenter) presenter;
    }

    /**
     * Type 1 is requested in upload mode and 0 otherwise. A network error or failure falls back to
     * a local list, but an empty response leaves the adapter unchanged.
     */
    public void loadBeatList() {

        boolean isUploadMode = dataProvider.getFilterIndex() == 3;

        RecommendRequest request = new RecommendRequest(getActivity(), isUploadMode ? 1 : 0);
        request.loadRecommendByType(0, 20, 1, new BaseProtocol.ClassObjectHandler<BeatListEntity>() {
            @Override
            public void onNetworkError() {
                fillFallbackBeats();
            }

            @Override
            public void onFail(Integer errorCode, String errorMessage) {
                fillFallbackBeats();
            }

            @Override
            public void onObject(BeatListEntity beatListEntity) {

                if (!attached) {
                    return;
                }

                // An empty response returns before any list or snapshot is touched.
                if (beatListEntity == null || beatListEntity.list == null || beatListEntity.list.isEmpty()) {
                    return;
                }

                // Example: response [X, S2, Y] with session beat S (same hash as S2) gives
                // allBeats [S, X, Y] and an adapter list of [blank, S, X, Y] with index 1
                // selected.
                BeatEntity sessionBeat = dataProvider.getRecordSession().getBeatEntity();

                if (sessionBeat != null) {
                    removeDuplicateBeat(beatListEntity.list, sessionBeat);
                    if (sessionBeat.audio != null) {
                        beatListEntity.list.add(0, sessionBeat);
                    }
                }

                // allBeats is filled before the blank head is added, so it never holds the blank
                // entry.
                allBeats.clear();
                allBeats.addAll(beatListEntity.list);

                beatListEntity.list.add(0, new BeatEntity());

                if (beatAdapter != null) {
                    beatAdapter.setBeats(beatListEntity.list);
                }

                // Uses beatAdapter without the null check made above.
                if (beatAdapter.getItemCount() > 1 && (sessionBeat != null && sessionBeat.audio != null)) {
                    beatAdapter.selectBeatAt(1);
                    savedSelectedIndex = 1;
                }

                savedBeats.clear();
                savedBeats.addAll(beatListEntity.list);
            }
        });
    }

    /**
     * Runs only when the adapter is empty, so a failed refresh never overwrites a list that is
     * already shown.
     */
    private void fillFallbackBeats() {
        if (beatAdapter == null || !beatAdapter.getBeats().isEmpty()) {
            return;
        }

        List<BeatEntity> list = new ArrayList<>();

        RecordSession recordSession = dataProvider.getRecordSession();

        BeatEntity recordAudioBeat = recordSession.getBeatEntity();

        if (recordAudioBeat != null && recordAudioBeat.audio != null) {
            list.add(0, recordAudioBeat);
        }

        // The result is [blank] or [blank, session beat], never more than two entries.
        list.add(0, new BeatEntity());

        beatAdapter.setBeats(list);
    }

    /**
     * Removes only the first entry whose hash matches. Entries with no audio or hash are skipped,
     * and any exception, such as a beat with null audio, is swallowed and leaves the list
     * unchanged.
     */
    private void removeDuplicateBeat(List<BeatEntity> list, BeatEntity beatEntity) {
        try {
            int removeIdx = -1;

            for (int i = 0; i < list.size(); i++) {
                BeatEntity temp = list.get(i);
                if (temp.audio != null && temp.audio.hash != null &&
                        temp.audio.hash.equals(beatEntity.audio.hash)) {
                    removeIdx = i;
                    break;
                }
            }
            if (removeIdx != -1) {
                list.remove(removeIdx);
            }

        } catch (Exception e) {

        }
    }

    /**
     * Cancelling the loader stops pending downloads from calling back into a destroyed panel.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (musicLoader != null) {
            musicLoader.cancelAll();
        }
    }

    /**
     * A failed beat download: no network gets its own hint, everything else the generic one.
     */
    private void showDownloadError(int errorCode, int subErrorCode) {
        // Both codes are ignored; the toast depends only on whether the network is available at
        // the moment of failure.
        if (getActivity() == null) {
            return;
        }
        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            ToastUtils2.makeTextToast(getActivity(), "网络不可用，请检查网络设置");
        } else {
            ToastUtils2.makeTextToast(getActivity(), "音乐下载失败");
        }
    }

    /**
     * On reconnect a list of fewer than 3 entries is fetched again; the fallback list has at most
     * 2 (blank plus session beat), so this reloads after an offline start.
     */
    @Override
    public void onNetworkChanged(boolean connected) {
        if (connected) {
            if (beatAdapter != null) {
                List<BeatEntity> list = beatAdapter.getBeats();
                if (list != null && list.size() < 3) {
                    loadBeatList();
                }
            }
        }
    }

    /**
     * Forwards the raw 0..10 progress to the presenter, index 0 for the original sound and 1 for
     * the music; fromUser is passed along unchanged.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        final int mProgress = Math.round(progress * 100f / seekBar.getMax());
        if (seekBar == originalSeekBar) {
            presenter.setVolume(0, progress, fromUser);
        } else if (seekBar == mixSeekBar) {
            presenter.setVolume(1, progress, fromUser);
        }
    }

    /**
     * Touch start and stop need no handling because volume is applied on each progress change.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}
