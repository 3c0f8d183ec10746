/*
 * Hosts a material picker under a sticky header with a record button, and picks which child list
 * to embed based on whether the arguments carry an audio segment. The child list reports back
 * through onSelected, onCancel and onDismiss. With an audio segment, a selection is posted on the
 * EventBus as a MaterialItemHolder. Otherwise the items are converted to ImportMaterial, a
 * RecordSession is fetched, and loadMaterials converts them and routes to recording, first waiting
 * through an AudioWaitEvent when the chosen song file is not yet on disk. The record button and
 * onCancel notify the ImportCallback given to setPagerFinishHandler, when one has been set.
 */
package com.zaltatro.shortvideoapp.module.videotemplate.select.selection.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.Toast;

import com.zaltatro.common.shortvideo.helper.ClippingVideoHelper;
import com.zaltatro.common.utils.FileIoUtils;
import com.zaltatro.fanxing.core.common.base.PageRouter;
import com.zaltatro.fanxing.core.common.utils.ToastUtils2;
import com.zaltatro.fanxing.core.common.utils.VideoImportHelper;
import com.zaltatro.fanxing.core.statistics.StatisticsReporter;
import com.zaltatro.fanxing.shortvideo.controller.SessionManager;
import com.zaltatro.fanxing.shortvideo.entity.RecordSession;
import com.zaltatro.shortvideo.common.base.AppGlobal;
import com.zaltatro.shortvideo.common.util.Logger;
import com.zaltatro.shortvideo.widget.StickyNavLayout;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.common.DelegateFragment;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioEntity;
import com.zaltatro.shortvideoapp.module.player.report.StatsReporter;
import com.zaltatro.shortvideoapp.module.videotemplate.ImportMaterial;
import com.zaltatro.shortvideoapp.module.videotemplate.audiochose.model.entity.AudioSegementEntity;
import com.zaltatro.shortvideoapp.module.videotemplate.callback.ImportCallback;
import com.zaltatro.shortvideoapp.module.videotemplate.select.event.AudioWaitEvent;
import com.zaltatro.shortvideoapp.module.videotemplate.select.event.MaterialScrollTopEvent;
import com.zaltatro.shortvideoapp.module.videotemplate.select.picker.SelectionLauncher;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.entity.MaterialItem;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.listener.MaterialListener;
import com.zaltatro.svmontage.material.state.MaterialItemHolder;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 带模板过来的素材选择 适用于普通的素材选择
 */
public class MaterialFragment extends DelegateFragment implements MaterialListener {


    private StickyNavLayout stickyNavLayout;
    private View headerView;
    private View recordButton;


    private View contentView;
    /**
     * Set in onViewCreated when the arguments hold an audio segment; it selects the statistics
     * event for the record button and the branch taken in onSelected.
     */
    private boolean hasAudioSegment = false;
    /**
     * Notified on a record button click and on onCancel; while null, neither notifies anyone.
     */
    private ImportCallback pagerFinishHandler;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Kept because onViewCreated looks up every child view through contentView rather than the
        // view it is passed.
        contentView = inflater.inflate(R.layout.record_material_list_layout, container, false);
        return contentView;
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        // Only entering on an open and leaving on a close get a fade; every other case returns
        // null and keeps the default transition.
        if (transit == FragmentTransaction.TRANSIT_FRAGMENT_OPEN) {
            if (enter) {
                return AnimationUtils.loadAnimation(getContext(), R.anim.sv_vertical_record_fade_in);
            }
        } else if (transit == FragmentTransaction.TRANSIT_FRAGMENT_CLOSE) {
            if (!enter) {
                return AnimationUtils.loadAnimation(getContext(), R.anim.sv_vertical_record_fade_out);
            }
        }
        return null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        stickyNavLayout = (StickyNavLayout) contentView.findViewById(R.id.sv_sticky_layout);
        headerView = contentView.findViewById(R.id.sv_header);
        recordButton =contentView.findViewById(R.id.ll_record);
        recordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports one of two statistics events depending on the audio segment, then
                // notifies the handler and clears the translucent background set below.
                if (hasAudioSegment) {
                    StatisticsReporter.onEvent("dk_lv_record_center_button_click");
                } else {
                    StatsReporter.reportEntranceShootClick("1");
                }
                if (pagerFinishHandler != null)
                    pagerFinishHandler.onImportDone();
                if (recordButton != null)
                    recordButton.setBackgroundResource(R.color.dk_transparent);
            }
        });

        // After 650 ms the button gets a translucent black background; the click handler and
        // onCancel set it back to transparent.
        recordButton.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (recordButton != null) {
                    recordButton.setBackgroundResource(R.color.fx_black_40);
                }
            }
        }, 650);

        stickyNavLayout.setIsBelowTopbar(false);
        // A layout pass is requested again 500 ms after setup.
        stickyNavLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                stickyNavLayout.requestLayout();
            }
        }, 500);
        stickyNavLayout.setScrollListener(new StickyNavLayout.ScrollListener() {
            @Override
            public void onScrollChanged(int l, int t) {//设置tab的滚动位置置顶
                Logger.debug("MaterialDialog", " scroll y =" + t);
                // Once the vertical offset reaches the header height, the tab is pinned: a
                // MaterialScrollTopEvent is posted and scrolling is disabled. Because
                // setCanScroll(false) follows the isCanScroll check, the "2" report is sent only
                // on the first crossing. For example, with a 300 px header, t = 300 posts the
                // event and reports once; later callbacks with t >= 300 post the event again but
                // skip the report while scrolling stays disabled.
                if (t >= headerView.getHeight()) {
                    EventBus.getDefault().post(new MaterialScrollTopEvent());

                    if(stickyNavLayout.isCanScroll()) {
                        StatsReporter.reportEntranceShootClick("2");
                    }
                    stickyNavLayout.setCanScroll(false);
                }
            }

            @Override
            public void onTopScroll(int dy) {
            }

            @Override
            public void onScrollStop() {
            }
        });


