package com.zaltatro.svmontage.module.player.bunch;

import android.content.Intent;
import android.view.View;

import com.zaltatro.shortvideo.common.base.ActivityDelegate;
import com.zaltatro.svmontage.module.player.entity.BunchVideo;

/**
 * Page-level callbacks for a bunch video component, on top of the activity lifecycle calls from
 * ActivityDelegate.
 */
public interface BunchVideoView extends ActivityDelegate {
    void updateView(BunchVideo video, boolean fromUser);

    void onPlayIndexChanged(int segmentIndex);

    void onPlayError(int what);

    /**
     * BunchVideoDelegate passes segment, position and segmentPosition unchanged to the
     * controller's seekTo.
     */
    void onSegmentSeek(int segment, int position, int segmentPosition);

    void onPagePause();

    void onUserVisibleHintChanged(boolean visibleToUser, boolean smoothScroll);

    void onConnectionChanged(boolean connected);

    void onPlayStateChanged(int playerState);

    @Override
    void onActivityResult(int requestCode, int resultCode, Intent data);

    /**
     * The page's root view is ready: the component looks up its views in it.
     */
    default void onViewCreated(View rootView) {
        attachView(rootView);
    }

    /** The page hands its root view over; the same as onViewCreated. */
    default void onViewReady(View rootView) {
        onViewCreated(rootView);
    }

    /** The page is recycled by the pager; a component may drop what it holds for its video. */
    default void onRecycle() {
    }

    /** The page's player was reset (another page took it over). */
    default void onPlayerReset() {
    }

    /** The page's network or player status (event 7's int) changed. */
    default void onStatusChanged(int status) {
    }

    /** Back was pressed on the page; true when the component consumed it (e.g. closed a panel). */
    default boolean onBackPressed() {
        return false;
    }
}
