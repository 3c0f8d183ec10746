/*
 * Runs the toolbar of the material screen. It maps events 2, 3 and 4 from other presenters onto
 * toolbar view calls, and it turns toolbar actions into broadcasts: 1 with a title, then 2, 4, 5
 * and 6. show hands the chosen segments and audio to SelectionSpec's result listener through the
 * session. showExitDialog asks whether to save a draft, and its save paths leave the screen from
 * inside the draft manager's callbacks.
 */
package com.zaltatro.svmontage.material.presenter;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.zaltatro.common.shortvideo.helper.SessionManager;
import com.zaltatro.fanxing.core.common.utils.DialogUtils;
import com.zaltatro.fanxing.shortvideo.draft.entity.VideoDraft;
import com.zaltatro.shortvideoapp.module.player.report.StatsReporter;
import com.zaltatro.shortvideoapp.module.videotemplate.audiochose.model.entity.AudioSegementEntity;
import com.zaltatro.svmontage.SMLvSession;
import com.zaltatro.svmontage.material.contract.MaterialDataSource;
import com.zaltatro.svmontage.material.contract.ToolbarContract;
import com.zaltatro.svmontage.material.selection.SelectionSpec;
import com.zaltatro.svmontage.material.session.DraftHelper;
import com.zaltatro.svmontage.material.view.activity.VideoMaterialActivity;

import java.util.List;

public class SelectionPresenter extends BasePresenter implements ToolbarContract.ToolbarController {

	private Dialog dialog;
	private ToolbarContract.ToolbarListener toolbarListener;
	public SelectionPresenter(ToolbarContract.ToolbarListener toolbarListener, MaterialDataSource collection,
			PresenterManager presenterManager) {
		super(toolbarListener, collection, presenterManager);
		this.toolbarListener = toolbarListener;
		toolbarListener.onDataChanged(selectedCollection);

	}

	@Override
	public void onEvent(int eventId, Bundle arguments) {
		switch (eventId) {
			case 2:
				toolbarListener.onCatalogClose();
				break;

			case 3:
				toolbarListener.onDone();

				break;

			case 4:
				toolbarListener.onRefresh();
				break;


		}
	}


	@Override
	public void showMessage(int catalogType, String name) {
		// The view switches catalog first, and then the title goes to the other presenters as
		// event 1 under KEY_MORE_TITLE.
		toolbarListener.onSelect(catalogType);
		Bundle arguments = new Bundle();
		arguments.putString("KEY_MORE_TITLE", name);
		presenterManager.broadcast(this, 1, arguments);
	}

	@Override
	public void show() {
		List<AudioSegementEntity> mediaEntities = selectedCollection.getSelectedSegments();
        final SMLvSession session = selectedCollection.getSession();
        // The session is filled before the listener is called, so onSessionReady sees the same
        // segments that onResult received.
        session.mVideoList = mediaEntities;
		session.mAudioEntity = selectedCollection.getAudio();
		SelectionSpec.getInstance().resultListener.onResult(mediaEntities, view.getContext());
		SelectionSpec.getInstance().resultListener.onSessionReady(session);

		// When finishForResult is set, the toolbar's context is finished as an Activity after the
		// result is delivered.
		if (SelectionSpec.getInstance().finishForResult) {
			((Activity) toolbarListener.getContext()).finish();
		}
	}

	@Override
	public boolean isVisible() {
		return toolbarListener.isEnabled();
	}

	@Override
	public void hide() {
		// Refreshes its own view directly because broadcast skips the sender, then tells the other
		// presenters with event 4.
		toolbarListener.onRefresh();
		presenterManager.broadcast(this, 4, null);

	}

	@Override
	public void enable() {
		// Event 5 reaches BigEntryPresenter, which calls onPlayPause.
		presenterManager.broadcast(this, 5, null);

	}


	@Override
	public void disable() {
		// Event 6 reaches BigEntryPresenter, which calls onPlay.
		presenterManager.broadcast(this, 6, null);

	}

	@Override
	public void reset() {
		// Event 2 makes the other presenters close the catalog panel (onCatalogClose).
		presenterManager.broadcast(this, 2, null);

	}

	public void showExitDialog() {

		// The counts are read for the stats reports. The dialog is built on the first call and
		// only shown again on later calls, so its callbacks keep the session and counts from that
		// first call.
		final int maxSelectedCount = selectedCollection.getTrackCount();
		final int curSelectedCount = selectedCollection.getSelectedCount();
		final SMLvSession session = selectedCollection.getMvSession();
		StatsReporter.reportExitDialogShow(selectedCollection.getAudio().audio_id + "", curSelectedCount, maxSelectedCount);

		if (dialog == null) {
			// The labels depend on session.isDraft: an existing draft offers saving a new version
			// or the original version, and a new session offers save-and-exit or a direct exit.
			this.dialog = DialogUtils.showDialog(view.getContext(), null, session.isDraft ? "是否保存改动内容到草稿箱" : "是否保存草稿箱", session.isDraft ? "保存新版本" : "保存并退出", session.isDraft ? "保存原版本" : "直接退出",true,true,
					new DialogUtils.DialogCallback() {
						@Override
						public void onConfirm(DialogInterface dlg) {
							dlg.dismiss();
							if (selectedCollection != null) {
								StatsReporter.reportExitDialogPositive(selectedCollection.getAudio().audio_id + "", curSelectedCount, maxSelectedCount);

								// An existing draft with no segments selected goes through
								// saveDraftAndNotify and exits once it is saved. Otherwise
								// saveDraft runs with a hint, and the screen exits only when
								// onDraftDeleted reports success.
								if (session.isDraft && selectedCollection.getSelectedCount() <= 0) { // 选的片段等于0
									DraftHelper.getInstance().saveDraftAndNotify(session, new SessionManager.EmptyDraftListener() {
										@Override
										public void onDraftSaved(boolean isSuc, VideoDraft videoDraft) {
											super.onDraftSaved( isSuc, videoDraft);
											((VideoMaterialActivity) view.getContext()).exitActivity();
										}
									});

								} else {
									DraftHelper.getInstance().saveDraft(session, true, new SessionManager.EmptyDraftListener() {
										@Override
										public void onDraftDeleted(boolean isSuc, VideoDraft videoDraft) {
											super.onDraftDeleted(isSuc, videoDraft);
											if(isSuc) {
												((VideoMaterialActivity) view.getContext()).exitActivity();
											}
										}
									});
								}
							}
						}

						@Override
						public void onCancel(DialogInterface dlg) {
							StatsReporter.reportExitDialogNegative(selectedCollection.getAudio().audio_id + "", curSelectedCount, maxSelectedCount);

							dlg.dismiss();

							// The draft check here reads getSession(), while the save uses the
							// getMvSession session captured above. An existing draft exits without
							// saving, and a new session is saved through saveDraftAndNotify before
							// exiting.
							if (selectedCollection.getSession().isDraft) {
								((VideoMaterialActivity) view.getContext()).exitActivity();
							} else {
								DraftHelper.getInstance().saveDraftAndNotify(session, new SessionManager.EmptyDraftListener() {
									@Override
									public void onDraftSaved(boolean isSuc, VideoDraft videoDraft) {
										super.onDraftSaved(isSuc, videoDraft);
										((VideoMaterialActivity) view.getContext()).exitActivity();
									}
								});
							}
						}

					});

		} else {
			dialog.show();
		}


	}

}
