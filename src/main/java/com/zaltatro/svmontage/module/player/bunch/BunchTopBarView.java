/*
 * Drives the top bar of the bunch video player. It sizes the bar, shows the current audio's song
 * name, author and VIP flag, and shows either a close button or a search button depending on
 * whether the shared BunchVideoStore is locked. updateView reads the BunchVideo and the store, and
 * may start an asynchronous audio request whose result toggles the VIP flag. Both of those paths
 * end in updateSongNameWidth, which sizes the name from the search and VIP views' visibility.
 * Clicks open the audio collection or search pages, finish the activity, or show a delete popup
 * whose confirmation dispatches events through the Facade; onViewCreated must run first because it
 * binds every view field.
 */
package com.zaltatro.svmontage.module.player.bunch;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.fanxing.core.common.utils.DialogUtils;
import com.zaltatro.fanxing.core.protocol.BaseProtocol;
import com.zaltatro.fanxing.core.statistics.StatisticsParams;
import com.zaltatro.fanxing.core.statistics.StatisticsReporter;
import com.zaltatro.fanxing.shortvideo.protocol.AudioRecordPlayProtocol;
import com.zaltatro.route.ActivityRouter;
import com.zaltatro.shortvideo.common.base.SafePopupWindow;
import com.zaltatro.shortvideo.common.util.ScreenUtils;
import com.zaltatro.shortvideoapp.common.presenter.Facade;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioEntity;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.RecordAudioEntity;
import com.zaltatro.svmontage.R;
import com.zaltatro.svmontage.module.player.bunchstore.BunchVideoStore;
import com.zaltatro.svmontage.module.player.entity.BunchAudioInfo;
import com.zaltatro.svmontage.module.player.entity.BunchVideo;

public class BunchTopBarView extends BaseBunchController implements View.OnClickListener {

    private Facade facade;
    /**
     * Shared store from the facade; its lock state, source and statistic values decide visibility
     * and reporting.
     */
    private BunchVideoStore playerState;
    private View playCloseView;
    private View operateView;
    private TextView songNameView;
    private TextView authorView;
    private View searchView;
    private View vipFlagView;
    /**
     * Inflated lazily on the first delete popup and reused afterwards.
     */
    private View deletePopupView;
    private View arrowView;

    public BunchTopBarView(Activity activity, Facade facade) {
        super(activity);
        this.facade = facade;
        // Resolved once at construction, so the facade must already provide a BunchVideoStore
        // here.
        playerState = facade.getService(BunchVideoStore.class);
    }

    @Override
    public void onViewCreated(View containerView) {
        super.onViewCreated(containerView);
        View topBar = containerView.findViewById(R.id.bunchvideo_topbar_layout);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) topBar.getLayoutParams();
        // The bar takes 29% of the screen height, truncated by the cast; a 2000px screen gives
        // 580px.
        lp.height = (int) (0.29 * ScreenUtils.getScreenHeight(activity));
        // Only the top padding is replaced, with the status bar height, so the bar's content sits
        // below the status bar.
        topBar.setPadding(topBar.getPaddingLeft(),ScreenUtils.getStatusBarHeight(getActivity()) , topBar.getPaddingRight(), topBar.getPaddingBottom());

