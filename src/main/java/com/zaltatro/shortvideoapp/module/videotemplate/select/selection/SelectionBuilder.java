package com.zaltatro.shortvideoapp.module.videotemplate.select.selection;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.support.v4.app.Fragment;

import com.zaltatro.fanxing.core.common.logger.Logger;
import com.zaltatro.shortvideoapp.common.SVFragContainerActivity;
import com.zaltatro.shortvideoapp.module.videotemplate.model.entity.BeatEntity;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.listener.MaterialListener;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.engine.ImageLoader;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.filter.BaseFilter2;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.entity.SelectionConfig;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.ui.LocalMaterialListFragment;

import java.util.ArrayList;
import java.util.Set;

/**
 * Fluent setup for one selection. Each setter writes into spec and returns this. Nothing is acted
 * on until launch or createFragment.
 */
public final class SelectionBuilder {

    private final SelectionHost host;
    private final SelectionConfig spec;

    SelectionBuilder(SelectionHost matisse, Set<MimeType> mimeTypes, boolean mediaTypeExclusive, boolean backup) {
        host = matisse;

        // Assigned on the class, not on spec, so it is class-wide and stays in effect for later
        // builders until overwritten.
        SelectionConfig.beatMode = backup;
        spec = SelectionConfig.create();
        spec.mimeTypes = mimeTypes;
        spec.mediaTypeExclusive = mediaTypeExclusive;
        // Starts with no orientation lock, and no setter here changes it.
        spec.orientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
    }

    /**
     * Whether to show only one media type if choosing medias are only images or videos.
     *
     * @param showSingleMediaType whether to show only one media type, either images or videos.
     * @return {@link SelectionBuilder} for fluent API.
     */
    public SelectionBuilder showSingleMediaType(boolean showSingleMediaType) {
        spec.showSingleMediaType = showSingleMediaType;
        return this;
    }

    /**
     * @param countable whether selected items are countable.
     * @return {@link SelectionBuilder} for fluent API.
     */
    public SelectionBuilder countable(boolean countable) {
        spec.countable = countable;
        return this;
    }

    /**
     * Maximum selectable media. In debug mode the value is forced to 40.
     *
     * @param maxSelectable Maximum selectable count.
     * @return {@link SelectionBuilder} for fluent API.
     */
    public SelectionBuilder maxSelectable(int maxSelectable) {
        // In debug mode the argument is ignored, so the checks below always see 40.
        if (Logger.debugMode) {
            maxSelectable = 40;
        }
        if (maxSelectable < 1)
            throw new IllegalArgumentException("maxSelectable must be greater than or equal to one");
        // The overall limit cannot be combined with per-type limits. Call this before setting
        // maxImageSelectable or maxVideoSelectable, or it throws.
        if (spec.maxImageSelectable > 0 || spec.maxVideoSelectable > 0)
            throw new IllegalStateException("already set maxImageSelectable and maxVideoSelectable");
        spec.maxSelectable = maxSelectable;
        return this;
    }

    /**
     * 最少选择数量，调试模式下固定为 1
     */
    public SelectionBuilder minSelectable(int minSelectable) {
        // Debug mode forces 1 regardless of the argument.
        if (Logger.debugMode) {
            minSelectable = 1;
        }
        if (minSelectable < 1)
            throw new IllegalArgumentException("maxSelectable must be greater than or equal to one");
        // Same ordering rule as maxSelectable: this throws once either per-type limit is positive.
        if (spec.maxImageSelectable > 0 || spec.maxVideoSelectable > 0)
            throw new IllegalStateException("already set maxImageSelectable and maxVideoSelectable");
        spec.minSelectable = minSelectable;
        return this;
    }

    /**
     * 推荐的选择数量
     */
    public SelectionBuilder recommendSelectable(int recommendSelectable) {
        // Stored as given, with no range check.
        spec.recommendSelectable = recommendSelectable;
        return this;
    }

    /**
     * Add filter to filter each selecting item.
     *
     * @param filter {@link BaseFilter2}.
     * @return {@link SelectionBuilder} for fluent API.
     */
    public SelectionBuilder addFilter(BaseFilter2 filter) {
        // The list is created on the first call, before the null check, so a null first filter
        // still leaves an empty list behind.
        if (spec.filters == null) {
            spec.filters = new ArrayList<>();
        }
        if (filter == null) throw new IllegalArgumentException("filter cannot be null");
        spec.filters.add(filter);
        return this;
    }

    /**
     * 是否可以选择
     */
    public SelectionBuilder enabled(boolean enable) {
        spec.enabled = enable;
        return this;
    }

    /**
     * Number of items shown in a row.
     *
     * @param spanCount items shown in a row.
     * @return {@link SelectionBuilder} for fluent API.
     */
    public SelectionBuilder spanCount(int spanCount) {
        // For example, 3 shows three items per row; 0 or a negative value throws.
        if (spanCount < 1)
            throw new IllegalArgumentException("spanCount cannot be less than 1");
        spec.spanCount = spanCount;
        return this;
    }

