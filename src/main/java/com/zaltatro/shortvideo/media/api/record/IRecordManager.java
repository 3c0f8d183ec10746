package com.zaltatro.shortvideo.media.api.record;

import android.content.Context;
import android.opengl.GLSurfaceView;

import com.zaltatro.shortvideo.media.record.MVController;
import com.zaltatro.shortvideo.media.record.RecordCameraWrapper;
import com.zaltatro.shortvideo.media.record.RecordEffectWrapper;
import com.zaltatro.shortvideo.media.record.VideoRecordParam;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 调用顺序：
 * 1. 初始化录制功能类
 *      init
 * 2. 设置预览界面相关参数
 * 3. 设置预览界面操作的回调
 * 4. 设置录制界面的回调
 * 5. 设置录制播放文件：
 *      setPlaySource、 setPlaySourceAtPosition(若使用了setPlaySourceAtPosition则setPlaySource不需设置)、setAccompanyRecMode
 * 6. 设置录制源文件的播放回调
 * 7. 启动录制文件播放
 * 8. 启动录制功能
 * 9. 退出或在其他事件的时候，释放播放和录制相关功能
 */
public interface IRecordManager extends IRecordCallback{

    /**
     * Upper bound of the volume scale shared by implementations of this interface.
     */
    int MAX_VOLUME = 10;

    /**
     * SOURCE retention drops this annotation from the class file, so it only groups the int track
     * indexes for readers and lint.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface TrackIndex {
        int VOICE_TRACK = 0;
        int ACCOMPANY_TRACK = 1;
    }

    /**
     * Must run before getRecordEffectWrapper and getRecordCameraWrapper return anything.
     * SvRecordManager casts the context to Activity, so pass an Activity.
     */
    void init(Context context, GLSurfaceView glSurfaceView);

    /**
     * After release, isDisplayReleased reports true until a new play source is set.
     */
    void release();

    //--------------- 播放功能相关的接口 -------------------

    /**
     * 设置播放源，在startPlay前调用，不需要再setPlaySourceAtPosition，
     * 录制功能设置播放源时不需设置播放回调(MVController请使用SvRecordManager中定义的回调方法进行设置)
     */
    void setPlaySource(String playSource);

    /**
     * 设置播放源，在startPlay前调用，不需要再setPlaySource，
     * 录制功能设置播放源时不需设置播放回调
     * @param positionMs 跳转到指定的播放位置
     */
    void setPlaySourceAtPosition(String playSource, long positionMs);
    /**
     * 设置伴唱模式和原唱模式(false: 伴唱，true:原唱)
     */
    void setAccompanyRecMode(boolean isAccompanyRecMode);

    /**
     * 启动播放
     */
    void startPlay();

    /**
     * 暂停播放
     */
    void pausePlay();

    /**
     * 定位播放时间
     */
    void seekTo(int milliseconds);

    /**
     * 停止播放
     */
    void stopPlay();

    /**
     * 设置播放倍速
     */
    void setPlaySpeed(int volume);


    //--------------- 录制功能相关的接口 -------------------
    /**
     * 停止录制
     */
    void stopRecord();

    /**
     * 停止录制，阻塞等待保存成功
     */
    void stopRecordSync(boolean isEdit);

    /**
     * 暂停录制，
     * 开始录制使用startPlay
     */
    void pauseRecord();

    /**
     * 释放录制资源
     */
    void releaseRecordVideo();

    /**
     * 录制类型有：
     * 纯录制，即整首歌录制完，形成人声音频文件
     * 从某个片段开始，重新录制，替换人声音频文件中的某个片段
     * 定义个接口，传入一个参数来区分当前的录制类型
     */
    void startRecordVideo(VideoRecordParam param);

    /**
     * 获取播放时间，即视频的播放进度，单位：毫秒
     */
    long getPlayPositionMs();

    /**
     * 获取录制的时间，即视频的录制进度，单位：毫秒
     */
    long getRecordPositionMs();

    /**
     * 获取录制文件的音频时长，单位：毫秒
     */
    long getPlayDurationMs();

    /**
     * 获取视频播放状态
     */
    int getPlayStatus();

    /**
     * 获取视频录制状态
     */
    int getRecordStatus();

    /**
     * 设置耳机模式
     */
    void setHeadsetMode(int headsetMode);

    /**
     * 是否显示区域被销毁
     */
    boolean isDisplayReleased();

    /**
     * Returns the controller that every call here is forwarded to.
     */
    MVController getMVController();

    /**
     * Two elements, width first, then height.
     */
    int[] getVideoSize();

    /**
     * Both wrappers are created in init and are null before it.
     */
    RecordEffectWrapper getRecordEffectWrapper();
    RecordCameraWrapper getRecordCameraWrapper();

    /**
     * Releases the recorder before another page takes over (the publish page); by default the
     * same as release().
     */
    default void releaseForPublish() {
        release();
    }
}
