/*
 * Wraps a MediaCodec video decoder that native code drives through @CalledByNative methods:
 * create, then repeated dequeueInputBuffer, getInputBuffer and queueInputBuffer for input,
 * dequeueOutputBuffer and releaseOutputBuffer for output, with flush and release at the end. When
 * OpenGL is used, the codec decodes into PlayerGLManager's input surface; the SurfaceTexture
 * callback sets mFrameAvailable, awaitNewImage waits for it, and renderFrame then draws to the
 * view. Each codec call first runs isSurefaceValid, which throws when the surface is gone, so an
 * invalid surface turns into that method's error return.
 */
package com.zaltatro.svplayer.mediacodec;

import android.annotation.SuppressLint;
import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Build;
import android.util.Log;
import android.view.Surface;

import com.zaltatro.svplayer.PlayerGLManager;
import com.zaltatro.svplayer.SVFrameInfo;
import com.zaltatro.svplayer.SVPlayerEntry;
import com.zaltatro.svplayer.log.PlayerLog;
import com.zaltatro.svplayer.media.annotations.CalledByNative;
import com.zaltatro.svplayer.utils.OpenGLUtils;

import java.nio.Buffer;
import java.nio.ByteBuffer;

@SuppressLint("NewApi")
public class VideoDecoder {
    private final String TAG = VideoDecoder.class.getSimpleName();

    private MediaCodecWrapper mMediaCodecWrapper;
    CodecBufferCompatWrapper mCodecBufferCompatWrapper;
    private MediaFormat mFormat;
    private MediaCodec.BufferInfo mBufferInfo;
    /**
     * Nothing in this class assigns it; it is only passed back to firstRenderCallbackNative.
     */
    @CalledByNative
    private long mNativeContext;

    /**
     * Overwritten by createVideoDecoder; it selects the GL render path together with
     * mPlayerGLManager being non-null.
     */
    boolean mUseOpengl = true;
    private PlayerGLManager mPlayerGLManager;
    /**
     * Guarded by mFrameSyncObject. It is set by onFrameAvailable and cleared by awaitNewImage.
     */
    private boolean mFrameAvailable;
    /**
     * Used only on the direct (non-GL) path, so the first-render callback fires once per decoder.
     */
    private boolean mFirstRender = true;

    /**
     * The surface the codec renders into: the caller's surface, or the GL manager's input surface
     * when the GL path is on.
     */
    private Surface configSurface;

    public static native void firstRenderCallbackNative(long nativeContext);



    /**
     * Codes returned to native code; 0 means success and negative values mean failure.
     */
    public static class KVideoDecoderErrorType {
        public static final int KVIDEODECODER_ERROR_NONE = 0;
        public static final int KVIDEODECODER_ERROR_EXCEPTION = -5;
        public static final int KVIDEODECODER_ERROR_AGAIN_LATER = -6;
    }

    public VideoDecoder() {
        // One BufferInfo is reused for every dequeueOutputBuffer call.
        mBufferInfo = new MediaCodec.BufferInfo();
        // Created here rather than at its declaration; the listener below locks on it.
        mFrameSyncObject = new Object();
    }

