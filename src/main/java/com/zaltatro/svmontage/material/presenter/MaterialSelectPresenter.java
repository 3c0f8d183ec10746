/*
 * Drives the merge step of material selection. It reads the selected segments from the shared
 * MaterialDataSource, asks the server to check the non-local ones, and then either hands the
 * session to SelectionSpec's result listener or tells the user to reselect. Other buttons become
 * numbered broadcasts through the PresenterManager. onEvent answers broadcasts 1 and 2 by updating
 * the view's title and loading state. The loading dialog is the only state carried from start()
 * into the network callbacks.
 */
package com.zaltatro.svmontage.material.presenter;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;

import com.zaltatro.fanxing.core.common.utils.DialogUtils;
import com.zaltatro.fanxing.core.common.utils.ListUtils;
import com.zaltatro.fanxing.core.common.utils.ToastUtils2;
import com.zaltatro.fanxing.core.protocol.BaseProtocol;
import com.zaltatro.shortvideoapp.module.videotemplate.audiochose.model.entity.AudioSegementEntity;
import com.zaltatro.svmontage.SMLvSession;
import com.zaltatro.svmontage.material.contract.MaterialDataSource;
import com.zaltatro.svmontage.material.contract.PreviewContract;
import com.zaltatro.svmontage.material.contract.ToolbarContract;
import com.zaltatro.svmontage.material.protocol.MaterialCheckRequest;
import com.zaltatro.svmontage.material.model.holder.MaterialCheckHolder;
import com.zaltatro.svmontage.material.model.bean.MaterialCheck;
import com.zaltatro.svmontage.material.model.bean.VideoMaterialEntity;
import com.zaltatro.svmontage.material.selection.SelectionSpec;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class MaterialSelectPresenter extends BasePresenter implements PreviewContract.PreviewController {
	/**
	 * Kept apart from the base class's presenterManager; enterEditor reads only this copy and
	 * null-checks it before reporting.
	 */
	private final PresenterManager presenterManager2;
	PreviewContract.PreviewListener view;
	/**
	 * Set in start() just before the check request so that each callback can dismiss it; it stays
	 * null until the first server check.
	 */
	private Dialog loadingDialog;

	public MaterialSelectPresenter(PreviewContract.PreviewListener view, MaterialDataSource selectedCollection, PresenterManager presenterManager) {
		super(view, selectedCollection, presenterManager);
		this.view = view;
		this.presenterManager2 = presenterManager;
		// Pushes the current collection to the view at once, so the view renders the existing
		// selection without waiting for a change.
		view.onDataChanged(selectedCollection);
	}

	/**
	 * The merge button with an incomplete selection: the selection starts over.
	 */
	@Override
	public void resumePreview() {
		selectedCollection.clearSelection();
	}

	/**
	 * The merge button with a complete selection: checks the materials and opens the editor.
	 */
	@Override
	public void start() {
		final List<AudioSegementEntity> selectedDatas = selectedCollection.getSelectedSegments();
		List<String> ids = new ArrayList<>();
		for (AudioSegementEntity selectedData : selectedDatas) {
			VideoMaterialEntity material = selectedData.mMaterial;
			// Local materials are not checked with the server
			if (material.isLocal) {
				continue;
			}
			ids.add(material.videoId);
		}

		// When every selected material is local there is nothing to send, so the decision is made
		// at once, with no dialog and no request.
		if (ListUtils.isEmpty(ids)) {
			if (isSelectionComplete()) {
				enterEditor(selectedDatas);
			} else {
				ToastUtils2.makeTextToast(view.getContext(), "部分素材不可用，请重新选择");
			}
			return;
		}

		loadingDialog = DialogUtils.showLoadingDialog(view.getContext());

		new MaterialCheckRequest(view.getContext()).request(ids, new BaseProtocol.ClassObjectHandler<MaterialCheck>() {
			@Override
			public void onObject(MaterialCheck result) {
				// If the view was released while the request ran, only the dialog is closed; the
				// collection, event bus and navigation are left alone.
				if (view.isReleased()) {
					if (loadingDialog != null) {
						loadingDialog.dismiss();
					}
					return;
				}
				// Materials the server reports as unusable are handed back to the collection
				for (MaterialCheck.ListBean list : result.getList()) {
					if (!list.canUse) {
						selectedCollection.selectById(list.videoId);
					}
				}
				// Posted before the completeness check, so subscribers get the check result
				// whether or not the editor opens.
				EventBus.getDefault().post(new MaterialCheckHolder(result));

				if (loadingDialog != null) {
					loadingDialog.dismiss();
				}

				// Checked again after the loop because selectById may have changed the selected
				// count; the list passed on is the one read at the top of start().
				if (isSelectionComplete()) {
					enterEditor(selectedDatas);
				} else {
					ToastUtils2.makeTextToast(view.getContext(), "部分素材不可用，请重新选择");
				}
			}

			@Override
			public void onNetworkError() {
				if (loadingDialog != null) {
					loadingDialog.dismiss();
				}
			}

			@Override
			public void onFail(Integer code, String message) {
				ToastUtils2.makeTextToast(view.getContext(), "网络异常，请稍后重试");

				if (loadingDialog != null) {
					loadingDialog.dismiss();
				}
			}
		});
	}

	/**
	 * The session gets the segments and the collection's audio before the listener runs, so
	 * onResult and onSessionReady both see a filled session.
	 */
	public void enterEditor(List<AudioSegementEntity> selectedDatas) {
		SMLvSession session = selectedCollection.getSession();
		session.mVideoList = selectedDatas;
		session.mAudioEntity = selectedCollection.getAudio();

		if(presenterManager2!=null){
			presenterManager2.reportActiveTime("1");
		}

		SelectionSpec.getInstance().resultListener.onResult(selectedDatas, view.getContext());
		SelectionSpec.getInstance().resultListener.onSessionReady(session);

		// Precondition: when finishForResult is set, the view's context must be an Activity or the
		// cast throws.
		if (SelectionSpec.getInstance().finishForResult) {
			((Activity) view.getContext()).finish();
		}
	}

	/**
	 * Completeness is judged by count alone: with 3 tracks, 3 selected segments pass and 2 do not.
	 */
	private boolean isSelectionComplete() {
		return selectedCollection.getSelectedSegments().size() == selectedCollection.getTrackCount();
	}

	/**
	 * True while the catalog panel (multi mode) is open.
	 */
	@Override
	public boolean isPlaying() {
		// Assumes a ToolbarController is registered with the manager.
		ToolbarContract.ToolbarController mainPresenter = presenterManager.get(ToolbarContract.ToolbarController.class);
		return mainPresenter.isVisible();
	}

	/**
	 * Back while the catalog panel is open: the toolbar closes it (event 2).
	 */
	@Override
	public void stop() {
		presenterManager.broadcast(null, 2, null);
	}

	/**
	 * The search button: the toolbar opens the search panel (events 3 and 6).
	 */
	@Override
	public void pausePreview() {
		presenterManager.broadcast(null, 3, null);
		presenterManager.broadcast(null, 6, null);
	}

	@Override
	public void onEvent(int action, Bundle args) {
		// With null args, broadcast 1 keeps the current title but still turns loading on;
		// broadcast 2 restores the default title and turns loading off.
		switch (action) {
			case 1:
				if (args != null) {
					String title = args.getString("KEY_MORE_TITLE");
					view.onTitleChanged(title);
				}
				view.onLoadingChanged(true);
				break;
			case 2:
				view.onTitleChanged("串串素材");
				view.onLoadingChanged(false);
				break;
			default:
				break;
		}
	}

}
