package com.zaltatro.common.shortvideo.helper;

import com.zaltatro.fanxing.shortvideo.draft.entity.VideoDraft;
import com.zaltatro.route.RouteService;

/**
 * Routed service, resolved under "DraftHelper": the draft store. Results are reported through
 * DraftCallbacks.DraftListener, on the main thread.
 */
public interface DraftHelper extends RouteService {
    void saveDraftAsync(VideoDraft draft, boolean showResultToast, DraftCallbacks.DraftListener listener);

    void deleteDraftAsync(VideoDraft draft, DraftCallbacks.DraftListener listener);

    /** Saves for a session leaving the crash cache: the listener hears onDraftSaved, then onDraftDeleted. */
    void saveDraftAndNotify(VideoDraft draft, boolean showResultToast, DraftCallbacks.DraftListener listener);

    default void saveDraft(VideoDraft draft, boolean showResultToast, DraftCallbacks.DraftListener listener) {
        saveDraftAndNotify(draft, showResultToast, listener);
    }

    /** Saves without a result toast and reports to the listener. */
    default void saveDraftAndNotify(VideoDraft draft, DraftCallbacks.DraftListener listener) {
        saveDraftAsync(draft, false, listener);
    }
}
