/*
 * Relays player events, posted as messages, to whichever listeners are registered, running each
 * callback on the thread of the looper passed in. handleMessage turns a message code into a call
 * to one private helper, which passes the player and any arguments to its listener. Each helper
 * first checks that a listener is set and that the player can still be reached. The player is held
 * only weakly, and events that arrive after it has been collected are logged and dropped.
 * Listeners are plain fields swapped in by setters.
 */
package com.zaltatro.shortvideo.media.player;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zaltatro.shortvideo.media.log.SVLog;
import com.zaltatro.shortvideo.media.player.listener.OnCompletionListener;
import com.zaltatro.shortvideo.media.player.listener.OnErrorListener;
import com.zaltatro.shortvideo.media.player.listener.OnInfoListener;
import com.zaltatro.shortvideo.media.player.listener.OnPreparedListener;
import com.zaltatro.shortvideo.media.player.listener.OnRenderStartListener;
import com.zaltatro.shortvideo.media.player.listener.OnSeekCompleteListener;
import com.zaltatro.shortvideo.media.player.listener.OnSeekListener;
import com.zaltatro.shortvideo.media.player.listener.OnVideoSizeChangedListener;

import java.lang.ref.WeakReference;

public class EventHandler extends Handler {
	
	public static final String TAG = EventHandler.class.getSimpleName();
	
	/**
	 * Message codes read from msg.what; only MEDIA_SET_VIDEO_SIZE, MEDIA_ERROR and MEDIA_INFO use
	 * arg1 and arg2.
	 */
	public static final int MEDIA_PREPARED = 1;
	public static final int MEDIA_PLAYBACK_COMPLETE = 2;
	
	public static final int MEDIA_SEEK_START = 3;
	public static final int MEDIA_SEEK_COMPLETE = 4;
	public static final int MEDIA_SET_VIDEO_SIZE = 5;
	public static final int MEDIA_RENDER_START = 6;
	public static final int MEDIA_ERROR = 100;
	public static final int MEDIA_INFO = 200;
	
	/**
	 * Each listener stays null until its setter is called; while it is null, events of that kind
	 * are dropped silently.
	 */
	private OnPreparedListener mEventPreparedListener = null;
	private OnCompletionListener mEventCompletionListener = null;
	private OnSeekListener mEventSeekListener = null;
	private OnSeekCompleteListener mEventSeekCompleteListener = null;
	private OnErrorListener mEventErrorListener = null;
	private OnInfoListener mEventInfoListener = null;
	private OnVideoSizeChangedListener mEventVideoSizeChangedListener = null;
	private OnRenderStartListener mEventRenderStartListener = null;
	
	/**
	 * Held weakly so that messages still waiting in the queue do not keep the player alive.
	 */
	private WeakReference<EditPlayer> mEditPlayerReference;
	
	public EventHandler(EditPlayer player, Looper looper) {
		super(looper);
		mEditPlayerReference = new WeakReference<EditPlayer>(player);
	}
	
	@Override
	public void handleMessage(Message msg) {
		// The local strong reference keeps the player reachable for the rest of this dispatch, so
		// the helpers' own get() calls see the same object.
		EditPlayer player = mEditPlayerReference.get();
		if (player == null) {
			SVLog.e(TAG, "editPlayer is null,what:" + msg.what + "arg1:" + msg.arg1 + ",arg2:" + msg.arg2);
			return;
		}
	
		// A code that matches no case falls out of the switch and is ignored.
		switch (msg.what) {
		case MEDIA_PREPARED: {
			SVLog.i(TAG, "onPrepared");
			onPrepared();
			return;
		}
		case MEDIA_PLAYBACK_COMPLETE: {
			SVLog.i(TAG, "onPlaybackComplete");
			onPlaybackComplete();
			return;
		}
		case MEDIA_SEEK_START: {
			SVLog.i(TAG, "onSeekStart");
			onSeekStart();
			return;
		}
		case MEDIA_SEEK_COMPLETE: {
			SVLog.i(TAG, "onSeekComplete");
			onSeekComplete();
			return;
		}
		case MEDIA_SET_VIDEO_SIZE: {
			SVLog.i(TAG, "onVideoSizeChanged");
			// arg1 is passed on as the width and arg2 as the height, so a message with arg1=1280,
			// arg2=720 reports 1280x720.
			onVideoSizeChanged(msg.arg1, msg.arg2);
			return;
		}
		case MEDIA_RENDER_START: {
			onRenderStart();
			return;
		}
		case MEDIA_ERROR: {
			SVLog.e(TAG, "Error (" + msg.arg1 + "," + msg.arg2 + ")");
			// arg1 and arg2 go to the listener unchanged as the framework and implementation error
			// codes.
			onError(msg.arg1, msg.arg2);
			return;
		}
		case MEDIA_INFO: {			
			onInfo(msg.arg1, msg.arg2);
			return;
		}
		}		
	}
	
