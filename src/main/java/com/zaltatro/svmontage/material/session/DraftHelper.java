/*
 * Persists the editing session for the signed-in user. A JSON copy is kept in a private
 * SharedPreferences file under a key made of the user id plus "session", while full drafts go
 * through the shared draft manager as VideoDraft objects tagged with the user id. saveDraft writes
 * the cache and then saves the draft, and saveDraftAndNotify clears the cache and then saves.
 * createSession reads the cached copy back, and editSession lets the user continue or drop an
 * unfinished session.
 */
package com.zaltatro.svmontage.material.session;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.zaltatro.common.shortvideo.SvHelperProvider;
import com.zaltatro.common.shortvideo.helper.CCDraftHelper;
import com.zaltatro.common.shortvideo.helper.SessionManager;
import com.zaltatro.fanxing.common.verify.RiskControlVerifier;
import com.zaltatro.fanxing.core.common.session.UserSession;
import com.zaltatro.fanxing.core.common.utils.DialogUtils;
import com.zaltatro.fanxing.core.common.utils.JsonUtils2;
import com.zaltatro.fanxing.shortvideo.draft.entity.VideoDraft;
import com.zaltatro.route.ActivityRouter;
import com.zaltatro.shortvideo.common.base.AppGlobal;
import com.zaltatro.shortvideo.common.util.Logger2;
import com.zaltatro.svmontage.R;
import com.zaltatro.svmontage.SMLvSession;

public class DraftHelper implements CCDraftHelper {

	private final SharedPreferences prefs;
	private Dialog unfinishedDialog;

	private DraftHelper() {
		Context context = AppGlobal.getApplication();
		// Uses the application context, so the singleton holds no activity.
		prefs = context.getSharedPreferences("CC_SESSION_CACHE_FILE", Context.MODE_PRIVATE);

	}

	public static DraftHelper getInstance() {
		// The holder class loads on the first call, so the instance is created lazily, and class
		// initialization creates it only once.
		return SingletonHolder.INSTANCE;
	}

	@Override
	public void releaseSession(SMLvSession session) {
		// Saves with no hint and no listener, and also refreshes the cached copy.
		saveDraft(session, false, null);
	}

	public void saveDraft(SMLvSession mSession, boolean showHint, SessionManager.DraftListener draftListener) {
		// A null session does nothing, not even the cache write.
		if (mSession != null) {
			putSession(mSession);
			VideoDraft mDraft = new VideoDraft<SMLvSession>();
			mDraft.setSession(mSession);
			mDraft.setUserId(UserSession.getUserId());
			SvHelperProvider.getHelpers().draftManager.saveDraft(mDraft, showHint, draftListener);
		}
	}

	public void saveDraftAndNotify(SMLvSession mSession, SessionManager.DraftListener draftListener) {
		// Unlike saveDraft, this removes the cached copy before the draft is handed over.
		removeSession();
		VideoDraft mDraft = new VideoDraft<SMLvSession>();
		mDraft.setSession(mSession);
		mDraft.setUserId(UserSession.getUserId());
		SvHelperProvider.getHelpers().draftManager.saveDraftAndNotify(mDraft, draftListener);
	}

	@Override
	public SMLvSession createSession(boolean newSession) {
		SMLvSession session = null;
		// When logged out this returns null. With newSession the cached copy is still returned but
		// also cleared, so the next call finds nothing.
		if (UserSession.isLoggedIn()) {
			session = loadSession(UserSession.getKugouId());
			if (newSession) {
				removeSession();
			}
		}
		return session;
	}

	public void removeSession() {
		String key = UserSession.getKugouId() + "session";
		// commit writes synchronously, whereas putSession uses apply, which writes in the
		// background.
		prefs.edit().remove(key).commit();
	}

	public void putSession(SMLvSession session) {
		String key = UserSession.getKugouId() + "session";
		prefs.edit().putString(key, JsonUtils2.toJson(session, JsonUtils2.serializeConfig())).apply();
	}

	private SMLvSession loadSession(long kugouId) {
		SMLvSession session = null;
		String key = kugouId + "session";
		String json = prefs.getString(key, null);
		if (json != null) {
			try {
				// JSON that cannot be parsed is logged and gives null, the same result as having
				// no cached session.
				session = JsonUtils2.fromJson(json, SMLvSession.class, JsonUtils2.deserializeConfig());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return session;
	}

	@Override
	public void editSession(Activity context, final SMLvSession session,final DialogUtils.DialogCallback listener) {
		// Returns without showing a dialog while one is already showing, while RiskControlVerifier
		// is verifying, or when it reports isWashedRecently.
		if (unfinishedDialog!=null &&unfinishedDialog.isShowing()) {
			return;
		}
		if (RiskControlVerifier.getInstance().isVerifying()) {
			return;
		}
		if (RiskControlVerifier.getInstance().isWashedRecently()) {
			return;
		}
		Logger2.log("RCVHelper CCDraftHelper showCrushDialog");
		unfinishedDialog = DialogUtils.showConfirmDialog(context,
				context.getResources().getString(R.string.fx_sv_unfinished_title),
				context.getResources().getString(R.string.fx_sv_go_on_edit),
				context.getResources().getString(R.string.fx_sv_cancel),
				false, new DialogUtils.DialogCallback() {
					@Override
					public void onConfirm(DialogInterface dialog) {
						// The caller's confirm runs first. When onDraftDeleted arrives, whatever
						// its result, the cache is cleared, the draft list screen opens and the
						// dialog closes.
						if (listener!=null) {
							listener.onConfirm(dialog);
						}
						VideoDraft mDraft = new VideoDraft<SMLvSession>();
						mDraft.setSession(session);
						mDraft.setUserId(UserSession.getUserId());
						SvHelperProvider.getHelpers().draftManager.saveDraft(mDraft, false,new SessionManager.EmptyDraftListener(){
							@Override
							public void onDraftDeleted(boolean isSuc, VideoDraft videoDraft) {
								removeSession();
								ActivityRouter.getInstance().open(context, "VideoDraftActivity");
								if(unfinishedDialog!=null) {
									unfinishedDialog.dismiss();
								}
							}
						});

					}

					@Override
					public void onCancel(DialogInterface dialog) {
						// Cancel also saves the draft. In onDraftDeleted the dialog is dismissed
						// and the cache cleared only when a listener was given, and the listener's
						// onCancel then runs.
						VideoDraft mDraft = new VideoDraft<SMLvSession>();
						mDraft.setSession(session);
						mDraft.setUserId(UserSession.getUserId());
						SvHelperProvider.getHelpers().draftManager.saveDraft(mDraft, false,new SessionManager.EmptyDraftListener(){
							@Override
							public void onDraftDeleted(boolean isSuc, VideoDraft videoDraft) {
								if (listener!=null) {
									VideoDraft mDraft = new VideoDraft<SMLvSession>();
									mDraft.setSession(session);
									mDraft.setUserId(UserSession.getUserId());
									unfinishedDialog.dismiss();
									removeSession();
									if (listener!=null) {
										listener.onCancel(dialog);
									}
								}
							}
						});

					}
				});

		// Clearing the field on dismiss lets the next editSession call build a new dialog.
		unfinishedDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				unfinishedDialog = null;
			}
		});
	}

	private static class SingletonHolder {
		private static final DraftHelper INSTANCE = new DraftHelper();
	}
}
