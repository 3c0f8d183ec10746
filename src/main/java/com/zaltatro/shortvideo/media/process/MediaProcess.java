/*
 * Transcodes an ordered list of sources (video, picture or template sections) into one output
 * file, one section at a time. A handler thread created in init runs initOneVideo for each
 * section, opening the extractor and decoder and then blocking until the GL thread has built the
 * EGL context and the filter manager for that section. The GL thread then loops on
 * GL_PROCESS_FRAME, renders each frame into one shared RGBA buffer and hands it to Transcode with
 * an output timestamp continued from the previous sections. When a section ends, GL_FINISH frees
 * EGL, waits for Transcode's per-section audio success and posts the next section or the final
 * release. Failure and cancel both go through Transcode's callbacks, which post release() and
 * clear mCallback so the caller hears at most one outcome.
 */
package com.zaltatro.shortvideo.media.process;

import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.opengl.GLES11Ext;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.Surface;

import com.zaltatro.shortvideo.media.api.effect.AnimationParamNode;
import com.zaltatro.shortvideo.media.api.effect.GifBackParamNode;
import com.zaltatro.shortvideo.media.api.effect.utils.ImageUtil;
import com.zaltatro.shortvideo.media.base.api.FfprobeApi;
import com.zaltatro.shortvideo.media.base.ffmpeg.IProcessCallback;
import com.zaltatro.shortvideo.media.base.ffmpeg.process.MediaInfo;
import com.zaltatro.shortvideo.media.codec.DecoderFactory;
import com.zaltatro.shortvideo.media.codec.FrameInfo;
import com.zaltatro.shortvideo.media.codec.IDecoder;
import com.zaltatro.shortvideo.media.common.SourceInfo;
import com.zaltatro.shortvideo.media.common.TextureInfo;
import com.zaltatro.shortvideo.media.common.TranscodingEffectParam;
import com.zaltatro.shortvideo.media.effect.TranscodingFilterGroupManager;
import com.zaltatro.shortvideo.media.effect.pictureTemplate.PictureTemplateParam;
import com.zaltatro.shortvideo.media.extractor.FfmpegExtractor;
import com.zaltatro.shortvideo.media.gles.OpenGlUtils;
import com.zaltatro.shortvideo.media.gles.core.EglContextWrapper;
import com.zaltatro.shortvideo.media.gles.core.EglHelperFactory;
import com.zaltatro.shortvideo.media.gles.core.GLBuilder;
import com.zaltatro.shortvideo.media.gles.core.IEglHelper;
import com.zaltatro.shortvideo.media.json.PictureTemplateJsonParam;
import com.zaltatro.shortvideo.media.log.SVLog;
import com.zaltatro.shortvideo.media.player.common.TransitionTimeUtils;
import com.zaltatro.shortvideo.media.process.api.AudioProcessParam;
import com.zaltatro.shortvideo.media.process.api.VideoProcessParam;
import com.zaltatro.shortvideo.media.utils.FileUtils;
import com.zaltatro.shortvideo.media.utils.GsonUtil;
import com.zaltatro.shortvideo.media.utils.JsonRootBean;
import com.zaltatro.shortvideo.media.utils.Rgb;
import com.zaltatro.shortvideo.media.utils.Stickers;

import java.util.ArrayList;
import java.util.List;

public class MediaProcess {
    public static final String TAG = MediaProcess.class.getSimpleName();
    //是否使用硬件解码
    private boolean mUserHardware = false;
    //输出转码文件路径
    private String mDestPath = null;
    //是否需要音频；一般是都需要音频的。外部默认设置为true
    private boolean mIsNeedAudio = true;
    //类似于AVMediaFile，封装音视频信息
    private FormatInfo mFormatInfo = null;
    //资源信息列表
    private List<SourceInfo> mSourceInfoList = null;
    /**
     * Taken from the list once in the constructor; sections are indexed against this count, so
     * later changes to the list are not seen.
     */
    private int mSourceInfoListSize = 0;
    //转码类
    private Transcode mTranscode = null;

    /**
     * Set to null after onProcessFail, onCancel or onProcessSuccess is delivered, so every later
     * report check finds it empty and stays silent.
     */
    private IProcessCallback mCallback = null;
    // 当前处理的是图片还是视频
    private int mMediaType = -1;
    // 计算转码耗时
    private long mCostTime = 0;
    //帧数量
    private int mFrameCount = 0;
    //总时长
    private long mTotalVideoDurationMs = 0;
    //是否全部转码成功
    private boolean mIsAllSuccess = false;
    //视频提取器
    private FfmpegExtractor mExtractor = null;
    //解码器，与GL线程中的数据是相关联的
    private IDecoder mDecoder = null;
    //转成的目标视频的宽
    private int mTargetVideoWidth = 0;
    //转成的目标视频的高
    private int mTargetVideoHeight = 0;
    //渲染输出的rgba数据，它与设定的通道数及每通道所占用的比特数有关，目前约定为4通道，每通道占用1个字节
    private byte[] mRgbaArray;

    /**一下的变量都是与egl相关的*/
    //配置 选择器
    private GLBuilder.EGLConfigChooser mConfigChooser = null;
    //eglcontext上下文 创建者
    private GLBuilder.EGLContextFactory mEglContextFactory = null;
    //窗口surface的创建者
    private GLBuilder.EGLWindowSurfaceFactory mEglWindowSurfaceFactory = null;
    //辅助类，封装对EGL的具体使用
    private IEglHelper mEglHelper = null;
    //eglcontext的包装
    private EglContextWrapper mEglContext = EglContextWrapper.EGL_NO_CONTEXT_WRAPPER;

    // 硬件解码，与java层surface创建surfacetexture的关联
    private SurfaceTexture mDecoderSurfaceTexture = null;
    /**
     * Created in initEGL only when hardware decoding is on and passed to the decoder's init; with
     * software decoding it stays null.
     */
    private Surface mDecoderSurface = null;
    // 硬件解码时需要 本地纹理ID
    private int mDecoderTxtId;
    /**以上的变量都是与egl相关的*/


    private TranscodingEffectParam mTranscodingEffectParam = null;
    /*
        转码的特效管理器，TranscodingFilterGroupsManager调用lookup lyric watermark图片 render，
        目前所有的滤镜控制器都以数组的形式管理
    */
    private TranscodingFilterGroupManager mTranscodingFilterGroupManager = null;


    /**
     * Monitor for the handshake in which initOneVideo waits on the handler thread until initEGL on
     * the GL thread notifies it.
     */
    private Object mInitReady = new Object();
    //在GL线程里，来完成所有gl资源的初始化，单独releaseEGL()处理所有gl资源的回收
    //#######################################################################
    /*
        TranscodingFilterGroupsManager调用lookup lyric watermark图片 render 线程。替代GLSurfaceView作为OpenGL渲染线程；
        由于EGL环境需要依附于具体的线程，所以我们在一个独立的GL处理线程内完成EGL环境的构建、OpenGL资源的初始化、以及具体的OpenGL处理操作。
    */
    private ProcessGLThread mProcessGLThread = null;
    //#######################################################################

