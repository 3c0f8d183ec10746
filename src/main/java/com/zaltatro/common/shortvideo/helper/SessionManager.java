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

    boolean isRecording();

    /**
     * Receives draft load, save and delete results, with a success flag where one applies.
     */
    interface DraftListener {

        void onResult(boolean result);

        void onDraftsLoaded(List<VideoDraft> drafts);

        void onDraftSaved(boolean result, VideoDraft videoDraft);

        void onDraftDeleted(boolean result, VideoDraft videoDraft);
    }

    /**
     * A no-op listener, so callers can override only the callbacks they need.
     */
    class EmptyDraftListener implements DraftListener {

        @Override
        public void onResult(boolean result) {

        }

        @Override
        public void onDraftsLoaded(List<VideoDraft> drafts) {

        }

        @Override
        public void onDraftSaved(boolean result, VideoDraft videoDraft) {

        }

        @Override
        public void onDraftDeleted(boolean result, VideoDraft videoDraft) {

        }
    }
}
