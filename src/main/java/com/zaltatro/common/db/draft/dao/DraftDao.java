package com.zaltatro.common.db.draft.dao;

import com.zaltatro.common.shortvideo.helper.SessionManager;

/**
 * The draft-store callbacks under the name the preview editor uses; EmptyDraftListener is a
 * SessionManager.DraftListener, so it can be handed to SessionManager.addListener.
 */
public class DraftDao {

    public static class EmptyDraftListener extends SessionManager.EmptyDraftListener {
    }
}
