package com.zaltatro.svplayer.api;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.widget.FrameLayout;

import com.zaltatro.svplayer.DataSource;
import com.zaltatro.svplayer.IVideoPlayer;
import com.zaltatro.svplayer.PlayerParam;
import com.zaltatro.svplayer.SVPlayer;
import com.zaltatro.svplayer.VideoCacheEntry;

import java.util.concurrent.atomic.AtomicLong;

/**
 * A video view: a TextureView inside this frame, sized to the video by the container scale mode,
 * with an SVPlayer drawing on it. Play states are SVPlayer's (0 idle, 1 initialized, 2 preparing,
 * 3 prepared, 4 started, 5 paused, 6 completed, 7 stopping, 8 stopped, -1 error); without a player
 * the state is idle.
 * <p>
 * Scale modes of setContainerDimen: 1 fit inside, 2 fill (crop), 3 fit the width, 4 fit inside
 * unless the gap left is under a fifth of the side, then fill.
 */
public class SVPlayerView extends FrameLayout implements IPlayerView, TextureView.SurfaceTextureListener {

    private static final AtomicLong sIds = new AtomicLong();

    protected int mSurfaceWidth;
    protected int mSurfaceHeight;

    private final long viewId = sIds.incrementAndGet();
    private TextureView textureView;
    private Surface surface;
    private SVPlayer player;
    private boolean startWhenPrepared;
    private float volume = 1f;

    private IMediaPlayerListener playerListener;
    private ISurfaceUpdateListener surfaceUpdateListener;

    private int scaleMode = 4;
    private int containerWidth;
    private int containerHeight;

    public SVPlayerView(Context context) {
        super(context);
        init(context);
    }