    //多任务处理的Handler，在其线程中逐个初始化各段资源并做最终的释放
    //#######################################################################
    private Handler mMultiVideoHandler = null;
    //#######################################################################

    private final Object SYNC = new Object();

    // 根据类型bean 创建 纹理对象类 TextureInfo
    private TextureInfo mTextureInfo = null;
    /**
     * Output timestamp of the last frame written, in ms. It is assigned only after a write and
     * never reset, so it carries over from one section to the next.
     */
    private long mLastVideoPtsMs = 0;
    /**
     * Gap between the last two written output timestamps; it decides whether one more frame still
     * fits in the current section.
     */
    private long mVideoPtsIntervalMs = 0;
    //前面已经完成的各段资源的总时长
    private long mPrevWriteSectionsDurationMs = 0;
    //资源的下标，记录前面已经完成了多少段资源
    private int mSourceIndex = 0;
    //当前段转码的开始时间点和结束时间点
    private long mSectionStartPtsMs = 0;
    /**
     * Passed to Transcode with the extractor; the frame loop ends a section by the cumulative
     * duration, not by this value.
     */
    private long mSectionEndPtsMs = 0;
    //图片/gif段当前帧的时间点，每帧递增40ms
    private long mSectionPicPtsUs = 0;
    //本次截取的起始帧
    private long mCutFirstFramePtsMs = 0;
    //是否得到第一帧
    private boolean bGetCutFirstTime = false;
    //所有段总时长
    private long mCountTotalDurationMs = 0;
    //当前写时间点
    private long mCurrentWritePtsMs = 0;

    /**
     * Set by Transcode's onSuccess and cleared at the start of each section; GL_FINISH waits on
     * SYNC until it or mTranscodeEnded is set.
     */
    private boolean mAudioSingleSuccess = false;
    //转码失败或取消后置位，GL_FINISH不再等待音频；在SYNC内读写
    private boolean mTranscodeEnded = false;
    //歌词文件路径，这个路径是送给转码库的视频帧进行滤镜处理时的一个滤镜控制器。
    private String mLyricFilePath = null;

    /**
     * The list must be non-null, because its size is read here. Each source's mDurationS is in
     * seconds, and the total is taken over the whole list before any section is opened.
     */
    public MediaProcess(boolean userHardware, List<SourceInfo> sourceInfoList, String destPath, String mLyricFilePath) {
        this.mUserHardware = userHardware;
        this.mSourceInfoList = sourceInfoList;
        this.mDestPath = destPath;
        this.mLyricFilePath = mLyricFilePath;
        mCostTime = System.currentTimeMillis();
        mSourceInfoListSize = this.mSourceInfoList.size();
        // The helper returns microseconds; dividing by 1000 gives ms, so 12,500,000 us becomes
        // 12500.
        mTotalVideoDurationMs = TransitionTimeUtils.getTotalDurationUs(sourceInfoList) / 1000;

        SVLog.i(TAG, "mTotalDurationMs is " + mTotalVideoDurationMs);
        SVLog.i(TAG, "mUserHardware: " + mUserHardware
                + " sourceInfoList: " + sourceInfoList.toString());
        for (int i = 0; i < mSourceInfoListSize; ++i) {
            SVLog.i(TAG, " i: " + i + " --->");
            SVLog.i(TAG, "mDurationMS: " + sourceInfoList.get(i).mDurationS * 1000);
        }
        SVLog.i(TAG, "mSourceInfoListSize: " + mSourceInfoListSize + " mDestPath: " + mDestPath);
    }

    public void setCallback(IProcessCallback callback) {
        this.mCallback = callback;
    }

    /**
     * Fixes the output size, builds Transcode with its callback, allocates the RGBA buffer and
     * starts both worker threads. If it returns early it creates neither thread, and start() then
     * does nothing. The existence check runs only when an explicit size is given; the probe path
     * relies on FfprobeApi failing instead.
     */
    public void init(TranscodingEffectParam transcodingEffectParam, VideoProcessParam videoProcessParam, AudioProcessParam audioProcessParam) {
        SVLog.i(TAG, "MediaProcess init");

        mTranscodingEffectParam = transcodingEffectParam;
        mIsNeedAudio = videoProcessParam.isNeedAudio;
        if (videoProcessParam.targetVideoWidth > 0 && videoProcessParam.targetVideoHeight > 0) {
            mTargetVideoWidth = videoProcessParam.targetVideoWidth;
            mTargetVideoHeight = videoProcessParam.targetVideoHeight;
            for (int i = 0; i < mSourceInfoListSize; i++) {
                String videoPath = mSourceInfoList.get(i).mSourcePath;
                // Type 2 sources are exempt from the existence check. A missing file is reported
                // and stops init only when a callback is set.
                if (!FileUtils.isFileExist(videoPath) && 2 != mSourceInfoList.get(i).meidaType && mCallback != null) {
                    SVLog.e(TAG, "mSourceInfoList index file is not exist i: " + i);
                    mCallback.onProcessFail();
                    return;
                }
            }
        } else {
            //类型不为2时，从第一个资源探测目标宽高
            if (2 != mSourceInfoList.get(0).meidaType) {
                // The probed size of the first source becomes the target. A type 2 first source
                // gives its fixed 540x960 (see initEGL).
                MediaInfo mediaInfo = FfprobeApi.getMediaInfo(mSourceInfoList.get(0).mSourcePath);
                // A failed probe stops init only when a callback is present to hear it; without
                // one, init goes on with a zero size.
                if (mediaInfo != null) {
                    mTargetVideoWidth = mediaInfo.width;
                    mTargetVideoHeight = mediaInfo.height;
                } else if (mCallback != null) {
                    SVLog.e(TAG, "MediaProcess init mediainfo is null");
                    mCallback.onProcessFail();
                    return;
                }
            } else {
                mTargetVideoWidth = 540;
                mTargetVideoHeight = 960;
            }
        }

        SVLog.i(TAG, "mTargetVideoWidth: " + mTargetVideoWidth + " mTargetVideoHeight: " + mTargetVideoHeight);
        // Writes the final size and total back into the shared parameter object, so the Transcode
        // built next sees the resolved values.
        videoProcessParam.targetVideoWidth = mTargetVideoWidth;
        videoProcessParam.targetVideoHeight = mTargetVideoHeight;
        videoProcessParam.totalVideoDurationMs = mTotalVideoDurationMs;

        mTranscode = new Transcode(videoProcessParam, audioProcessParam, mDestPath);
        // Progress is passed through. onFail and onCancel post release() to the multi-task thread
        // (onFail through the GL thread's cancel while that thread runs) and report at most once,
        // since mCallback is then cleared.
        mTranscode.setCallback(new IProcessCallback() {
            @Override
            public void onProgress(int progress) {
                if (mCallback != null) {
                    mCallback.onProgress(progress);
                }
            }

            @Override
            public void onSuccess() {
                SVLog.i(TAG, "audio onSuccess mSourceIndex: " + mSourceIndex);
                mAudioSingleSuccess = true;
                synchronized (SYNC) {
                    SYNC.notify();
                }
            }

            @Override
            public void onFail() {
                SVLog.i(TAG, "onFail");
                synchronized (SYNC) {
                    mTranscodeEnded = true;
                    SYNC.notify();
                }

                // A failed frame write comes on the running GL thread: it stops its frames first, and
                // its GL_CANCEL cancels Transcode, whose onCancel then posts release().
                if (mProcessGLThread != null && mProcessGLThread.isAlive()) {
                    mProcessGLThread.cancel();
                } else if (mMultiVideoHandler != null) {
                    mMultiVideoHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            MediaProcess.this.release();
                        }
                    });
                }

                if (mCallback != null) {
                    mCallback.onProcessFail();
                    mCallback = null;
                }
            }

