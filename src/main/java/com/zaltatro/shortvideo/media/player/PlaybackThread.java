/*
 * Runs playback commands in order on a dedicated thread with audio priority, handing each one to
 * the matching internal method of the player. The public methods only post messages to a Handler
 * built on this thread's looper once start has run, so they do nothing before that. After release
 * is called, every message is handled as a release. A failure in any command is reported to the
 * player as a MEDIA_ERROR event and then followed by an attempt to release.
 */
package com.zaltatro.shortvideo.media.player;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Process;

import com.zaltatro.shortvideo.media.log.SVLog;

import java.io.IOException;
import java.lang.ref.WeakReference;

public class PlaybackThread extends HandlerThread implements Handler.Callback {
	
	public static final String TAG = PlaybackThread.class.getSimpleName();
	
	public static final int PLAYBACK_PREPARE = 1;
	public static final int PLAYBACK_PLAY = 2;
	public static final int PLAYBACK_PAUSE = 3;
	public static final int PLAYBACK_LOOP = 4;
	public static final int PLAYBACK_SEEK = 5;
	public static final int PLAYBACK_RELEASE = 6;
	public static final int PLAYBACK_PAUSE_AUDIO = 7;	
	
	/**
	 * Stays null until start(), so commands posted earlier are dropped rather than queued.
	 */
	private Handler mHandler = null;
	WeakReference<EditPlayer> mEditPlayerReference;
	/**
	 * Set from the caller's thread by release() and read on this thread in handleMessage.
	 */
	private boolean mReleasing = false;
	
	public PlaybackThread(EditPlayer player) {
		super(TAG, Process.THREAD_PRIORITY_AUDIO);
		mEditPlayerReference = new WeakReference<EditPlayer>(player);
		mReleasing = false;
	}

	@Override
	public synchronized void start() {
		super.start();
		mHandler = new Handler(getLooper(), this);
		SVLog.i(TAG, "PlaybackThread started");
	}
	
	public void prepare() {
		if (mHandler != null) {
			mHandler.sendEmptyMessage(PLAYBACK_PREPARE);
		}
	}
	
	public void play() {
		if (mHandler != null) {
			mHandler.sendEmptyMessage(PLAYBACK_PLAY);
		}
	}
	
	public void pause() {
		if (mHandler != null) {
			mHandler.sendEmptyMessage(PLAYBACK_PAUSE);
		}
	}
	
	public void seekTo(long timeUs) {
		if (mHandler != null) {
			// Removing pending seeks first means only the latest target is run; two quick seekTo
			// calls to 1,000,000 and then 2,000,000 run a single seek to 2,000,000.
			mHandler.removeMessages(PLAYBACK_SEEK);
			mHandler.obtainMessage(PLAYBACK_SEEK, timeUs).sendToTarget();
		}
	}
	
	public void release() {
		SVLog.i(TAG, "release set mReleasing is true");
		// Set before the message is posted, so commands already queued ahead of RELEASE are also
		// turned into releases.
		mReleasing = true;
		if (mHandler != null) {
			mHandler.sendEmptyMessage(PLAYBACK_RELEASE);
		}
	}
	
	public void removeMessages(int what) {
		if (mHandler != null) {
			mHandler.removeMessages(what);
		}
	}
	
	public void sendEmptyMessageDelayed(int what, long delayMillis) {
		if (mHandler != null) {
			mHandler.sendEmptyMessageDelayed(what, delayMillis);
		}
	}
	
	public boolean hasMessages(int what) {
		if (mHandler != null) {
			return mHandler.hasMessages(what);
		}
		return false; 
	}
	
	public void quitThread() {
		// quit() stops the looper without handling messages still waiting, so a pending RELEASE
		// may never run.
		interrupt();
		quit();
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Returning false here or for an unknown code leaves the message to the Handler's own
		// handleMessage.
		EditPlayer player = mEditPlayerReference.get();
		if (player == null) {
			SVLog.e(TAG, "editPlayer is null,what:" + msg.what + "arg1:" + msg.arg1 + ",arg2:" + msg.arg2);
			return false;
		}
	    
		try {
			// With PLAY and SEEK queued when release() is called, PLAY, SEEK and RELEASE each run
			// releaseInternal, so it can run several times.
			if (mReleasing) {
				player.releaseInternal();
				return true;
			}
						
			switch (msg.what) {
			case PLAYBACK_PREPARE:
				player.prepareInternal();
				return true;
			case PLAYBACK_PLAY:
				player.playInternal();
				return true;
			case PLAYBACK_PAUSE:
				player.pauseInternal();
				return true;
			case PLAYBACK_LOOP:
				player.loopInternal();
				return true;
			case PLAYBACK_SEEK:
				// seekTo passes the time as a boxed Long in obj, and it is unboxed here.
				player.seekInternal((Long)msg.obj);
				return true;
			case PLAYBACK_RELEASE:
				player.releaseInternal();
				return true;
			case PLAYBACK_PAUSE_AUDIO:
				player.pauseInternalAudio();
				return true;
			default:
				SVLog.i(TAG, "unknown/inva lid message");
				return false;
			}
						
		} catch (InterruptedException e) {
			SVLog.i(TAG,"decoder interrupted" + e.toString());		
			player.sendEventMessage(EventHandler.MEDIA_ERROR, 0, 0);
		} catch (IllegalStateException e) {
			e.printStackTrace();
			SVLog.e(TAG, "decoder error, too many instances?" + e.getMessage());
			player.sendEventMessage(EventHandler.MEDIA_ERROR, 0, 0);
		} catch (IOException e) {
			SVLog.e(TAG, "decoder error, codec can not be created" + e.getMessage());
			// Unlike the other two failures, this one reports -102 as the second code.
			player.sendEventMessage(EventHandler.MEDIA_ERROR, 0, -102);		
		}
		// After any caught failure the player is released; an error raised during that release is
		// only logged.
		try {
			player.releaseInternal();			
		}catch (Exception e) {
			e.printStackTrace();
			SVLog.e(TAG, "decoder error,releaseInternal fail,msg:" + msg.what + ":" + e.getMessage());
		}

		// The message counts as handled even when it failed, because the error has already been
		// reported as an event.
		return true;
	}

}
