/*
 * Full-screen screen for cutting a video material down to a segment. The static start method packs
 * the material entity and an output path into the intent; onCreate reads them back, builds a
 * clipping delegate and a looping preview delegate, wraps each in a presenter that shares one
 * PresenterManager, attaches both delegates to the activity and registers the two presenters under
 * the trim and speed controller interfaces.
 */
package com.zaltatro.svmontage.material.view.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.zaltatro.fanxing.core.common.base.BaseUIActivity;
import com.zaltatro.shortvideo.common.helper.WindowHelper;
import com.zaltatro.shortvideo.common.util.StatusBarUtil;
import com.zaltatro.svmontage.R;
import com.zaltatro.svmontage.material.contract.SegmentListeners;
import com.zaltatro.svmontage.material.presenter.PlaybackProgressPresenter;
import com.zaltatro.svmontage.material.presenter.PresenterManager;
import com.zaltatro.svmontage.material.presenter.TimelinePresenter;
import com.zaltatro.svmontage.material.model.bean.VideoMaterialEntity;
import com.zaltatro.svmontage.material.view.deleget.LoopPlayer;
import com.zaltatro.svmontage.material.view.deleget.PageCache;

public class VideoEditClippingActivity extends BaseUIActivity{

    private VideoMaterialEntity materialEntity;

    private PresenterManager presenterRegistry;

    /**
     * The extra keys written here must match the ones onCreate reads; the entity is read back with
     * getParcelableExtra, so it travels as a Parcelable.
     */
    public static void start(Context context, VideoMaterialEntity playParam, String savePath) {
        Intent starter = new Intent(context, VideoEditClippingActivity.class);
        starter.putExtra("KEY_CLIPPING_ENTITY", playParam);
        starter.putExtra("KEY_SAVE_PATH", savePath);
        context.startActivity(starter);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_video_cut);
        //全面屏适配
        StatusBarUtil.adaptFullScreen(this, findViewById(R.id.sv_video_edit_stubs_view));
        setSlideBackEnabled(false);
        WindowHelper.setFullScreen(this, false);

        // getParcelableExtra returns null when the extra is absent, so launching this activity
        // without start hands both delegates a null entity.
        materialEntity = getIntent().getParcelableExtra("KEY_CLIPPING_ENTITY");
        String savePath = getIntent().getStringExtra("KEY_SAVE_PATH");

        // One registry instance is passed to both presenters and filled only after they are built,
        // so the two presenters share the same set of registered controllers.
        presenterRegistry = new PresenterManager();

        //初始化视频截取Delegate
        PageCache clippingDelegate = new PageCache(getHostActivity(), materialEntity, savePath);
        TimelinePresenter clippingPresenter = new TimelinePresenter(clippingDelegate, presenterRegistry);

        //初始化预览播放Delegate
        LoopPlayer playDelegate = new LoopPlayer(getHostActivity(), materialEntity);
        PlaybackProgressPresenter playPresenter = new PlaybackProgressPresenter(playDelegate, presenterRegistry);

        // 注册业务Delegate到Activity
        addDelegate(clippingDelegate);
        addDelegate(playDelegate);

        presenterRegistry.register(SegmentListeners.TrimController.class, clippingPresenter);
        presenterRegistry.register(SegmentListeners.SpeedController.class, playPresenter);

    }
}
