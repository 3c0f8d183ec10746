/*
 * Hosts the one-tap beat screen as a fragment whose work is handed to a VideoTemplateDelegate
 * built in onCreate from the fragment arguments. Without storage permission the hosting activity
 * is finished instead of building the delegate. The view is inflated once and reused. On first
 * view creation the list gets a bottom margin when the title bar is shown, and the top bar's back
 * actions are wired to finish the activity. The kandianFrom value decides whether the title bar
 * appears, with 1 hiding it.
 */
package com.zaltatro.shortvideoapp.module.videotemplate.beats.tab;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

import com.zaltatro.fanxing.shortvideo.utils.PermissionUtils;
import com.zaltatro.guide.GuideManager;
import com.zaltatro.shortvideo.common.base.AbsSlideFragmentActivity;
import com.zaltatro.shortvideo.common.base.AppGlobal;
import com.zaltatro.shortvideo.common.base.TabPage;
import com.zaltatro.shortvideo.common.util.Logger2;
import com.zaltatro.shortvideo.common.util.ViewUtils;
import com.zaltatro.shortvideo.common.util.ScreenUtils;
import com.zaltatro.shortvideo.common.util.StringUtils;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.common.DelegateFragment;
import com.zaltatro.shortvideoapp.common.SVFragContainerActivity;
import com.zaltatro.shortvideoapp.common.TopBarDelegate;
import com.zaltatro.shortvideoapp.module.videotemplate.callback.ImportCallback;
import com.zaltatro.shortvideoapp.module.videotemplate.model.entity.BeatEntity;
import com.zaltatro.shortvideoapp.module.videotemplate.preview.tab.presenter.SoundEffectController;
import com.zaltatro.shortvideoapp.module.videotemplate.preview.tab.presenter.VideoTemplateDelegate;

/**
 * 一键卡点
 *
 */
public class VideoBeatFragment extends DelegateFragment implements TabPage {

    /**
     * Guards the one-time view setup, since rootView is reused when the view is recreated.
     */
    private boolean initialized = false;
    private VideoTemplateDelegate presenter;
    /**
     * Also decides whether the primary top bar delegate is enabled.
     */
    public boolean showTitleBar = true;
    View rootView;
    /**
     * Static, and cleared when the view is destroyed.
     */
    public static String currentTag = null;
    /**
     * Source of the screen, defaulting to 2; the value 1 turns the title bar off.
     */
    private int kandianFrom = 2;
    private String h5Source;

    /**
     * Opens the screen in a container activity with a fixed title.
     */
    public static void launch(Context context, Bundle args) {
        SVFragContainerActivity.startWithTitle(context, VideoBeatFragment.class, "一键卡点", args);
    }