            @Override
            public void onCancel() {
                SVLog.i(TAG, "onCancel");
                synchronized (SYNC) {
                    mTranscodeEnded = true;
                    SYNC.notify();
                }
                if (mMultiVideoHandler != null) {
                    mMultiVideoHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            MediaProcess.this.release();
                        }
                    });
                }

                if (mCallback != null) {
                    mCallback.onCancel();
                    mCallback = null;
                }
            }
        });

        // A zero total is skipped here; for a single source with zero duration, initOneVideo later
        // sets the total from the stream's own duration.
        if (null != mTranscode && 0 != mTotalVideoDurationMs) {
            mTranscode.setProgressTotalDurationMs(mTotalVideoDurationMs);
        }
        //初始化rgba数组，注意它与设定的通道数及每通道所占用的比特数有关，目前约定为4通道，每通道占用1个字节
        if (mTargetVideoWidth > 0 && mTargetVideoHeight > 0) {
            // Four bytes per pixel. For a 720x1280 target that is 3,686,400 bytes, reused for
            // every frame of every section.
            mRgbaArray = new byte[mTargetVideoWidth * mTargetVideoHeight * 4];
        }

        //多任务处理的HandlerThread
        if (mMultiVideoHandler == null) {
            HandlerThread ht = new HandlerThread(TAG);
            ht.start();
            mMultiVideoHandler = new Handler(ht.getLooper());
        }
        //#######################################################################
