package com.zaltatro.common.draft.loader.callback;

/**
 * The draft-store callbacks under the name the "me" page uses; the same types as
 * com.zaltatro.common.shortvideo.helper.DraftCallbacks.
 */
public class DraftCallbacks {

    public interface DraftListener extends com.zaltatro.common.shortvideo.helper.DraftCallbacks.DraftListener {
    }

    public static class EmptyDraftListener extends com.zaltatro.common.shortvideo.helper.DraftCallbacks.EmptyDraftListener
            implements DraftListener {
    }
}
