package com.zaltatro.svplayer.api;

import com.zaltatro.svplayer.IVideoPlayer;

/**
 * All events of a player in one listener. They arrive on the player's thread, not necessarily the
 * main thread.
 */
public interface IMediaPlayerListener extends IVideoPlayer.OnPreparedListener, IVideoPlayer.OnCompletionListener,
        IVideoPlayer.OnSeekCompleteListener, IVideoPlayer.OnErrorListener, IVideoPlayer.OnInfoListener,
        IVideoPlayer.OnBufferingUpdateListener, IVideoPlayer.OnFirstFrameRenderListener,
        IVideoPlayer.OnStoppedListener, IVideoPlayer.OnFirstFrameDemuxListener {
}
