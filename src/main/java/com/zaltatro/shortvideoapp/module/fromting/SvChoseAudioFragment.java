/*
 * Screen for picking a music clip, hosted in SVFragContainerActivity under a fixed title and
 * opened either plainly or for a result. onCreate reads a BeatEntity from the arguments, builds a
 * SongClipPicker from it and registers the picker as a delegate. Once the layout exists,
 * onViewCreated passes the root view to the picker, styles the top bar and restores the shared
 * session. The picker has to exist before initViews runs, and the lifecycle order of onCreate
 * before onViewCreated ensures this.
 */
package com.zaltatro.shortvideoapp.module.fromting;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.fanxing.shortvideo.controller.SessionManager;
import com.zaltatro.shortvideo.common.helper.WindowHelper;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.common.DelegateFragment;
import com.zaltatro.shortvideoapp.common.SVFragContainerActivity;
import com.zaltatro.shortvideoapp.common.TopBarDelegate;
import com.zaltatro.shortvideoapp.module.videotemplate.model.entity.BeatEntity;

public class SvChoseAudioFragment extends DelegateFragment {

    public static void start(Context context, Bundle args) {
        SVFragContainerActivity.startWithTitle(context, SvChoseAudioFragment.class,
                "选择音乐片段", args);
    }

    public static void startForResult(Activity context, Bundle args, int requestCode) {
        SVFragContainerActivity.startForResult(context, SvChoseAudioFragment.class,
                "选择音乐片段", args, requestCode);
    }

    private SongClipPicker choicePresenter;

    @Override
    protected boolean isPrimaryDelegateEnabled() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowHelper.apply(getActivity(), false);
        Bundle args = getArguments();
        // Arguments are required here. If the key is absent, a null BeatEntity reaches the picker.
        BeatEntity beatEntity = (BeatEntity) args
                .getParcelable("com.zaltatro.shortvideo.record.FROM_TING");
        // The picker gets the whole argument bundle as well as the parsed beat.
        choicePresenter = new SongClipPicker(getActivity(), beatEntity, args);
        addDelegate(choicePresenter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.sv_chose_audio_from_ting_fragment_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        TopBarDelegate delegate = getPrimaryDelegate();
        if (null != delegate) {
            delegate.setTitle("选择音乐片段");
            delegate.getTopBar().getTitleTextView().setTextSize(18f);
            delegate.setTopLeftIconRes(R.drawable.dk_pub_topbat_icon_return_white_40x40);
            delegate.setTitleColor(R.color.dk_white);
            // A color with zero alpha makes the top bar transparent.
            delegate.getTopBar().setBackgroundColor(0x00000000);
        }
        SessionManager sessionManager = SessionManager.getInstance();
        // Runs on each view creation, after the picker has its views.
        sessionManager.restoreSession(false);
    }

    private void initViews(View parent) {
        // Guarded because the picker is created only in onCreate.
        if (choicePresenter != null) {
            choicePresenter.initViews(parent);
        }
    }
}
