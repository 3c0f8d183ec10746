package com.zaltatro.shortvideoapp.module.record.recordopt.contract;

import android.content.Context;
import android.graphics.PointF;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;

import com.zaltatro.fanxing.shortvideo.controller.RecordController;
import com.zaltatro.fanxing.shortvideo.entity.RecordSession;
import com.zaltatro.shortvideo.common.frame.Identifiable;
import com.zaltatro.shortvideo.common.frame.MvpView;
import com.zaltatro.shortvideo.common.frame.Presenter;
import com.zaltatro.shortvideo.common.frame.ViewLifecycle;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioEntity;
import com.zaltatro.shortvideoapp.module.media.LocalVideoLoader;
import com.zaltatro.shortvideoapp.module.panel.PanelContract.PanelPresenter;
import com.zaltatro.shortvideoapp.module.filter.api.FilterContract.FilterPresenter;
import com.zaltatro.shortvideoapp.module.record.beauty.SvBeautyParam;
import com.zaltatro.shortvideoapp.module.record.sensear.ArContract.Callback;
import com.zaltatro.shortvideoapp.module.record.sensear.SvDaojuItemEntity;

/**
 * View and presenter contracts for the recording screen.
 */
public interface RecordContract {
	/**
	 * Marker for panels bound to a presenter of any type.
	 */
	interface RecordPresenterView<T> extends MvpView<T>, Identifiable {
	}

	/**
	 * The recorder page as its presenter drives it.
	 */
	interface RecordView extends MvpView<Object>, Identifiable {
		Context getContext();

		GLSurfaceView getPreviewView();

		GLSurfaceView getSurfaceView();

		/** The session is there: the page's panels are set up. */
		void initDelegates();

		void finishActivity();

		void showToast(CharSequence message);

		void showToastRes(int messageResId);

		/** Shows the dialog for a recorder state or error code. */
		void showErrorDialog(int errorCode);

		void dismissErrorDialog(int errorCode);

		/** A message from the presenter for the page's panels. */
		void handleMessage(Message msg);

		/** The page's mode (record, countdown, panels...) changed. */
		void switchMode(int newMode);

		void onFilterIndexChanged(int index);

		/** The record mode tab (photo, video, beat...) changed. */
		void onPagerModeChanged(int page);
	}


	/**
	 * One presenter implements every listener contract. It can therefore be handed to each panel,
	 * which casts it to the narrower type it needs.
	 */
	interface RecordPresenter extends RecordController, Presenter, ViewLifecycle, FilterPresenter, PanelPresenter, LocalVideoLoader.Listener, RecordSpeedListener,
			ModeListener, RecordStateListener, RecordIndexSource, SpeedListProvider, Callback<SvDaojuItemEntity> {
		int getRecordState();

		long getElapsedTime();

		SparseArray<SvBeautyParam> getBeautyParams();

		/** The 美体 levels, by the body panel's part (0 瘦身 ... 6 长腿). */
		SparseArray<com.zaltatro.shortvideoapp.module.record.beauty.SvBeautyBodyParam> getBodyParams();

		/** Opens the feedback page. */
		void openSettings();

		/** The record mode tab in use (0 video, 1 and 2 the other tabs). */
		int getMode();

		void applyAudioEntity(AudioEntity audioEntity);

		boolean isAccompanyFirstRecord();

		boolean isUpdateEnabled();

		/** Applies one beauty value: 1 whitening, 2 skin smoothing, 3 big eyes, 4 thin face. */
		void setBeautyParam(int filterIndex, String name, float value);

		/** Asked on every recorded frame; false stops the take. */
		boolean canContinueRecord();

		void prepareBgm();

		void onCountdownTick(long millisUntilFinished);

		void setCameraZoom(int maxZoom, float newdis);

		float getCameraZoom();

		void setRecordMode(int recordMode);

		boolean isRecording();

		void stopRecord();

		int getMaxDuration();

		int getMinDuration();

		void switchCamera();

		void startRecord();

		void finishRecord();

		void startRecordWithCountdown(int countDownTime);

		void setCameraFocus(PointF point);

		/** Drops the last recorded segment; silent skips the prompt. */
		void discardSegment(boolean silent);

		void onDjEnabledChanged(boolean enable);

		boolean isLyricShow();

		void setLyricShow(boolean show);

		boolean isMainThread();

		void sendMessage(int what, Message msg);

		boolean isViewActive();

		void setStickerMaterial(SvDaojuItemEntity material);

		RecordSession getRecordSession();

		Handler getHandler();

		/** A new take may be started: nothing is merging and the time limit is not reached. */
		boolean canRecord();

		/** The template / material entry may be shown on the mode tabs. */
		boolean canShowMaterial();

		/** Every multi-show part is ready for recording. */
		boolean isPrepared();

		/** The accompaniment preview of sing-high mode is playing. */
		boolean isPreviewMode();

		/** The upload-local-video entry may be shown. */
		boolean isUploadAllowed();

		/** Stops a take or a running count-down (the pause button of the count-down panel). */
		void pauseRecord();

		default void openFeedback() {
			openSettings();
		}

		default void selectFilter(int index) {
			selectItem(index);
		}

		/** Opens the music choice page. */
		default void selectMusic() {
			onPrepare();
		}

		default void startCountDown(int countDownTime) {
			startRecordWithCountdown(countDownTime);
		}

		default void updateBeautyParam(int filterIndex, String name, float value) {
			setBeautyParam(filterIndex, name, value);
		}

		/**
		 * Same signature as MessagePresenter.dispatchMessage, although this interface does not
		 * extend that contract.
		 */
		default void dispatchMessage(int type, Message msg) {
			sendMessage(type, msg);
		}
	}
}
