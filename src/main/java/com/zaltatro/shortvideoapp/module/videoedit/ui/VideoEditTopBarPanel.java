/*
 * Drives the top bar of the edit screen: back, merge (which asks the presenter to publish) and a
 * save-draft button. The save button is set up only when the provider's filter index is 3, and
 * attachView reads that index, so setDataProvider must come first. Saving registers a session
 * listener; when the session manager reports a deleted draft, the listener records the current
 * time as the session's video duration and opens the main screen. Visibility setters use
 * INVISIBLE, so hidden buttons keep their space in the layout.
 */
package com.zaltatro.shortvideoapp.module.videoedit.ui;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.zaltatro.res.R;
import com.zaltatro.common.shortvideo.SvHelperProvider;
import com.zaltatro.common.shortvideo.helper.SessionManager;
import com.zaltatro.fanxing.core.common.base.BaseLifecycle;
import com.zaltatro.fanxing.shortvideo.draft.entity.VideoDraft;
import com.zaltatro.guide.event.GuideShownEvent;
import com.zaltatro.route.ActivityRouter;
import com.zaltatro.shortvideo.common.frame.Presenter;
import com.zaltatro.shortvideo.common.util.StatusBarUtil;
import com.zaltatro.shortvideoapp.module.videoedit.contract.topbar.TopBarPresenter;
import com.zaltatro.shortvideoapp.module.videoedit.contract.topbar.TopBarView;
import com.zaltatro.shortvideoapp.module.videoedit.core.VideoEditView;

/**
 * Description: 视频编辑过程中的顶部栏面板
 */
public class VideoEditTopBarPanel extends BaseLifecycle implements View.OnClickListener, TopBarView {

    private View backButton;
    private TextView mergeButton;
    private TopBarPresenter presenter;
    private VideoEditView dataProvider;
    private View saveButton, saveContainer;

    public VideoEditTopBarPanel(Activity activity) {
        super(activity);
    }

    @Override
    public void bindPresenter(Object presenter) {
        setPresenter((Presenter) presenter);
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
        this.presenter = (TopBarPresenter) presenter;
    }

    @Override
    public void attachView(View rootView) {
        super.attachView(rootView);
        // Adjusts the stubs container for the status bar before the buttons are wired.
        StatusBarUtil.adjustForStatusBar(getContext(), rootView.findViewById(R.id.sv_video_edit_stubs_view));

        backButton = rootView.findViewById(R.id.sv_video_edit_back);
        backButton.setOnClickListener(this);
        mergeButton = (TextView) rootView.findViewById(R.id.sv_video_edit_merge);
        mergeButton.setOnClickListener(this);
        // In any other mode saveContainer and saveButton stay null; setButtonsVisible checks for
        // null because of that.
        if (dataProvider.getFilterIndex() == 3) {
            saveContainer = rootView.findViewById(R.id.ll_save);
            saveContainer.setVisibility(View.VISIBLE);
            saveButton = rootView.findViewById(R.id.sv_video_edit_save);
            saveButton.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View view) {
        int i = view.getId();
        if (i == R.id.sv_video_edit_back) {
            // Back is delegated to the activity, so its own back handling decides what happens.
            activity.onBackPressed();
        } else if (i == R.id.sv_video_edit_merge) {  // 合成
            presenter.publish();
        } else if (i == R.id.sv_video_edit_save) {// 保存草稿
            // Only registers a listener here; navigation happens later, when the session manager
            // reports a draft deletion, and the success flag is not checked.
            SvHelperProvider.getHelpers().sessionManager.addListener(new SessionManager.EmptyDraftListener() {
                @Override
                public void onDraftDeleted(boolean success, VideoDraft videoDraft) {
                    super.onDraftDeleted(success, videoDraft);

                    // The current playback time from the provider is stored as the session's video
                    // duration before the main screen opens.
                    dataProvider.getRecordSession().setVideoDuration(dataProvider.getCurrentTime());
                    ActivityRouter.getInstance().open(rootView.getContext(), "MainFrameActivity");

                }
            });
        }
    }

    @Override
    public void setButtonsVisible(boolean visible) {
        if (mergeButton != null) {
            // INVISIBLE rather than GONE keeps the bar's layout from shifting while buttons are
            // hidden.
            mergeButton.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }

        if (backButton != null) {
            backButton.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }

        if (saveContainer != null) {
            saveContainer.setVisibility(visible?View.VISIBLE:View.INVISIBLE);
        }
    }

    @Override
    public void setDataProvider(VideoEditView dataProvider) {
        this.dataProvider = dataProvider;
    }

    @Override
    public void setBackVisible(boolean visible ) {
        if (backButton != null) {
            backButton.setVisibility( visible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * Receives a GuideShownEvent and publishes as the merge button does, but only once a presenter
     * has been bound.
     */
    public void onEventMainThread(GuideShownEvent event) {
        if (presenter != null) {
            presenter.publish();
        }
    }
}
