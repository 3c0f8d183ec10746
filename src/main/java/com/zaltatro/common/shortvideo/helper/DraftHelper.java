package com.zaltatro.common.shortvideo.helper;

import com.zaltatro.fanxing.shortvideo.draft.entity.VideoDraft;
import com.zaltatro.route.RouteService;

/**
 * Routed service, resolved under "DraftHelper". Results are reported through
 * SessionManager.DraftListener.
 */
public interface DraftHelper extends RouteService {
    void openDraft(VideoDraft draft, SessionManager.DraftListener listener);

    void openDraft(VideoDraft draft, boolean silent, SessionManager.DraftListener listener);
}
