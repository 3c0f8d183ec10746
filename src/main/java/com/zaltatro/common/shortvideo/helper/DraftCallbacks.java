package com.zaltatro.common.shortvideo.helper;

import com.zaltatro.fanxing.shortvideo.draft.entity.VideoDraft;

import java.util.List;

/**
 * Callbacks of the draft store: load, save and delete results, with a success flag where one
 * applies. EmptyDraftListener lets a caller override only what it needs.
 */
public class DraftCallbacks {

    public interface DraftListener {
        void onResult(boolean result);

        void onDraftsLoaded(List<VideoDraft> drafts);

        void onDraftSaved(boolean result, VideoDraft videoDraft);

        void onDraftDeleted(boolean result, VideoDraft videoDraft);
    }

    public static class EmptyDraftListener implements DraftListener {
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
