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

    default boolean isEmpty() {
        List<ActivityDelegate> delegates = getDelegates();
        return delegates == null || delegates.isEmpty();
    }
}