	/**
	 * Public, unlike the other helpers, so callers can fire it directly on their own thread
	 * without posting a message; it therefore checks the reference itself.
	 */
	public void onSeekStart() {
		if (mEventSeekListener != null) {
			EditPlayer mp = mEditPlayerReference.get();
			if (mp != null) {
				mEventSeekListener.onSeek(mp);
			}
		}
	}
	
	private void onPrepared() {
		if (mEventPreparedListener != null) {
			EditPlayer mp = mEditPlayerReference.get();
			if (mp != null) {
				mEventPreparedListener.onPrepared(mp);
			}
		}
	}
	
	private void onSeekComplete() {
		if (mEventSeekCompleteListener != null) {
			EditPlayer mp = mEditPlayerReference.get();
			if (mp != null) {		
				mEventSeekCompleteListener.onSeekComplete(mp);
			}
		}
	}
	
	private void onPlaybackComplete() {
		if (mEventCompletionListener != null) {
			EditPlayer mp = mEditPlayerReference.get();
			if (mp != null) {
				mEventCompletionListener.onCompletion(mp);
			}
		}
	}
	
	private void onVideoSizeChanged(int width, int height) {
		if (mEventVideoSizeChangedListener != null) {
			EditPlayer mp = mEditPlayerReference.get();
			if (mp != null) {
				mEventVideoSizeChangedListener.onVideoSizeChanged(mp, width, height);
			}
		}
	}
	
	private void onError(int framework_err, int impl_err) {
		if (mEventErrorListener != null) {
			EditPlayer mp = mEditPlayerReference.get();
			if (mp != null) {
				mEventErrorListener.onError(mp, framework_err, impl_err);
			}
		}
	}
	
	private void onInfo(int arg1, int arg2) {
		if (mEventInfoListener != null) {
			EditPlayer mp = mEditPlayerReference.get();
			if (mp != null) {		
				mEventInfoListener.onInfo(mp, arg1, arg2);
			}
		}
	}
	
	private void onRenderStart() {
		if (mEventRenderStartListener != null) {
			EditPlayer mp = mEditPlayerReference.get();
			if (mp != null) {		
				mEventRenderStartListener.onRenderStart(mp);
			}
		}
	}
	
	/**
	 * Each setter replaces the previous listener, and passing null turns that event off.
	 */
	public void setOnInfoListener(OnInfoListener l) {
		mEventInfoListener = l;
	}
	
	public void setOnErrorListener(OnErrorListener l) {
		mEventErrorListener = l;
	}
	public void setOnRenderStartListener(OnRenderStartListener l) {
		mEventRenderStartListener = l;
	}
	
	public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener l) {
		mEventVideoSizeChangedListener = l;
	}
	
	public void setOnSeekCompleteListener(OnSeekCompleteListener l) {
		mEventSeekCompleteListener = l;
	}
	
	public void setOnSeekListener(OnSeekListener l) {
		mEventSeekListener = l;
	}
	
	public void setOnCompletionListener(OnCompletionListener l) {
		mEventCompletionListener = l;
	}
	
	public void setOnPreparedListener(OnPreparedListener l) {
		mEventPreparedListener = l;
	}


}
