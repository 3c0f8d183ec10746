package com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.entity;

import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.zaltatro.shortvideoapp.module.videotemplate.model.entity.BeatEntity;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.MimeType;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.engine.FrescoImageLoader;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.engine.ImageLoader;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.filter.BaseFilter2;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.model.AbstractSelectionCollection;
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

    /**
     * True while the picker runs for a beat (kadian) video's first pick, when the classify tab may
     * be offered; each SelectionBuilder sets it from the last argument of choose.
     */
    public static boolean beatMode;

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
    /** Shortest video (seconds) the video-only list shows; 0 shows all. */
    public int videoDuration;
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

    /** Statistics of the pick are sent only while this is 0. */
    public int reportFlag;
    /** Set once the picker has set itself up; the preview pages need it. */
    public boolean hasInited;
    /** 1 opens the preview on a thumbnail click, 2 checks the item instead. */
    public int thumbnailClickMode = 1;
    public boolean showLimitTip;
    public boolean isSelectBarShown;
    public int selectBarHeight;
    public boolean hasBottomPadding;
    public int bottomPadding;
    public AbstractSelectionCollection selectedCollection;
    /** Collection of the smart classification tab; null while the tab is not shown. */
    public AbstractSelectionCollection intelligentCollection;
    public OnAlbumClickListener albumClickListener;

    public MediaSelectionFragment.ClassifyCallback classifyCallback;
    public MediaGridAdapter.ItemClickListener itemClickListener;
    public OnCheckListener checkCallback;
    public OnSelectedListener onSelectedListener;
    public ResultCallback resultListener;

    private SelectionConfig() {
        clear();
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
        mimeTypes = MimeType.ofAll();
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
        imageEngine = new FrescoImageLoader();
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
        videoDuration = 0;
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
        reportFlag = 0;
        hasInited = false;
        thumbnailClickMode = 1;
        showLimitTip = false;
        isSelectBarShown = false;
        selectBarHeight = 0;
        hasBottomPadding = false;
        bottomPadding = 0;
        selectedCollection = null;
        intelligentCollection = null;
        albumClickListener = null;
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

    /** Split selection: the picked clips are cut into beat-long parts (smart split). */
    public boolean isSplitSelection() {
        return smart;
    }

    /** The smart classification tab is the one showing. */
    public boolean isClassifyMode() {
        return intelligentCollection != null && mimeTypes != null && mimeTypes.equals(MimeType.ofIntelligentImage());
    }

    /** Items are checked in the classification's own collection. */
    public boolean isPreviewMode() {
        return isClassifyMode();
    }

    public boolean hasAudio() {
        return beatData != null && beatData.audio != null;
    }

    public boolean hasVideoDurationLimit() {
        return videoDuration > 0;
    }

    /** Durations show as m:ss outside beat mode, as seconds with one decimal in it. */
    public boolean useMinuteFormat() {
        return !beatMode;
    }

    public boolean useMinuteSecondFormat() {
        return useMinuteFormat();
    }

    public boolean isImageOnly() {
        return mimeTypes != null && !mimeTypes.isEmpty() && MimeType.ofImage().containsAll(mimeTypes);
    }

    public boolean isVideoOnly() {
        return mimeTypes != null && !mimeTypes.isEmpty() && MimeType.ofVideo().containsAll(mimeTypes);
    }

    /**
     * Told when the album list is opened.
     */
    public interface OnAlbumClickListener {
        void onClick();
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
