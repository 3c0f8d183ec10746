package com.zaltatro.svmontage.module.player.bunch;

import android.content.Intent;

import com.zaltatro.shortvideo.common.base.ActivityDelegate;
import com.zaltatro.svmontage.module.player.entity.BunchVideo;

/**
 * Page-level callbacks for a bunch video component, on top of the activity lifecycle calls from
 * ActivityDelegate.
 */
public interface BunchVideoView extends ActivityDelegate {
    void updateView(BunchVideo video, boolean fromUser);

    void onPlayStateChanged(int state);

    void onPlayError(int what);

    /**
     * BunchVideoDelegate passes segment, position and segmentPosition unchanged to the
     * controller's seekTo.
     */
    void onSegmentSeek(int segment, int position, int segmentPosition);

    void onPagePause();

    void onUserVisibleHintChanged(boolean visibleToUser, boolean smoothScroll);

    void onConnectionChanged(boolean connected);

    void onPlayIndexChanged(int index);

    @Override
    void onActivityResult(int requestCode, int resultCode, Intent data);
}