    /*************************************************************************************
     * Function: boolean createVideoDecoder(Object surface, int videoWidth, int videoHeight, int surfaceWidth, int surfaceHeight, byte[] sps, byte[] pps, byte[] vps, String mime, int rotate, boolean useOpengl)
     *
     * Description: Create a video decoder.
     *
     * Parameters:
     *  [in] Surface surface: 要绘制视频的Surface
     *  [in] videoWidth         视频宽度
     *  [in] videoHeight        视频高度
     *  [in] surfaceWidth       SurfaceView宽度
     *  [in] surfaceHeight      SurfaceView高度
     *
     *  [in] byte[] csd-0 : SPS
     *  [in] byte[] csd-1 : PPS
     *  [in] byte[] csd-2: VPS,  h265 新增的参数集
     *
     * Return: true if the decoder was created, false on error
     **************************************************************************************/
    @SuppressLint("NewApi")
    public boolean createVideoDecoder(Object surface, int videoWidth, int videoHeight, int surfaceWidth, int surfaceHeight, byte[] sps, byte[] pps, byte[] vps, String mime, int rotate, boolean useOpengl) {
        mUseOpengl = useOpengl;
        PlayerLog.e(TAG,"createVideoDecoder mUseOpengl:"+mUseOpengl);
        // The cast happens before the try block, so an argument that is not a Surface throws to
        // the caller instead of returning false.
        configSurface = (Surface) surface;
        //android 17 以上，使用Gpu库
        if(mUseOpengl && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && OpenGLUtils.supportsOpenGLES2(SVPlayerEntry.sAppContext)){
            mPlayerGLManager = new PlayerGLManager((Surface) surface, videoWidth, videoHeight, surfaceWidth, surfaceHeight);
            // Redirects decoder output to the GL manager's SurfaceTexture-backed surface, so
            // frames reach the screen only through renderFrame.
            configSurface = mPlayerGLManager.getInputSurface().mSurface;
            mPlayerGLManager.getInputSurface().mSurfaceTexture.setOnFrameAvailableListener(mOnFrameAvailableListener);
            // On the GL path, first-render notification comes from the GL manager; mFirstRender is
            // not used there.
            mPlayerGLManager.setFirstRenderListenr(new PlayerGLManager.FirstRenderListenr() {
                @Override
                public void callback() {
                    firstRenderCallbackNative(mNativeContext);
                }
            });
        }
        // Each parameter set gets this 4-byte prefix. For example, a 20-byte SPS becomes a 24-byte
        // csd-0 buffer.
        byte[] head = {0x00, 0x00, 0x00, 0x01}; // H.264 Annexb start code


        ByteBuffer bSPS = ByteBuffer.allocate(sps.length + head.length);
        ByteBuffer bPPS = ByteBuffer.allocate(pps.length + head.length);
        ByteBuffer bVps = null;
        if (vps != null) {
            bVps = ByteBuffer.allocate(vps.length + head.length);
        }

        bSPS.put(head);
        bSPS.put(sps);
        // flip sets position to 0 and limit to the bytes written, so the format sees exactly
        // prefix plus payload.
        bSPS.flip();

        bPPS.put(head);
        bPPS.put(pps);
        bPPS.flip();

        if (bVps != null) {
            bVps.put(head);
            bVps.put(vps);
            bVps.flip();
        }

        // csd-0 carries the SPS and csd-1 the PPS; csd-2 carries the VPS only when one was given
        // (HEVC).
        mFormat = MediaFormat.createVideoFormat(mime, videoWidth, videoHeight);
        mFormat.setByteBuffer("csd-0", bSPS);
        mFormat.setByteBuffer("csd-1", bPPS);
        // Rotation is added only when nonzero, so 0 leaves the key out of the format.
        if(rotate != 0){
            mFormat.setInteger("rotation-degrees", rotate);
        }
        if (bVps != null) {
            mFormat.setByteBuffer("csd-2", bVps);
        }
        // Surface color format, because output is rendered to configSurface rather than read back
        // as bytes.
        mFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);

        boolean ret = true;
        try {
            // isSurefaceValid returns true or throws, so an invalid surface jumps to the catch
            // block and the method returns false.
            if (isSurefaceValid()) {
                mMediaCodecWrapper = new MediaCodecWrapper(mime);
                mMediaCodecWrapper.configure(mFormat, configSurface, null, 0);
                mMediaCodecWrapper.start();
                // Built only after start succeeds; until then getInputBuffer returns null.
                mCodecBufferCompatWrapper = new CodecBufferCompatWrapper(mMediaCodecWrapper);
            }
        }catch (Throwable e){
            Log.i(TAG, "createVideoDecoder error:" + e.getMessage());
            // On any failure, release tears down the codec and any GL manager already created
            // above, leaving the object as if never created.
            release();
            bSPS.clear();
            bPPS.clear();
            ret = false;
        }

