/*
 * Drives the per-opus controls on the player page: the close button, the review-status label, the
 * music-preview entry and the owner-only delete entry. bindViews looks up the views and fixes the
 * close button's visibility once, from the cache's independent-play flag. setOpusInfo then
 * refreshes the other views for each opus, but only after bindViews has run. onClick routes each
 * tap. Close either dispatches event 111 or exits and releases the cache before asking the host to
 * dispatch 101. The operation entry opens a popup whose tap leads to a confirm dialog. Confirming
 * posts PlayerDeleteEvent and hands the host a JSON delete list as event 113.
 */
package com.zaltatro.shortvideoapp.module.player.delegate;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zaltatro.fanxing.core.common.session.UserSession;
import com.zaltatro.fanxing.core.common.utils.DialogUtils;
import com.zaltatro.fanxing.core.common.utils.JsonUtils;
import com.zaltatro.fanxing.core.statistics.StatisticsReporter;
import com.zaltatro.shortvideo.common.base.SafePopupWindow;
import com.zaltatro.shortvideo.common.helper.PreferenceUtil;
import com.zaltatro.shortvideo.common.util.ScreenUtils;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.common.presenter.Facade;
import com.zaltatro.shortvideoapp.module.player.entity.OpusDel;
import com.zaltatro.shortvideoapp.module.player.entity.OpusInfo;
import com.zaltatro.shortvideoapp.module.player.event.OpusVisibilityEvent;
import com.zaltatro.shortvideoapp.module.player.event.PlayerDeleteEvent;
import com.zaltatro.shortvideoapp.module.player.service.PlayerCacheService;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户操作View
 */
public class PlayerOperationView extends OpusPresenter implements View.OnClickListener {

    private Facade facade;
    /**
     * Obtained from the facade in the constructor. It supplies the independent-play flag, the
     * source page and the exit/release calls.
     */
    private PlayerCacheService playerCache;
    private View closeButton;
    private View operationView;
    private TextView statusText;
    private View deleteMenuView;
    /**
     * Set at the end of bindViews; setOpusInfo skips every view update until it is true.
     */
    private boolean viewsBound;
    private View musicStyleView;

    public PlayerOperationView(Activity activity, Facade facade) {
        super(activity);
        this.facade = facade;
        this.playerCache = facade.getService(PlayerCacheService.class);
    }

    @Override
    public void bindViews(View rootView) {
        super.bindViews(rootView);

        statusText = (TextView) rootView.findViewById(R.id.fx_sv_player_status);
        musicStyleView = rootView.findViewById(R.id.fx_show_music_style_player);
        // Read only at bind time, so a later change to independent play does not change the close
        // button.
        final boolean independentPlay = this.playerCache.isIndependentPlay();
        closeButton = rootView.findViewById(R.id.fx_svp_close_iv);
        if (independentPlay) {
            closeButton.setVisibility(View.VISIBLE);
            // The listener is attached only when the button is shown.
            closeButton.setOnClickListener(this);
        } else {
            closeButton.setVisibility(View.GONE);
        }
        operationView = rootView.findViewById(R.id.fx_user_operation);

        viewsBound = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (visibleToUser) {

        }
    }

