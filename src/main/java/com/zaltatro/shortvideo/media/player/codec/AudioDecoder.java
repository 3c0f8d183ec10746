package com.zaltatro.shortvideo.media.player.codec;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaExtractor;
import android.media.MediaFormat;

import com.zaltatro.shortvideo.media.codec.FrameInfo;
import com.zaltatro.shortvideo.media.log.SVLog;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Audio decoder of the edit player: decoded PCM frames are played through an AudioTrack
 * (renderFrame), with a volume and mute.
 */
public class AudioDecoder extends MediaDecoder {

    private AudioTrack mAudioTrack = null;
    private int mSampleRate = 44100;
    private int mChannelCount = 2;
    private float mVolume = 1.0f;
    private boolean mMute = false;
    private byte[] mPcm = new byte[0];

    public AudioDecoder(MediaExtractor extractor, int trackIndex) throws IOException {
        super(extractor, trackIndex, 0);
        reinitCodec();
    }

    @Override
    protected void onOutputFormatChanged(MediaFormat format) {
        int sampleRate = format.containsKey(MediaFormat.KEY_SAMPLE_RATE) ? format.getInteger(MediaFormat.KEY_SAMPLE_RATE) : mSampleRate;
        int channels = format.containsKey(MediaFormat.KEY_CHANNEL_COUNT) ? format.getInteger(MediaFormat.KEY_CHANNEL_COUNT) : mChannelCount;
        if (mAudioTrack == null || sampleRate != mSampleRate || channels != mChannelCount) {
            mSampleRate = sampleRate;
            mChannelCount = channels;
            createAudioTrack();
        }
    }

    private void createAudioTrack() {
        releaseAudioTrack();
        int channelConfig = mChannelCount == 1 ? AudioFormat.CHANNEL_OUT_MONO : AudioFormat.CHANNEL_OUT_STEREO;
        int minSize = AudioTrack.getMinBufferSize(mSampleRate, channelConfig, AudioFormat.ENCODING_PCM_16BIT);
        if (minSize <= 0) {
            minSize = mSampleRate * mChannelCount * 2 / 10;
        }
        try {
            mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, mSampleRate, channelConfig,
                    AudioFormat.ENCODING_PCM_16BIT, minSize * 2, AudioTrack.MODE_STREAM);
            applyVolume();
            mAudioTrack.play();
        } catch (Exception e) {
            SVLog.e(TAG, "create AudioTrack failed: " + e.getMessage());
            releaseAudioTrack();
        }
    }

    private void applyVolume() {
        if (mAudioTrack != null) {
            float v = mMute ? 0f : mVolume;
            mAudioTrack.setStereoVolume(v, v);
        }
    }

    public void setVolume(float volume) {
        mVolume = Math.max(0f, Math.min(1f, volume));
        applyVolume();
    }

    public void setMute(boolean mute) {
        mMute = mute;
        applyVolume();
    }

    public void pausePlayback() {
        if (mAudioTrack != null && mAudioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
            mAudioTrack.pause();
        }
    }

    public void resumePlayback() {
        if (mAudioTrack != null && mAudioTrack.getPlayState() != AudioTrack.PLAYSTATE_PLAYING) {
            mAudioTrack.play();
        }
    }

    public void flushPlayback() {
        if (mAudioTrack != null) {
            mAudioTrack.flush();
        }
    }

    /** Plays the frame's PCM and gives the buffer back to the codec. */
    @Override
    public void renderFrame(FrameInfo frameInfo) {
        if (frameInfo == null) {
            return;
        }
        ByteBuffer data = frameInfo.data;
        if (mAudioTrack == null) {
            onOutputFormatChanged(getFormat());
        }
        if (data != null && mAudioTrack != null && data.remaining() > 0) {
            int size = data.remaining();
            if (mPcm.length < size) {
                mPcm = new byte[size];
            }
            data.get(mPcm, 0, size);
            mAudioTrack.write(mPcm, 0, size);
        }
        releaseFrame(frameInfo);
    }

    @Override
    public void release() {
        releaseAudioTrack();
        super.release();
    }

    private void releaseAudioTrack() {
        if (mAudioTrack != null) {
            try {
                mAudioTrack.stop();
            } catch (IllegalStateException ignored) {
            }
            mAudioTrack.release();
            mAudioTrack = null;
        }
    }
}
