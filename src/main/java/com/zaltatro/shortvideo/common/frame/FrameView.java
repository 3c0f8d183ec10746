package com.zaltatro.shortvideo.common.frame;

/**
 * A frame view that is also told its presenter through {@link #attachPresenter(Object)} and may
 * report a finishing page.
 */
public interface FrameView<P> extends BaseView<P> {

    default void initViews(android.view.View root) {
    }

    default void bindViews(android.view.View root) {
    }

    /**
     * True when the page is finishing; by default the released check.
     */
    default boolean isFinishing() {
        return isReleased() || isEmptyPage() || isPagingEnabled();
    }

    /** A released check (true when no longer usable), despite its name. */
    default boolean isEmptyPage() {
        return false;
    }

    /** A released check (true when no longer usable), despite its name. */
    default boolean isPagingEnabled() {
        return false;
    }
}