    /**
     * Stores kandianFrom and the title bar flag in the arguments, and also sets the flag on the
     * field, so a recreated fragment reads the same values back from its arguments.
     */
    public static VideoBeatFragment newInstance(String topic, int kandianFrom) {
        Bundle bundle = titleArgs(topic);
        bundle.putInt("KEY_KANDIAN_FROM", kandianFrom);
        bundle.putBoolean("KEY_SHOW_TITLE_BAR", kandianFrom != 1);
        VideoBeatFragment fragment = new VideoBeatFragment();
        fragment.showTitleBar = kandianFrom != 1;
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Returning null disables transition animations for this fragment.
     */
    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Finishes the hosting activity when storage permission is missing; otherwise the delegate
        // is built only once, while presenter is still null.
        if (!PermissionUtils.hasStoragePermissions(getActivity())) {
            tryLazyInit();
        } else if (presenter == null) {
            ((AbsSlideFragmentActivity) getActivity()).setTouchMode(0);
            //Fragment可能被回收重建，此时所有相关变量都应从arguments中取值
            Bundle bundle = getArguments();
            BeatEntity beatEntity = bundle.getParcelable("KEY_BEAT_ENTITY");
            String songIdStr = bundle.getString("KEY_SONG_ID");    //歌曲信息
            String songHash = bundle.getString("KEY_SONG_HASH");
            // Values from the arguments override the field defaults; the title bar flag keeps its
            // current value when the key is absent.
            kandianFrom = bundle.getInt("KEY_KANDIAN_FROM", 2);
            showTitleBar = bundle.getBoolean("KEY_SHOW_TITLE_BAR", showTitleBar);
            h5Source = bundle.getString("KEY_H5SOURCE");

            // The entity passed in is marked selected before it is handed to the delegate.
            if (beatEntity != null) {
                beatEntity.isSelect = true;
            }

            // songId stays -1 when the argument is missing or empty.
            int songId = -1;
            if (!TextUtils.isEmpty(songIdStr)) {
                songId = StringUtils.parseIntOr(songIdStr, songId);
            }

            String albumAudioId = bundle.getString("KEY_ALBUM_AUDIO_ID");
            // The controller is kept in a field and also given to the delegate.
            soundEffectController = new SoundEffectController(getActivity());
            // The whole argument bundle is passed on alongside the values already read from it.
            presenter = new VideoTemplateDelegate(getActivity(), soundEffectController, beatEntity, kandianFrom, h5Source, songId, albumAudioId, songHash, bundle, 1);
            addDelegate(presenter);

        }
    }

    private SoundEffectController soundEffectController;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated only on the first call; later calls return the same view, which keeps its
        // earlier state.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.sv_video_beat_fragment, container, false);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (!initialized) {
            initialized = true;
            // Applied only when the title bar is shown, with the dip value converted to pixels for
            // the current screen.
            if (showTitleBar) {

                View rv = rootView.findViewById(R.id.rv_temp);
                ViewUtils.setMargins(rv,
                        0,
                        0,
                        0,
                        ScreenUtils.dip2px(AppGlobal.getApplication(), 32.0F)); //列表底部留出32dp

            }
            setupTopBar();
        }
    }


    @Override
    public boolean isPageEnabled() {
        return true;
    }

    @Override
    public void onPageSelected() {

    }

    /**
     * Returning false leaves back handling to the host.
     */
    @Override
    public boolean onBackPressed() {

        return false;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected boolean isPrimaryDelegateEnabled() {
        return showTitleBar;
    }

    /**
     * Styles the title and back icon, and makes both the back icon and the back click finish the
     * activity.
     */
    private void setupTopBar() {
        TopBarDelegate delegate = getPrimaryDelegate();
        // Nothing is set up when no primary delegate is returned.
        if (delegate != null) {
            delegate.setTitleColor(R.color.dk_normal_text_color);
            delegate.setTopLeftIcon(R.drawable.dk_pub_topbat_icon_return_white_40x40, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // tryLazyInit finishes the hosting activity.
                    tryLazyInit();
                }
            });
            delegate.getTopBar().getTopLeftImage().setColorFilter(Color.parseColor("#FF353535"));
            delegate.setOnBackClickListener(new TopBarDelegate.OnBackClickListener() {
                @Override
                public void onClick(View v) {
                    tryLazyInit();
                }
            });
        }
    }



    /**
     * Finishes the activity only while the fragment is attached, since getActivity is null
     * otherwise.
     */
    private void tryLazyInit() {
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    @Override
    public void onDestroyView() {
        // Resets the static tag so no stale value outlives this view.
        currentTag = null;
        super.onDestroyView();
        Logger2.debug("setShowingGuide false VideoBeatFragment onDestroyView");
        // Clears a guide-showing flag left set, so it does not persist past this screen.
        if (GuideManager.isShowingGuide()) {
            GuideManager.setShowingGuide(false);
        }

    }

    private ImportCallback finishHandler;

    public void setFinishHandler(ImportCallback finishHandler) {
        this.finishHandler = finishHandler;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
