package com.zaltatro.shortvideo.common.frame;

/**
 * A view of the recorder's MVP pages, bound to a presenter of type T.
 */
public interface MvpView<T> extends BaseView<T> {

    default boolean isActivityFinished() {
        return false;
    }

    default boolean isGuideShowing() {
        return false;
    }

    @Override
    default boolean isReleased() {
        return BaseView.super.isReleased() || isActivityFinished() || isGuideShowing();
    }

    default void bindView(android.view.View root) {
    }

    default void setRootView(android.view.View root) {
    }
}
