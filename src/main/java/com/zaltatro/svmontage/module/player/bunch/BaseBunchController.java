/*
 * Base for one feature of the bunch video player: it records the current BunchVideo, whether the
 * view exists, the current segment index and whether the page is visible. It also gives subclasses
 * range-checked segment lookups and a network check. updateView, onViewCreated,
 * onUserVisibleHintChanged, onPlayIndexChanged and onSegmentSeek only store state, and onPagePause
 * clears viewCreated. The remaining callbacks are empty hooks. Subclasses that override these
 * methods call super first, so the stored state is current before they read it.
 */
package com.zaltatro.svmontage.module.player.bunch;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.zaltatro.fanxing.core.common.base.BaseLifecycle;
import com.zaltatro.fanxing.core.common.utils.ToastUtils2;
import com.zaltatro.shortvideo.common.util.NetworkUtil;
import com.zaltatro.shortvideoapp.module.player.entity.OpusInfo;
import com.zaltatro.svmontage.R;
import com.zaltatro.svmontage.module.player.entity.BunchVideo;

/**
 * 串联视频各功能的基本delegate类
 */
public class BaseBunchController extends BaseLifecycle implements BunchVideoView {

    protected BunchVideo bunchVideo;
    /**
     * True from onViewCreated until onPagePause; subclasses skip view work while it is false.
     */
    protected boolean viewCreated = false;

    /**
     * Index into bunchVideo.shortVideoList, moved by onPlayIndexChanged and onSegmentSeek with no
     * range check; the lookups check the range instead.
     */
    protected int segmentIndex = 0; // 切分序号
    /**
     * Written only by onUserVisibleHintChanged; volatile makes a write visible to reads on other
     * threads.
     */
    protected volatile boolean visibleToUser = false; // 是否用户可见


    public BaseBunchController(Activity activity) {
        super(activity);
    }

    @Override
    public void updateView(BunchVideo bunchVideo, boolean forceRefresh) {
        this.bunchVideo = bunchVideo;
    }

    @Override
    public void onViewCreated(View view) {
        attachView(view);
        this.viewCreated = true;
    }

    @Override
    public void onUserVisibleHintChanged(boolean visible, boolean manualOperater) {
        this.visibleToUser = visible;
    }

    /**
     * Returns null when there is no bunch, no list, or the index is outside 0..size-1; with a
     * 3-item list, index 3 or -1 gives null.
     */
    public OpusInfo getCurrentOpusInfo() {
        if (bunchVideo != null && bunchVideo.shortVideoList != null &&
            segmentIndex > -1 && segmentIndex < bunchVideo.shortVideoList.size()) {
            return bunchVideo.shortVideoList.get(segmentIndex);
        }
        return null;
    }

    /**
     * Same range check as getCurrentOpusInfo, but for an explicit index; the parameter shadows the
     * field.
     */
    public OpusInfo getOpusInfo(final int segmentIndex) {
        if (bunchVideo != null && bunchVideo.shortVideoList != null &&
                segmentIndex > -1 && segmentIndex < bunchVideo.shortVideoList.size()) {
            return bunchVideo.shortVideoList.get(segmentIndex);
        }
        return null;
    }

    /**
     * On no connection it shows the network-off toast and returns false, so callers can simply
     * abort.
     */
    public boolean ensureNetworkAvailable() {
        if (!NetworkUtil.isNetworkConnected(getActivity())) {
            ToastUtils2.makeTextToast(getActivity(), getActivity().getString(R.string.fx_network_error_off));
            return false;
        }
        return true;
    }

    /**
     * True before any updateView has supplied a bunch, or when isInvalid() reports the lifecycle
     * as no longer usable; loadCommentCount uses this to skip requests.
     */
    public boolean isBunchUnavailable() {
        return bunchVideo == null || isInvalid();
    }

    @Override
    public void onConnectionChanged(boolean connected) {
        
    }

    @Override
    public void onPagePause() {
        // After this, subclass viewCreated checks skip view updates until onViewCreated runs
        // again.
        viewCreated = false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onPlayStateChanged(int playerState) {

    }

    @Override
    public void onPlayIndexChanged(int segmentIndex) {
        this.segmentIndex = segmentIndex;
    }

    @Override
    public void onPlayError(int index) {

    }

    @Override
    public void onSegmentSeek(int segmentIndex, int seekPosition, int realPostion) {
        this.segmentIndex = segmentIndex;
    }
}
