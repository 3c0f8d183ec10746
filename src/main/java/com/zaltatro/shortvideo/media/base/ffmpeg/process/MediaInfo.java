package com.zaltatro.shortvideo.media.base.ffmpeg.process;

/**
 * What ffprobe reports about a media file (see Ffprobe). Durations are in seconds; a value that
 * the file does not have stays 0 (strings null).
 */
public class MediaInfo {
    /** Container format, e.g. "mov,mp4,m4a,3gp,3g2,mj2". */
    public String format_name;
    /** Brand of an mp4/mov container ("isom", "qt  ", ...). */
    public String major_brand;
    /** Length of the whole file in seconds. */
    public double duration;
    /** Overall bit rate in bit/s. */
    public long bit_rate;

    /** Video stream: codec, size (as stored), rotation in degrees, rate, frames, pixel format. */
    public String v_codec_name;
    public int width;
    public int height;
    public double v_rotate;
    public float frame_rate;
    public int total_frame;
    public String pix_fmt;
    public double video_duration;
    public long v_bit_rate;

    /** Audio stream: codec, sample rate, channels, length. */
    public String audio_codec_name;
    public int sample_rate;
    public int channels;
    public double audio_duration;
    public long a_bit_rate;

    public boolean hasVideo() {
        return v_codec_name != null;
    }

    public boolean hasAudio() {
        return audio_codec_name != null;
    }

    @Override
    public String toString() {
        return "MediaInfo{format=" + format_name + ", duration=" + duration + ", bit_rate=" + bit_rate
                + ", video=" + v_codec_name + " " + width + "x" + height + " rotate=" + v_rotate
                + " fps=" + frame_rate + " frames=" + total_frame + " pix_fmt=" + pix_fmt
                + " video_duration=" + video_duration + ", audio=" + audio_codec_name + " " + sample_rate
                + "Hz ch=" + channels + " audio_duration=" + audio_duration + "}";
    }
}
