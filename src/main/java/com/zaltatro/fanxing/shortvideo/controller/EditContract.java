package com.zaltatro.fanxing.shortvideo.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.zaltatro.fanxing.shortvideo.controller.impl.multishow.preview.MultiShowPublishDelegate;
import com.zaltatro.fanxing.shortvideo.entity.RecordSession;
import com.zaltatro.framework.lyric.LyricView;
import com.zaltatro.shortvideo.media.api.player.EditPlayerView;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioEntity;
import com.zaltatro.shortvideoapp.module.filter.api.FilterContract;
import com.zaltatro.shortvideoapp.module.preupload.SvPreUploadFragment;

/**
 * The preview-and-edit page before publishing (PublishShortVideoActivity): its presenter
 * (SvPreviewEditPresenter) and its view (SvPreviewEditDelegate). The view calls some presenter
 * members by other names, and the presenter some view members; those are defaults here.
 */
public interface EditContract {

    /**
     * The presenter: music, lyric, DJ sound, filters, volumes and leaving the page.
     */
    interface PanelListener extends FilterContract.FilterPresenter, MultiShowPublishDelegate.PlayerReadyListener {

        void refreshEditState();

        void selectFilter(int index);

        void selectFilterFromScroll(int index);

        void onFilterScrolling(int position, float positionOffset, int positionOffsetPixels, int direction);

        FilterController getFilterController();

        boolean isDjSupported();

        int getSelectedFilterIndex();

        void setFilterView(FilterContract.FilterListener filterView);

        void sendViewMessage(int what, Message msg);

        void onDestroy();

        void onResume();

        void onPause();

        void onActivityResult(int requestCode, int resultCode, Intent data);

        void selectMusic();

        void openSoundEffect();

        void openVideoEdit();

        void setDjAudio(boolean isChecked, boolean isShowToast);

        void setShowLyric(boolean check);

        void handleArgs(Bundle savedInstanceState);

        RecordSession getSession();

        boolean isDestroyed();

        void onSurfaceViewCreated();

        void toggleMute();

        boolean isMuted();

        void replaceMusic(AudioEntity audio, boolean isResetAudio);

        void goBack(boolean isFromDraft);

        void onSelectMusicClick();

        void onUseOriginalSoundClick();

        void onRestoreMusicClick();

        void onNextPageClick();

        void onDismissClick();

        void setMode(int mode);

        int getMaxVolume();

        int getTrackVolume(int position);

        void setTrackVolume(int position, int progress, boolean fromUser);

        void setPlayerView(EditPlayerView playerView);

        // ---- the names the view and the host use

        /**
         * The preview's player is ready: it plays the session.
         */
        @Override
        default void onPlayerReady(EditPlayerView playerView) {
            setPlayerView(playerView);
            onSurfaceViewCreated();
        }

        @Override
        default void onPageScrolled(int position, float positionOffset, int positionOffsetPixels, int direction) {
            onFilterScrolling(position, positionOffset, positionOffsetPixels, direction);
        }

        @Override
        default void setListener(FilterContract.FilterListener listener) {
            setFilterView(listener);
        }

        @Override
        default void onPageSelected(int position) {
            selectFilterFromScroll(position);
        }

        @Override
        default boolean isFilterEnabled() {
            FilterController filters = getFilterController();
            return filters != null && filters.getFilterCount() > 0;
        }

        @Override
        default void selectItem(int position) {
            selectFilter(position);
        }

        @Override
        default int getSelectedPosition() {
            return getSelectedFilterIndex();
        }

        default void resume() {
            onResume();
        }

        default void pause() {
            onPause();
        }

        default void destroy() {
            onDestroy();
        }

        /**
         * The page is set up: music, lyric and the panels' state are shown.
         */
        default void initPanels() {
            refreshEditState();
        }

        default void onPageReady() {
            refreshEditState();
        }

        default void refresh() {
            refreshEditState();
        }

        /**
         * The music was changed since the page was filled.
         */
        default boolean needsRefresh() {
            RecordSession session = getSession();
            return !isDestroyed() && session != null && session.isAudioChanged();
        }

        default void showEffect() {
            openVideoEdit();
        }

        default void showAe() {
            openSoundEffect();
        }

        default void showMusicSelect() {
            selectMusic();
        }

        default void onLyricToggle(boolean show) {
            setShowLyric(show);
        }

