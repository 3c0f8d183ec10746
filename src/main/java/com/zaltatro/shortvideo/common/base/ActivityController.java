package com.zaltatro.shortvideo.common.base;

import java.util.List;

/**
 * A host of page delegates: it keeps them and forwards its own lifecycle to them.
 */
public interface ActivityController extends ActivityDelegate {

    void addDelegate(ActivityDelegate delegate);

    void removeDelegate(ActivityDelegate delegate);

    List<ActivityDelegate> getDelegates();

    /**
     * True once the host's root view was handed to the delegates.
     */
    default boolean isAttached() {
        return false;
    }

    /**
     * Hands the host's root view to the delegates.
     */
    default void attach(android.view.View root) {
        attachView(root);
    }

    /**
     * Tells every delegate it is hidden.
     */
    default void hideAll() {
        List<ActivityDelegate> delegates = getDelegates();
        if (delegates != null) {
            for (ActivityDelegate delegate : delegates) {
                delegate.onHiddenChanged(true);
            }
        }
    }

    default void dismissOthers() {
        hideAll();
    }

    default void hideAllPanels() {
        hideAll();
    }

    /**
     * The host page is being left: its panels are hidden.
     */
    default void onLeave() {
        hideAll();
    }

    /**
     * Back key: when a delegate (panel) is showing, the panels are hidden and true is returned;
     * false when none was showing.
     */
    default boolean handleBack() {
        List<ActivityDelegate> delegates = getDelegates();
        if (delegates != null) {
            for (ActivityDelegate delegate : delegates) {
                if (delegate.isShowing()) {
                    hideAll();
                    return true;
                }
            }
        }
        return false;
    }

    default boolean isBackBlocked() {
        return handleBack();
    }

    default boolean isEmpty() {
        List<ActivityDelegate> delegates = getDelegates();
        return delegates == null || delegates.isEmpty();
    }
}