        playCloseView = containerView.findViewById(R.id.bunchvideo_play_close);
        operateView = containerView.findViewById(R.id.bunchvideo_play_operate);
        songNameView = (TextView) containerView.findViewById(R.id.bunchvideo_songname);
        // Song name and search get listeners here; close and operate get theirs in updateView only
        // when shown.
        songNameView.setOnClickListener(this);
        authorView = (TextView) containerView.findViewById(R.id.bunchvideo_song_author);
        searchView = containerView.findViewById(R.id.bunchvideo_search);
        searchView.setOnClickListener(this);
        vipFlagView = containerView.findViewById(R.id.bunchvideo_song_vip_flag);
        arrowView = containerView.findViewById(R.id.bunchvideo_song_arrow);
    }

    @Override
    public void updateView(BunchVideo bunchVideo, boolean isCreate) {
        super.updateView(bunchVideo, isCreate);
        // With no audio, the name, author, arrow and VIP flag keep whatever an earlier call set.
        if (bunchVideo.audio != null) {
            BunchAudioInfo audioInfo = bunchVideo.audio;
            if (!TextUtils.isEmpty(audioInfo.songName)) {
                songNameView.setText(bunchVideo.audio.songName);
                arrowView.setVisibility(View.VISIBLE);
                // Only a named song starts the VIP lookup, whose result can change the flag after
                // this method returns.
                loadAudioInfo(bunchVideo);
            } else{
                vipFlagView.setVisibility(View.GONE);
                arrowView.setVisibility(View.GONE);
            }
            // An empty author leaves the previous author text in place.
            if (!TextUtils.isEmpty(audioInfo.authorName))
                authorView.setText(bunchVideo.audio.authorName);
        }
        // A locked store swaps search for close; INVISIBLE keeps the hidden button's layout space.
        boolean isSingleVideo = playerState.isLocked();
        if (isSingleVideo) {
            playCloseView.setVisibility(View.VISIBLE);
            playCloseView.setOnClickListener(this);
            searchView.setVisibility(View.INVISIBLE);
        } else {
            playCloseView.setVisibility(View.INVISIBLE);
            searchView.setVisibility(View.VISIBLE);
            searchView.setOnClickListener(this);
        }
        // Must follow the search visibility change above, since the width budget depends on it.
        updateSongNameWidth();
        // The operate button is offered only when the store's source value equals 131.
        if (playerState.getSourceFrom() == 131) {
            operateView.setVisibility(View.VISIBLE);
            operateView.setOnClickListener(this);
        } else {
            operateView.setVisibility(View.INVISIBLE);
        }
    }

    private void loadAudioInfo(BunchVideo bunchVideo) {
        if (bunchVideo == null || bunchVideo.audio == null)
            return;
        BunchAudioInfo audioInfo = bunchVideo.audio;
        // Asynchronous request keyed on hash, album audio id and audio id; its callbacks touch the
        // views later.
        new AudioRecordPlayProtocol(activity).requestAudioRecordPlay(audioInfo.hash, audioInfo.albumAudioId, audioInfo.audioId, new BaseProtocol.ClassObjectHandler<RecordAudioEntity>() {
            @Override
            public void onObject(RecordAudioEntity result) {
                // Either flag being true is enough to show the VIP mark.
                if (result.is_replace || result.is_part) {
                    vipFlagView.setVisibility(View.VISIBLE);
                } else {
                    vipFlagView.setVisibility(View.GONE);
                }
                // Recomputed because the VIP flag's visibility changes the width left for the
                // name.
                updateSongNameWidth();
            }

            // Network errors and failures leave the VIP flag as it was before the request.
            @Override
            public void onNetworkError() {

            }

            @Override
            public void onFail(Integer errorCode, String errorMessage) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.bunchvideo_songname) {
            // bunchVideo is the inherited current item; when it is null the click does nothing.
            if (bunchVideo != null) {
                AudioEntity audioEntity = new AudioEntity();
                if (null == bunchVideo.audio || TextUtils.isEmpty(bunchVideo.audio.audioId)) {
                    return;
                }
                // The audio id must be numeric text; anything else makes parseInt throw
                // NumberFormatException.
                audioEntity.audio_id = Integer.parseInt(bunchVideo.audio.audioId);
                Bundle bundle = new Bundle();
                bundle.putParcelable("key.audio.entity", audioEntity);
                bundle.putInt("key.audio.collection.from", 11);
                ActivityRouter.getInstance().openWithExtras(getActivity(), "AudioCollectionActivity",
                        bundle);
                // Reports the title click with the long video id and the store's statistic source
                // as a string.
                StatisticsReporter.onEventWithValues("dk_title_click", bunchVideo.longVideoId, "" + playerState.getStatisticFrom(), StatisticsParams.create());
            }
        } else if (viewId == R.id.bunchvideo_play_close) {
            // Close ends the activity held by the facade.
            facade.getActivity().finish();
        } else if (viewId == R.id.bunchvideo_play_operate) {
            showDeletePopup();
        } else if (viewId == R.id.bunchvideo_search) {
            Bundle extras = new Bundle();
            // Passes the fixed origin value 136 to the search page.
            extras.putInt("key.search.from", 136);
            ActivityRouter.getInstance().openWithExtras(getActivity(), "SVSearchNewActivity", extras);
            StatisticsReporter.onEvent("dk_bunch_search_click_success", StatisticsParams.create());
        }
    }

    private void showDeletePopup() {
        if (deletePopupView == null) {
            deletePopupView = activity.getLayoutInflater().inflate(R.layout.fx_sv_player_video_delete_layout, null);
        }
        // The popup is 92 by 37 dp, converted to pixels for the current screen.
        int width = ScreenUtils.dip2px(activity, 92.0F);
        int height = ScreenUtils.dip2px(activity, 37.0F);
        final PopupWindow window = new SafePopupWindow(deletePopupView, width, height);
        // Focusable plus outside-touchable lets a tap outside the popup dismiss it.
        window.setFocusable(true);
        window.setOutsideTouchable(true);
        window.update();
        // Anchored just below the operate button; any exception is printed and swallowed, so the
        // popup simply does not appear.
        try {
            window.showAsDropDown(operateView, 0, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Re-set on every show so the listener captures this call's window; a tap opens the
        // confirm dialog and closes the popup.
        deletePopupView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmDelete();
                window.dismiss();
            }
        });
    }

    public void confirmDelete() {
        String message = activity.getResources().getString(R.string.sv_video_delete_confirm_tip);
        String okButtonTxt = activity.getResources().getString(R.string.sv_video_delete);
        String cancelBtnTxt = activity.getResources().getString(R.string.fx_common_cancel);
        // Title is null; the two booleans are passed straight to DialogUtils.
        DialogUtils.showCustomDialog(activity, null, message, okButtonTxt, cancelBtnTxt,
                false, true, new DialogUtils.DialogCallback() {
                    @Override
                    public void onOkClick(DialogInterface dialogInterface) {
                        // Event 5012 goes out with no data before 5030, which carries the bunch id
                        // read at click time.
                        facade.dispatchEvent(5012, null);
                        Bundle data = new Bundle();
                        data.putString("extra_key_bunch_id", bunchVideo.longVideoId);
                        facade.dispatchEvent(5030, data);
                        dialogInterface.dismiss();
                    }

                    @Override
                    public void onCancelClick(DialogInterface dialogInterface) {
                        dialogInterface.dismiss();
                    }
                });
    }

    /**
     * The three conditions cannot overlap, so exactly one max width applies. On a 1080px screen at
     * density 3, search alone gives 1080 − 420 = 660px, and search with VIP gives 1080 − 540 =
     * 540px.
     */
    private void updateSongNameWidth() {
        // Limit the song name width by the space left beside the search button and the VIP flag
        if (searchView.getVisibility() == View.VISIBLE &&
                vipFlagView.getVisibility() != View.VISIBLE)
            songNameView.setMaxWidth(ScreenUtils.getScreenWidth(getActivity()) - ScreenUtils.dip2px(getActivity(), 140.0F));
        // Reserves 40dp more than the case above to leave room for the VIP flag.
        if (searchView.getVisibility() == View.VISIBLE &&
                vipFlagView.getVisibility() == View.VISIBLE)
            songNameView.setMaxWidth(ScreenUtils.getScreenWidth(getActivity()) - ScreenUtils.dip2px(getActivity(), 180.0F));
        // Without search, the width is a fixed 300dp whatever the screen width or VIP flag.
        if (searchView.getVisibility() != View.VISIBLE)
            songNameView.setMaxWidth(ScreenUtils.dip2px(getActivity(), 300.0F));
    }
}
