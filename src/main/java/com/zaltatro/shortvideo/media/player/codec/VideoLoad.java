/*
 * Builds playback entries for a list of sources ahead of time, on a background HandlerThread that
 * makes its own offscreen EGL surface current using the player GL manager's context. Each entry
 * pairs MediaExtractors with a decoder (video, picture or template) already positioned at the
 * source's start, and entries are queued in list order, at most three at a time. Consumers call
 * takePlayInfo, which wakes the loader and polls until an entry appears or the list runs out.
 * flush and reset drop queued entries and move the load cursor, and release tears down EGL and
 * quits the thread. mLock keeps a flush from interleaving with a load.
 */
package com.zaltatro.shortvideo.media.player.codec;

import android.content.Context;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.net.Uri;
import android.opengl.EGLSurface;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.zaltatro.shortvideo.media.record.gles.EglCore;
import com.zaltatro.shortvideo.media.api.effect.utils.ImageUtil;
import com.zaltatro.shortvideo.media.codec.FrameInfo;
import com.zaltatro.shortvideo.media.common.SourceInfo;
import com.zaltatro.shortvideo.media.common.TextureInfo;
import com.zaltatro.shortvideo.media.gles.OpenGlUtils;
import com.zaltatro.shortvideo.media.log.SVLog;
import com.zaltatro.shortvideo.media.player.EditPlayerGLManager;
import com.zaltatro.shortvideo.media.player.IMediaSource;
import com.zaltatro.shortvideo.media.player.common.TransitionTimeUtils;
import com.zaltatro.shortvideo.media.player.common.UriSource;
import com.zaltatro.svplayer.api.MediaDownload;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class VideoLoad {
    public static final String TAG = VideoLoad.class.getSimpleName();

    /**
     * Cap on queued entries; loading pauses once the queue holds this many and resumes when
     * takePlayInfo triggers another load.
     */
    private final static int MAX_VIDEO_DECODERS_NUM = 3;
    private PlayInfoQueue mPlayInfoQueue;
    private List<SourceInfo> mTransitionList;
    /**
     * Index in mTransitionList of the next source to load; loadResouceReal advances it even when
     * loading fails, and flush sets it directly.
     */
    private int mCurrentInitIndex;
    Context mContext;
    EditPlayerGLManager mEditPlayerGLManager;
    private Object mLock;
    /**
     * Notified once EGL setup has finished on the worker thread.
     */
    private Object mInitReady;
    /**
     * Notified once after EGL teardown, then set to null so the notify cannot happen a second
     * time.
     */
    private Object mReleaseSyncLock;
    private EglCore mEglCore;
    private EGLSurface mEglSurface;
    ResourcePrepareThread mResourcePrepareThread;

    public VideoLoad(Context context, EditPlayerGLManager editPlayerGLManager, List<SourceInfo> transitionList) {
        mPlayInfoQueue = new PlayInfoQueue();
        mLock = new Object();
        mInitReady = new Object();
        mReleaseSyncLock = new Object();
        mEglCore = null;
        mEglSurface = null;
        mTransitionList = null;
        mContext = null;
        mEditPlayerGLManager = null;

        mTransitionList = transitionList;
        mCurrentInitIndex = 0;
        mContext = context;
        mEditPlayerGLManager = editPlayerGLManager;

        // start must come before init, because start builds the handler from the thread's looper;
        // the init message is queued first, so EGL is set up before any later load message runs on
        // the same handler.
        mResourcePrepareThread = new ResourcePrepareThread(ResourcePrepareThread.class.getSimpleName());
        mResourcePrepareThread.start();
        mResourcePrepareThread.init();
    }

    public void reset() {
        this.flush(0);
    }

    /**
     * Holding mLock means the flush waits for any load in progress, so a load started with the old
     * cursor cannot land between the flush and the cursor change.
     */
    public void flush(int index) {
        synchronized (mLock) {
            mPlayInfoQueue.flush();
            mCurrentInitIndex = index;
        }
    }

    /**
     * Teardown of EGL happens asynchronously on the worker thread, while queued entries are
     * released here on the caller's thread.
     */
    public void release() {
        if (mResourcePrepareThread != null) {
            SVLog.w(TAG, "release interrupt VideoLoad thread!!!");
            mResourcePrepareThread.release();
            synchronized (mLock) {
                mPlayInfoQueue.flush();
            }
        }
    }

    /**
     * Returns the next queued entry, triggering a background load on every poll; while nothing is
     * queued and sources remain, it sleeps 10 ms and retries. It returns null once the list is
     * exhausted with an empty queue, or when the sleep is interrupted.
     */
    public PlayInfo takePlayInfo() {
        PlayInfo playInfo = mPlayInfoQueue.take();
        mResourcePrepareThread.loadResource();
        while (playInfo == null && mCurrentInitIndex < mTransitionList.size()) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                SVLog.e(TAG, "getNextPlayInfo error:" + e.getMessage());
                return playInfo;
            }
            playInfo = mPlayInfoQueue.take();
            mResourcePrepareThread.loadResource();
        }
        // The last entry can be queued just as the cursor passes the end of the list, which ends
        // the loop with nothing taken, so the queue is checked once more.
        if (playInfo == null) {
            playInfo = mPlayInfoQueue.take();
        }

        return playInfo;
    }

    public void releaseTexture(TextureInfo textureInfo) {
        mResourcePrepareThread.releaseTexture(textureInfo);
    }

    /**
     * Returns the index of the first track whose MIME type starts with the prefix, or -1 for a
     * null extractor or no match; every format inspected before a match is logged.
     */
    private static int getTrackIndex(MediaExtractor extractor, String mimePrefix) {
        if (extractor == null) {
            return -1;
        }
        for (int i = 0; i < extractor.getTrackCount(); ++i) {
            MediaFormat format = extractor.getTrackFormat(i);
            if (format != null) {
                SVLog.i(TAG, format.toString());
                String mime = format.getString(MediaFormat.KEY_MIME);

                if (mime.startsWith(mimePrefix)) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * seekPositionUs is only stored here; the actual seek is done by the decoder the caller
     * creates.
     */
    public static PlayInfo createPlayInfo(IMediaSource mediaSource, long seekPositionUs) throws IOException {
        PlayInfo playInfo = new PlayInfo();
        playInfo.meidaType = mediaSource.getMediaType();
        playInfo.mVideoExtractor = mediaSource.getVideoExtractor();
        playInfo.mAudioExtractor = mediaSource.getAudioExtractor();

        if (playInfo.mVideoExtractor != null) {
            // With a single extractor, both tracks get selected on the same object, which is why
            // PlayInfo.release skips the audio extractor when it is the video one.
            if (playInfo.mAudioExtractor == null) {
                playInfo.mAudioExtractor = playInfo.mVideoExtractor;
            }
        }

        playInfo.mVideoTrackIndex = getTrackIndex(playInfo.mVideoExtractor, "video/");
        playInfo.mAudioTrackIndex = getTrackIndex(playInfo.mAudioExtractor, "audio/");

        SVLog.i(TAG, "createPlayInfo mVideoTrackIndex: " + playInfo.mVideoTrackIndex + " mAudioTrackIndex: " + playInfo.mAudioTrackIndex);
        if (playInfo.mVideoTrackIndex != -1) {
            playInfo.mVideoExtractor.selectTrack(playInfo.mVideoTrackIndex);
            playInfo.mVideoFormat = playInfo.mVideoExtractor.getTrackFormat(playInfo.mVideoTrackIndex);
            // Read right after selecting the track, this is the timestamp of the first sample the
            // extractor will return.
            playInfo.mVideoMinPTS = playInfo.mVideoExtractor.getSampleTime();
            SVLog.i(TAG, "playInfo mVideoMinPTS: " + playInfo.mVideoMinPTS / 1000);
        }

        if (playInfo.mAudioTrackIndex != -1) {
            playInfo.mAudioExtractor.selectTrack(playInfo.mAudioTrackIndex);
            playInfo.mAudioFormat = playInfo.mAudioExtractor.getTrackFormat(playInfo.mAudioTrackIndex);
            playInfo.mAudioMinPTS = playInfo.mAudioExtractor.getSampleTime();
            SVLog.i(TAG, "playInfo mAudioMinPTS: " + playInfo.mAudioMinPTS / 1000);
        }

        playInfo.mSeekPositionUs = seekPositionUs;
        return playInfo;
    }

    /**
     * Everything needed to play one source: extractors, selected tracks, formats, start offsets
     * and the decoder built for it.
     */
    public static class PlayInfo {
        public MediaExtractor mVideoExtractor;
        public MediaExtractor mAudioExtractor;
        public int mVideoTrackIndex;
        public int mAudioTrackIndex;
        public long mSeekPositionUs;
        public long mVideoMinPTS;
        public long mAudioMinPTS;
        public MediaFormat mVideoFormat;
        public MediaFormat mAudioFormat;
        public float mDurationS;
        public int meidaType;
        /**
         * Position of this source in the transition list, also passed to its decoder.
         */
        public int mSequenceIndex = 0;
        public IDecoder mVideoDecoder = null;

        /**
         * The audio extractor is released only when it is a separate object, so a shared extractor
         * is released exactly once; extractors are nulled after release.
         */
        public void release() {
            if (mAudioExtractor != null && mAudioExtractor != mVideoExtractor) {
                mAudioExtractor.release();
                mAudioExtractor = null;
            }
            if (mVideoExtractor != null) {
                mVideoExtractor.release();
                mVideoExtractor = null;
            }

            if (mVideoDecoder != null) {
                mVideoDecoder.release();
            }

            mVideoFormat = null;
            mAudioFormat = null;
        }
    }

    /**
     * Loads the source at the cursor into a queued entry. It runs on the worker thread because
     * picture loading creates GL textures that need the EGL context current there. Start time is
     * converted from seconds to microseconds, e.g. 1.5 s becomes 1500000.
     */
    private void loadResouceReal() {
        synchronized (mLock) {
            long seekPos = (long) (mTransitionList.get(mCurrentInitIndex).mStartTimeS * 1000 * 1000);
            PlayInfo playInfo = null;
            IDecoder videoDecoder = null;
            try {
                String path = mTransitionList.get(mCurrentInitIndex).mSourcePath;
                if (mTransitionList.get(mCurrentInitIndex).meidaType == SourceInfo.TYPE_VIDEO) {
                    // Only video sources go through the download proxy path; picture paths are
                    // used directly.
                    path = MediaDownload.getProxyPath(path);
                }
                playInfo = createPlayInfo(new UriSource(mContext, path == null ? null : Uri.parse(path), mTransitionList.get(mCurrentInitIndex).meidaType), seekPos);
                playInfo.mDurationS = mTransitionList.get(mCurrentInitIndex).mDurationS;
                playInfo.mSequenceIndex = mCurrentInitIndex;

                if (mTransitionList.get(mCurrentInitIndex).meidaType == SourceInfo.TYPE_VIDEO) {
                    videoDecoder = new VideoDecoder(playInfo.mVideoExtractor, playInfo.mVideoTrackIndex,
                            mEditPlayerGLManager, playInfo.mSequenceIndex);
                    // A video decoder is only seeked for a positive start, whereas picture and
                    // template decoders are always seeked.
                    if (seekPos > 0 && videoDecoder != null) {
                        FrameInfo frameInfo = videoDecoder.seekTo(seekPos);
                        // Converts the decoder's per-source timestamp into the timeline of the
                        // whole list.
                        frameInfo.unityPtsUs = TransitionTimeUtils.ptsToUnityPts(frameInfo.ptsUs, mTransitionList, mCurrentInitIndex);
                    }
                } else if (mTransitionList.get(mCurrentInitIndex).meidaType == SourceInfo.TYPE_PICTURE) {
                    TextureInfo textureInfo = new TextureInfo();
                    // If the texture fails to load, no decoder is created and the entry is still
                    // queued with a null decoder.
                    boolean res = OpenGlUtils.loadTexture(mTransitionList.get(mCurrentInitIndex).mSourcePath, textureInfo, 720, 1280);
                    textureInfo.mRotateAngle = ImageUtil.getExifOrientation(mTransitionList.get(mCurrentInitIndex).mSourcePath);
                    if (res) {
                        videoDecoder = new PictureDecoder(textureInfo, mEditPlayerGLManager, playInfo.mDurationS,
                                this, playInfo.mSequenceIndex, 1000 / 30);
                        FrameInfo frameInfo = videoDecoder.seekTo(seekPos);
                        frameInfo.unityPtsUs = TransitionTimeUtils.ptsToUnityPts(frameInfo.ptsUs, mTransitionList, mCurrentInitIndex);
                    }
                } else if (mTransitionList.get(mCurrentInitIndex).meidaType == SourceInfo.TYPE_TEMPLATE) {
                    videoDecoder = new PictureDecoder(new TextureInfo(), mEditPlayerGLManager, playInfo.mDurationS,
                            this, playInfo.mSequenceIndex, 24);
                    FrameInfo frameInfo = videoDecoder.seekTo(seekPos);
                    frameInfo.unityPtsUs = TransitionTimeUtils.ptsToUnityPts(frameInfo.ptsUs, mTransitionList, mCurrentInitIndex);
                }
                // Entries are queued even when no decoder was built, such as for an unmatched
                // media type.
                playInfo.mVideoDecoder = videoDecoder;
                mPlayInfoQueue.put(playInfo);
            } catch (Exception e) {
                SVLog.e(TAG, "initNewPlayerInfos error:" + e.getMessage());
                e.printStackTrace();
                if (playInfo != null) {
                    playInfo.mVideoDecoder = videoDecoder;
                    playInfo.release();
                }
            }
            mCurrentInitIndex++;
        }
    }

    /**
     * Worker thread that runs every GL and loading task serially through one handler, so EGL
     * setup, texture loads, texture deletes and teardown all happen with its context current.
     */
    private class ResourcePrepareThread extends HandlerThread implements Handler.Callback {
        private static final int MSG_INIT = 1;
        private static final int MSG_LOAD_RESOURCE = 2;
        private static final int MSG_RELEASE_TEXTURE = 3;
        private static final int MSG_RELEASE = 4;

        private Handler mHandler;
        private boolean mIsReleased = false;

        public ResourcePrepareThread(String name) {
            super(name);
        }

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_INIT:
                    SVLog.i(TAG, "handleMessage GL_INIT");
                    this.initInternal();
                    break;
                case MSG_LOAD_RESOURCE:
                    this.loadResourceInternal();
                    break;
                case MSG_RELEASE_TEXTURE:
                    int msgTextureID = msg.arg1;
                    this.releaseTextureInternal(msgTextureID);
                    break;
                case MSG_RELEASE:
                    this.releaseInternal();
                    // quit discards messages still queued after this one, so no work runs after
                    // EGL is torn down.
                    interrupt();
                    quit();
                    break;
            }

            return true;
        }

        @Override
        public synchronized void start() {
            super.start();
            mHandler = new Handler(this.getLooper(), this);
        }

        /**
         * Removing the pending message first collapses the repeated calls from takePlayInfo's
         * polling into a single queued load.
         */
        public void loadResource() {
            mHandler.removeMessages(MSG_LOAD_RESOURCE);
            mHandler.sendEmptyMessage(MSG_LOAD_RESOURCE);
        }

        /**
         * Only the texture ID is sent; deletion must happen on the worker thread where the EGL
         * context is current. An ID of -1 is ignored.
         */
        public void releaseTexture(TextureInfo textureInfo) {
            if (textureInfo != null) {
                if (textureInfo.mTextureID != -1) {
                    Message msg = Message.obtain();
                    msg.what = MSG_RELEASE_TEXTURE;
                    msg.arg1 = textureInfo.mTextureID;
                    mHandler.sendMessage(msg);
                }
            }
        }

        public void release() {
            mIsReleased = true;
            // Pending loads are dropped so none runs after teardown; a load already running
            // finishes first, because messages are handled one at a time.
            mHandler.removeMessages(MSG_LOAD_RESOURCE);
            mHandler.sendEmptyMessage(MSG_RELEASE);
        }

        public void init() {
            mHandler.removeMessages(MSG_INIT);
            mHandler.sendEmptyMessage(MSG_INIT);
        }

        private void initInternal() {
            eglSetup();
            synchronized (mInitReady) {
                mInitReady.notify();
            }
        }

        // Keeps loading ahead until the queue holds MAX_VIDEO_DECODERS_NUM entries or the list is exhausted.
        private void loadResourceInternal() {
            if (mCurrentInitIndex < mTransitionList.size()) {
                if (mPlayInfoQueue.size() < MAX_VIDEO_DECODERS_NUM) {
                    loadResouceReal();
                    // Reposting after each single load, rather than looping, lets texture-release
                    // and release messages run between loads.
                    mHandler.removeMessages(MSG_LOAD_RESOURCE);
                    mHandler.sendEmptyMessage(MSG_LOAD_RESOURCE);
                }
            }
        }

        private void releaseTextureInternal(int textureID) {
            OpenGlUtils.deleteTexture(textureID);
        }

        private void releaseInternal() {
            // The surface is released before the EglCore that created it.
            mEglCore.releaseSurface(mEglSurface);
            mEglCore.release();
            if (mReleaseSyncLock != null) {
                synchronized (mReleaseSyncLock) {
                    if (mReleaseSyncLock != null) {
                        mReleaseSyncLock.notify();
                        mReleaseSyncLock = null;
                    }
                }
            }
            SVLog.i(TAG, "releaseInternal");
        }
    }


    /**
     * Called only from MSG_INIT on the worker thread; the 540x960 offscreen surface exists only so
     * that a context can be made current there.
     */
    private void eglSetup() {
        mEglCore = new EglCore(mEditPlayerGLManager.getEglContext(), 1);
        mEglSurface = mEglCore.createOffscreenSurface(540, 960);
        mEglCore.makeCurrent(mEglSurface);
    }

    /**
     * FIFO of prepared entries, synchronized on its own monitor so takePlayInfo can poll it
     * without taking mLock.
     */
    private class PlayInfoQueue {
        private Queue<PlayInfo> bufferQueue = new LinkedList<>();

        PlayInfoQueue() {
        }

        synchronized void put(PlayInfo playInfo) {
            bufferQueue.add(playInfo);
        }

        synchronized PlayInfo take() {
            return bufferQueue.poll();
        }

        /**
         * Polls and releases entries one by one until the queue is empty, freeing each entry's
         * extractors and decoder.
         */
        synchronized void flush() {
            while (true) {
                PlayInfo playInfo = bufferQueue.poll();
                if (playInfo == null) {
                    return;
                }
                playInfo.release();
            }
        }

        synchronized int size() {
            return bufferQueue.size();
        }
    }
}
