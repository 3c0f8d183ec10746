package com.zaltatro.shortvideoapp.module.player.delegate;

import android.content.Intent;
import android.view.View;

import com.zaltatro.shortvideoapp.module.player.entity.OpusInfo;

/**
 * What a player page (PlayerFragment) passes on to each of its delegates: its lifecycle, the opus
 * it shows, its visibility, network and player state changes. Every call has a default that does
 * nothing, so a delegate implements only what it reacts to.
 */
public interface PlayerCallback {

    default void onStart() {
    }

    default void onResume() {
    }

    default void onPause() {
    }

    default void onStop() {
    }

    default void onDestroy() {
    }

    default int getId() {
        return 0;
    }

    /** The page view was created; delegates look up their views in it (bindViews / initViews). */
    default void onViewCreated(View view) {
        bindViews(view);
    }

    default void bindViews(View view) {
        initViews(view);
    }

    default void initViews(View view) {
    }

    default void onViewDetached() {
    }

    default void onHiddenChanged(boolean isHidden) {
    }

    /** The list level the page is at changed (e.g. the author page was opened). */
    default void onLevelChanged(int current) {
    }

    /** The feed was refreshed. */
    default void onRefresh() {
    }

    /** The page now shows this opus. */
    default void setOpusInfo(OpusInfo opusInfo, boolean fastScrolling, boolean fromCreateView) {
        bindOpusInfo(opusInfo, fastScrolling, fromCreateView);
    }

    default void bindOpusInfo(OpusInfo opusInfo, boolean fastScrolling, boolean fromCreateView) {
    }

    default void setVisibleToUser(boolean isVisibleToUser, boolean fastScrolling) {
        onVisibilityChanged(isVisibleToUser, fastScrolling);
    }

    default void onVisibilityChanged(boolean isVisibleToUser, boolean fastScrolling) {
    }

    default void onConnectionChanged(boolean isConnected) {
    }

    /** The page is recycled for another opus; drop per-opus state. */
    default void onReset() {
    }

    default void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /** The player state changed. */
    default void onStatusChanged(int newStatus) {
    }

    /** Return true when the back key was consumed. */
    default boolean handleBackPressed() {
        return false;
    }
}
