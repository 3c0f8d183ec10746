package com.zaltatro.shortvideo.media.base.ffmpeg.process;

import android.text.TextUtils;

import com.zaltatro.shortvideo.media.base.ffmpeg.FFmpegCmd;
import com.zaltatro.shortvideo.media.log.SVLog;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;

/**
 * Reads a media file's streams with ffprobe (through FFmpegCmd) and turns its JSON report
 * ("-print_format json -show_format -show_streams") into a MediaInfo.
 */
public class Ffprobe {
    public static final String TAG = Ffprobe.class.getSimpleName();

    /**
     * @return the file's MediaInfo, or null when the file is missing or ffprobe reports nothing
     */
    public static MediaInfo getMediaInfo(String path) {
        if (TextUtils.isEmpty(path) || !new File(path).exists()) {
            SVLog.e(TAG, "getMediaInfo: no file " + path);
            return null;
        }
        String cmd = "ffprobe -v quiet -print_format json -show_format -show_streams \"" + path + "\"";
        String json;
        try {
            json = FFmpegCmd.executeFfprobeCmd(cmd, null);
        } catch (Throwable e) {
            SVLog.e(TAG, "getMediaInfo: ffprobe failed: " + e);
            return null;
        }
        MediaInfo info = parse(json);
        SVLog.i(TAG, "getMediaInfo " + path + ": " + info);
        return info;
    }

    /** Parses ffprobe's JSON report; null when it holds no stream and no format. */
    public static MediaInfo parse(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            JSONObject root = new JSONObject(json);
            JSONObject format = root.optJSONObject("format");
            JSONArray streams = root.optJSONArray("streams");
            if (format == null && (streams == null || streams.length() == 0)) {
                return null;
            }
            MediaInfo info = new MediaInfo();
            if (format != null) {
                info.format_name = format.optString("format_name", null);
                info.duration = parseDouble(format.optString("duration"));
                info.bit_rate = (long) parseDouble(format.optString("bit_rate"));
                JSONObject tags = format.optJSONObject("tags");
                if (tags != null) {
                    info.major_brand = tags.optString("major_brand", null);
                }
            }
            if (streams != null) {
                for (int i = 0; i < streams.length(); i++) {
                    JSONObject stream = streams.optJSONObject(i);
                    if (stream == null) {
                        continue;
                    }
                    String type = stream.optString("codec_type");
                    if ("video".equals(type) && info.v_codec_name == null) {
                        readVideo(stream, info);
                    } else if ("audio".equals(type) && info.audio_codec_name == null) {
                        info.audio_codec_name = stream.optString("codec_name", null);
                        info.sample_rate = (int) parseDouble(stream.optString("sample_rate"));
                        info.channels = stream.optInt("channels");
                        info.audio_duration = parseDouble(stream.optString("duration"));
                        info.a_bit_rate = (long) parseDouble(stream.optString("bit_rate"));
                        if (info.audio_duration <= 0) {
                            info.audio_duration = info.duration;
                        }
                    }
                }
            }
            if (info.duration <= 0) {
                info.duration = Math.max(info.video_duration, info.audio_duration);
            }
            return info;
        } catch (Exception e) {
            SVLog.e(TAG, "parse ffprobe output failed: " + e.getMessage());
            return null;
        }
    }

    private static void readVideo(JSONObject stream, MediaInfo info) {
        info.v_codec_name = stream.optString("codec_name", null);
        info.width = stream.optInt("width");
        info.height = stream.optInt("height");
        info.pix_fmt = stream.optString("pix_fmt", null);
        info.video_duration = parseDouble(stream.optString("duration"));
        info.v_bit_rate = (long) parseDouble(stream.optString("bit_rate"));
        info.frame_rate = (float) parseRate(stream.optString("avg_frame_rate"));
        if (info.frame_rate <= 0) {
            info.frame_rate = (float) parseRate(stream.optString("r_frame_rate"));
        }
        info.total_frame = (int) parseDouble(stream.optString("nb_frames"));
        double rotate = 0;
        JSONObject tags = stream.optJSONObject("tags");
        if (tags != null && tags.has("rotate")) {
            rotate = parseDouble(tags.optString("rotate"));
        }
        JSONArray sideData = stream.optJSONArray("side_data_list");
        if (rotate == 0 && sideData != null) {
            for (int i = 0; i < sideData.length(); i++) {
                JSONObject item = sideData.optJSONObject(i);
                if (item != null && item.has("rotation")) {
                    // Display matrix rotation is counter-clockwise; the tag is clockwise.
                    rotate = -item.optDouble("rotation");
                    break;
                }
            }
        }
        rotate = rotate % 360;
        if (rotate < 0) {
            rotate += 360;
        }
        info.v_rotate = rotate;
        if (info.video_duration <= 0) {
            info.video_duration = info.duration;
        }
        if (info.total_frame <= 0 && info.frame_rate > 0 && info.video_duration > 0) {
            info.total_frame = (int) Math.round(info.frame_rate * info.video_duration);
        }
    }

    private static double parseRate(String rate) {
        if (TextUtils.isEmpty(rate)) {
            return 0;
        }
        int slash = rate.indexOf('/');
        if (slash < 0) {
            return parseDouble(rate);
        }
        double num = parseDouble(rate.substring(0, slash));
        double den = parseDouble(rate.substring(slash + 1));
        return den > 0 ? num / den : 0;
    }

    private static double parseDouble(String value) {
        if (TextUtils.isEmpty(value)) {
            return 0;
        }
        try {
            return Double.parseDouble(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
