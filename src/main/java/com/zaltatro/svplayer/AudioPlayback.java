/*
 * Java half of a natively driven PCM audio sink: native code calls init, start, pause, flush and
 * write. A background AudioThread pulls decoded buffers from the native take() and writes them
 * into a streaming 16-bit AudioTrack. write() carries no samples itself: it checks the chunk size,
 * pins the presentation-time offset on the first buffer after init or flush, and wakes the thread.
 * getCurrentPresentationTimeUs() then reports that offset plus the track's playback head,
 * correcting for 32-bit head wrap. The track and timing fields are shared between the native
 * caller's thread and the audio thread, and init() must run first because it creates the thread
 * that start, pause and write use.
 */
package com.zaltatro.svplayer;

import android.annotation.TargetApi;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Build;

import com.zaltatro.svplayer.log.PlayerLog;
import com.zaltatro.svplayer.media.annotations.CalledByNative;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
class AudioPlayback {
    private static final String TAG = AudioPlayback.class.getSimpleName();
    /**
     * Sentinel for an unset presentation-time offset; getCurrentPresentationTimeUs() also returns
     * it until the first write() after init or flush.
     */
    public static long PTS_NOT_SET = Long.MIN_VALUE;

    private AudioThread mAudioThread;
    private AudioTrack mAudioTrack;
    private float mVolumeLeft = 1.f;
    private float mVolumeRight = 1.f;
    private int mSampleRate;
    private int mChannels;
    private int mPlaybackBufferSize;
    private int mFrameSize;
    /**
     * Bytes per channel in the AudioTrack buffer; write() raises it to the largest chunk seen,
     * which forces a rebuild in init().
     */
    private int mFrameChunkSize = 8 * 1024;
    private long mLastPlaybackHeadPositionUs; // bounded playback head position
    private long mPresentationTimeOffsetUs; // microsecond start time offset
    /**
     * Set on the audio thread to the timestamp of the last buffer handed to the track.
     */
    private long mLastPresentationTimeUs;
    /**
     * 0 lets AudioTrack pick a new session; after init it holds the track's id, so a rebuilt track
     * keeps the same session.
     */
    private int mAudioSessionId = 0;
    private int mAudioStreamType = AudioManager.STREAM_MUSIC;

    @CalledByNative
    private long mNativeContext;

    @CalledByNative
    public AudioPlayback() {

    }

    /**
     * Sets up or rebuilds the track for the given format. If a track exists with the same rate,
     * channels and buffer size, it only stores the values and returns. Otherwise it pauses,
     * releases the old track while keeping the thread alive, builds a new one, and restarts
     * playback only if it was playing before. Throws IllegalStateException when the new track
     * fails to initialize.
     */
    @CalledByNative
    public boolean init(int samplerate, int channels) {
        PlayerLog.i(TAG, "init");
        boolean bReinitialize = false;
        int frameSize;
        int channelSetting = 0;

        if (isInitialized()) {
            if (!checkIfReinitializationRequired(samplerate, channels)) {
                mSampleRate = samplerate;
                mChannels = channels;
                return true;
            }
            boolean isPlaying = isPlaying();
            pause();
            // false keeps the AudioThread running across the rebuild; the thread is still paused
            // from pause() above.
            stopAndRelease(false);
            bReinitialize = isPlaying;
        } else {
            // First call: the thread starts paused and waits in run() until start() or resume()
            // unpauses it.
            mAudioThread = new AudioThread();
            mAudioThread.setPaused(true);
            mAudioThread.start();
        }

        // 16-bit PCM takes 2 bytes per sample per channel, so stereo gives 4-byte frames.
        frameSize = channels * 2;
        mFrameSize = frameSize;
        mSampleRate = samplerate;
        mChannels = channels;

        switch (channels) {
            case 1:
                channelSetting = AudioFormat.CHANNEL_OUT_MONO;
                break;
            case 2:
                channelSetting = AudioFormat.CHANNEL_OUT_STEREO;
                break;
            case 4:
                channelSetting = AudioFormat.CHANNEL_OUT_QUAD;
                break;
            case 6:
                channelSetting = AudioFormat.CHANNEL_OUT_5POINT1;
                break;
            case 8:
                channelSetting = AudioFormat.CHANNEL_OUT_7POINT1;
                break;
            // Counts without a mapping, such as 3 or 5, fall back to the default layout.
            default:
                channelSetting = AudioFormat.CHANNEL_OUT_DEFAULT;
                break;
        }

        // With the initial 8192-byte chunk, stereo gives a 16384-byte buffer.
        mPlaybackBufferSize = mFrameChunkSize * channels;

        mAudioTrack = new AudioTrack(mAudioStreamType,
                mSampleRate, channelSetting,
                AudioFormat.ENCODING_PCM_16BIT,
                mPlaybackBufferSize,
                AudioTrack.MODE_STREAM,
                mAudioSessionId);

        // The no-argument release also interrupts the AudioThread, so a failed init leaves neither
        // a track nor a running thread.
        if (mAudioTrack.getState() != AudioTrack.STATE_INITIALIZED) {
            stopAndRelease();
            throw new IllegalStateException("audio track init failed");
        }

        // Kept so that a later rebuild reuses the same session and stream type.
        mAudioSessionId = mAudioTrack.getAudioSessionId();
        mAudioStreamType = mAudioTrack.getStreamType();

        // Reapplies the last stored volume to the new track.
        setStereoVolume(mVolumeLeft, mVolumeRight);
        // Resets the timeline so the next write() pins a fresh offset.
        mPresentationTimeOffsetUs = PTS_NOT_SET;
        mLastPlaybackHeadPositionUs = 0;

        if (bReinitialize) {
            start();
        }

        return true;
    }