    /**
     * Engine used for image loading.
     *
     * @param imageEngine {@link ImageLoader} engine.
     * @return {@link SelectionBuilder} for fluent API.
     */
    public SelectionBuilder imageEngine(ImageLoader imageEngine) {
        spec.imageEngine = imageEngine;
        return this;
    }

    public SelectionBuilder selectMode(int selectMode) {
        spec.selectMode = selectMode;
        return this;
    }

    public SelectionBuilder show(boolean show) {
        spec.show = show;
        return this;
    }

    public SelectionBuilder beatData(BeatEntity exData) {
        spec.beatData = exData;
        return this;
    }

    public SelectionBuilder existCount(int existCount) {
        spec.existCount = existCount;
        return this;
    }

    public SelectionBuilder finish(boolean finish) {
        spec.finish = finish;
        return this;
    }

    public SelectionBuilder showTypeBar(boolean showTypeBar) {
        spec.showTypeBar = showTypeBar;
        return this;
    }

    public SelectionBuilder page(boolean isPage) {
        spec.page = isPage;
        return this;
    }

    public SelectionBuilder smart(boolean isShowSmart) {
        spec.smart = isShowSmart;
        return this;
    }

    public SelectionBuilder fillDuration(int fillDuration) {
        spec.fillDuration = fillDuration;
        return this;
    }

    public SelectionBuilder showSelectedAlbumTip(boolean isShowSelectedAlbumTip) {
        spec.showSelectedAlbumTip = isShowSelectedAlbumTip;
        return this;
    }

    /**
     * Opens the material list page; the result is delivered to the listener.
     *
     * @param listener          listener
     * @param isFinishForResult stored in the selection config
     */
    public void launch(MaterialListener listener, boolean isFinishForResult) {
        // Does nothing when the Activity is gone or no listener is given, because results can only
        // be delivered to the listener.
        final Activity activity = host.getActivity();
        if (activity == null || listener == null)
            return;
        // These fields are set before the page is started.
        spec.listener = listener;
        spec.fragmentMode = false;
        spec.finishForResult = isFinishForResult;
        Intent intent = SVFragContainerActivity.buildIntent(activity, LocalMaterialListFragment.class, "", null);
        Fragment fragment = host.getFragment();
        // Starts from the Fragment when one is still alive, otherwise from the Activity.
        if (fragment != null) {
            fragment.startActivity(intent);
        } else {
            activity.startActivity(intent);
        }
    }

    /**
     * 不打开Activity，单独返回Fragment
     */
    public LocalMaterialListFragment createFragment(MaterialListener listener, boolean isFinishForResult) {
        // Returns null in the same cases where launch does nothing, so callers must handle null.
        final Activity activity = host.getActivity();
        if (activity == null || listener == null)
            return null;
        spec.listener = listener;
        spec.fragmentMode = true;
        spec.finishForResult = isFinishForResult;
        // Created without arguments; the listener and flags are held only in spec.
        return new LocalMaterialListFragment();
    }


    /** Numbers the picked items (countable check boxes). */
    public SelectionBuilder showSelectIndex(boolean show) {
        spec.countable = show;
        return this;
    }

    public SelectionBuilder enableCapture(boolean enable) {
        spec.captureEnabled = enable;
        return this;
    }

    /** Shows the smart split entrance. */
    public SelectionBuilder showSmartEntrance(boolean show) {
        spec.smart = show;
        return this;
    }

    /** Shows the bar of picked items at the bottom. */
    public SelectionBuilder showBottomBar(boolean show) {
        spec.show = show;
        return this;
    }

    public SelectionBuilder enablePreview(boolean enable) {
        spec.previewEnabled = enable;
        return this;
    }

    /**
     * The picker is shown inside another page (as a sheet) instead of as a page of its own.
     */
    public SelectionBuilder embedInFragment(boolean embed) {
        spec.fullScreenMode = embed;
        return this;
    }

    /** Shortest video (seconds) the lists show. */
    public SelectionBuilder minDurationLimit(int seconds) {
        spec.videoDuration = seconds;
        return this;
    }

    /** Shows the tip with the limits above the list. */
    public SelectionBuilder showTipsTitle(boolean show) {
        spec.showLimitTip = show;
        return this;
    }

    public SelectionBuilder beatEntity(BeatEntity entity) {
        return beatData(entity);
    }

    /** Only one picture can be picked, and picking it finishes the selection. */
    public SelectionBuilder singleImageMode(boolean single) {
        if (single) {
            spec.selectMode = 1;
            spec.maxSelectable = 1;
        }
        return this;
    }

    /**
     * Opens the material list page; the result goes to the listener. Same as launch.
     */
    public void forResult(MaterialListener listener, boolean isFinishForResult) {
        launch(listener, isFinishForResult);
    }
}
