package com.zaltatro.common.shortvideo.draft.helper;

import com.zaltatro.common.shortvideo.helper.DraftCallbacks;

/**
 * The draft-store callbacks under the name the draft list uses; the same types as DraftCallbacks.
 */
public class DraftListeners {

    public interface DraftListener extends DraftCallbacks.DraftListener {
    }

    public static class EmptyDraftListener extends DraftCallbacks.EmptyDraftListener implements DraftListener {
    }
}