    /**
     * Also true when write() has grown the chunk size: with 2 channels and a chunk raised from
     * 8192 to 10000, the stored 16384 no longer equals 20000.
     */
    private boolean checkIfReinitializationRequired(int samplerate, int channels) {
        return mChannels != channels || mSampleRate != samplerate
                || mPlaybackBufferSize != mFrameChunkSize * channels;
    }

    /**
     * The audio session id is useful for playing effects via android.media.audiofx classes.<br/>
     * <br/>
     * <strong>Note:</strong>This can only be called when the audio track is not initialised.
     * This API calls are ignored otherwise.<br/>
     * 
     * @param sessionId The new audio session ID
     */
    public void setAudioSessionId(int sessionId) {
        if (isInitialized()) {
            PlayerLog.e(TAG, "cannot set session id on an initialized audio track");
        } else {
            mAudioSessionId = sessionId;
        }
    }

    public int getAudioSessionId() {
        return mAudioSessionId;
    }

    /**
     * Change stream type used for playback.
     */
    public void setAudioStreamType(int audioStreamType) {
        this.mAudioStreamType = audioStreamType;
    }

    public int getAudioStreamType() {
        return mAudioStreamType;
    }
    
    /**
     * Only a non-null track in STATE_INITIALIZED counts; stopAndRelease() nulls the track, so
     * afterwards this is false.
     */
    public boolean isInitialized() {
        return mAudioTrack != null && mAudioTrack.getState() == AudioTrack.STATE_INITIALIZED;
    }

    /**
     * Plays the track before unpausing the thread, so buffers go to a playing track; when
     * uninitialized it only logs.
     */
    @CalledByNative
    public void start() {
    	if(isInitialized()){
    		mAudioTrack.play();
    		mAudioThread.setPaused(false);
    	}else{
    		PlayerLog.e(TAG, "start AudioTrack is not initialized");
    	}
    }

    @CalledByNative
    private void resume() {
    	if(isInitialized()){
    		mAudioTrack.play();
    		mAudioThread.setPaused(false);
    	}else{
    		PlayerLog.e(TAG, "resume AudioTrack is not initialized");
    	}
    }

    /**
     * Pauses the thread first so it stops writing, then pauses the track; immediately also flushes
     * queued audio and resets the timeline.
     */
    @CalledByNative
    public void pause(boolean immediately) {
    	PlayerLog.i(TAG,  "pause(" + immediately + ")");
    	if(isInitialized()){
	        mAudioThread.setPaused(true);
	        mAudioTrack.pause();
	        if (immediately) {
	            flush();
	        }
    	}else{
    		PlayerLog.e(TAG, "pause AudioTrack is not initialized");
    	}        
    	
    }

    @CalledByNative
    public void pause() {
        pause(false);
    }

