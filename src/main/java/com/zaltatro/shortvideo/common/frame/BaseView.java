package com.zaltatro.shortvideo.common.frame;

import android.content.Context;
import android.view.View;

/**
 * A view of the frame, driven by a presenter of type P. It takes its presenter, builds itself on
 * a root view, gives its context and tells whether it has been released. Implementations name
 * these steps in several ways; every form is declared here and an implementation overrides the
 * one it uses. {@link #isReleased()} consults every released-check form.
 */
public interface BaseView<P> {

    default void setPresenter(P presenter) {
        attachPresenter(presenter);
    }

    default void attachPresenter(Object presenter) {
        bindPresenter(presenter);
    }

    /**
     * The three forms pass the presenter round (set, attach, bind, set) until it reaches the one
     * the class overrides; bind goes back to setPresenter only when the class overrides setPresenter
     * or attachPresenter, so a class that overrides none of them ends the round here.
     */
    @SuppressWarnings("unchecked")
    default void bindPresenter(Object presenter) {
        try {
            if (getClass().getMethod("setPresenter", Object.class).getDeclaringClass() != BaseView.class
                    || getClass().getMethod("attachPresenter", Object.class).getDeclaringClass() != BaseView.class) {
                setPresenter((P) presenter);
            }
        } catch (NoSuchMethodException e) {
            throw new IllegalStateException(e);
        }
    }

    default void initView(View root) {
    }

    default void onViewReady(View root) {
    }

    default void onViewCreated(View root) {
    }

    default void setupViews(View root) {
    }

    default Context getContext() {
        return null;
    }

    /**
     * True once the view can no longer be used (its page finished or destroyed).
     */
    default boolean isReleased() {
        return isHostInvalid() || isActive() || isPageActive() || isActivityFinishing()
                || checkInvalid() || isViewInvalid();
    }

    /** A released check: true when the host page is finishing or gone. */
    default boolean isHostInvalid() {
        return false;
    }

    /** A released check (true when no longer usable), despite its name. */
    default boolean isActive() {
        return false;
    }

    /** A released check (true when no longer usable), despite its name. */
    default boolean isPageActive() {
        return false;
    }

    default boolean isActivityFinishing() {
        return false;
    }

    default boolean checkInvalid() {
        return false;
    }

    default boolean isViewInvalid() {
        return false;
    }
}
