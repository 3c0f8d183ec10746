/*
 * Mutable record for one packet or decoded frame, filled on the Java side and through native
 * calls. Fields carry the pool slot indices, timestamps, buffer extent, flags and image geometry.
 * It is reused through clear and copy rather than reallocated.
 */
package com.zaltatro.shortvideo.media.codec;

import com.zaltatro.shortvideo.media.annotations.CalledByNative;

import java.nio.ByteBuffer;

@CalledByNative
public class FrameInfo{
    /**
     * Slot of this frame within its frame pool. releaseOutputBuffer hands this value back to the
     * pool.
     */
    public int index;            //帧buffer索引
    public int bufferIndex = -1;      //解码帧对应的MediaCodec Buffer index
    public int surfaceindex = -1;      //解码帧对应的SurfaceTexture的index

    public int sourceIndex = -1; //帧所在文件在多文件中的索引

    public ByteBuffer data = null;//数据
    public long dtsUs = 0;        //解码时间戳(单位us)
    public long ptsUs = 0;        //播放时间戳(单位us)
    public long unityPtsUs; //统一化后的pts;即，考虑前后文件的时间戳的增量后的时间戳
    public int size = 0;         //pkt的大小
    public int offset = 0;
    public int flags = 0;        //标志位

    public int width = 0;        //图像width
    public int height = 0;       //图像height
    public int strideWidth = 0;
    public int strideHeight = 0;
    public boolean endOfStream;   //是否为文件尾
    public int  rotateAngle = 0;//图像的旋转信息角度为90,180.270

    public int texId;
    public boolean needShowImage = true;

    /**
     * Resets the per-decode fields only. index, sourceIndex, unityPtsUs, endOfStream and texId
     * survive. The data buffer is kept: ByteBuffer.clear resets its position and limit but leaves
     * its bytes in place.
     */
    public void clear(){
        offset = 0;
        size = 0;
        ptsUs = 0;     //播放显示时间戳
        dtsUs = 0;     //解码时间戳
        flags = 0;
        width = 0;
        height = 0;
        strideWidth = 0;
        strideHeight = 0;
        bufferIndex = -1;
        needShowImage = true;//解码返回后，是否显示该帧
        surfaceindex = -1;
        if(data != null){
            data.clear();
        }
        rotateAngle = 0;
    }

    @Override
    public String toString() {
        return "ptsUs:" + ptsUs + ",dtsUs:" + dtsUs + ",size:" + size + ",flags:" + flags + ",bufferIndex:" + bufferIndex;
    }

    /**
     * Shallow copy: data ends up pointing at the same ByteBuffer as other, so writes through
     * either frame are seen by both.
     */
    public void copy(FrameInfo other) {
        index = other.index;
        bufferIndex = other.bufferIndex;
        surfaceindex = other.surfaceindex;
        sourceIndex = other.sourceIndex;
        dtsUs = other.dtsUs;
        ptsUs = other.ptsUs;
        data = other.data;
        size = other.size;
        flags = other.flags;
        offset = other.offset;
        width = other.width;
        height = other.height;
        strideWidth = other.strideWidth;
        strideHeight = other.strideHeight;
        endOfStream = other.endOfStream;
        unityPtsUs = other.unityPtsUs;
        needShowImage = other.needShowImage;
        texId = other.texId;
        rotateAngle = other.rotateAngle;
    }
}
