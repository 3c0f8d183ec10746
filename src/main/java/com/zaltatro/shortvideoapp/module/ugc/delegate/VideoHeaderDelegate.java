/*
 * Plays one local video in a TextureView, with a play/pause button, a cover image and a blurred
 * background. attachView inflates the player layout, registers for the surface and starts async
 * preparation of the entry's path. When preparation finishes, onPrepared sizes the video and the
 * cover to a fixed height, binds both images and starts playback. The cover is hidden once frames
 * arrive while playing. Play and pause go through the base class toggle, and
 * onPlaybackStateChanged swaps the button icon to match.
 */
package com.zaltatro.shortvideoapp.module.ugc.delegate;

import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;

import com.zaltatro.common.utils.DraweeHelper;
import com.zaltatro.fanxing.core.common.base.CustomTopBar;
import com.zaltatro.fanxing.core.common.logger.Logger;
import com.zaltatro.shortvideo.common.util.ScreenUtils;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.module.ugc.entity.SvUgcMediaEntity;
import com.zaltatro.shortvideoapp.widget.SVFrescoImageView;
import com.zaltatro.shortvideoapp.widget.SvUgcAdjustVideoView;

import java.io.IOException;

/**
 * 本地视频播放头部控件delegate
 */
public class VideoHeaderDelegate extends BasePlayerDelegate<SvUgcMediaEntity> implements TextureView.SurfaceTextureListener,
                                                                                         View.OnClickListener {

    private SvUgcAdjustVideoView videoView;
    private ImageView playButton;
    private SVFrescoImageView coverView;
    private SVFrescoImageView blurBackground;
    /**
     * Height cap of 38% of the screen height, rounded up; for example 2000 px gives 760. This
     * field initializer runs after the base constructor.
     */
    private int maxCoverHeight = (int) Math.ceil(ScreenUtils.getScreenHeight(getActivity()) * 0.38);
    /**
     * Posted from onSurfaceTextureUpdated and removed again in onDestroy.
     */
    private Runnable hideCoverTask = new Runnable() {

        @Override
        public void run() {
            coverView.setVisibility(View.GONE);
        }
    };
    private CustomTopBar topBar;

    public VideoHeaderDelegate(Activity activity, SvUgcMediaEntity data) {
        super(activity, data);
    }

    @Override
    protected MediaPlayer createMediaPlayer() {
        // The base constructor calls this before this class's fields are initialized, so it must
        // not use them.
        return new MediaPlayer();
    }

    @Override
    public void attachView(View view) {
        // A layout without the stub holds the video panel views directly.
        View stub = view.findViewById(R.id.sv_ugc_video_vs);
        ViewStub viewStub = stub instanceof ViewStub ? (ViewStub) stub : null;
        // The stub is inflated once; the lookups below search the inflated player layout, except
        // the play button, which is found from view.
        super.attachView(view);
        rootView = viewStub != null ? viewStub.inflate() : view;
        playButton = view.findViewById(R.id.sv_ugc_player_iv);
        videoView = rootView.findViewById(R.id.sv_ugc_vv);
        coverView = rootView.findViewById(R.id.sv_ugc_cover_iv);
        blurBackground = rootView.findViewById(R.id.sv_ugc_bg);
        topBar = rootView.findViewById(R.id.top_bar_layout);
        playButton.setOnClickListener(this);
        videoView.setSurfaceTextureListener(this);
        // Loading starts as soon as the views exist; playback starts later, from onPrepared.
        prepareVideo(getData());
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        super.onPrepared(mp);
        int w = mp.getVideoWidth();
        int h = mp.getVideoHeight();
        Logger.log("SvUgcVideoHeaderDelegate", "onPrepared: width=" + w + ",height=" + h);
        // Sizing also starts playback, so a prepared video plays without a click.
        adjustVideoSize(w, h);
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.sv_ugc_player_iv) {
            togglePlayback();
        }
    }

    /**
     * 调整视频比例等属性相关.
     * @param width 视频宽度
     * @param height 视频高度
     */
    private void adjustVideoSize(int width, int height) {
        // The width follows the video's aspect ratio at the capped height. Example: a 720x1280
        // video at 760 px high has ratio 0.5625 and width ceil(427.5) = 428.
        float ratio = width * 1f / height;
        int coverH = maxCoverHeight;
        int coverW = (int) Math.ceil(coverH * ratio);
        videoView.setVideoSize(coverW, coverH);
        ViewGroup.LayoutParams params = coverView.getLayoutParams();
        // The cover view gets the same width and height as the video.
        params.width = coverW;
        params.height = coverH;
        bindCover(getData());
        startPlayback();
        // The title is set in a runnable posted to the video view, not directly at this point.
        videoView.post(new Runnable() {
            @Override
            public void run() {
                topBar.getTitleTextView().setText("提取视频音乐");
            }
        });
    }

    private void bindCover(SvUgcMediaEntity data) {
        if (data != null) {
            Uri coverUri = data.getCoverUri();
            Uri uri = null;
            if (!TextUtils.isEmpty(data.mCoverPath)) {
                // A non-empty cover path becomes a file: URI for the blurred background; otherwise
                // the background uses getCoverUri, which the sharp cover always uses.
                uri = new Uri.Builder().scheme("file").path(data.mCoverPath).build();
            }
            DraweeHelper.forView(blurBackground).setUri(uri == null ? coverUri : uri)
                    .setPostprocessor(new com.facebook.imagepipeline.postprocessors.BlurPostProcessor(20, getActivity())).display();
            DraweeHelper.forView(coverView).setUri(coverUri).display();
        }
    }

    private void prepareVideo(SvUgcMediaEntity data) {
        if (data != null) {
            try {
                // An IOException is only printed; the player then stays unprepared, and play
                // toggles do nothing.
                prepareSource(data.mPath);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onPlaybackStateChanged() {
        // Shows the stop icon while playing and the play icon otherwise; the base class calls this
        // after every start or pause attempt.
        playButton.setImageResource(isPlaying() ? R.drawable.dk_cut_music_icon_stop_50x50
                                              : R.drawable.dk_cut_music_icon_play_50x50);
    }


    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        // Each new frame posts hideCoverTask, but only while playing and while the cover is still
        // shown, so the cover stays up until real frames arrive.
        if (isPlaying() && coverView.isShown()) {
            handler.post(hideCoverTask);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes any pending hide so it cannot run after destruction.
        handler.removeCallbacks(hideCoverTask);
    }
}
