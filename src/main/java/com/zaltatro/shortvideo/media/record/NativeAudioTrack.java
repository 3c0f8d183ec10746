/*
 * Plays 16-bit PCM audio that native code supplies, through an Android AudioTrack in stream mode.
 * The constructor sizes a buffer, creates the track and starts a feeder thread. While the start
 * flag is set and the track is not paused, that thread asks the native callback to fill the shared
 * buffer and writes the bytes it returns. A shared lock keeps release from freeing the track while
 * the thread is using it. Playback time is reported in milliseconds from the head position plus an
 * offset, corrected when the 32-bit frame counter wraps.
 */
package com.zaltatro.shortvideo.media.record;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

import com.zaltatro.shortvideo.media.annotations.CalledByNative;
import com.zaltatro.shortvideo.media.log.SVLog;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

@CalledByNative
public class NativeAudioTrack {
	private static final String TAG = NativeAudioTrack.class.getSimpleName();
	private AudioTrack mAudioTrack = null;
	private Lock mLock = null;
	private int mMinBufferSize = 0;
	private volatile boolean mThreadFlag = false;	
	private volatile boolean mStartFlag = false;
	private Thread mThread = null;
	private byte[] mAudioBuffer = null;
	private long mPresentationTimeOffsetUs;
	private long mLastPlaybackHeadPositionUs;
	
	public static long PTS_NOT_SET = Long.MIN_VALUE;
	private int mSampleRate;
	@CalledByNative
	private long mNativeContext;
	
	@CalledByNative
	public NativeAudioTrack(int samplerate, int channels) {
		mSampleRate = samplerate;
		int channel_config = AudioFormat.CHANNEL_OUT_MONO;
		if (channels > 1) {
			channel_config = AudioFormat.CHANNEL_OUT_STEREO;
		}
		// A negative result is an error code, so the constructor returns early: the track and lock
		// stay null and no feeder thread is started.
		mMinBufferSize = AudioTrack.getMinBufferSize(samplerate, channel_config, AudioFormat.ENCODING_PCM_16BIT);
		if (mMinBufferSize < 0) {
			Log.e(TAG, "Min buffer size allocate failed.");
			return;
		}
		
		mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, samplerate, channel_config,
				AudioFormat.ENCODING_PCM_16BIT, mMinBufferSize, AudioTrack.MODE_STREAM);
		mLock = new ReentrantLock();
		
		// Round the buffer up to a multiple of the minimum size so it holds at least 1/16 s of audio
		int less_data_size = samplerate * channels * 2 / 16;
		if (less_data_size > mMinBufferSize) {
			// Rounds up to a whole multiple of the minimum size. For 44100 Hz stereo,
			// less_data_size is 44100*2*2/16 = 11025; with a minimum of 4000, (4000+11025-1)/4000
			// = 3 gives 12000 bytes.
			mMinBufferSize = (mMinBufferSize + less_data_size - 1) / mMinBufferSize * mMinBufferSize;
		}
		// This must come after the lock is created, because the feeder thread locks mLock on each
		// pass.
		prepare();
		Log.i("KugouPlayer", "audio track buffer size:" + mMinBufferSize);
	}
	
	@CalledByNative
	private void prepare() {		
		mThreadFlag = true;
		mAudioBuffer = new byte[mMinBufferSize];
		mThread = new Thread(new Runnable() {
			public void run() {
				while (mThreadFlag) {
					mLock.lock();
					// The lock is released before sleeping so that release() can take it while the
					// thread is idle.
					if (!mStartFlag || mAudioTrack == null || mAudioTrack.getPlayState() == AudioTrack.PLAYSTATE_PAUSED) {
						mLock.unlock();
						try {
							Thread.sleep(62);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						continue;
					}					
					int size = _FillUpCallBack(mAudioBuffer, mMinBufferSize);
					// A negative count from the native callback skips the write. The lock is held
					// through the write, so release() cannot free the track mid-call.
					if (size >= 0) {
						mAudioTrack.write(mAudioBuffer, 0, size);
					}
					mLock.unlock();
				}
			}				
    	});
		mThread.start();
	}
	
	@CalledByNative
	private void start() {
		try {
			mStartFlag = true;
			if (mAudioTrack != null) {
				mAudioTrack.play();
			}
		} catch (Exception e) {
			e.printStackTrace();			
		}
	}
		
	@CalledByNative
	private void pause() {	
		if (mAudioTrack != null) {
			mAudioTrack.pause();		
		}
	}
	
	@CalledByNative
	private void resume() {
		if (mAudioTrack != null) {
			mAudioTrack.play();
		}
	}
		
	@CalledByNative
	private void stop() {
		mStartFlag = false;
		// Clearing the loop flag lets the feeder thread leave its loop after its current pass;
		// this method does not wait for the thread.
		mThreadFlag = false;
		if (mAudioTrack != null) {
			mAudioTrack.stop();
		}
	}
	
	@CalledByNative
	private void release() {
		if (mLock != null) {
			// Taking the lock waits for any fill-and-write pass in progress, so the track is never
			// released underneath it.
			mLock.lock();
		}			
		mStartFlag = false;
		mThreadFlag = false;		
		if (mAudioTrack != null) {
			mAudioTrack.release();
			mAudioTrack = null;
		}
		if (mLock != null) {
			mLock.unlock();
		}	
	}
		
	@CalledByNative
	private void setMute(boolean bState) {
		if (mAudioTrack != null) {
			if (bState) {
				mAudioTrack.setStereoVolume(0.0f, 0.0f);
			} else {
				mAudioTrack.setStereoVolume(1.0f, 1.0f);
			}
		}
	}
	
	@CalledByNative
	private void flush() {
		if (mAudioTrack != null) {
			mAudioTrack.flush();
		}
	}
	
	@CalledByNative
	private boolean initialized() {
		if (mAudioTrack != null) {
	    	return (mAudioTrack.getState() == AudioTrack.STATE_INITIALIZED);
		}
		return false;
	}

	private long getPlaybackheadPositionUs() {
	    AudioTrack track = mAudioTrack;
	    if (track == null) {
	        return mLastPlaybackHeadPositionUs;
	    }
	    // The head position is an int frame counter read as unsigned 32 bits. For example, 88200
	    // frames at 44100 Hz gives 2,000,000 us.
	    return (long) ((0xFFFFFFFFL & track.getPlaybackHeadPosition()) / (double) mSampleRate * 1000000);
	}
	
	public long getCurrentPresentationTimeMs() {
		long presentationTimeMs = PTS_NOT_SET;

		if (mPresentationTimeOffsetUs != PTS_NOT_SET) {
			long playbackHeadPositionUs = getPlaybackheadPositionUs();
			if (playbackHeadPositionUs < mLastPlaybackHeadPositionUs) {
				SVLog.i(TAG, "playback head has wrapped");
				// The playback head position has wrapped. This is likely to occur if the wrapping interval
				// of the playback head is exceeded. For example, if mAudioTrack has been writing audio at
				// 44.1khz for over 27 hours.
				mPresentationTimeOffsetUs += (long) (0x100000000L / (double) mSampleRate * 1000000);
			}
			mLastPlaybackHeadPositionUs = playbackHeadPositionUs;
			presentationTimeMs = (mPresentationTimeOffsetUs + playbackHeadPositionUs) / 1000;
		}
		return presentationTimeMs;
	}
	
	/**
	 * Fills audioData with up to dataSize bytes and returns the count to write; a negative return
	 * means nothing is written.
	 */
	private native int _FillUpCallBack(byte[] audioData, int dataSize);
}
