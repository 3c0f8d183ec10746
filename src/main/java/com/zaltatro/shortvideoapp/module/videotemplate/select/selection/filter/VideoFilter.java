/*
 * Checks a video item in a fixed order: its duration against the inclusive range
 * minDuration..maxDuration, then whether ffprobe can read the file, then, for items reporting
 * isVideo, resolution and codec support. The first failing check yields the IncapableCause; items
 * outside the video MIME types and items passing every check get null. As a side effect it copies
 * the probed rotation into item.degree.
 */
package com.zaltatro.shortvideoapp.module.videotemplate.select.selection.filter;

import android.content.Context;

import com.zaltatro.shortvideo.common.util.StringUtils;
import com.zaltatro.shortvideo.media.base.api.FfprobeApi;
import com.zaltatro.shortvideo.media.base.ffmpeg.process.MediaInfo;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.MimeType;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.entity.IncapableCause;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.entity.MaterialItem;

import java.util.Set;

public class VideoFilter extends BaseFilter2 {
    private long minDuration;
    private long maxDuration;
    private boolean allowHDVideo = true;

    public VideoFilter(long minDuration, long maxDuration, boolean allowHDVideo) {
        this.minDuration = minDuration;
        this.maxDuration = maxDuration;
        this.allowHDVideo = allowHDVideo;
    }

    public VideoFilter(long minDuration, long maxDuration) {
        this(minDuration, maxDuration, true);
    }


    @Override
    protected Set<MimeType> getAcceptedTypes() {
        return MimeType.ofVideo();
    }

    @Override
    public IncapableCause filter(Context context, MaterialItem item, int index) {
        IncapableCause cause = null;
        if (this.matchesMimeType(context, item)) {
            // The probe runs before the duration checks, so every matching file is probed even
            // when its duration alone rejects it.
            MediaInfo mediaInfo = FfprobeApi.getMediaInfo(item.path);
            if (item.duration < minDuration) {
                cause = new IncapableCause(0, "选择视频必须大于等于" + formatSeconds(minDuration) + "秒");
            } else if (item.duration > maxDuration) {
                cause = new IncapableCause(0, "选择视频必须小于等于" + formatSeconds(maxDuration) + "秒");
            } else if (mediaInfo == null) {
                cause = new IncapableCause(0, "该媒体文件已损坏");
            } else if (item.isVideo()) {
                item.degree = (int) mediaInfo.v_rotate;
                // Either side over 2000 rejects when HD is off, e.g. a 1080x2160 video.
                if (!allowHDVideo && (item.height > 2000 || item.width > 2000)) {
                    cause = new IncapableCause(0, "暂不支持分辨率2000以上的视频上传");
                } else if (!isSupportedCodec(mediaInfo)) {
                    cause = new IncapableCause(0, "暂时不支持该媒体类型");
                }
            }
        }
        return cause;
    }

    /**
     * Requires all of: H.264 video (case-insensitive), a major brand present and not starting with
     * qt, a pixel format present and not starting with yuv422p, and an audio codec of exactly aac
     * or mp3, so a file with no audio codec name fails.
     */
    public static boolean isSupportedCodec(MediaInfo mi) {
        return "h264".equalsIgnoreCase(mi.v_codec_name) &&
                mi.major_brand != null && !mi.major_brand.startsWith("qt")
                && null != mi.pix_fmt && !mi.pix_fmt.startsWith("yuv422p") &&
                mi.audio_codec_name != null &&
                (mi.audio_codec_name.equals("aac") || mi.audio_codec_name.equals("mp3")
                );
    }

    /**
     * Treats time as milliseconds: 15000 becomes 15.0f, which goes through StringUtils.roundFloat
     * with 1 and gets an s suffix.
     */
    public String formatSeconds(long time) {
        float second = (float) time / 1000F;
        return StringUtils.roundFloat(second, 1) + "s";
    }
}
