/*
 * Drives the short-video edit screen by turning view actions into numbered events for sibling
 * presenters and turning their events back into view refreshes. Every outgoing request goes
 * through the inherited dispatcher with a Bundle of string keys, and every incoming one arrives in
 * onPlayerEvent. Timeline state is read directly from the VideoEditTimelinePresenter that the
 * dispatcher holds. The inherited dataProvider is the shared model: the play list, translate
 * keyframes and the repeating flag are changed here and then announced through events such as 28,
 * 39 and 57. Material pickers and clipping run through SvHelperProvider callbacks and write into
 * that same model.
 */
package com.zaltatro.shortvideoapp.module.videoedit.presenter;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.Toast;

import com.zaltatro.common.shortvideo.SvHelperProvider;
import com.zaltatro.common.shortvideo.helper.ClippingVideoHelper;
import com.zaltatro.common.shortvideo.helper.MaterialSelector;
import com.zaltatro.fanxing.core.common.utils.DialogUtils;
import com.zaltatro.fanxing.core.common.utils.ListUtils;
import com.zaltatro.fanxing.core.common.utils.ToastUtils2;
import com.zaltatro.fanxing.core.statistics.StatisticsParamBuilder;
import com.zaltatro.fanxing.core.statistics.StatisticsReporter;
import com.zaltatro.fanxing.shortvideo.song.dialog.LoadingDialog;
import com.zaltatro.shortvideo.common.base.AppGlobal;
import com.zaltatro.shortvideo.common.util.Logger;
import com.zaltatro.shortvideo.media.api.effect.PictureDynamicParamNode;
import com.zaltatro.shortvideo.media.api.effect.TranslateParamNode;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioEntity;
import com.zaltatro.shortvideoapp.module.videoedit.contract.edit.EditPresenter;
import com.zaltatro.shortvideoapp.module.videoedit.contract.edit.EditPresenterView;
import com.zaltatro.shortvideoapp.module.videoedit.contract.play.VideoEditTimelinePresenter;
import com.zaltatro.shortvideoapp.module.videoedit.entity.VideoEditPlayParam;
import com.zaltatro.shortvideoapp.module.videoedit.entity.VideoFunEntity;
import com.zaltatro.shortvideoapp.module.videoedit.core.VideoEditView;
import com.zaltatro.shortvideoapp.module.videoedit.provider.VideoEditDataProvider;
import com.zaltatro.shortvideoapp.module.videotemplate.ImportMaterial;
import com.zaltatro.shortvideoapp.module.videotemplate.beats.timing.BeatUtils;
import com.zaltatro.shortvideoapp.module.videotemplate.model.entity.BeatEntity;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.entity.MaterialItem;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.listener.MaterialListenerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Presenter for the edit panel that sits between EditPresenterView and the other presenters
 * registered with the dispatcher; dataProvider and dispatcher come from VideoEditBasePresenter.
 */
public class VideoEditPresenter extends VideoEditBasePresenter implements EditPresenter {

    /**
     * Kept with its EditPresenterView type so this class can call edit-specific view methods such
     * as refreshAdapters and hidePanel.
     */
    protected EditPresenterView view;

    /**
     * Set only through setTouchActive, and cleared when event 3 or 26 arrives and before
     * refreshTranslatePreview previews all transitions.
     */
    private boolean touchActive;

    public VideoEditPresenter(EditPresenterView view, VideoEditView dataProvider, PresenterDispatcher presenterManager) {
        super(view, dataProvider, presenterManager);
        this.view = view;
        // Gives the view the same VideoEditView this presenter reads, so both sides see one model.
        this.view.setDataProvider(dataProvider);
    }

