package com.zaltatro.framework.lyric;

import android.text.TextUtils;

import com.zaltatro.framework.lyric.loader.KrcLoader;
import com.zaltatro.framework.lyric.loader.LineLyricLoader;
import com.zaltatro.framework.lyric.loader.WordLyricLoader;

import java.io.File;
import java.io.FileInputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * Loads lyric files and drives the views that show them: the current lyrics go to every attached
 * view, and the playback time moves them all along. getInstance() is the shared manager;
 * create() makes a separate one for a screen of its own. Views are held weakly.
 * <p>
 * The loader is chosen by the file: ".krc" (or KRC rows inside) word-timed KRC, ".lrc" (or
 * "[mm:ss" rows) row-timed LRC, anything else plain text.
 */
public class LyricManager {

    private static final LyricManager INSTANCE = new LyricManager();

    private final List<WeakReference<LyricDisplay>> views = new ArrayList<>();
    private volatile LyricData lyricData;
    private long currentTime;

    public static LyricManager getInstance() {
        return INSTANCE;
    }

    public static LyricManager create() {
        return new LyricManager();
    }

    // ---- loading ----

    /** Reads the file; the result is only returned. */
    public LyricLoadResult load(String path) {
        if (TextUtils.isEmpty(path)) {
            LyricLoadResult result = new LyricLoadResult();
            result.hasError = true;
            result.errorMessage = "lyric path is empty";
            return result;
        }
        switch (formatOf(path)) {
            case 1:
                return new KrcLoader().loadFromPath(path);
            case 2:
                return new WordLyricLoader().loadFromPath(path);
            default:
                return new LineLyricLoader().loadFromPath(path);
        }
    }

    /** Reads the file and, when it loaded, makes its lyrics the current ones. */
    public LyricLoadResult loadLyric(String path) {
        LyricLoadResult result = load(path);
        if (result != null && result.lyricData != null) {
            setLyricData(result.lyricData);
        }
        return result;
    }

    private static int formatOf(String path) {
        String lower = path.toLowerCase(Locale.US);
        if (lower.endsWith(".krc")) {
            return 1;
        }
        if (lower.endsWith(".lrc")) {
            return 2;
        }
        String head = readHead(path);
        if (head.matches("(?s).*\\[\\d+,\\d+\\].*")) {
            return 1;
        }
        if (head.matches("(?s).*\\[\\d+:\\d+.*")) {
            return 2;
        }
        return 3;
    }

    private static String readHead(String path) {
        File file = new File(path);
        if (!file.isFile()) {
            return "";
        }
        byte[] buffer = new byte[2048];
        try {
            FileInputStream in = new FileInputStream(file);
            try {
                int n = in.read(buffer);
                return n > 0 ? new String(buffer, 0, n, "UTF-8") : "";
            } finally {
                in.close();
            }
        } catch (Exception e) {
            return "";
        }
    }

    // ---- data ----

    public void setLyricData(LyricData data) {
        this.lyricData = data;
        for (LyricDisplay view : liveViews()) {
            view.setLyricData(data);
        }
    }

    /** Same as setLyricData. */
    public void setLyric(LyricData data) {
        setLyricData(data);
    }

    public LyricData getLyricData() {
        return lyricData;
    }

    /** Starts the lyrics over from the first row. */
    public void resetRow() {
        LyricData data = lyricData;
        if (data != null) {
            data.resetRow();
        }
        for (LyricDisplay view : liveViews()) {
            LyricData viewData = view.getLyricData();
            if (viewData != null && viewData != data) {
                viewData.resetRow();
            }
        }
    }

    // ---- views ----

    /** Adds a view; it gets the current lyrics at once. */
    public void attachView(LyricDisplay view) {
        if (view == null) {
            return;
        }
        synchronized (views) {
            for (WeakReference<LyricDisplay> ref : views) {
                if (ref.get() == view) {
                    return;
                }
            }
            views.add(new WeakReference<LyricDisplay>(view));
        }
        if (lyricData != null) {
            view.setLyricData(lyricData);
        }
    }

    public void setView(LyricDisplay view) {
        attachView(view);
    }

    public void attachLyricView(LyricDisplay view) {
        attachView(view);
    }

    public void detachView(LyricDisplay view) {
        synchronized (views) {
            Iterator<WeakReference<LyricDisplay>> it = views.iterator();
            while (it.hasNext()) {
                LyricDisplay v = it.next().get();
                if (v == null || v == view) {
                    it.remove();
                }
            }
        }
    }

    private List<LyricDisplay> liveViews() {
        List<LyricDisplay> live = new ArrayList<>();
        synchronized (views) {
            Iterator<WeakReference<LyricDisplay>> it = views.iterator();
            while (it.hasNext()) {
                LyricDisplay v = it.next().get();
                if (v == null) {
                    it.remove();
                } else {
                    live.add(v);
                }
            }
        }
        return live;
    }

    // ---- time ----

    /** Moves every view to the playback time (ms); a time earlier than the last restarts the row search. */
    public void syncPosition(long timeMs) {
        if (timeMs < currentTime) {
            LyricData data = lyricData;
            if (data != null) {
                data.setRowIndex(0);
                data.setWordIndex(0);
            }
        }
        currentTime = timeMs;
        for (LyricDisplay view : liveViews()) {
            view.syncPlayTime(timeMs);
        }
    }

    public void seek(long timeMs) {
        syncPosition(timeMs);
    }

    /** Moves to the time and redraws. */
    public void syncProgress(long timeMs) {
        syncPosition(timeMs);
        refresh();
    }

    public long getCurrentTime() {
        return currentTime;
    }

    public void refresh() {
        for (LyricDisplay view : liveViews()) {
            view.refresh();
        }
    }

    /** Detaches every view and drops the lyrics. */
    public void release() {
        for (LyricDisplay view : liveViews()) {
            view.release();
        }
        synchronized (views) {
            views.clear();
        }
        lyricData = null;
        currentTime = 0;
    }
}
