/*
 * Builds the muxer implementation for a destination path from the requested type, and returns null
 * for a type that has no case. Choosing MEDIA_MUXER can throw at construction if the file cannot
 * be opened.
 */
package com.zaltatro.shortvideo.media.record.muxer;

public class MuxerFactory {
    public enum MuxerType {
        MEDIA_MUXER,
        FFMPEG_MXUER
    }

    public static ISVMediaMuxer createMuxer(MuxerType type, String destPath) {
        ISVMediaMuxer mediaMuxer = null;
        switch (type) {
            case MEDIA_MUXER:
                mediaMuxer = new MediaMuxerWrapper(destPath);
                break;
            case FFMPEG_MXUER:
                mediaMuxer = new FfmpegMuxerWrapper(destPath);
                break;
            default:
                break;
        }
        return mediaMuxer;
    }
}
