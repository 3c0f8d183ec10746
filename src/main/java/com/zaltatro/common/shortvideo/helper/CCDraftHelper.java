/*
 * A routed service over SMLvSession objects: createSession makes one, editSession opens it from an
 * Activity with a DialogCallback, and releaseSession takes one back.
 */
package com.zaltatro.common.shortvideo.helper;

import android.app.Activity;

import com.zaltatro.fanxing.core.common.utils.DialogUtils.DialogCallback;
import com.zaltatro.route.RouteService;
import com.zaltatro.svmontage.SMLvSession;

public interface CCDraftHelper extends RouteService {

	SMLvSession createSession(boolean addNoneMusic);

	void releaseSession(SMLvSession session);

	void editSession(final Activity activity, final SMLvSession session, DialogCallback adCallback);
}