//获取选择的秒数限定
        AudioSegementEntity audioSegementEntity = getArguments().getParcelable("key_audio_segement_entity");
        // getArguments() is dereferenced without a check, so the fragment must be created with
        // arguments.
        LocalMaterialListFragment fragmentChoose = null;
        // With a segment, a back button that finishes the activity is shown, and the child list is
        // limited by the segment duration with Integer.MAX_VALUE as the second bound. Without one,
        // the default video list is used.
        if (audioSegementEntity != null) {
            hasAudioSegment = true;
            ImageView backView = (ImageView) contentView.findViewById(R.id.sv_back_btn);
            backView.setVisibility(View.VISIBLE);
            backView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().finish();
                }
            });
            fragmentChoose = SelectionLauncher.createVideoListFragment(getActivity(), audioSegementEntity.getSegmentDuration(),
                    Integer.MAX_VALUE, false, this);
        } else {
            fragmentChoose = SelectionLauncher.createDefaultVideoFragment(getContext(), false, this);
        }
        if(fragmentChoose != null) {
            // commitAllowingStateLoss lets the replace go through even after the host state has
            // been saved, but the transaction is lost if that state is later restored.
            getChildFragmentManager().beginTransaction().replace(R.id.sv_view_pager, fragmentChoose).commitAllowingStateLoss();
        }
    }


    public void setPagerFinishHandler(ImportCallback onPagerFinishHandler) {
        pagerFinishHandler = onPagerFinishHandler;
    }

    @Override
    public void onSelected(List<MaterialItem> materialItems, final Context context) {
        // In full-screen mode the items go out unchanged on the EventBus, and conversion is left
        // to whoever subscribes.
        if (hasAudioSegment) {
            //全屏模式传递
            //素材选择完毕 进行本地的转码等操作
            EventBus.getDefault().post(new MaterialItemHolder(materialItems));
        }else {
            // Each item is converted with its own duration, and the list keeps the selection
            // order.
            ArrayList<ImportMaterial> importMaterials = new ArrayList<>();
            for (int i = 0; i < materialItems.size(); i++) {
                MaterialItem materialItem = materialItems.get(i);
                ImportMaterial importMaterial = ImportMaterial.convertMaterialItem(materialItem, materialItem.duration);
                importMaterials.add(importMaterial);
            }
            //构建 会话
            final RecordSession recordSession = SessionManager.getInstance().getSession(10);
            //获取 歌曲 参数
            Bundle bundle = getArguments();
            AudioEntity audioEntity = null;
            if (bundle != null) {
                audioEntity = bundle.getParcelable("audio_info");
                if (audioEntity != null) {
                    // A song with an empty hash is treated as no song at all.
                    if (TextUtils.isEmpty(audioEntity.hash)) {
                        audioEntity = null;
                    }
                }
            }
            // If a song is set but its file is not on disk, loading waits: the AudioWaitEvent
            // carries a callback, and materials load only when a subscriber calls onAudioReady.
            // The entity it passes replaces the one read from the arguments. If no subscriber
            // calls it, nothing is loaded.
            if (audioEntity != null && !FileIoUtils.isFileExist(audioEntity.path)) {
                //发送全局的状态判断
                //如果 存在正在下载动作
                EventBus.getDefault().post(new AudioWaitEvent(new AudioWaitEvent.Callback() {
                    @Override
                    public void onAudioReady(AudioEntity audioEntity) {
                        loadMaterials(context, importMaterials, recordSession, audioEntity);
                    }
                }));
            } else {
                final AudioEntity finalAudioEntity = audioEntity;
                loadMaterials(context, importMaterials, recordSession, finalAudioEntity);
            }

        }
    }

    /**
     * Converts the materials into the session's root folder while showing a loading message. The
     * onSongSelected callback routes to the record page with the same session, materials and
     * audio, and onFinish shows a short failure toast.
     */
    private void loadMaterials(final Context context, ArrayList<ImportMaterial> importMaterials, final RecordSession recordSession, final AudioEntity finalAudioEntity) {
        VideoImportHelper.convertMaterials(context, recordSession.getRootFolder(), importMaterials, 1, "加载素材", new ClippingVideoHelper.ClipCallback() {
            @Override
            public void onSongSelected(com.zaltatro.fanxing.shortvideo.song.dialog.LoadingDialog clippingVideoCallback) {
                PageRouter.prepareRecordSession(context, recordSession, importMaterials, null, 1, finalAudioEntity);
            }

            @Override
            public void onFinish() {
                ToastUtils2.makeTextToastWithDuration(AppGlobal.getApplication(), "合成失败", Toast.LENGTH_SHORT);
            }
        }, false);
    }

    @Override
    public void onCancel() {
        // Same steps as the record button's no-segment branch: report "1", notify the handler,
        // clear the button background.
        StatsReporter.reportEntranceShootClick("1");
        if (pagerFinishHandler != null)
            pagerFinishHandler.onImportDone();

        if (recordButton != null)
            recordButton.setBackgroundResource(R.color.dk_transparent);

    }

    @Override
    public void onDismiss() {
        // Animates the sticky layout back to offset 0, undoing the pinned state reached by
        // scrolling.
        stickyNavLayout.animateScroll(0, 450, true);
    }
}