    @CalledByNative
    public void flush() {
        // AudioTrack.flush() has no effect on a playing track, so a playing track is paused around
        // it and played again afterwards.
        if(isInitialized()){
        	boolean isPlaying = isPlaying();
	
	        if (isPlaying) {
	            mAudioTrack.pause();
	        }
	
	        mAudioTrack.flush();
	
	        // Setting the last head position to 0 keeps the next reading from being taken as a
	        // wrap.
	        mPresentationTimeOffsetUs = PTS_NOT_SET;
	        mLastPlaybackHeadPositionUs = 0;
	
	        if (isPlaying) {
	            mAudioTrack.play();
	        }
        }else{
    		PlayerLog.e(TAG, "flush AudioTrack is not initialized");
    	}
    }

    /**
     * Receives only the size and timestamp of a buffer that native code has queued; the
     * AudioThread fetches the samples later via take().
     */
    @CalledByNative
    public void write(int bytesToWrite, long presentationTimeUs) {
        // A chunk larger than any seen grows mFrameChunkSize, which makes init() rebuild the track
        // with a larger buffer.
        if (mFrameChunkSize < bytesToWrite) {
            PlayerLog.i(TAG, "incoming frame chunk size increased to " + bytesToWrite);
            mFrameChunkSize = bytesToWrite;
            init(mSampleRate, mChannels);
        }

        if (mPresentationTimeOffsetUs == PTS_NOT_SET) {
            mPresentationTimeOffsetUs = presentationTimeUs;
            mLastPlaybackHeadPositionUs = 0;

            // If the head did not return to zero, its position is subtracted: pts 5,000,000 with
            // the head at 200,000 gives offset 4,800,000, so getCurrentPresentationTimeUs()
            // returns 5,000,000 right away.
            long positionUs = getPlaybackheadPositionUs();
            if (positionUs > 0) {
                // Playback head position was not reset.
                mPresentationTimeOffsetUs -= positionUs;
                PlayerLog.i(TAG, "playback head not reset");
            }
        }
        
        // Wakes the thread if it is waiting on SYNC for take() to return a buffer.
        mAudioThread.notifyOfNewBufferInQueue();
    }

    /**
     * Interrupts the thread only when asked, stops the track only if initialized, always releases
     * a non-null track, then drops the reference.
     */
    private void stopAndRelease(boolean bInterrupteThread){
    	if(bInterrupteThread && mAudioThread != null){
    		PlayerLog.w(TAG, "stopAndRelease interrupt audio thread!!!");
    		mAudioThread.interrupt();
    	}
    	if(mAudioTrack != null){
    		if(isInitialized()){
    			mAudioTrack.stop();
    		}
            mAudioTrack.release();
    	}
    	mAudioTrack = null;
    }
    
    public void stopAndRelease() {
        stopAndRelease(true);
    }

    @CalledByNative
    private void release() {
        stopAndRelease();
    }

    /**
     * Buffer duration is frames over sample rate: 16384 bytes in 4-byte frames is 4096 frames,
     * about 92879 us at 44100 Hz. Call only after init(), which sets a non-zero frame size.
     */
    public long getPlaybackBufferTimeUs() {
        return (long) ((double)(mPlaybackBufferSize / mFrameSize) /
                (double)mSampleRate * 1000000.0);
    }

    private long getPlaybackheadPositionUs() {
    	if(mAudioTrack != null){
    		try{
		        // getPlaybackHeadPosition() returns an int that is read as an unsigned 32-bit
		        // frame count, so the mask gives 0 to 4294967295 frames.
		        long positionFrames = mAudioTrack.getPlaybackHeadPosition() & 0xffffffffL;
		        return (long) (((double)positionFrames / (double)mSampleRate) * 1000000.0);
    		}catch(Exception e){
    			// Any error while reading the head reports position 0.
    			PlayerLog.e(TAG, "getPlaybackheadPositionUs error :" + e.getMessage());
    		}
    	}
    	return 0;        
    }

