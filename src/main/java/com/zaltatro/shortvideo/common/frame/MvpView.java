package com.zaltatro.shortvideo.common.frame;

/**
 * A view of the recorder's MVP pages, bound to a presenter of type T.
 */
public interface MvpView<T> extends BaseView<T> {

    /** A released check: true once the view's page is destroyed. */
    default boolean isDestroyed() {
        return false;
    }

    default boolean isActivityFinished() {
        return false;
    }

    default boolean isGuideShowing() {
        return false;
    }

    @Override
    default boolean isReleased() {
        return BaseView.super.isReleased() || isDestroyed() || isActivityFinished() || isGuideShowing();
    }

    default void bindView(android.view.View root) {
    }

    default void setRootView(android.view.View root) {
    }
}
