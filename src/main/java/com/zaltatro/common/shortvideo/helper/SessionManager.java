package com.zaltatro.common.shortvideo.helper;

import com.zaltatro.fanxing.shortvideo.draft.entity.VideoDraft;
import com.zaltatro.fanxing.shortvideo.entity.RecordSession;
import com.zaltatro.route.RouteService;

import java.util.List;

/**
 * Routed service, resolved under "SessionManager".
 */
public interface SessionManager extends RouteService {
    RecordSession getSession(int cl);

    void addListener(DraftListener listener);

    void setRecording(boolean recording);

    void stopRecording();

    void cancel();

    void reset();

    boolean isFromDraft();

    /** The session for the editor, taken like any other source (see getSession). */
    default RecordSession getRecordSession(int source) {
        return getSession(source);
    }

    /** The editor came to the front: the session is saved periodically from now on. */
    default void onEditResume() {
        cancel();
    }

    /** The editor left the front: periodic saving stops and the session is saved once more. */
    default void onEditStop() {
        reset();
    }

    default void setEditing(boolean editing) {
        setRecording(editing);
    }

    /** The user left the editor: the held session is cleared. */
    default void onEditExit() {
        stopRecording();
    }

    /**
     * Receives draft load, save and delete results; the same callbacks as DraftCallbacks.
     */
    interface DraftListener extends DraftCallbacks.DraftListener {
    }

    class EmptyDraftListener extends DraftCallbacks.EmptyDraftListener implements DraftListener {
    }
}