        return ret;
    }

    /*************************************************************************************
     * Function: int dequeueInputBuffer()
     *
     * Description: dequeueInputBuffer.
     *
     * Parameters:
     *
     * Return:
     *  int input buffer index, or KVIDEODECODER_ERROR_AGAIN_LATER when no buffer could be taken
     **************************************************************************************/
    @CalledByNative
    public int dequeueInputBuffer() {    //<not timeOut>
        try {
            if (null != mMediaCodecWrapper && isSurefaceValid()) {
                // A timeout of 0 does not wait. Whatever index the wrapper returns, negative ones
                // included, is passed straight back; -6 is returned only when there is no codec,
                // the surface is invalid, or an exception occurs.
                return mMediaCodecWrapper.dequeueInputBuffer(0);
            }
        }
        catch (Exception e) {
            Log.e(TAG, "dequeueInputBuffer error:" + e.getMessage());
            e.printStackTrace();
        }
        return KVideoDecoderErrorType.KVIDEODECODER_ERROR_AGAIN_LATER;
    }

    /*************************************************************************************
     * Function: int queueInputBuffer(int index, int size, long presentationTimeUs, int flags)
     *
     * Description: queueInputBuffer.
     *
     * Parameters:
     *  [in] int index : dequeueInputBuffer 返回值，输入缓冲数组索引下标值
     *  [in] int size: 输入缓冲数据有效长度
     *  [in] long presentationTimeUs: 输入缓冲数据帧PTS时间戳
     *  [in] int flags: 标记输入数据类型 MediaCodec.BUFFER_FLAG_END_OF_STREAM

     * Return:
     *  int error code ,0 means no error，others means error type
     **************************************************************************************/
    @SuppressLint("NewApi")
    @CalledByNative
    public int queueInputBuffer(int index, int size, long presentationTimeUs, int flags) {

        try {
            if (null != mMediaCodecWrapper && isSurefaceValid()) {
                // A negative index, such as -6 from dequeueInputBuffer, is only logged, and the
                // method still returns ERROR_NONE.
                if((index) >= 0) {
                    // Both branches queue from offset 0. The zero-size case queues an empty
                    // packet, which lets native send an end-of-stream marker with no payload.
                    if (0 != size) {/**当文件读取完之前ffmpeg无法知道哪一帧是最后一帧，当ffmpeg读完文件最后一针，并获取到有效数据后会传入数据到解码器**/
                        mMediaCodecWrapper.queueInputBuffer(index, 0, size, presentationTimeUs, flags);
                    }else{/**当文件读取完成，解码器会返回一个新数据长度为0的包来，通知解码器释放资源**/
                        mMediaCodecWrapper.queueInputBuffer(index, 0, 0, presentationTimeUs, flags);
                    }
                    // End of stream is only logged here; the flags are passed on unchanged above.
                    if((flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) == MediaCodec.BUFFER_FLAG_END_OF_STREAM ){
                        Log.i(TAG, "queueInputBuffer BUFFER_FLAG_END_OF_STREAM");
                    }
                }else{
                    Log.e(TAG, "[VideoDecoder] dequeueInputBuffer returned " + index + ", presentationTimeUs:" + presentationTimeUs);
                }
            }
        }
        catch (Exception e) {
            Log.e(TAG, "decode codec error:" + e.getMessage());
            e.printStackTrace();
            // This includes an invalid surface, because isSurefaceValid throws.
            return KVideoDecoderErrorType.KVIDEODECODER_ERROR_EXCEPTION;
        }
        return KVideoDecoderErrorType.KVIDEODECODER_ERROR_NONE;
    }

    /*************************************************************************************
     * Function: SVFrameInfo dequeueOutputBuffer()
     *
     * Description: dequeueOutputBuffer.
     *
     * Parameters:

     * Return:
     *  SVFrameInfo –> null 代表没有可以使用的帧
     **************************************************************************************/
    @CalledByNative
    public SVFrameInfo dequeueOutputBuffer() {

        if (null == mMediaCodecWrapper) {
            return null;
        }
        try {
            if (null != mMediaCodecWrapper && isSurefaceValid()) {
                SVFrameInfo frame = new SVFrameInfo();
                // A timeout of 0 does not wait. Negative results such as "no frame yet" or format
                // and buffer changes all return null, so native sees only real frames.
                frame.index  = mMediaCodecWrapper.dequeueOutputBuffer(mBufferInfo ,0);
                /**即使整个视频都没有数据读取完，但是解码器确痛通知已经接收到视频流结尾了，通常是读取数据失败导致的**/
                if( frame.index >= 0 && ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) == MediaCodec.BUFFER_FLAG_END_OF_STREAM) ){
                    Log.i(TAG, "dequeueOutputBuffer BUFFER_FLAG_END_OF_STREAM");
                }
                if (frame.index >= 0) {
                    // Copied from the shared mBufferInfo, which the next dequeue overwrites.
                    frame.pts = mBufferInfo.presentationTimeUs;
                    frame.flag = mBufferInfo.flags;
                    frame.size = mBufferInfo.size;

                    return frame;
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "dequeueOutputBuffer error:" + e.getMessage());
            e.printStackTrace();
        }
        return null;
    }

    /*************************************************************************************
     * Function: int releaseOutputBuffer(int index, boolean bRender)
     *
     * Description: releaseOutputBuffer().
     *
     * Parameters:
     *  [in] int index : dequeueOutputBuffer 返回值，buffer下标值
     *  [in] boolean bRender       true : 绘制，false : 不绘制
     *
     * Return:
     *  int error code ,0 means no error，others means error type
     **************************************************************************************/
    @CalledByNative
    public int releaseOutputBuffer(int index, boolean bRender) {
        try {
            // A negative index is skipped without error and still returns ERROR_NONE.
            if (null != mMediaCodecWrapper && isSurefaceValid() && index >= 0) {
                // Must run before awaitNewImage: rendering the buffer to the SurfaceTexture is
                // what triggers onFrameAvailable.
                mMediaCodecWrapper.releaseOutputBuffer(index, bRender);
                if(mUseOpengl && mPlayerGLManager != null){
                    // On the GL path with bRender false, the buffer is dropped and nothing is
                    // drawn.
                    if(bRender){
                        awaitNewImage();
                        mPlayerGLManager.renderFrame();
                    }
                }else{
                    // On the direct path the codec draws to the view itself, so the first release
                    // counts as first render.
                    if (mFirstRender) {
                        mFirstRender = false;
                        firstRenderCallbackNative(mNativeContext);
                    }
                }
            }
        }
        catch (Exception e) {
            Log.e(TAG, "decode codec error:" + e.getMessage());
            e.printStackTrace();

            // An exception here is reported as ERROR_EXCEPTION (-5).
            return KVideoDecoderErrorType.KVIDEODECODER_ERROR_EXCEPTION;
        }

        return KVideoDecoderErrorType.KVIDEODECODER_ERROR_NONE;
    }

    @CalledByNative
    public void flush() {
        Log.i(TAG, "flush");
        try {
            if (null != mMediaCodecWrapper && isSurefaceValid()) {
                if(null != mMediaCodecWrapper){
                    // A failed flush is only logged; native gets no error code.
                    mMediaCodecWrapper.flush();
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "flush codec error:" + e.getMessage());
        }
    }

    /*************************************************************************************
     * Function: void release()
     *
     * Description: release all of the reources.
     *
     * Parameters:none
     *
     * Return:none
     **************************************************************************************/
    @CalledByNative
    public void release() {
        Log.i(TAG, "release codec decoder!");
        try {
            if (mMediaCodecWrapper != null) {
                try {
                    // flush and stop each have their own try block, so a failure in either still
                    // lets release run.
                    mMediaCodecWrapper.flush();
                } catch (Exception e) {
                    Log.e(TAG, "flush codec error:" + e.getMessage());
                }
                try {
                    mMediaCodecWrapper.stop();
                } catch (Exception e) {
                    Log.e(TAG, "stop codec error:" + e.getMessage());
                }
                mMediaCodecWrapper.release();
            }

            // The GL manager is released after the codec that was writing into its surface.
            if(mPlayerGLManager != null){
                mPlayerGLManager.release();
                mPlayerGLManager = null;
            }
        }
        catch (Exception e) {
            Log.e(TAG, "stop codec error:" + e.getMessage());
        }
        finally {
            // Runs even if cleanup throws. Afterwards, codec methods take their "no codec"
            // branches; getInputBuffer returns null and dequeueOutputBuffer returns null before it
            // touches the nulled mBufferInfo.
            mMediaCodecWrapper = null;
            mFormat = null; ;
            mBufferInfo = null;
            mCodecBufferCompatWrapper = null;
        }
    }

    @CalledByNative
    public ByteBuffer getInputBuffer(int index) {
        if (mCodecBufferCompatWrapper != null) {
            ByteBuffer inputBuffer = mCodecBufferCompatWrapper.getInputBuffer(index);
            // clear sets position to 0 and limit to capacity, so native writes from the start of a
            // buffer that may hold old data.
            inputBuffer.clear();
            return inputBuffer;
        } else {
            return null;
        }
    }

    @CalledByNative
    public void updateSurface(Surface viewSurface, int width, int height){
        // Only the GL path follows a new view surface. On the direct path, configSurface stays
        // bound to the surface given at creation.
        if(mPlayerGLManager != null){
            mPlayerGLManager.asyncUpdateSurface(viewSurface, width, height);
        }
    }

    /**
     * Waits up to 70 ms at a time for the next SurfaceTexture frame, and stops waiting on a
     * timeout or interrupt. The flag is cleared on every exit, so a frame that arrives late (for
     * example after 80 ms) leaves the flag set, and the next call returns at once.
     */
    public void awaitNewImage() {
        final int TIMEOUT_MS = 70;
        synchronized (mFrameSyncObject) {
            while (!mFrameAvailable) {
                try {
                    // Wait for onFrameAvailable() to signal us.  Use a timeout to avoid
                    // stalling if it doesn't arrive.
                    mFrameSyncObject.wait(TIMEOUT_MS);
                    if (!mFrameAvailable) {
                        PlayerLog.e(TAG,"awaitNewImage timeout");
                        // TODO: if "spurious wakeup", continue while loop
                        break;
                    }
                } catch (InterruptedException ie) {
                    // shouldn't happen
                    PlayerLog.e(TAG,"awaitNewImage error="+ie.getMessage());
                    break;
                }
            }
            mFrameAvailable = false;
        }

    }

    /**
     * Lock shared by awaitNewImage and onFrameAvailable, the two threads that touch
     * mFrameAvailable.
     */
    private Object mFrameSyncObject;     // guards mFrameAvailable



    // SurfaceTexture callback
    private SurfaceTexture.OnFrameAvailableListener mOnFrameAvailableListener
            = new SurfaceTexture.OnFrameAvailableListener() {
        @Override
        public void onFrameAvailable(SurfaceTexture st) {
            // Sets the flag and wakes awaitNewImage under the same lock, so the signal cannot be
            // missed between the flag check and the wait.
            synchronized (mFrameSyncObject) {
                // Still true means the previous frame was never consumed by awaitNewImage.
                if (mFrameAvailable) {
                    PlayerLog.e(TAG,"VideoDecoder mFrameAvailable already set, frame could be dropped");
                }
                mFrameAvailable = true;
                mFrameSyncObject.notifyAll();
            }
        }
    };

    /*************************************************************************************
     * Function: private boolean isSurefaceValid()
     *
     * Description: return true if configSurface is valid, throws otherwise.
     *
     * Parameters:none
     *
     * Return: true- if configSurface is valid
     **************************************************************************************/
    private boolean isSurefaceValid() throws Exception {
        // isValid turns false once the surface has been released, for example when the view is
        // destroyed.
        if (configSurface != null && configSurface.isValid()) {
            return true;
        }
        else {
            PlayerLog.e(TAG,"configSurface is not available");

            // Throwing rather than returning false sends every caller into its catch block and its
            // error return.
            throw new Exception("configSurface is not available");
        }
    }
}
