/*
 * Player view that keeps the path of the data source it is given and uses that file's probed
 * metadata when the video layout is recomputed. If the probe reports a rotation of 90 or 270
 * degrees, the video is laid out with width and height swapped; otherwise, or if the file check
 * fails, the given sizes pass through. Detaching from the window clears both listeners.
 */
package com.zaltatro.svmontage.module.player.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.zaltatro.common.utils.FileIoUtils;
import com.zaltatro.shortvideo.media.base.api.FfprobeApi;
import com.zaltatro.shortvideo.media.base.ffmpeg.process.MediaInfo;
import com.zaltatro.svplayer.DataSource;
import com.zaltatro.svplayer.api.SVPlayerView;

public class BunchPlayerView extends SVPlayerView {
    /**
     * Set from each data source after the superclass accepts it, and read by updateVideoLayout.
     */
    private String path;

    public BunchPlayerView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }

    public BunchPlayerView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Clearing the listeners on detach stops callbacks from reaching the caller's objects
        // after the view leaves the window.
        setPlayerListener(null);
        setSurfaceUpdateListener(null);
    }

    @Override
    public void updateVideoLayout(int screenWidth, int screenHeight, int videoWidth, int videoHeight) {
        if (FileIoUtils.isFileExists(path)) {
            // The file is probed on every layout update; for example, a 1920x1080 file with
            // rotation 90 is passed on as 1080 wide and 1920 high.
            MediaInfo info = FfprobeApi.getMediaInfo(path);
            // 旋转90或270度的视频交换宽高
            if (info != null && (info.v_rotate == 90 || info.v_rotate == 270)) {
                videoWidth = info.height;
                videoHeight = info.width;
            }
        }

        super.updateVideoLayout(screenWidth, screenHeight, videoWidth, videoHeight);
    }

    @Override
    public synchronized void setDataSource(Context context, DataSource dataSource) {
        super.setDataSource(context, dataSource);
        path = dataSource.getPath();
    }
}