    public SVPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SVPlayerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        VideoCacheEntry.init(context);
        textureView = new TextureView(context);
        textureView.setSurfaceTextureListener(this);
        addView(textureView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    public long getSVPlayerViewID() {
        return viewId;
    }

    @Override
    public void setPlayerListener(IMediaPlayerListener listener) {
        this.playerListener = listener;
    }

    @Override
    public void setSurfaceUpdateListener(ISurfaceUpdateListener listener) {
        this.surfaceUpdateListener = listener;
    }

    public TextureView getTextureView() {
        return textureView;
    }

    // ---- playback ----

    /** Drops the current player and opens the source in a new one (not yet prepared). */
    public synchronized void setDataSource(Context context, DataSource dataSource) {
        releasePlayer();
        startWhenPrepared = false;
        SVPlayer newPlayer = new SVPlayer();
        newPlayer.setOnPreparedListener(internalListener);
        newPlayer.setOnCompletionListener(internalListener);
        newPlayer.setOnSeekCompleteListener(internalListener);
        newPlayer.setOnErrorListener(internalListener);
        newPlayer.setOnInfoListener(internalListener);
        newPlayer.setOnBufferingUpdateListener(internalListener);
        newPlayer.setOnFirstFrameRenderListener(internalListener);
        newPlayer.setOnFirstFrameDemuxListener(internalListener);
        newPlayer.setOnStoppedListener(internalListener);
        newPlayer.setDataSource(context, PlayerParam.from(dataSource));
        newPlayer.setVolume(volume);
        if (surface != null) {
            newPlayer.setSurface(surface, mSurfaceWidth, mSurfaceHeight);
        }
        player = newPlayer;
    }

    public synchronized void prepareAsync() {
        if (player != null) {
            player.prepareAsync();
        }
    }

    /** Starts or resumes; before the player is prepared the start waits for preparation. */
    public synchronized void startPlay() {
        if (player == null) {
            return;
        }
        int state = player.getPlayState();
        if (state == SVPlayer.PREPARED || state == SVPlayer.STARTED || state == SVPlayer.PAUSED
                || state == SVPlayer.PLAYCOMPLETED) {
            startWhenPrepared = false;
            player.start();
        } else if (state == SVPlayer.INITIALIZED || state == SVPlayer.PREPARING) {
            startWhenPrepared = true;
        }
    }

    public synchronized void pausePlay() {
        startWhenPrepared = false;
        if (player != null && player.getPlayState() == SVPlayer.STARTED) {
            player.pause();
        }
    }

    /** Stops and drops the player; the view is idle again until the next setDataSource. */
    public synchronized void stopPlay() {
        startWhenPrepared = false;
        releasePlayer();
    }

    private void releasePlayer() {
        if (player != null) {
            SVPlayer old = player;
            player = null;
            old.stop();
        }
    }

    public synchronized void seekTo(int positionMs) {
        seekTo(positionMs, 0);
    }

    public synchronized void seekTo(int positionMs, int seekMode) {
        if (player != null) {
            int state = player.getPlayState();
            if (state == SVPlayer.PREPARED || state == SVPlayer.STARTED || state == SVPlayer.PAUSED
                    || state == SVPlayer.PLAYCOMPLETED) {
                player.seekTo(positionMs, seekMode);
            }
        }
    }

    public synchronized void setVolume(float volume) {
        this.volume = volume;
        if (player != null) {
            player.setVolume(volume);
        }
    }

    public synchronized int getPlayState() {
        return player != null ? player.getPlayState() : SVPlayer.IDLE;
    }

    public synchronized boolean isPlaying() {
        return player != null && player.getPlayState() == SVPlayer.STARTED;
    }

    public synchronized boolean isPausing() {
        return player != null && player.getPlayState() == SVPlayer.PAUSED;
    }

    public synchronized long getPlayPositionMs() {
        if (player == null) {
            return 0;
        }
        long position = player.getCurrentPosition();
        return position < 0 ? 0 : position;
    }

    public synchronized long getDuration() {
        return player != null ? player.getDuration() : 0;
    }

    public synchronized int getVideoWidth() {
        return player != null ? player.getVideoWidth() : 0;
    }

    public synchronized int getVideoHeight() {
        return player != null ? player.getVideoHeight() : 0;
    }

    public synchronized IVideoPlayer getPlayer() {
        return player;
    }

    // ---- layout ----

    /** The container this view is fitted into, with the scale mode (see the class comment). */
    public void setContainerDimen(int scaleMode, int width, int height) {
        this.scaleMode = scaleMode;
        this.containerWidth = width;
        this.containerHeight = height;
        int vw = getVideoWidth();
        int vh = getVideoHeight();
        if (vw > 0 && vh > 0) {
            updateVideoLayoutOnUi(width, height, vw, vh);
        }
    }

    /** Sizes the texture for a video of videoWidth x videoHeight in the given parent size. */
    public void updateVideoLayout(int parentWidth, int parentHeight, int videoWidth, int videoHeight) {
        if (parentWidth <= 0 || parentHeight <= 0 || videoWidth <= 0 || videoHeight <= 0) {
            return;
        }
        float windowRatio = (float) parentWidth / parentHeight;
        float videoRatio = (float) videoWidth / videoHeight;
        int width;
        int height;
        switch (scaleMode) {
            case 1:
                if (videoRatio > windowRatio) {
                    width = parentWidth;
                    height = (int) (parentWidth / videoRatio);
                } else {
                    height = parentHeight;
                    width = (int) (parentHeight * videoRatio);
                }
                break;
            case 2:
                if (videoRatio > windowRatio) {
                    height = parentHeight;
                    width = (int) (parentHeight * videoRatio);
                } else {
                    width = parentWidth;
                    height = (int) (parentWidth / videoRatio);
                }
                break;
            case 3:
                width = parentWidth;
                height = (int) (parentWidth / videoRatio);
                break;
            default:
                if (videoRatio > windowRatio) {
                    width = parentWidth;
                    height = (int) (parentWidth / videoRatio);
                    if (parentHeight - height < parentHeight / 5f) {
                        height = parentHeight;
                        width = (int) (parentHeight * videoRatio);
                    }
                } else {
                    height = parentHeight;
                    width = (int) (parentHeight * videoRatio);
                    if (parentWidth - width < parentWidth / 5f) {
                        width = parentWidth;
                        height = (int) (parentWidth / videoRatio);
                    }
                }
                break;
        }
        LayoutParams params = (LayoutParams) textureView.getLayoutParams();
        if (params.width != width || params.height != height) {
            params.width = width;
            params.height = height;
            params.gravity = Gravity.CENTER;
            textureView.setLayoutParams(params);
        }
    }

    private void updateVideoLayoutOnUi(final int parentWidth, final int parentHeight, final int videoWidth,
                                       final int videoHeight) {
        post(new Runnable() {
            @Override
            public void run() {
                updateVideoLayout(parentWidth, parentHeight, videoWidth, videoHeight);
            }
        });
    }

    // ---- surface ----

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        mSurfaceWidth = width;
        mSurfaceHeight = height;
        surface = new Surface(surfaceTexture);
        ISurfaceUpdateListener l = surfaceUpdateListener;
        if (l != null) {
            l.onSurfaceAvailable();
        }
        boolean attached = false;
        synchronized (this) {
            if (player != null) {
                attached = player.setSurface(surface, width, height);
            }
        }
        if (attached && l != null) {
            l.onSurfaceUpdate();
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
        mSurfaceWidth = width;
        mSurfaceHeight = height;
        synchronized (this) {
            if (player != null) {
                player.onSurfaceTextureSizeChanged(width, height);
            }
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        synchronized (this) {
            if (player != null) {
                player.releaseSurface();
            }
        }
        if (surface != null) {
            surface.release();
            surface = null;
        }
        ISurfaceUpdateListener l = surfaceUpdateListener;
        if (l != null) {
            l.onSurfaceDestory();
        }
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }

    // ---- player events: layout and pending start here, then the caller's listener ----

    private final IMediaPlayerListener internalListener = new IMediaPlayerListener() {
        @Override
        public void onPrepared(IVideoPlayer p) {
            if (p != player) {
                return;
            }
            int vw = p.getVideoWidth();
            int vh = p.getVideoHeight();
            int cw = containerWidth > 0 ? containerWidth : getWidth();
            int ch = containerHeight > 0 ? containerHeight : getHeight();
            if (vw > 0 && vh > 0) {
                updateVideoLayoutOnUi(cw, ch, vw, vh);
            }
            IMediaPlayerListener l = playerListener;
            if (l != null) {
                l.onPrepared(p);
            }
            ISurfaceUpdateListener sl = surfaceUpdateListener;
            if (surface != null && sl != null) {
                sl.onSurfaceUpdate();
            }
            boolean start;
            synchronized (SVPlayerView.this) {
                start = startWhenPrepared && p == player;
                startWhenPrepared = false;
            }
            if (start) {
                p.start();
            }
        }

        @Override
        public void onCompletion(IVideoPlayer p) {
            IMediaPlayerListener l = playerListener;
            if (l != null && p == player) {
                l.onCompletion(p);
            }
        }

        @Override
        public void onSeekComplete(IVideoPlayer p) {
            IMediaPlayerListener l = playerListener;
            if (l != null && p == player) {
                l.onSeekComplete(p);
            }
        }

        @Override
        public boolean onError(IVideoPlayer p, int what, int extra) {
            IMediaPlayerListener l = playerListener;
            return l != null && p == player && l.onError(p, what, extra);
        }

        @Override
        public void onInfo(IVideoPlayer p, int what, int extra) {
            IMediaPlayerListener l = playerListener;
            if (l != null && p == player) {
                l.onInfo(p, what, extra);
            }
        }

        @Override
        public void onBufferingStart(IVideoPlayer p, int mediaType, int bufferType) {
            IMediaPlayerListener l = playerListener;
            if (l != null && p == player) {
                l.onBufferingStart(p, mediaType, bufferType);
            }
        }

        @Override
        public void onBufferingEnd(IVideoPlayer p, int mediaType) {
            IMediaPlayerListener l = playerListener;
            if (l != null && p == player) {
                l.onBufferingEnd(p, mediaType);
            }
        }

        @Override
        public void onBufferingUpdate(IVideoPlayer p, int percent) {
            IMediaPlayerListener l = playerListener;
            if (l != null && p == player) {
                l.onBufferingUpdate(p, percent);
            }
        }

        @Override
        public void onFirstFrameRender(IVideoPlayer p) {
            IMediaPlayerListener l = playerListener;
            if (l != null && p == player) {
                l.onFirstFrameRender(p);
            }
        }

        @Override
        public void onStopped(IVideoPlayer p) {
            IMediaPlayerListener l = playerListener;
            if (l != null) {
                l.onStopped(p);
            }
        }

        @Override
        public void onFirstFrameDemux(IVideoPlayer p) {
            IMediaPlayerListener l = playerListener;
            if (l != null && p == player) {
                l.onFirstFrameDemux(p);
            }
        }
    };
}