    // Reacts to events dispatched by the other presenters
    @Override
    public void onPlayerEvent(int event, Bundle data) {
        // Cases 3, 4, 16, 27 and 28 read from data, so whoever dispatches those events must pass a
        // non-null Bundle; the other cases ignore it.
        switch (event) {
            case 3: {
                touchActive = false;
                // Bundle.getBoolean returns false for a missing key, so an event 3 without
                // "is_playing" shows the paused state.
                boolean playing = data.getBoolean("is_playing");
                view.updatePlayState(playing);
                break;
            }
            case 4: {
                long progress = data.getLong("play_progress");
                view.onPlayProgress(progress);
                break;
            }
            case 7:
            case 21:
            case 22:
                view.refreshAdapters();
                break;
            case 15:
                view.refreshMaterialList();
                break;
            case 16: {
                // Event 16 is also what onFunctionSelected type 5 dispatches, with the current
                // play param under the same "play_param" key, so both paths end in
                // replaceMaterial.
                VideoEditPlayParam replacedParam = data.getParcelable("play_param");
                pause();
                replaceMaterial(replacedParam);
                break;
            }
            case 20:
                view.refreshAdapters();
                view.refreshMaterialList();
                break;
            case 26:
                touchActive = false;
                break;
            case 27: {
                int playIndex = data.getInt("cur_play_frag_index");
                view.onPreviewIndexChanged(playIndex);
                break;
            }
            case 28: {
                // Both keys default to -1 when absent; addMaterialFromPicker supplies both, while
                // updatePlayList and resetMaterialSelection send only "notifyDataChange_Index", so
                // the view gets -1 for each.
                int scrollIndex = data.getInt("scroll_to_index", -1);
                int selectedIndex = data.getInt("material_selected_index", -1);
                view.onMaterialListChanged(scrollIndex, selectedIndex);
                break;
            }
            case 34:
            case 35:
            case 59:
            case 60:
                view.refreshAdapters();
                break;
            case 44:
                // Only this case checks view for null before using it.
                if (view != null) {
                    view.notifyMaterialChanged();
                }
                break;
            case 30:
            case 32:
            case 45:
                view.showPanel();
                break;
            case 48:
                view.refreshAdapters();
                view.refreshMaterialList();
                break;
            case 62:
            case 63:
                view.refreshAdapters();
                view.notifyMaterialChanged();
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        // The base class handles resume before the view does; onPause and onStop below keep the
        // same order.
        super.onResume();
        if (view != null) {
            view.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (view != null) {
            view.onPause();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (view != null) {
            view.onStop();
        }
    }

    @Override
    public void play() {
        // Event 1 with this presenter as sender; pause sends event 2, and onFunctionSelected types
        // 3 and 4 dispatch event 2 directly to the same effect.
        dispatcher.dispatch(this, 1);
    }

    @Override
    public void pause() {
        dispatcher.dispatch(this, 2);
    }

    public void seekTo(int seekPostion) {
        Bundle bundle = new Bundle();
        // The position is passed through unchanged, so its unit is whatever the caller and the
        // receiver of event 5 agree on.
        bundle.putInt("seek_position", seekPostion);
        dispatcher.dispatch(this, 5, bundle);
    }

    @Override
    public boolean isPlaying() {
        // Reads state synchronously instead of dispatching, so a VideoEditTimelinePresenter has to
        // be registered with the dispatcher; isPlayable and isLooping rely on the same lookup.
        VideoEditTimelinePresenter playPresenter = dispatcher.getPresenter(VideoEditTimelinePresenter.class);
        return playPresenter.isPlaying();
    }

    @Override
    public void seekAndPlay(int seekPosition) {
        // Pause first so the seek lands on a stopped player, then event 64 resumes;
        // restartPlayback follows the same order without the seek.
        pause();
        seekTo(seekPosition);
        dispatcher.dispatch(this, 64);
    }

    @Override
    public void restartPlayback() {
        pause();
        dispatcher.dispatch(this, 64);
    }

    @Override
    public boolean isPlayable() {
        VideoEditTimelinePresenter playPresenter = dispatcher.getPresenter(VideoEditTimelinePresenter.class);
        return playPresenter.isPrepared();
    }

    /**
     * Flips the repeating flag and tells the timeline where the auto effect starts: index 0 when
     * it is turned off, the current play position when it is turned on. Each direction shows its
     * own toast and reports its own statistic, "17" for off and "16" for on. Event 57 is then sent
     * with need_seek_player true.
     */
    private void toggleImageEffect() {
        Bundle bundle = new Bundle();
        if (dataProvider.isRepeating()) {
            dataProvider.setRepeating(false);
            ToastUtils2.makeTextToastWithDuration(view.getContext(), "已为图片取消DUANG", Toast.LENGTH_SHORT);
            bundle.putInt("start_auto_effect_index", 0);
            StatisticsReporter.onEvent("dk_beatpoint_edit", "17", "",
                    StatisticsParamBuilder.create().put("hash", dataProvider.getAudioPath())
                            .put("type", dataProvider.getFilterIndex() + "").build());
        } else {
            dataProvider.setRepeating(true);
            ToastUtils2.makeTextToastWithDuration(view.getContext(), "已为图片添加DUANG", Toast.LENGTH_SHORT);
            bundle.putInt("start_auto_effect_index", dataProvider.getPlayPosition());
            StatisticsReporter.onEvent("dk_beatpoint_edit", "16", "",
                    StatisticsParamBuilder.create().put("hash", dataProvider.getAudioPath())
                            .put("type", dataProvider.getFilterIndex() + "").build());
        }
        view.refreshAdapters();
        // This is the only path that asks the player to seek on event 57; setAutoEffect sends
        // false.
        bundle.putBoolean("need_seek_player", true);
        dispatcher.dispatch(this, 57, bundle);
    }

    @Override
    public void setAutoEffect(boolean autoEffect) {
        // Sets the flag directly, with no toast, no statistic and no start index, for callers that
        // already know the wanted state.
        dataProvider.setRepeating(autoEffect);
        view.refreshAdapters();
        Bundle bundle = new Bundle();
        bundle.putBoolean("need_seek_player", false);
        dispatcher.dispatch(this, 57, bundle);
    }


    @Override
    public void updatePlayList(ArrayList<VideoEditPlayParam> datas, int selectIndex) {
        // Pauses the model before removing the track at selectIndex, then event 28 names that
        // index so receivers update that one position.
        dataProvider.pausePlayback();
        dataProvider.removeTrack(selectIndex);
        Bundle bundle = new Bundle();
        bundle.putInt("notifyDataChange_Index", selectIndex);
        dispatcher.dispatch(this, 28, bundle);
    }

    @Override
    public void resetMaterialSelection() {
        Bundle bundle = new Bundle();
        bundle.putInt("notifyDataChange_Index", -1);
        // Sent with a null sender, unlike updatePlayList, and with index -1, which carries no
        // single position.
        dispatcher.dispatch(null, 28, bundle);
    }

    @Override
    public void onFunctionSelected(VideoFunEntity funcEntity) {
        Bundle bundle = new Bundle();
        // Most types report a "dk_beatpoint_edit" statistic tagged with the audio path and filter
        // index, hide the panel, put the current play param under "play_param" and dispatch one
        // event. Types with no case, such as 6, 8 and 11, do nothing.
        switch (funcEntity.type) {
            case 1: {
                StatisticsReporter.onEvent("dk_beatpoint_edit", "2", "",
                        StatisticsParamBuilder.create().put("hash", dataProvider.getAudioPath())
                                .put("type", dataProvider.getFilterIndex() + "").build());
                view.hidePanel();
                VideoEditPlayParam param = dataProvider.getCurrentPlayParam();
                bundle.putParcelable("play_param", param);
                dispatcher.dispatch(this, 8, bundle);
                break;
            }
            case 2: {
                view.hidePanel();
                // Filter index 2 also reports a "dk_template_edit" event, and type 5 does the
                // same.
                if (dataProvider.getFilterIndex() == 2) {
                    StatisticsReporter.onEvent("dk_template_edit", "1", "",
                            dataProvider.getAudioPath());
                }
                StatisticsReporter.onEvent("dk_beatpoint_edit", "1", "",
                        StatisticsParamBuilder.create().put("hash", dataProvider.getAudioPath())
                                .put("type", dataProvider.getFilterIndex() + "").build());
                VideoEditPlayParam param = dataProvider.getCurrentPlayParam();
                bundle.putParcelable("play_param", param);
                dispatcher.dispatch(this, 9, bundle);
                break;
            }
            case 3: {
                StatisticsReporter.onEvent("dk_beatpoint_edit", "3", "",
                        StatisticsParamBuilder.create().put("hash", dataProvider.getAudioPath())
                                .put("type", dataProvider.getFilterIndex() + "").build());
                VideoEditPlayParam param = dataProvider.getCurrentPlayParam();
                bundle.putParcelable("play_param", param);
                // Event 2 is sent before event 6 so playback is stopped when the receiver of event
                // 6 handles the param.
                dispatcher.dispatch(this, 2);
                dispatcher.dispatch(this, 6, bundle);
                break;
            }
            case 4: {
                view.hidePanel();
                VideoEditPlayParam param = dataProvider.getCurrentPlayParam();
                bundle.putParcelable("play_param", param);
                dispatcher.dispatch(this, 2);
                dispatcher.dispatch(this, 29, bundle);
                break;
            }
            case 5: {
                if (dataProvider.getFilterIndex() == 2) {
                    StatisticsReporter.onEvent("dk_template_edit", "4", "",
                            dataProvider.getAudioPath());
                }
                StatisticsReporter.onEvent("dk_beatpoint_edit", "4", "",
                        StatisticsParamBuilder.create().put("hash", dataProvider.getAudioPath())
                                .put("type", dataProvider.getFilterIndex() + "").build());
                VideoEditPlayParam param = dataProvider.getCurrentPlayParam();
                pause();
                bundle.putParcelable("play_param", param);
                // Sent with a null sender after pausing; onPlayerEvent case 16 pauses again and
                // opens replaceMaterial for this param.
                dispatcher.dispatch(null, 16, bundle);
                break;
            }
            case 7: {
                view.hidePanel();
                VideoEditPlayParam param = dataProvider.getCurrentPlayParam();
                bundle.putParcelable("play_param", param);
                dispatcher.dispatch(this, 37, bundle);
                break;
            }
            case 9: {
                view.hidePanel();
                view.hidePanel();
                StatisticsReporter.onEvent("dk_beatpoint_edit", "15", "",
                        StatisticsParamBuilder.create().put("hash", dataProvider.getAudioPath())
                                .put("type", dataProvider.getFilterIndex() + "").build());
                VideoEditPlayParam param = dataProvider.getCurrentPlayParam();
                bundle.putParcelable("play_param", param);
                // The same Bundle, carrying "ENABLE_PLAYER_CLICK" false, goes to both events 46
                // and 56.
                bundle.putBoolean("ENABLE_PLAYER_CLICK", false);
                dispatcher.dispatch(this, 46, bundle);
                dispatcher.dispatch(this, 56, bundle);
                break;
            }
            case 10:
                // The confirmation dialog is shown only while the translate flag is visible and no
                // preview has been marked; otherwise the image effect toggles at once.
                if (dataProvider.isTranslateVisible() && !dataProvider.isPreviewing()) {
                    confirmTransitionOverride();
                } else {
                    toggleImageEffect();
                }
                break;
            case 12: {
                StatisticsReporter.onEvent("dk_beatpoint_edit", "24", "",
                        StatisticsParamBuilder.create().put("hash", dataProvider.getAudioPath())
                                .put("type", dataProvider.getFilterIndex() + "").build());
                pause();
                view.hidePanel();
                VideoEditPlayParam param = dataProvider.getCurrentPlayParam();
                bundle.putParcelable("play_param", param);
                dispatcher.dispatch(this, 58, bundle);
                break;
            }
            case 13:
                StatisticsReporter.onEvent("dk_beatpoint_edit", "23", "",
                        StatisticsParamBuilder.create().put("hash", dataProvider.getAudioPath())
                                .put("type", dataProvider.getFilterIndex() + "").build());
                openEditor();
                break;
            case 14: {
                view.hidePanel();
                VideoEditPlayParam param = dataProvider.getCurrentPlayParam();
                // With no current param this type only hides the panel and dispatches nothing.
                if (param != null) {
                    bundle.putParcelable("play_param", param);
                    dispatcher.dispatch(this, 61, bundle);
                    // Horizontal params report statistic "21", all others "22".
                    if (param != null && param.isHorizontal()) {

                        StatisticsReporter.onEvent("dk_beatpoint_edit", "21", "",
                                StatisticsParamBuilder.create().put("hash", dataProvider.getAudioPath())
                                        .put("type", dataProvider.getFilterIndex() + "").build());
                    } else {

                        StatisticsReporter.onEvent("dk_beatpoint_edit", "22", "",
                                StatisticsParamBuilder.create().put("hash", dataProvider.getAudioPath())
                                        .put("type", dataProvider.getFilterIndex() + "").build());
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Marks previewing before the dialog opens, so later type 10 selections skip the dialog
     * whether this one is confirmed or cancelled. Only confirm goes on to toggleImageEffect; both
     * buttons dismiss the dialog first.
     */
    private void confirmTransitionOverride() {
        dataProvider.setPreviewing(true);
        DialogUtils.showDialog(view.getContext(), null, "开启后，将覆盖原来的转场效果", "续续开启", "取消", true, true,
                new DialogUtils.DialogCallback() {
                    @Override
                    public void onConfirm(DialogInterface dialog) {
                        dialog.dismiss();
                        toggleImageEffect();
                    }

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dialog.dismiss();
                    }
                });
    }

    @Override
    public boolean isTouchActive() {
        return this.touchActive;
    }

    @Override
    public void setTouchActive(boolean isTouch) {
        this.touchActive = isTouch;
    }

    /**
     * Event 33 is sent with an empty Bundle instead of null, so its receiver can read keys and get
     * their defaults.
     */
    public void openEditor() {
        view.hidePanel();
        Bundle bundle = new Bundle();
        dispatcher.dispatch(this, 33, bundle);
    }

    @Override
    public void previewTranslate(int translateIndex) {
        // Nothing is dispatched when there are no keyframes.
        List<TranslateParamNode> translateData = dataProvider.getTranslateKeyframes();
        if (translateData.size() > 0) {
            // Clamps the index into the keyframe range; with 3 keyframes an index of 5 becomes 2
            // and -1 becomes 0.
            int max = Math.max(0, Math.min(translateIndex, translateData.size() - 1));
            List<VideoEditPlayParam> playList = dataProvider.getPlayParams();
            VideoEditPlayParam preParam = playList.get(max);
            // The play list is read at max + 1, so this needs at least max + 2 play params.
            VideoEditPlayParam nextParam = playList.get(max + 1);
            // The swap point is the start time of the clip after the transition, and the preview
            // window is laid out around it.
            long swapPoint = dataProvider.getStartTimeOf(max + 1);
            boolean preHasTranslate = false;
            boolean nextHasTranslate = false;
            //根据转场特效做裁剪
            if (max > 0) {
                TranslateParamNode node = translateData.get(max - 1);
                if (node.filterType != -1) {
                    preHasTranslate = true;
                } else {
                    preHasTranslate = false;
                }

            }
            // The same check on the keyframe after max decides how much of the next clip is free.
            if (max < translateData.size() - 1) {
                TranslateParamNode node = translateData.get(max + 1);
                if (node.filterType != -1) {
                    nextHasTranslate = true;
                } else {
                    nextHasTranslate = false;
                }

            }
            // getEndTimeOf(max) is used as the transition length for both offsets.
            long translateDuration = dataProvider.getEndTimeOf(max);
            // preOffset is the free part of the previous clip capped at the transition length and
            // floored at 0; for a 3000 clip with a prior transition and a length of 500 it is
            // min(2500, 500) = 500, so the preview starts at swapPoint - 500.
            int preOffset = (int) Math.max(0,
                    Math.min((int) (preHasTranslate ? (preParam.duration - translateDuration) : preParam.duration), translateDuration));
            int start = (int) (swapPoint - preOffset);
            // nextOffset is built the same way, but capped at paddedTranslateDuration of the
            // transition length instead of the raw length.
            int nextOffset = (int) Math.max(0,
                    Math.min((int) (nextHasTranslate ? (nextParam.duration - translateDuration) : nextParam.duration), VideoEditDataProvider.paddedTranslateDuration(translateDuration)));
            // The preview covers preOffset before the swap point and nextOffset after it; event 39
            // receives the clamped index, the start and this total.
            int previewDuration = preOffset + nextOffset;
            Bundle bundle = new Bundle();
            bundle.putInt("translate_preview_index", max);
            bundle.putInt("translate_preview_seek_position", start);
            bundle.putLong("translate_preview_duration", previewDuration);
            dispatcher.dispatch(this, 39, bundle);
        }
    }

    @Override
    public void confirmTranslate() {
        // Writes back the translate params read from the provider, then rebuilds the dynamic
        // picture nodes from that state so both stay in step.
        List<TranslateParamNode> list = dataProvider.getTranslateParams();
        dataProvider.setTranslateParams(list);
        List<? extends PictureDynamicParamNode> dynamicPicList = dataProvider.buildDynamicPicNodes();
        dataProvider.setDynamicPicNodes(dynamicPicList);
        dataProvider.setTranslateLocked(false);
        // Events 41, 42 and 43 are dispatched with a null Bundle, so their receivers must not read
        // data.
        dispatcher.dispatch(this, 41, null);
    }

    @Override
    public void refreshTranslatePreview(int translateIndex) {
        // Clears the translate and unlocks it, then event 42 is sent before any new preview window
        // is chosen.
        dataProvider.clearTranslate();
        dataProvider.setTranslateLocked(false);
        boolean applyAll = dataProvider.isTranslateEnabled();
        dispatcher.dispatch(this, 42, null);
        // When the translate is enabled, the whole edit is previewed from 0, with -1 as the
        // duration and touch cleared first.
        if (applyAll) {
            Bundle bundle = new Bundle();
            bundle.putInt("translate_preview_index", 0);
            bundle.putInt("translate_preview_seek_position", 0);
            bundle.putLong("translate_preview_duration", -1);
            setTouchActive(false);
            dispatcher.dispatch(this, 39, bundle);
        } else {
            List<TranslateParamNode> translateData = dataProvider.getTranslateKeyframes();
            if (translateData.size() > 0) {
                int start = 0;
                int end = 0;
                // The neighbour indexes come from translateIndex itself, while the branch below is
                // chosen by the clamped max.
                int prevTranslateIndex = translateIndex - 1;
                int nextTranslateIndex = translateIndex + 1;
                int max = Math.max(0, Math.min(translateIndex, translateData.size() - 1));
                // First keyframe: the window runs from 0 to the next keyframe's start, or to the
                // current time when there is no next keyframe.
                if (max == 0) {
                    start = 0;
                    if (nextTranslateIndex > translateData.size() - 1) {
                        end = (int) dataProvider.getCurrentTime();
                    } else {
                        // Keyframe times are multiplied by 1000 and truncated to int; a startTime
                        // of 2.5 becomes 2500.
                        end = (int) (translateData.get(nextTranslateIndex).startTime * 1000);

                    }
                } else if (max > 0 && max < translateData.size() - 1) {
                    start = (int) (translateData.get(prevTranslateIndex).endTime * 1000);
                    end = (int) (translateData.get(nextTranslateIndex).startTime * 1000);
                } else if (max == translateData.size() - 1) {
                    start = (int) (translateData.get(prevTranslateIndex).endTime * 1000);
                    end = (int) dataProvider.getCurrentTime();
                }
                Logger.debug("translate start = " + start + " end = " + end);
                Bundle bundle = new Bundle();
                bundle.putInt("translate_preview_index", max);
                bundle.putInt("translate_preview_seek_position", start);
                bundle.putLong("translate_preview_duration", end - start);
                dispatcher.dispatch(this, 39, bundle);
            }

        }
    }

    @Override
    public void cancelTranslate() {
        dispatcher.dispatch(this, 43, null);
    }

    @Override
    public boolean isLooping() {
        VideoEditTimelinePresenter playPresenter = dispatcher.getPresenter(VideoEditTimelinePresenter.class);
        return playPresenter.isLooping();
    }

    @Override
    public void previewItemTranslate(VideoEditPlayParam playParam) {
        // Pauses, then seeks to just before the next item starts by the smaller of this item's
        // duration and the padded transition length; with a next start of 6000, a duration of 2000
        // and a padded length of 800, the seek goes to 5200. Event 40 is sent after the seek.
        pause();
        long translateDuration = dataProvider.getEndTimeOf(playParam.itemIndex);
        long offset = Math.min(playParam.duration, VideoEditDataProvider.paddedTranslateDuration(translateDuration));
        int seekPosition = (int) (dataProvider.getStartTimeOf(playParam.itemIndex + 1) - offset);
        seekTo(seekPosition);
        dispatcher.dispatch(this, 40, null);
    }

    @Override
    public int getPreviewWidth() {
        // Delegates to the view, so it needs a view that has been laid out to give a useful width.
        return view.getPreviewWidth();
    }

    @Override
    public void requestBeatSync() {
        dispatcher.dispatch(this, 47, null);
    }

    @Override
    public void addMaterialFromPicker() {
        // The picker gets maxMedia - materialCount as the room left and best_media as the beat
        // config's best_media less the clips already present; both can be zero or negative when
        // the edit is full.
        int maxMedia = dataProvider.getVideoHeight();
        int materialCount = dataProvider.getFrameCount();
        int best_media = dataProvider.getBeatConfig().best_media - materialCount;
        // Filter index 3 is upload mode; it keeps each picked item's own duration and passes false
        // for the flag that follows it in selectBeat.
        final boolean isUploadMode = dataProvider.getFilterIndex() == 3;
        MaterialSelector materialSelector = SvHelperProvider.getHelpers().materialSelector;
        // With no selector registered nothing happens, and no feedback is given.
        if (materialSelector != null) {
            BeatEntity beatEntity = dataProvider.getRecordSession().getBeatEntity();
            // The beat entity's source is stamped with the filter index before it goes to the
            // picker.
            beatEntity.mFrom = dataProvider.getFilterIndex();
            materialSelector.selectBeat(view.getContext(), maxMedia - materialCount, 1, best_media, dataProvider.getRecordSession().getBeatEntity(), materialCount, true, !isUploadMode, new MaterialListenerAdapter() {
                @Override
                public void onSelected(List<MaterialItem> materialItems, final Context context) {
                    List<ImportMaterial> importMaterials;
                    // Upload mode converts each item with its own duration, in pick order.
                    if (isUploadMode) {
                        importMaterials = new ArrayList<>();
                        for (int index = 0; index < materialItems.size(); index++) {
                            MaterialItem materialItem = materialItems.get(index);
                            ImportMaterial importMaterial = ImportMaterial.convertMaterialItem(materialItem, materialItem.duration);
                            importMaterials.add(importMaterial);
                        }
                    } else {
                        // Otherwise the materials are laid on beats starting at the audio's beat
                        // start offset plus the current time in seconds; a current time of 4500
                        // adds 4.5.
                        float totalPlayDurationS = dataProvider.getCurrentTime() / 1000f;
                        AudioEntity audio = dataProvider.getAudio();
                        float startOffset = audio.getBeatStartOffset() + totalPlayDurationS;
                        importMaterials = BeatUtils.buildMaterials(materialItems, audio, startOffset, 0);
                    }
                    String rootFolder = dataProvider.getRecordSession().getRootFolder();
                    // Without a clipping helper the selection is dropped and the play list stays
                    // as it was.
                    if (SvHelperProvider.getHelpers().clippingHelper != null) {
                        // A final copy of the list so the anonymous callback can capture it.
                        final List<ImportMaterial> list = importMaterials;

                        SvHelperProvider.getHelpers().clippingHelper.clip(context, rootFolder, importMaterials, 1, "加载素材",
                                new ClippingVideoHelper.ClipCallback() {
                                    @Override
                                    public void onSongSelected(LoadingDialog loadingDialog) {
                                        // Each clipped material becomes a new play param that
                                        // takes on the current translate count and split-screen
                                        // part count when those modes are enabled.
                                        List<VideoEditPlayParam> playParamList = new ArrayList<>();
                                        List<VideoEditPlayParam> editPlayParamList = dataProvider.getPlayParams();
                                        for (int paramIndex = 0; paramIndex < list.size(); paramIndex++) {
                                            ImportMaterial importMaterial = list.get(paramIndex);
                                            VideoEditPlayParam param = new VideoEditPlayParam();
                                            param.update(importMaterial);
                                            param.initDynamicPicNode(dataProvider.getRecordSession().getBeatEntity());
                                            if (dataProvider.isTranslateEnabled()) {
                                                param.transformType = dataProvider.getTranslateCount();
                                            }
                                            if (dataProvider.isSplitScreenEnabled()) {
                                                param.mSplitScreenParamNode.partCount = dataProvider.getSplitScreenCount();
                                            }
                                            playParamList.add(param);
                                        }
                                        // curIndex is read before insertion and is used for
                                        // scrolling and selection afterwards.
                                        final int curIndex = dataProvider.getBeatCount();
                                        // New params go right after the beat count index, or at
                                        // the end when that index is at or past the last track;
                                        // with 5 tracks a beat count of 2 inserts at 3, while 4
                                        // appends.
                                        if (dataProvider.getBeatCount() >= dataProvider.getTrackCount() - 1) {
                                            editPlayParamList.addAll(playParamList);
                                        } else {
                                            editPlayParamList.addAll(dataProvider.getBeatCount() + 1, playParamList);
                                        }
                                        dataProvider.pausePlayback();
                                        Bundle bundle = new Bundle();
                                        bundle.putInt("notifyDataChange_Index", -1);
                                        bundle.putInt("scroll_to_index", curIndex);
                                        // Selects curIndex + 1, which is the first new param
                                        // whenever it was inserted after curIndex.
                                        bundle.putInt("material_selected_index", curIndex + 1);
                                        // Uses postDispatch, as replaceMaterial does, with a null
                                        // sender, after the model has been paused.
                                        dispatcher.postDispatch(null, 28, bundle);
                                    }

                                    @Override
                                    public void onFinish() {
                                        // Shows a fixed short toast through the application
                                        // context, since this callback has no Activity context.
                                        ToastUtils2.makeTextToastWithDuration(AppGlobal.getApplication(), "替换失败", Toast.LENGTH_SHORT);
                                    }
                                }, false);
                    }

                }
            });

        }
    }

    /**
     * Replaces one slot with the first picked item, clipped to the slot's own duration so the
     * timing of the play list does not change. Empty picks or a null param return early. The param
     * at itemIndex is updated in place once clipping calls back, and event 28 then names that
     * index alone.
     */
    public void replaceMaterial(final VideoEditPlayParam playParam) {
        MaterialSelector materialSelector = SvHelperProvider.getHelpers().materialSelector;
        if (materialSelector != null) {
            materialSelector.selectBeat(view.getContext(), dataProvider.getRecordSession().getBeatEntity(), new MaterialListenerAdapter() {
                @Override
                public void onSelected(List<MaterialItem> materialItems, final Context context) {
                    if (ListUtils.isEmpty(materialItems) || playParam == null) {
                        return;
                    }
                    // itemIndex is captured now because the callback runs later and reads the slot
                    // by index from the provider.
                    final int itemIndex = playParam.itemIndex;
                    if (SvHelperProvider.getHelpers().clippingHelper != null) {
                        List<ImportMaterial> importMaterials = new ArrayList<>();
                        MaterialItem materialItem = materialItems.get(0);
                        final ImportMaterial importMaterial = ImportMaterial.convertMaterialItem(materialItem, playParam.duration);
                        importMaterials.add(importMaterial);
                        String rootFolder = dataProvider.getRecordSession().getRootFolder();
                        SvHelperProvider.getHelpers().clippingHelper.clip(context, rootFolder, importMaterials, 1, "加载素材", new ClippingVideoHelper.ClipCallback() {
                            @Override
                            public void onSongSelected(LoadingDialog loadingDialog) {
                                VideoEditPlayParam editPlayParam = dataProvider.getPlayParam(itemIndex);
                                editPlayParam.update(importMaterial);
                                BeatEntity beatEntity = dataProvider.getRecordSession().getBeatEntity();
                                // Unlike the add path, this uses the overload that takes the beat
                                // audio and a flag that is true for non-template beats.
                                editPlayParam.initDynamicPicNode(beatEntity.audio, !beatEntity.isTemplateType());
                                if (dataProvider.isTranslateEnabled()) {
                                    editPlayParam.transformType = dataProvider.getTranslateCount();
                                }
                                if (dataProvider.isSplitScreenEnabled()) {
                                    editPlayParam.mSplitScreenParamNode.partCount = dataProvider.getSplitScreenCount();
                                }
                                Bundle bundle = new Bundle();
                                bundle.putInt("notifyDataChange_Index", itemIndex);
                                dataProvider.pausePlayback();
                                dispatcher.postDispatch(null, 28, bundle);
                            }

                            @Override
                            public void onFinish() {
                                ToastUtils2.makeTextToastWithDuration(AppGlobal.getApplication(), "替换失败", Toast.LENGTH_SHORT);
                            }
                        }, false);

                    }
                }
            });
        }
    }


}
