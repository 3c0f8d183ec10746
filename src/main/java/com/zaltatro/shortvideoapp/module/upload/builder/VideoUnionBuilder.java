package com.zaltatro.shortvideoapp.module.upload.builder;

import com.zaltatro.shortvideo.media.base.api.VideoUnionApi;
import com.zaltatro.shortvideo.media.base.ffmpeg.IProcessCallback;
import com.zaltatro.shortvideo.media.base.ffmpeg.process.VideoUnion;
import com.zaltatro.shortvideo.media.record.RecordFileSegment;

import java.util.ArrayList;
import java.util.List;

/**
 * Puts the videos of a multi-show (duet) side by side into one 720x1280 video: two videos in two
 * columns, three or four in a 2x2 grid, in the order of the segments; every video's sound is mixed.
 */
public class VideoUnionBuilder {

    public static final int OUT_WIDTH = 720;
    public static final int OUT_HEIGHT = 1280;

    private final List<RecordFileSegment> segments = new ArrayList<RecordFileSegment>();
    private String outputPath;
    private IProcessCallback callback;

    public VideoUnionBuilder setSegments(List<RecordFileSegment> list) {
        segments.clear();
        if (list != null) {
            for (RecordFileSegment segment : list) {
                if (segment != null) {
                    segments.add(segment);
                }
            }
        }
        return this;
    }

    public VideoUnionBuilder setOutputPath(String outputPath) {
        this.outputPath = outputPath;
        return this;
    }

    public VideoUnionBuilder setCallback(IProcessCallback callback) {
        this.callback = callback;
        return this;
    }

    public List<VideoUnion.VideoOverlayInfo> buildLayout() {
        List<VideoUnion.VideoOverlayInfo> list = new ArrayList<VideoUnion.VideoOverlayInfo>();
        int count = segments.size();
        if (count == 0) {
            return list;
        }
        int columns = count == 1 ? 1 : 2;
        int rows = count <= 2 ? 1 : 2;
        int cellWidth = OUT_WIDTH / columns;
        int cellHeight = OUT_HEIGHT / rows;
        for (int i = 0; i < count && i < columns * rows; i++) {
            int x = (i % columns) * cellWidth;
            int y = (i / columns) * cellHeight;
            list.add(new VideoUnion.VideoOverlayInfo(segments.get(i).path, x, y, cellWidth, cellHeight));
        }
        return list;
    }

    public VideoUnionApi build() {
        VideoUnionApi api = new VideoUnionApi(buildLayout(), outputPath, OUT_WIDTH, OUT_HEIGHT);
        api.setCallBack(callback);
        return api;
    }
}