//		GL线程的初始化，它是完成gl初始化资源而开辟的一个线程，处理GL_INIT，GL_PROCESS_FRAME，
//		GL_FINISH，GL_CANCEL
        /*
            mProcessGLThread是 创建了一个子线程，继承了HandlerThread,他是一个专门用来做OpenGl操作的线程。关联了消息处理handle。
        */
        mProcessGLThread = new ProcessGLThread("ProcessGLThread");
        // Starting the thread also creates its Handler (see the start override), so init,
        // processFrame and cancel can post to it at once.
        mProcessGLThread.start();
        //#######################################################################
    }

    /**
     * Runs on the multi-task thread for section mSourceIndex. It frees the previous section's
     * decoder and extractor, opens this one, waits for the GL thread to finish initEGL and then
     * starts decoding, the frame loop and Transcode, in that order.
     */
    private void initOneVideo() {

        SVLog.i(TAG, "initOneVideo index: " + mSourceIndex);
        mAudioSingleSuccess = false;

        // The previous section's decoder and extractor are stopped and released before the fields
        // are reused for this section.
        if (mDecoder != null) {
            mDecoder.stop();
            mDecoder.flush();
            mDecoder.release();
            mDecoder = null;
        }

        if (mExtractor != null) {
            mExtractor.stop();
            mExtractor.release();
            mExtractor = null;
        }

        if (mTranscode == null && mCallback != null) {
            SVLog.e(TAG, "initOneVideo mTranscode is null");
            mCallback.onProcessFail();
            return;
        }

        //解析出具体的解码类型，0:视频，1:图片，2:gif
        mMediaType = mSourceInfoList.get(mSourceIndex).meidaType;
        String sourcePath = mSourceInfoList.get(mSourceIndex).mSourcePath;
        // Seconds are converted to ms. For example, start 2.5 s and duration 4 s give start 2500,
        // end 6500 and picture pts 2,500,000 us, and the cumulative total grows by 4000.
        mSectionStartPtsMs = (long) (mSourceInfoList.get(mSourceIndex).mStartTimeS * 1000);
        mSectionEndPtsMs = mSectionStartPtsMs + (long) (mSourceInfoList.get(mSourceIndex).mDurationS * 1000);
        mSectionPicPtsUs = mSectionStartPtsMs * 1000;
        mCountTotalDurationMs += (long) (mSourceInfoList.get(mSourceIndex).mDurationS * 1000);
        SVLog.i(TAG, "mMediaType: " + mMediaType + " mSourceIndex: " + mSourceIndex
                + " mSectionStartPtsMs: " + mSectionStartPtsMs + " mSectionEndPtsMs: " + mSectionEndPtsMs);

        //如果是视频文件的解码
        if (mMediaType == SourceInfo.TYPE_VIDEO) {
            //视频解码器
            mDecoder = DecoderFactory.createVideoDecoder(mUserHardware);
            //视频提取器。获取待解码的视频的信息类，封装成FormatInfo类型
            mExtractor = new FfmpegExtractor();
            // This fails before GL_INIT is sent, so no EGL exists yet for this section and
            // releaseAfterOpenFail can simply quit the GL thread.
            boolean ret = mExtractor.setDataSource(sourcePath);
            if (!ret && mCallback != null) {
                mCallback.onProcessFail();
                SVLog.e(TAG, "mExtractor setDataSource failed");
                releaseAfterOpenFail();
                return;
            }

            if (mExtractor != null) {
                mFormatInfo = mExtractor.getmFormatInfo();
                if (mFormatInfo == null) {
                    if (mCallback != null) {
                        mCallback.onProcessFail();
                    }

                    SVLog.e(TAG, "mExtractor getmFormatInfo failed");
                    releaseAfterOpenFail();
                    return;
                } else {
                    SVLog.i(TAG, "mFormatInfo width: " + mFormatInfo.width + " height: " + mFormatInfo.height);
                    //将时间点移动到开始
                    if (mSectionStartPtsMs > 0) {
                        // Seeking only moves near the start; any decoded frames still earlier than
                        // mSectionStartPtsMs are dropped in processFrameInternal.
                        mExtractor.seekTo(mSectionStartPtsMs);
                    }

                    //直接设置第一个视频的时长为之后总体的时长
                    if (mSourceInfoListSize == 1 && mCountTotalDurationMs == 0) {
                        // Only a single source whose listed duration is zero reaches this; its
                        // stream duration then bounds both progress and the frame loop's end
                        // check.
                        mTranscode.setProgressTotalDurationMs(mFormatInfo.vidoeDuration);
                        mCountTotalDurationMs = mFormatInfo.vidoeDuration;
                    }

                    if (!mIsNeedAudio) {
                        //根据传进来的参数。是不是需要处理音频，这个参数的默认值是true
                        mExtractor.disableAudio(true);
                    } else {
                        //把音频提取器放到转码库的封装去
                        mTranscode.setExtractor(mExtractor, mSectionStartPtsMs, mSectionEndPtsMs);
                    }
                }
            }

        } else {
            //非视频资源，将null提取器传入转码封装类
            if (mIsNeedAudio) {
                // With a null extractor, Transcode receives only this section's time range for its
                // audio.
                mTranscode.setExtractor(null, mSectionStartPtsMs, mSectionEndPtsMs);
            }
        }
        //视频片段转码处理管理器
        mTranscodingFilterGroupManager = new TranscodingFilterGroupManager(mLyricFilePath);

        // The lock is held from posting GL_INIT until wait() releases it. initEGL must take the
        // same lock to notify, so its notify cannot arrive before this thread is waiting. The wait
        // is not in a loop, and an interrupt only logs and carries on.
        synchronized (mInitReady) {
            if (mProcessGLThread != null) {
                //mProcessGLThread会发一个init_egl的handle进去处理
                mProcessGLThread.init();
            }
            try {
                mInitReady.wait();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // Decoder init needs mDecoderSurface, which initEGL creates, so it can only run after the
        // wait above returns.
        if (mMediaType == SourceInfo.TYPE_VIDEO) {
            //初始化解码器的媒体文件格式信息 宽高 解码surface
            if (!mDecoder.init(mExtractor, mFormatInfo, mDecoderSurface)) {
                // This section's EGL is set up, so the GL thread is cancelled as on a failed frame
                // write: GL_CANCEL frees EGL and cancels Transcode, whose onCancel posts release().
                SVLog.e(TAG, "mDecoder init failed");
                mDecoder = null;
                if (mCallback != null) {
                    mCallback.onProcessFail();
                    mCallback = null;
                }
                // cancel() finds the GL thread alive and sends GL_CANCEL, which goes on to release
                // through Transcode's onCancel; the callback was already cleared, so the caller
                // hears only the failure.
                cancel();
                return;
            }
            //mdecoder开始解码
            mDecoder.start();
            mExtractor.start();
        }

        // The first GL_PROCESS_FRAME is queued only after the decoder and extractor have started,
        // so the first dequeue has input behind it.
        if (mProcessGLThread != null ) {
            //开始在GL线程中逐帧处理
            mProcessGLThread.processFrame();
        }
        if (mTranscode != null) {
            //transcode开始转成指定格式的文件
            mTranscode.start();
        }
        SVLog.i(TAG, "initOneVideo out");
    }

    /**
     * Runs the first section on the multi-task thread; every later section is posted from
     * GL_FINISH.
     */
    public void start() {
        SVLog.i(TAG, "start");
        // A failed init has already reported onProcessFail() and made no thread to start on.
        if (mMultiVideoHandler == null) {
            return;
        }
        mMultiVideoHandler.post(new Runnable() {
            @Override
            public void run() {
                initOneVideo();
            }
        });
    }

    /**
     * Can be called from any thread. While the GL thread is alive, the cancel report is left to
     * Transcode's onCancel, which comes after GL_CANCEL has freed EGL.
     */
    public void cancel() {
        SVLog.i(TAG, "cancel in");
        if (mProcessGLThread != null && mProcessGLThread.isAlive()) {
            mProcessGLThread.cancel();

            //由于cancel是在GL线程中执行，所以回调放到了transcode的cancel中.
        } else if (mCallback != null) {
            mCallback.onCancel();
            mCallback = null;
        }
        SVLog.i(TAG, "cancel end");
    }

    /**
     * Runs as a posted task on the multi-task thread and quits that thread's own looper, so that
     * thread ends once this task returns. Success is reported only when GL_FINISH has marked every
     * section done.
     */
    private void release() {
        SVLog.i(TAG, "release in");
        if (mDecoder != null) {
            mDecoder.stop();
            mDecoder.flush();
            mDecoder.release();
            mDecoder = null;
        }

        if (mExtractor != null) {
            mExtractor.stop();
            mExtractor.release();
            mExtractor = null;
        }

        if (mMultiVideoHandler != null) {
            mMultiVideoHandler.removeCallbacksAndMessages(null);
            mMultiVideoHandler.getLooper().quit();
            mMultiVideoHandler = null;
        }

        if (mTranscode != null) {
            mTranscode.release();
            mTranscode = null;
        }

        if (mIsAllSuccess && mCallback != null) {
            SVLog.i(TAG, "mCallback the onSuccess to upper");
            mCallback.onProcessSuccess();
            mCallback = null;
            mIsAllSuccess = false;
            SVLog.i(TAG, "All the Video or Pic are over, cost time: " + (System.currentTimeMillis() - mCostTime));
        }
        SVLog.i(TAG, "release out");
    }

    //资源打开失败时，结束GL线程并在当前多任务线程中释放资源
    private void releaseAfterOpenFail() {
        if (mDecoder != null) {
            mDecoder.release();
            mDecoder = null;
        }
        if (mProcessGLThread != null) {
            mProcessGLThread.quit();
        }
        release();
    }

    //解析模板json，设置背景颜色及前景动画参数；解析失败时设置空列表
    private void setTemplateParam(String templateJsonfileParentPath, String templateJsonfilePath) {
        //GifBackParamNode：代表具体的ｒｇｂ值
        List<GifBackParamNode> gifBackParamNodeList = new ArrayList<GifBackParamNode>();
        List<AnimationParamNode> animationParamNodeList = new ArrayList<AnimationParamNode>();

        parseTemplateParam(templateJsonfileParentPath, templateJsonfilePath, gifBackParamNodeList, animationParamNodeList);

        mTranscodingFilterGroupManager.setGifBackParam(gifBackParamNodeList);
        mTranscodingFilterGroupManager.setAnimationParam(animationParamNodeList);
    }

    /**
     * Fills the two output lists from the template JSON. Any blank path, empty source list,
     * unreadable file or failed parse returns with nothing added, and a frame rate of 0 or less
     * returns after the colors but before any sticker.
     */
    private void parseTemplateParam(String templateJsonfileParentPath, String templateJsonfilePath,
                                    List<GifBackParamNode> gifBackParamNodeList,
                                    List<AnimationParamNode> animationParamNodeList) {
        if (null == templateJsonfileParentPath || templateJsonfileParentPath.equals("")
                || null == templateJsonfilePath || templateJsonfilePath.equals("")
                || null == mSourceInfoList || mSourceInfoList.size() <= 0) {
            return;
        }

        //获取文件的总时长
        double videoDuration = 0;

        // The sticker timeline spans the total of all sources in ms, not just the current section.
        for (int i = 0; i < mSourceInfoList.size(); i++) {
            videoDuration += mSourceInfoList.get(i).mDurationS * 1000;
        }
        String json = FileUtils.getFileString(templateJsonfilePath);
        if (null == json || json.equals("")) {
            return;
        }
        //拿到具体的json文件数据
        JsonRootBean data = GsonUtil.jsonToObj(json, JsonRootBean.class);
        if (null == data) {
            return;
        }
        //具体的背景颜色值
        List<Rgb> rgbParamList = data.getRgb();
        if (null != rgbParamList && rgbParamList.size() > 0) {
            for (int i = 0; i < rgbParamList.size(); i++) {
                Rgb rgbParam = rgbParamList.get(i);
                if (null == rgbParam) {
                    continue;
                }
                GifBackParamNode gifBackParamNode = new GifBackParamNode();
                //除以255，将rgb值归一化到0-1
                gifBackParamNode.RGB = new float[3];
                // For example, a component of 128 becomes 128/255, about 0.502.
                gifBackParamNode.RGB[0] = (float) rgbParam.getR() / 255;
                gifBackParamNode.RGB[1] = (float) rgbParam.getG() / 255;
                gifBackParamNode.RGB[2] = (float) rgbParam.getB() / 255;
                // Each color is tied to the section index it applies to.
                gifBackParamNode.sourceIndex = rgbParam.getVideoIndex();
                //将转码策略节点放到列表中，之后统一发送  setGifBackParam(gifBackParamNodeList);
                gifBackParamNodeList.add(gifBackParamNode);
            }
        }
        //添加前景动画
        List<Stickers> stickersParamList = data.getStickers();
        //帧率
        int fps = data.getFrameRate();
        if (fps <= 0) {
            return;
        }
        //每帧时长，整数毫秒
        long duration = 1000 / fps;
        // duration is the integer frame length in ms, e.g. 40 at 25 fps or 33 at 30 fps; a frame
        // rate of 0 or less adds no stickers. endTimeSlack adds five frames of
        // slack past the total length of all sources.
        long startTime = 0, endTime = duration;
        long endTimeSlack = duration * 5;
        String storepath = null;
        if (null != stickersParamList && stickersParamList.size() > 0) {
            // startTime, endTime and seqIndex are declared outside the per-sticker loop, so a
            // later sticker's nodes continue from where the earlier sticker's timeline stopped.
            int seqIndex = 1;
            for (int i = 0; i < stickersParamList.size(); i++) {
                Stickers stickersParam = stickersParamList.get(i);

                //循环次数只接受-1、-2或大于0
                if (null == stickersParam || stickersParam.getCount() <= 0
                        || null == stickersParam.getBaseName()
                        || null == stickersParam.getType()
                        || -1 != stickersParam.getCycleNum()
                        && -2 != stickersParam.getCycleNum()
                        && !(stickersParam.getCycleNum() > 0)) {
                    continue;
                }

                //当前图片序号
                int imgIndex = 0;
                //具体的循环次数
                int cycleIndex = 0;
                //总时长再加5帧的余量
                while ((endTime <= endTimeSlack + videoDuration)
                        && (stickersParam.getCycleNum() <= 0 || cycleIndex < stickersParam.getCycleNum())) {
                    AnimationParamNode animationParamNode = new AnimationParamNode();
                    animationParamNode.startTime = startTime;
                    animationParamNode.endTime = endTime;
                    //得到具体的路径
                    animationParamNode.path = templateJsonfileParentPath + stickersParam.getBaseName() + imgIndex + stickersParam.getType();
                    //路径是具体存在的
                    if (true == FileUtils.isFileExist(animationParamNode.path)) {
                        storepath = animationParamNode.path;
                    } else {
                        //如果该条json文件描述的具体资源存在问题，那就继续使用上一条的
                        animationParamNode.path = storepath;
                    }
                    startTime = endTime;
                    seqIndex++;
                    //第seqIndex帧的结束时间
                    endTime = seqIndex * 1000 / fps;
                    imgIndex++;
                    //-2 表示播放完后停留在最后一张
                    if (imgIndex >= stickersParam.getCount()) {
                        if (-2 == stickersParam.getCycleNum()) {
                            animationParamNode.path = templateJsonfileParentPath
                                    + stickersParam.getBaseName()
                                    + (stickersParam.getCount() - 1)
                                    + stickersParam.getType();
                        } else {
                            cycleIndex++;
                            imgIndex = 0;
                        }
                    }
                    // The node is added only after any -2 override, so the override is the path it
                    // keeps.
                    animationParamNodeList.add(animationParamNode);
                }
            }
        }
    }

    //#######################################################################
    //  根据handle在GL线程处理一系列消息事件
    private class ProcessGLThread extends HandlerThread implements Handler.Callback {
        /**
         * Message codes handled on this thread. GL_INIT builds one section's EGL and filters,
         * GL_PROCESS_FRAME renders one frame and requeues itself, GL_FINISH ends a section, and
         * GL_CANCEL ends the whole run.
         */
        private static final int GL_INIT = 1;
        private static final int GL_PROCESS_FRAME = 2;
        private static final int GL_FINISH = 3;
        private static final int GL_CANCEL = 4;

        /**
         * Guards finish and cancel so that only the first of them posts its message in a section.
         * It is set on that first call and cleared again by initEGL, and it is volatile because
         * cancel() is called from other threads.
         */
        private volatile boolean mIsReleased = false;
        //段间调用cancel时记录，下一段initEGL后再发送GL_CANCEL
        private volatile boolean mIsCancelPending = false;
        /**
         * Created in start() on this thread's looper; the posting methods skip silently while it
         * is null.
         */
        private Handler mHandler = null;

        public ProcessGLThread(String name) {
            super(name);
        }

        /**
         * Every message for one section runs here in order, so a GL_PROCESS_FRAME posted from
         * another thread is handled only after the current initEGL has returned.
         */
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case GL_INIT:
                    SVLog.i(TAG, "GL_INIT");
                    initEGL();
                    break;
                case GL_PROCESS_FRAME:
                    processFrameInternal();
                    break;
                case GL_FINISH:
                    SVLog.i(TAG, "GL_FINISH mSourceIndex: " + mSourceIndex);

                    // EGL is freed before the audio wait, so GL resources are not held while this
                    // thread blocks.
                    releaseEGL();

                    SVLog.i(TAG, "mIsNeedAudio: " + mIsNeedAudio + " mAudioSingleSuccess: " + mAudioSingleSuccess);
                    if (mIsNeedAudio) {
                        synchronized (SYNC) {
                            // The while loop covers spurious wakeups. Transcode's onSuccess sets
                            // mAudioSingleSuccess, and onFail or onCancel set mTranscodeEnded,
                            // which ends the wait without success.
                            while (!mAudioSingleSuccess && !mTranscodeEnded) {
                                try {
                                    SYNC.wait();
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        // Transcode has ended without this section's audio, so the thread stops
                        // without moving to the next section; release was already posted by
                        // Transcode's onFail or onCancel.
                        if (!mAudioSingleSuccess) {
                            this.interrupt();
                            this.quit();
                            break;
                        }
                    }

                    SVLog.i(TAG, "GL_FINISH 222222 mSourceIndex: " + mSourceIndex);
                    // The index advances only on this thread and only after audio for this section
                    // has succeeded or audio is off.
                    mSourceIndex++;

                    // For example, with 3 sources the third GL_FINISH raises the index to 3 and
                    // takes this branch.
                    if (mSourceIndex >= mSourceInfoListSize) {
                        SVLog.i(TAG, "decode and gl finish");
                        //所有资源都已处理完
                        mIsAllSuccess = true;

                        //在多任务线程中释放资源
                        if (mMultiVideoHandler != null) {
                            mMultiVideoHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    MediaProcess.this.release();
                                }
                            });
                        }
                        this.interrupt();
                        //切断当前handler
                        this.quit();
                    } else {
                        // The next section is opened on the multi-task thread. This thread stays
                        // alive to take that section's GL_INIT.
                        mMultiVideoHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                initOneVideo();

                            }
                        });

                    }
                    SVLog.i(TAG, "GL_FINISH over mSourceIndex: " + mSourceIndex);
                    break;
                // Frees EGL and then cancels Transcode; Transcode's onCancel posts release() and
                // reports to the caller.
                case GL_CANCEL:
                    SVLog.i(TAG, "GL_CANCEL");
                    releaseEGL();
                    if (mTranscode != null) {
                        mTranscode.cancel();
                    }
                    SVLog.i(TAG, "decode and gl cancel");
                    this.interrupt();
                    this.quit();
                    break;
            }
            return true;
        }

        /**
         * super.start() must run first, since getLooper() waits until the new thread has made its
         * looper.
         */
        @Override
        public synchronized void start() {
            super.start();
            mHandler = new Handler(getLooper(), this);
        }

        /**
         * A GL_INIT still queued is dropped first, so a section is never initialised twice.
         */
        public void init() {
            if (mHandler != null) {
                mHandler.removeMessages(GL_INIT);
                mHandler.sendEmptyMessage(GL_INIT);
            }
        }

        public void processFrame() {
            if (mHandler != null) {
                mHandler.sendEmptyMessage(GL_PROCESS_FRAME);
            }
        }

        /**
         * Called from the frame loop at the end of a section. Clearing the queue drops any pending
         * GL_PROCESS_FRAME before GL_FINISH is posted.
         */
        private void finish() {
            if (!mIsReleased) {
                mIsReleased = true;

                if (mHandler != null) {
                    mHandler.removeCallbacksAndMessages(null);
                    mHandler.sendEmptyMessage(GL_FINISH);
                }
            }
        }

        /**
         * The pending flag is set even when mIsReleased is already true, as it is between a
         * section's GL_FINISH and the next initEGL; initEGL then replays the cancel once its
         * section is ready.
         */
        public void cancel() {
            mIsCancelPending = true;
            if (!mIsReleased) {
                mIsReleased = true;

                if (mHandler != null) {
                    mHandler.removeCallbacksAndMessages(null);
                    mHandler.sendEmptyMessage(GL_CANCEL);
                }
            }
        }


        /**
         * Factories are made only when null, but releaseEGL nulls them, so each section builds new
         * ones. The helper starts from the current context wrapper, which releaseEGL resets, and
         * draws into a fixed 540x960 offscreen surface whatever the target size.
         */
        private void eglSetup() {
            //初始化egl的配置信息
            if (mConfigChooser == null) {
                mConfigChooser = new GLBuilder.SimpleEGLConfigChooser(true, 2);
            }
            //工厂方法创建默认的egl上下文，貌似只和版本号有关
            if (mEglContextFactory == null) {
                mEglContextFactory = new GLBuilder.DefaultContextFactory(2);
            }
            //设定egl的surface的底层窗口数据
            if (mEglWindowSurfaceFactory == null) {
                mEglWindowSurfaceFactory = new GLBuilder.DefaultWindowSurfaceFactory();
            }

            //实体这三个东西 生成了 eglHepler
            mEglHelper = EglHelperFactory.create(mConfigChooser, mEglContextFactory, mEglWindowSurfaceFactory);
            // start方法就是 再让 eglHepler 去生成具体的 eglContext ；
            mEglContext = mEglHelper.start(mEglContext);
            //紧接着给 eglhepler 去生成一个 离屏渲染 surface
            mEglHelper.createOffscreenSurface(540, 960);
        }

        /**
         * Binds the helper's context and offscreen surface to the calling thread; without a helper
         * it does nothing.
         */
        private void makeCurrent() {
            if (mEglHelper != null) {
                //将上下文与离屏surface绑定到当前线程
                mEglHelper.makeCurrent();
            }
        }

        /**
         * Only the hardware path needs this: the decoder renders into the Surface, and the
         * SurfaceTexture feeds an external OES texture that the filters sample.
         */
        private void createSurfaceForHardware() {

            if (mUserHardware) {
                mDecoderTxtId = OpenGlUtils.createTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES);
                //设置具体的 会话纹理
                mDecoderSurfaceTexture = new SurfaceTexture(mDecoderTxtId);
                mDecoderSurface = new Surface(mDecoderSurfaceTexture);
            }
        }

        /**
         * A blank or null JSON path leaves the frame node list and frame rate unset; the image
         * path list is always copied over.
         */
        public PictureTemplateParam setPictureTemplateParam(String pictureTemplateJsonfilePath, List<String> imgFilePathList) {
            PictureTemplateParam pictureTemplateParam = new PictureTemplateParam();
            if (null != pictureTemplateJsonfilePath && !pictureTemplateJsonfilePath.equals("")) {
                PictureTemplateJsonParam pictureTemplateJsonParam = new PictureTemplateJsonParam(pictureTemplateJsonfilePath);
                pictureTemplateParam.pictureTemplateFrameParamNodeList = pictureTemplateJsonParam.getPictureTemplateFrameParamNodeList();
                pictureTemplateParam.mFrameRate = pictureTemplateJsonParam.frameRate;
            }
            pictureTemplateParam.pictureTemplateImgFilePathList = imgFilePathList;

            return pictureTemplateParam;
        }

        /**
         * Runs on the GL thread for each section. It builds EGL, sizes the filter manager from
         * this section's source, applies every effect parameter, creates the decoder surface if
         * needed and only then wakes initOneVideo.
         */
        private void initEGL() {

            SVLog.i(TAG, "initEGL in");
            eglSetup();
            //eglHelp 中去调用 makecurrent方法
            makeCurrent();
            //又经历了一次设定宽高
            int targetWidth = mTargetVideoWidth;
            int targetHeight = mTargetVideoHeight;
            //mSourceIndex源文件解码的具体序号
            int mediaType = mSourceInfoList.get(mSourceIndex).meidaType;
            // A video section takes its input size and rotation from the FormatInfo that
            // initOneVideo read before posting GL_INIT.
            if (mediaType == SourceInfo.TYPE_VIDEO) {
                int imgWidth = mFormatInfo.width;
                int imgHeight = mFormatInfo.height;

                //先生成所有的滤镜控制器，包管理类
                mTranscodingFilterGroupManager.init(mEglContext.getEglContext(), imgWidth, imgHeight, targetWidth, targetHeight, mFormatInfo.rotateAngle);
            } else if (SourceInfo.TYPE_PICTURE == mediaType) {
                mTextureInfo = new TextureInfo();
                //从本地文件接口读取 图片的exif信息 ，具体方向
                mTextureInfo.mRotateAngle = ImageUtil.getExifOrientation(mSourceInfoList.get(mSourceIndex).mSourcePath);
                OpenGlUtils.loadTexture(mSourceInfoList.get(mSourceIndex).mSourcePath, mTextureInfo, mTargetVideoWidth, mTargetVideoHeight);
                // For a 90 or 270 degree EXIF angle, width and height are swapped for the filter
                // setup, so a 1280x720 texture is set up as 720x1280. The angle itself is passed
                // later, at render time.
                if (90 == mTextureInfo.mRotateAngle || 270 == mTextureInfo.mRotateAngle) {
                    int tempWidth = mTextureInfo.mTextureWidth;
                    mTextureInfo.mTextureWidth = mTextureInfo.mTextureHeight;
                    mTextureInfo.mTextureHeight = tempWidth;
                }
                int imgWidth = mTextureInfo.mTextureWidth;
                int imgHeight = mTextureInfo.mTextureHeight;
                mTranscodingFilterGroupManager.init(mEglContext.getEglContext(), imgWidth, imgHeight, targetWidth, targetHeight, 0);
            } else if (SourceInfo.TYPE_TEMPLATE == mediaType) {
                // A template section loads no texture and uses a fixed 540x960 input size.
                mTextureInfo = new TextureInfo();
                mTextureInfo.mTextureWidth = 540;
                mTextureInfo.mTextureHeight = 960;
                int imgWidth = mTextureInfo.mTextureWidth;
                int imgHeight = mTextureInfo.mTextureHeight;
                mTranscodingFilterGroupManager.init(mEglContext.getEglContext(), imgWidth, imgHeight, targetWidth, targetHeight, 0);
            }

            // The filter manager is made anew in each initOneVideo, so every effect parameter must
            // be set again for each section.
            mTranscodingFilterGroupManager.setTimeEffectParam(mTranscodingEffectParam.effectList);
            mTranscodingFilterGroupManager.setLookupParam(mTranscodingEffectParam.filterStyle, mTranscodingEffectParam.filterStrength);
            mTranscodingFilterGroupManager.setLyric(mTranscodingEffectParam.hasLyric, mTranscodingEffectParam.lyricPath, mTranscodingEffectParam.offset);
            mTranscodingFilterGroupManager.setWaterParam(mTranscodingEffectParam.hasWaterMark, mTranscodingEffectParam.waterPath, mTranscodingEffectParam.waterid);
            mTranscodingFilterGroupManager.setPictureParam(mTranscodingEffectParam.pictureParamNode);
            mTranscodingFilterGroupManager.setTranslateParam(mTranscodingEffectParam.translateParamNodeList);
            setTemplateParam(mTranscodingEffectParam.templateJsonfileParentPath, mTranscodingEffectParam.templateJsonfilePath);
            mTranscodingFilterGroupManager.setPictureDynamicParam(mTranscodingEffectParam.pictureDynamicParamNodeList);
            mTranscodingFilterGroupManager.setSplitScreenParam(mTranscodingEffectParam.splitScreenParamNodeList);
            mTranscodingFilterGroupManager.setDynamicLyricParam(mTranscodingEffectParam.lyricShowMode, mTranscodingEffectParam.lyricOffsetPts, mTranscodingEffectParam.lyricIsShow);
            mTranscodingFilterGroupManager.setCurveAnimationParam(mTranscodingEffectParam.curveAnimationParamNodeList);

            PictureTemplateParam pictureTemplateParam = setPictureTemplateParam(mTranscodingEffectParam.pictureTemplateJsonfilePath, mTranscodingEffectParam.imgFilePathList);

            mTranscodingFilterGroupManager.setPictureTemplateParam(pictureTemplateParam);
            // The decoder surface must exist before notify, because initOneVideo passes it to the
            // decoder as soon as it wakes.
            createSurfaceForHardware();
            synchronized (mInitReady) {
                mInitReady.notify();
            }

            // Reopens the finish and cancel guard for this section; a cancel that arrived between
            // sections is then sent as GL_CANCEL.
            mIsReleased = false;
            if (mIsCancelPending) {
                cancel();
            }
            SVLog.i(TAG, "initEGL out");
        }

        /**
         * Frees one section's GL objects on this thread: the picture texture, the filter manager,
         * the EGL surface and context and the decoder's Surface and SurfaceTexture. Each is nulled
         * or reset, so the next initEGL starts fresh.
         */
        private void releaseEGL() {
            SVLog.i(TAG, "releaseEGL in");

            if (mTextureInfo != null) {
                OpenGlUtils.deleteTexture(mTextureInfo.mTextureID);
                mTextureInfo = null;
            }

            if (mTranscodingFilterGroupManager != null) {
                mTranscodingFilterGroupManager.destroy();
                mTranscodingFilterGroupManager = null;
            }

            if (mEglHelper != null) {
                mEglHelper.destroySurface();
                mEglHelper.finish();
            }
            mEglContext = EglContextWrapper.EGL_NO_CONTEXT_WRAPPER;
            mConfigChooser = null;
            mEglContextFactory = null;
            mEglWindowSurfaceFactory = null;

            if (mDecoderSurface != null) {
                mDecoderSurface.release();
                mDecoderSurface = null;
            }

            if (mDecoderSurfaceTexture != null) {
                mDecoderSurfaceTexture.release();
                mDecoderSurfaceTexture = null;
            }
            SVLog.i(TAG, "releaseEGL out");
        }

        /**
         * Handles one frame per message and reposts itself, at once after a frame or 20 ms later
         * when the decoder has nothing ready. It stops at end of stream or when one more frame
         * would go past the cumulative duration.
         */
        private void processFrameInternal() {

            // After finish or cancel, a stray frame message does nothing.
            if (!mIsReleased) {
                boolean isVideoWrite;
                boolean isPicWrite;
                int iNeedBufferIndex = -1;
                isVideoWrite = false;
                isPicWrite = false;
                if (mMediaType == SourceInfo.TYPE_VIDEO && mDecoder != null) {
                    //从解码器中获取解码帧的编号，-1表示暂无可用帧
                    iNeedBufferIndex = mDecoder.dequeueVideoFrame();
                    if (iNeedBufferIndex != -1) {
                        isVideoWrite = true;
                    }
                } else if (mMediaType == SourceInfo.TYPE_PICTURE) {
                    isPicWrite = true;
                } else if (mMediaType == SourceInfo.TYPE_TEMPLATE) {
                    isPicWrite = true;
                }

                //如果没获取到视频帧编号，并且不是图片和gif
                if (!isVideoWrite && !isPicWrite) {
                    if (mHandler != null) {
                        //20ms在进来处理，或者是没数据，没东西，那就再下一个20ms在来处理
                        mHandler.sendEmptyMessageDelayed(GL_PROCESS_FRAME, 20);
                    }
                } else {
                    //拿到了视频帧的解码编号，那我们就有东西可以加工了。
                    long writeTimeUs;
                    FrameInfo frameInfo = null;
                    if (isVideoWrite) {
                        //从解码器中 通过 具体的解码编号 拿到 具体的视频帧的数据
                        frameInfo = mDecoder.getVideoFrame(iNeedBufferIndex);
                        // For video the source timestamp is used; for pictures it is the synthetic
                        // clock that steps 40 ms per frame.
                        writeTimeUs = frameInfo.ptsUs;
                    } else {
                        writeTimeUs = mSectionPicPtsUs;
                    }

                    // The section ends when one more step would pass the cumulative duration. For
                    // a 3000 ms picture section from 0, frames are written at 0 to 3000; after
                    // 3000, 3000+40 > 3000 ends it.
                    if ((frameInfo != null && (frameInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0)
                            || (mLastVideoPtsMs + mVideoPtsIntervalMs > mCountTotalDurationMs)) {
                        SVLog.i(TAG, "processFrameInternal the last frame mLastVideoPts: " + mLastVideoPtsMs
                                + " mVideoPtsInterval: " + mVideoPtsIntervalMs);
                        long lastVideoPts = mLastVideoPtsMs;
                        // Capping the gap keeps a large last interval from pushing the next
                        // section far ahead; a last pts of 2990 with a gap of 60 gives 2990+40 =
                        // 3030.
                        if (mVideoPtsIntervalMs > 40) {
                            //帧间隔最多按40ms计
                            mVideoPtsIntervalMs = 40;
                        }


                        // The next section's output times start here; in the 3000 ms picture
                        // example this is 3040.
                        mPrevWriteSectionsDurationMs = lastVideoPts + mVideoPtsIntervalMs;
                        SVLog.i(TAG, "mSourceIndex: " + mSourceIndex + " mPrevWriteSectionsDurationMs: "
                                + mPrevWriteSectionsDurationMs);
                        if (isVideoWrite) {
                            mDecoder.releaseOutputBuffer(frameInfo, true);
                        }
                        // Per-section cut state is cleared here, because the next section may not
                        // set every field, for example when its start is 0.
                        bGetCutFirstTime = false;
                        mCutFirstFramePtsMs = 0;
                        mSectionStartPtsMs = 0;
                        mSectionEndPtsMs = 0;
                        mSectionPicPtsUs = 0;

                        SVLog.i(TAG, "processFrameInternal end");
                        // finish() clears the queue again, but frames are dropped here as well
                        // before GL_FINISH is posted.
                        mHandler.removeMessages(GL_PROCESS_FRAME);
                        finish();
                        return;
                    }

                    //当前帧的时间点到达片段开始的时间点，才处理这一帧；否则还没到截取片段的开始
                    if (writeTimeUs / 1000 >= mSectionStartPtsMs) {
                        if (!bGetCutFirstTime && mSectionStartPtsMs > 0) {
                            //记录截取后的第一帧时间点，单位ms
                            mCutFirstFramePtsMs = writeTimeUs / 1000;
                            bGetCutFirstTime = true;
                        }
                        //当前时间点 - 截取的第一帧时间 + 之前的段时间之和，得到输出文件中的时间点
                        mCurrentWritePtsMs = writeTimeUs / 1000 - mCutFirstFramePtsMs + mPrevWriteSectionsDurationMs;
                        // The frame counter advances inside this log argument, so it counts only
                        // through this call.
                        SVLog.i(TAG, "write video pts: " + mCurrentWritePtsMs + " mFrameCount: "
                                + mFrameCount++);

                        if (isVideoWrite && mUserHardware) {

                            //关联上离屏的surface
                            mEglHelper.makeCurrent();
                            //释放输出buffer并渲染到解码surface上
                            mDecoder.releaseOutputBuffer(frameInfo, true);

                            // releaseOutputBuffer with render true sends the frame to the decoder
                            // Surface; updateTexImage then latches it into the OES texture, so it
                            // must come after that call.
                            mDecoderSurfaceTexture.updateTexImage();

                            mTranscodingFilterGroupManager.render(mDecoderTxtId, mFormatInfo.width, mFormatInfo.height, true,
                                    -1, mCurrentWritePtsMs, mRgbaArray, mSourceIndex, 0);
                        } else if (isPicWrite) {
                            // Picture and template sections draw the texture set up in initEGL,
                            // with its EXIF angle applied here.
                            mTranscodingFilterGroupManager.render(mTextureInfo.mTextureID, mTextureInfo.mTextureWidth, mTextureInfo.mTextureHeight,
                                    false, 0, mCurrentWritePtsMs, mRgbaArray, mSourceIndex, mTextureInfo.mRotateAngle);
                        } else {
                            //开始渲染 就是把 进队列的视频数据，搞出来给源数据给gl 处理
                            mTranscodingFilterGroupManager.render(frameInfo.data, mCurrentWritePtsMs, mFormatInfo.width, mFormatInfo.height,
                                    frameInfo.strideWidth, frameInfo.strideHeight, mRgbaArray, mSourceIndex,
                                    mFormatInfo.rotateAngle);
                            mDecoder.releaseOutputBuffer(frameInfo, false);
                        }

                        // By this point the render call has filled the shared RGBA buffer with
                        // this frame at the target size.
                        mTranscode.writeVideo(mRgbaArray, mCurrentWritePtsMs, mTargetVideoWidth, mTargetVideoHeight);

                        // The gap is measured after each write; the first frame ever written gives
                        // a gap of 0, since both values start at 0.
                        mVideoPtsIntervalMs = mCurrentWritePtsMs - mLastVideoPtsMs;
                        mLastVideoPtsMs = mCurrentWritePtsMs;
                        //图片每帧推进40ms
                        if (isPicWrite) {
                            // 40 ms steps give pictures 25 frames per second of output.
                            mSectionPicPtsUs += 40000L;
                        }
                    } else {
                        // The buffer is returned without rendering, so the decoder can keep
                        // producing frames until the section start is reached.
                        if (isVideoWrite) {
                            //未到截取起点，丢弃该帧
                            mDecoder.releaseOutputBuffer(frameInfo, false);
                            SVLog.i(TAG, "mCutRecordPtsMs is " + writeTimeUs / 1000);
                        }
                    }
                    if (mHandler != null) {
                        // After a frame is handled, the next one is requested at once, with no
                        // delay.
                        mHandler.sendEmptyMessage(GL_PROCESS_FRAME);
                    }
                }
            }
        }
    }

}
