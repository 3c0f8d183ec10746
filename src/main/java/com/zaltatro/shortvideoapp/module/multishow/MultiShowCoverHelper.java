package com.zaltatro.shortvideoapp.module.multishow;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.media.MediaMetadataRetriever;
import android.text.TextUtils;

import com.zaltatro.fanxing.shortvideo.entity.RecordSession;
import com.zaltatro.shortvideoapp.module.multishow.entity.SVMultiShowVideoEntity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Covers of a multi-show (duet): the first frames of its videos laid out as the published video
 * is (two side by side, three or four in a 2x2 grid), the user's own recording in its slot.
 */
public class MultiShowCoverHelper {

    public interface OnCoverErrorListener {
        void onError();
    }

    private static final int COVER_WIDTH = 360;
    private static final int COVER_HEIGHT = 640;

    private static final MultiShowCoverHelper INSTANCE = new MultiShowCoverHelper();

    public static MultiShowCoverHelper getInstance() {
        return INSTANCE;
    }

    /** The video files of the multi-show, in slot order. */
    private List<String> videoPaths(RecordSession session, boolean fromConvert) {
        List<String> paths = new ArrayList<String>();
        List<SVMultiShowVideoEntity> videos = session.getMultiShowVideos();
        if (videos == null) {
            return paths;
        }
        for (SVMultiShowVideoEntity video : videos) {
            if (video == null) {
                continue;
            }
            if (video.mode == SVMultiShowVideoEntity.MODE_RECORD) {
                paths.add(fromConvert ? session.getConvertPath() : session.getMergePath());
            } else {
                paths.add(video.localPath);
            }
        }
        return paths;
    }

    private static Bitmap firstFrame(String path) {
        if (TextUtils.isEmpty(path) || !new File(path).exists()) {
            return null;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            return retriever.getFrameAtTime(0);
        } catch (RuntimeException e) {
            return null;
        } finally {
            try {
                retriever.release();
            } catch (IOException | RuntimeException ignored) {
            }
        }
    }

    /**
     * The cover as a bitmap.
     *
     * @param fromConvert take the user's slot from the exported video instead of the recording
     * @param strict      give null when a slot has no frame (else the slot stays black)
     */
    public Bitmap createThumbnail(RecordSession session, boolean fromConvert, boolean strict) {
        if (session == null) {
            return null;
        }
        List<String> paths = videoPaths(session, fromConvert);
        int count = paths.size();
        if (count == 0) {
            return null;
        }
        int columns = count == 1 ? 1 : 2;
        int rows = count <= 2 ? 1 : 2;
        int cellWidth = COVER_WIDTH / columns;
        int cellHeight = COVER_HEIGHT / rows;
        Bitmap cover = Bitmap.createBitmap(COVER_WIDTH, COVER_HEIGHT, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(cover);
        canvas.drawColor(Color.BLACK);
        for (int i = 0; i < count && i < columns * rows; i++) {
            Bitmap frame = firstFrame(paths.get(i));
            if (frame == null) {
                if (strict) {
                    cover.recycle();
                    return null;
                }
                continue;
            }
            int x = (i % columns) * cellWidth;
            int y = (i / columns) * cellHeight;
            canvas.drawBitmap(frame, null, new Rect(x, y, x + cellWidth, y + cellHeight), null);
            frame.recycle();
        }
        return cover;
    }

    /**
     * Writes the cover of the multi-show list (getCostarListCoverPath) as a JPEG; errors go to
     * the listener.
     */
    public void createListCover(RecordSession session, boolean fromConvert, boolean strict,
                                OnCoverErrorListener listener) {
        Bitmap cover = createThumbnail(session, fromConvert, strict);
        if (cover == null) {
            if (listener != null) {
                listener.onError();
            }
            return;
        }
        FileOutputStream out = null;
        try {
            File file = new File(session.getCostarListCoverPath());
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            out = new FileOutputStream(file);
            cover.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            if (listener != null) {
                listener.onError();
            }
        } finally {
            cover.recycle();
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
