package com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.entity;

import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.zaltatro.shortvideoapp.module.videotemplate.model.entity.BeatEntity;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.MimeType;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.engine.ImageLoader;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.filter.BaseFilter2;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.ui.adapter.MediaGridAdapter;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.listener.MaterialListener;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.listener.ResultCallback;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.ui.MediaSelectionFragment;

import java.util.List;
import java.util.Set;

/**
 * The settings of the running material selection, one process-wide instance. SelectionBuilder
 * fills a fresh one through create(); the picker screens read it through getInstance().
 */
public final class SelectionConfig {

    /** True while the picker runs for a beat (kadian) video. */
    public static boolean beatMode;
    /** Whether the current selection is kept when a new one is created. */
    public static boolean backup;

    public Set<MimeType> mimeTypes;
    public boolean mediaTypeExclusive;
    public boolean showSingleMediaType;
    public int orientation;
    public boolean countable;
    public int maxSelectable;
    public int minSelectable;
    public int recommendSelectable;
    public int maxImageSelectable;
    public int maxVideoSelectable;
    public List<BaseFilter2> filters;
    public boolean enabled = true;
    public int spanCount;
    public int gridExpectedSize;
    public float thumbnailScale;
    public ImageLoader imageEngine;
    public Drawable placeholderDrawable;
    /** 1 single pick, 2 pick without the apply button, 3 multi pick. */
    public int selectMode;
    public boolean show;
    public BeatEntity beatData;
    /** Clips already on the timeline before this pick. */
    public int existCount;
    /** Close the picker once the selection is handed over. */
    public boolean finish;
    public boolean showTypeBar;
    public boolean page;
    public boolean smart;
    public int fillDuration;
    public boolean showSelectedAlbumTip;
    public MaterialListener listener;
    public boolean fragmentMode;
    /** Close the picker right after confirming, before the statistics. */
    public boolean finishForResult;

    /** Statistics: "1" beat, "2" template, "3" upload. */
    public String materialType = "1";
    /** Statistics: where the picker was opened from. */
    public int from;

    public boolean captureEnabled;
    public CaptureStrategy captureStrategy;
    public boolean previewEnabled = true;
    public boolean hasValidSource = true;
    public boolean fullScreenMode;
    public boolean returnSelectionResult;

    public MediaSelectionFragment.ClassifyCallback classifyCallback;
    public MediaGridAdapter.ItemClickListener itemClickListener;
    public OnCheckListener checkCallback;
    public OnSelectedListener onSelectedListener;
    public ResultCallback resultListener;

    private SelectionConfig() {
    }

    public static SelectionConfig getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Clears the shared instance and returns it, ready to be filled.
     */
    public static SelectionConfig create() {
        SelectionConfig config = getInstance();
        config.clear();
        return config;
    }

    /**
     * Drops the settings and listeners of the finished selection.
     */
    public static void reset() {
        getInstance().clear();
    }

    private void clear() {
        mimeTypes = null;
        mediaTypeExclusive = true;
        showSingleMediaType = false;
        orientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
        countable = false;
        maxSelectable = 1;
        minSelectable = 0;
        recommendSelectable = 0;
        maxImageSelectable = 0;
        maxVideoSelectable = 0;
        filters = null;
        enabled = true;
        spanCount = 4;
        gridExpectedSize = 0;
        thumbnailScale = 0.5f;
        imageEngine = null;
        placeholderDrawable = null;
        selectMode = 3;
        show = false;
        beatData = null;
        existCount = 0;
        finish = false;
        showTypeBar = false;
        page = false;
        smart = false;
        fillDuration = 0;
        showSelectedAlbumTip = false;
        listener = null;
        fragmentMode = false;
        finishForResult = false;
        materialType = "1";
        from = 0;
        captureEnabled = false;
        captureStrategy = null;
        previewEnabled = true;
        hasValidSource = true;
        fullScreenMode = false;
        returnSelectionResult = false;
        classifyCallback = null;
        itemClickListener = null;
        checkCallback = null;
        onSelectedListener = null;
        resultListener = null;
    }

    public int getFrom() {
        return from;
    }

    public boolean isSingleMode() {
        return selectMode == 1 || (!countable && maxSelectable == 1);
    }

    public boolean needsOrientationLock() {
        return orientation != ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
    }

    public boolean needOrientationRestriction() {
        return needsOrientationLock();
    }

    public boolean onlyShowImages() {
        return showSingleMediaType && mimeTypes != null && MimeType.ofImage().containsAll(mimeTypes);
    }

    public boolean onlyShowVideos() {
        return showSingleMediaType && mimeTypes != null && MimeType.ofVideo().containsAll(mimeTypes);
    }

    /**
     * Told every time an item is checked or unchecked.
     */
    public interface OnCheckListener {
        void onCheck(List<Uri> uriList, List<String> pathList);
    }

    /**
     * Told the selection when it is confirmed.
     */
    public interface OnSelectedListener {
        void onSelected(List<Uri> uriList, List<String> pathList);
    }

    private static final class InstanceHolder {
        private static final SelectionConfig INSTANCE = new SelectionConfig();
    }
}