    @Override
    public void setOpusInfo(OpusInfo opusInfo, boolean fastScrolling, boolean isFirstLoad) {
        super.setOpusInfo(opusInfo, fastScrolling, isFirstLoad);

        // Before views are bound, the super call still updates state but no view is touched.
        if (!viewsBound) {
            return;
        }

        final OpusInfo info = opusInfo;
        // Reads currentOpus rather than the opusInfo argument. The preview entry shows only when
        // is_preview is 1; otherwise it is INVISIBLE, which keeps its layout space.
        if (currentOpus.listen_play_preview != null && currentOpus.listen_play_preview.is_preview == 1) {
            musicStyleView.setVisibility(View.VISIBLE);
            musicStyleView.setOnClickListener(this);

        } else {
            musicStyleView.setVisibility(View.INVISIBLE);
        }

        // Status 0 shows the rejection text, and 1 or 2 hide the label. Any other status leaves
        // the label as the previous opus set it.
        if (info.getStatus() == 0) {
            statusText.setText("审核不通过");
            statusText.setVisibility(View.VISIBLE);
        } else if (info.getStatus() == 2) {
            statusText.setVisibility(View.GONE);
        } else if (info.getStatus() == 1) {
            statusText.setVisibility(View.GONE);
        }

        // 仅特定来源页面才显示操作入口
        int from = playerCache.getFrom();
        // For sources 115 and 126, the entry is shown only when the opus belongs to the logged-in
        // user, and hidden otherwise. All other sources always hide it.
        if (from == 115 || from == 126) {
            // Ownership is decided by comparing the opus's Kugou id with the session's; its click
            // listener is attached only in the visible case.
            if (info.getKugou_id() == UserSession.getKugouId()) {
                operationView.setVisibility(View.VISIBLE);
                operationView.setOnClickListener(this);
            } else {
                operationView.setVisibility(View.INVISIBLE);
            }
        } else {
            operationView.setVisibility(View.INVISIBLE);
        }

    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.fx_svp_close_iv) {
            // The preference defaults to true, so a missing stored value counts as the first exit.
            // Nothing in this class writes the preference.
            boolean firstExitShortVideo = PreferenceUtil.getBoolean("is_first_exit_short_video", true);
            if (firstExitShortVideo) {
                // 第一次退出视频播放页
                facade.dispatchEvent(111, null);
            } else {
                // The cache is notified of the exit before it is released, and only then is the
                // host told to close.
                playerCache.onExit();
                playerCache.release();
                if (facade != null) {
                    facade.getHost().dispatchEvent(101, null);
                } else {
                    getActivity().finish();
                }

            }
        } else if (viewId == R.id.fx_user_operation) {
            showDeletePopup();
        } else if (viewId == R.id.fx_show_music_style_player) {
            // Posts a visibility event carrying the current opus, then records the preview-button
            // click statistic.
            EventBus.getDefault().post(new OpusVisibilityEvent(true, currentOpus));

            // 数据统计
            StatisticsReporter.onEvent("dk_kugou_preview_btn_click");
        }
    }

    private void showDeletePopup() {

        // The menu view is inflated once and reused, while a new popup window is created around it
        // on each show.
        if (deleteMenuView == null) {
            deleteMenuView = activity.getLayoutInflater().inflate(
                    R.layout.fx_sv_player_video_delete_layout,
                    null);
        }

        // The fixed 92 x 37 dp size is converted to pixels for the current screen density.
        int pw = ScreenUtils.dp2px(activity, 92.0F);
        int ph = ScreenUtils.dp2px(activity, 37.0F);
        final PopupWindow window = new SafePopupWindow(deleteMenuView, pw, ph);
        // Focus and outside-touch settings are applied, then update() is called before the window
        // is shown.
        window.setFocusable(true);
        window.setOutsideTouchable(true);
        window.update();
        // A failure to show the popup is caught and printed, so the tap does not crash the page.
        try {
            window.showAsDropDown(operationView, 0, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The listener is replaced on every show, so it captures the window created in this call.
        // A tap opens the delete confirmation and then dismisses that window.
        deleteMenuView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 删除
                deleteOpus();
                if (window != null) {
                    try {
                        window.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * 删除作品
     */
    public void deleteOpus() {
        final String contentStr = activity.getResources().getString(R.string.sv_video_delete_confirm_tip);
        final String deleteStr = activity.getResources().getString(R.string.sv_video_delete);
        final String cancelStr = activity.getResources().getString(R.string.fx_common_cancel);
        // The dialog shows the confirm text with delete and cancel buttons, and both callbacks
        // dismiss it.
        DialogUtils.showDialog(activity, null, contentStr, deleteStr, cancelStr, false, true, new DialogUtils.DialogCallback() {
            @Override
            public void onConfirm(DialogInterface dialog) {
                // Builds a one-element list holding an OpusDel of type 1 for the current opus,
                // serialized to JSON for the host.
                List<OpusDel> modelList = new ArrayList<>();
                OpusDel opusDel = new OpusDel();
                opusDel.type = 1;
                opusDel.id = currentOpus.id;
                modelList.add(opusDel);
                String data = JsonUtils.toJson(modelList);
                // The delete event is posted before the host dispatch. The host receives the JSON
                // list and the raw opus id under two separate keys.
                EventBus.getDefault().post(new PlayerDeleteEvent());
                Bundle params = new Bundle();
                params.putString("extra_key_string", data);
                params.putString("extra_key_string2", currentOpus.id);
                facade.getHost().dispatchEvent(113, params);
                dialog.dismiss();
            }

            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
            }
        });
    }


}