    /**
     * Returns the offset plus the current head position, or PTS_NOT_SET before an offset exists.
     * Each call remembers the head reading, and a reading lower than the last is taken as a 32-bit
     * wrap.
     */
    @CalledByNative
    public long getCurrentPresentationTimeUs() {
        if (mPresentationTimeOffsetUs == PTS_NOT_SET) {
            return PTS_NOT_SET;
        }

        long playbackHeadUs = getPlaybackheadPositionUs();

        // A wrap adds the duration of 2^32 frames to the offset, about 97391.5 seconds at 44100
        // Hz.
        if (playbackHeadUs < mLastPlaybackHeadPositionUs) {
            PlayerLog.i(TAG, "playback head has wrapped");
            // The playback head position has wrapped.
            mPresentationTimeOffsetUs += (long) (4294967296.0 / (double)mSampleRate * 1000000.0);
        }

        mLastPlaybackHeadPositionUs = playbackHeadUs;
        return mPresentationTimeOffsetUs + playbackHeadUs;
    }

    public long getLastPresentationTimeUs() {
        return mLastPresentationTimeUs;
    }

    /**
     * Sets the track's sample rate to the stored rate times speed, truncated: 44100 at 1.5 gives
     * 66150 Hz.
     */
    public void setPlaybackSpeed(float speed) {
    	if(isInitialized()){
        	mAudioTrack.setPlaybackRate((int) (mSampleRate * speed));
    	}else{
    		PlayerLog.e(TAG, "setPlaybackSpeed AudioTrack is not initialized");
    	}
    }

    /**
     * Needs a non-null track; callers in this class call it only after isInitialized() returns
     * true.
     */
    public boolean isPlaying() {
        return mAudioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING;
    }

    /**
     * Runs on the AudioThread and records the buffer's timestamp before writing the whole buffer;
     * any exception is logged and that buffer is dropped.
     */
    private void writeToPlaybackBuffer(byte[] decodedAudio, long presentationTimeUs) {
    	try{
	        int length = decodedAudio.length;
	        mLastPresentationTimeUs = presentationTimeUs;
	
	        mAudioTrack.write(decodedAudio, 0, length);
    	}catch(Exception e){
    		e.printStackTrace();
    		PlayerLog.e(TAG, "writeToPlaybackBuffer exception:" + e.getMessage());
    	}
    }

    /**
     * Uses two monitors: itself for the paused flag, which setPaused() notifies, and SYNC for new
     * buffers, which write() notifies.
     */
    private class AudioThread extends Thread {

        AudioThread() {
            super(TAG);
        }

        private final Object SYNC = new Object();

        private boolean mPaused = true;

        void setPaused(boolean paused) {
            PlayerLog.i(TAG, "setPaused:" + paused);
            mPaused = paused;
            synchronized(this) {
            	PlayerLog.i(TAG, "audio thread notify for paused");
                notify();
            }
        }

        public void notifyOfNewBufferInQueue() {
            synchronized(SYNC) {
                SYNC.notify();
            }
        }

        /**
         * Each loop waits until unpaused, then until take() returns a buffer, then writes that one
         * buffer, so a pause takes effect between buffers.
         */
        @Override
        public void run() {
            while (!isInterrupted()) {
                try {
                	//wait for not pause
                    synchronized(this) {
                        while (mPaused) {
                        	PlayerLog.i(TAG, "audio thread wait for paused");
                            wait();
                        }
                    }
                    BufferItem bi;
                    synchronized(SYNC) {
                        while ((bi = take()) == null) {
                            SYNC.wait();
                        }
                    }
                    writeToPlaybackBuffer(bi.buffer, bi.presentationTimeUs);
                } catch (InterruptedException e) {
                    // Catching InterruptedException clears the interrupt flag; setting it again
                    // lets the while condition end the loop.
                    interrupt();
                }
            }
        }

    }

    /**
     * Native call that returns the next queued buffer, or null when none is ready, in which case
     * run() waits on SYNC.
     */
    public native BufferItem take();

    /**
     * Stores the values first so init() can reapply them to a rebuilt track; a failure to apply
     * them is logged.
     */
    private void setStereoVolume(float left, float right) {
        mVolumeLeft = left;
        mVolumeRight = right;
        if(mAudioTrack != null){
	        try {
	            mAudioTrack.setStereoVolume(left, right);
	        } catch (Exception e){
	        	PlayerLog.e(TAG, "setStereoVolume exception:" + e.getMessage());
	        }
        }
    }

    @CalledByNative
    public void setVolume(float volume) {
        setStereoVolume(volume, volume);
    }
}