        default void onDjToggle(boolean isChecked, boolean isShowToast) {
            setDjAudio(isChecked, isShowToast);
        }

        default void applyAudio(AudioEntity audio, boolean isResetAudio) {
            replaceMusic(audio, isResetAudio);
        }

        default void onExit(boolean isFromDraft) {
            goBack(isFromDraft);
        }
    }

    /**
     * The page as the presenter drives it.
     */
    interface View {

        void attachPresenter(Object presenter);

        /**
         * The presenter hands itself over when it is built.
         */
        void setPresenter(PanelListener presenter);

        /**
         * The handler of the page (main thread); the presenter posts its timers to it.
         */
        Handler getHandler();

        Context getContext();

        boolean isActivityFinishing();

        void onHiddenChanged(boolean hidden);

        void onFilterSelected(int position);

        void onPositionReset(int filterPosition);

        void onSessionReset();

        void setDjOpen(boolean open);

        void onLyricStateChanged(boolean lyricMode);

        LyricView getLyricView();

        void showToast(CharSequence text, int gravity);

        void showToastRes(int resId);

        void handleMessage(Message message);

        void setMusicInfo(String title, String cover, boolean hasMusic);

        void setAeVisible(boolean visible);

        void refreshFuncVisibility(boolean ugcFromTing);

        void setVolumeVisible(boolean visible);

        void setConvertingVisible(boolean visible);

        // ---- the names the presenter uses

        default boolean isPageDestroyed() {
            return isActivityFinishing();
        }

        default void closePage() {
            Context context = getContext();
            if (context instanceof Activity) {
                ((Activity) context).finish();
            }
        }

        /**
         * Closes the progress dialog the page may show.
         */
        default void dismissDialog() {
            setConvertingVisible(false);
        }

        /**
         * On to the publish page.
         */
        default void goNextPage() {
            Context context = getContext();
            if (context != null) {
                SvPreUploadFragment.start(context, new Bundle());
            }
        }

        default void onFilterScrolled(int position) {
            onPositionReset(position);
        }

        default void onLyricLoaded(boolean success) {
            onLyricStateChanged(success);
        }

        default void onSessionLoaded() {
            onSessionReset();
        }

        /**
         * Handles the message on the main thread.
         */
        default void sendMessage(final Message message) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                handleMessage(message);
            } else {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        handleMessage(message);
                    }
                });
            }
        }

        default void setChangeMusicEnabled(boolean enabled) {
            refreshFuncVisibility(!enabled);
        }

        default void setTingMode(boolean ting) {
            refreshFuncVisibility(ting);
        }

        default void setDjChecked(boolean checked) {
            setDjOpen(checked);
        }

        default void setLyricVisible(boolean visible) {
            onLyricStateChanged(visible);
        }

        default void setSongInfo(String songName, String songCover, boolean hasSong) {
            setMusicInfo(songName, songCover, hasSong);
        }

        default void setSongName(String songName) {
            setMusicInfo(songName, null, !TextUtils.isEmpty(songName));
        }

        default void setSoundEffectEnabled(boolean enabled) {
            setAeVisible(enabled);
        }

        default void setVolumeEntryVisible(boolean visible) {
            setVolumeVisible(visible);
        }

        default void showLoading(boolean show) {
            setConvertingVisible(show);
        }

        default void showToast(int resId) {
            showToastRes(resId);
        }
    }

    /**
     * The page view as the delegate implements it.
     */
    interface EditView extends View {

        /**
         * Looks up the page's views under the root and hooks up their listeners.
         */
        void bindRootView(android.view.View rootView);

        /**
         * Builds the panels (multi-show player, music cut, song recognition, volume, music
         * options, filters) and adds them to the host.
         */
        void initControllers();

        void finishActivity();

        /**
         * Hides the music cut panel and shows the page again.
         */
        void resetMusicPanel();

        /**
         * True while the page must not be left with back.
         */
        boolean isBackBlocked();

        /**
         * The exit button: leaves, asking about the draft when needed.
         */
        void handleExit();

        void onAudioProgress(long currTime, long totalTime, long audioTime, int position);

        void onDelayedRefresh();

        /**
         * Asks whether the recognised song is the one in the video.
         */
        void showRecognizeConfirm(String name);

        void setEffectVisible(boolean visible);

        /**
         * Closes the music options panel.
         */
        void pauseRecordOpt();
    }
}
