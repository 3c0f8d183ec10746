/*
 * Plays the audio being clipped. attachView inflates the audio panel, binds the title and singer,
 * and prepares a MediaPlayer on the entity's path. Playback starts as soon as the player is
 * prepared, the play button toggles it, and onPlaybackStateChanged keeps the icon in step.
 */
package com.zaltatro.shortvideoapp.module.ugc;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.fanxing.core.common.base.CustomTopBar;
import com.zaltatro.shortvideo.common.graphics.DrawableUtils;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.module.ugc.delegate.BasePlayerDelegate;
import com.zaltatro.shortvideoapp.module.ugc.entity.SvUgcMediaEntity;

import java.io.IOException;

public class AudioPlayerDelegate extends BasePlayerDelegate<SvUgcMediaEntity>
        implements View.OnClickListener {

    private ImageView playButton;
    private TextView titleText;
    private TextView singerText;
    private CustomTopBar topBar;

    public AudioPlayerDelegate(Activity activity, SvUgcMediaEntity entity) {
        super(activity, entity);
    }

    @Override
    protected MediaPlayer createMediaPlayer() {
        return new MediaPlayer();
    }

    @Override
    public void attachView(View rootView) {
        // A stub can be inflated only once, so this must run a single time; afterwards
        // this.rootView is the inflated panel.
        // A layout without the stub holds the audio panel views directly.
        View stub = rootView.findViewById(R.id.sv_ugc_audio_vs);
        this.rootView = stub instanceof ViewStub ? ((ViewStub) stub).inflate() : rootView;
        // Tints the existing background with fx_black_50 using SRC_ATOP; a panel without a
        // background is left as it is.
        if (this.rootView.getBackground() != null) {
            Drawable bg = DrawableUtils.tint(this.rootView.getBackground(),
                    R.color.fx_black_50, PorterDuff.Mode.SRC_ATOP);
            this.rootView.setBackground(bg);
        }

        // The play button is looked up in the rootView argument rather than in the inflated panel,
        // so it may sit outside the stub.
        playButton = (ImageView) rootView.findViewById(
                R.id.sv_ugc_player_iv);
        titleText = (TextView) this.rootView.findViewById(
                R.id.sv_audio_title);
        singerText = (TextView) this.rootView.findViewById(
                R.id.sv_audio_singer);
        topBar = (CustomTopBar) this.rootView.findViewById(
                R.id.top_bar_layout);
        playButton.setOnClickListener(this);
        // Binds the entity given to the constructor; a null entity leaves the views empty and
        // loads nothing.
        bindEntity(getData());
    }


    private void bindEntity(SvUgcMediaEntity entity) {
        if (entity != null) {
            titleText.setText(entity.mName);
            singerText.setText(entity.mAuthor);

            loadSource(entity);

            // Posted, so the top bar changes run on a later main-thread pass; they set the
            // clip-music title in white and the white back icon.
            topBar.post(new Runnable() {
                @Override
                public void run() {
                    TextView titleText = topBar.getTitleTextView();
                    titleText.setText("裁剪音乐");
                    titleText.setTextColor(Color.WHITE);
                    topBar.getTopLeftImage().setImageResource(
                            R.drawable.dk_pub_topbat_icon_return_white_40x40);
                }
            });
        }
    }

    /**
     * An IOException from prepareSource is printed and not rethrown.
     */
    private void loadSource(SvUgcMediaEntity entity) {
        if (entity != null) {
            try {
                prepareSource(entity.mPath);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Starts playing as soon as the source is ready, after the base class has handled preparation.
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        super.onPrepared(mp);
        startPlayback();
    }

    /**
     * Shows the stop icon while playing and the play icon otherwise.
     */
    @Override
    protected void onPlaybackStateChanged() {
        playButton.setImageResource(isPlaying()?
                R.drawable.dk_cut_music_icon_stop_50x50 :
                R.drawable.dk_cut_music_icon_play_50x50);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.sv_ugc_player_iv) {
            togglePlayback();
        }
    }
}
