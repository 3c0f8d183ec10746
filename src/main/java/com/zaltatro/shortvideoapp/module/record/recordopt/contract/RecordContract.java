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
	interface RecordPresenterView<T extends Presenter> extends MvpView<T>, Identifiable {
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

		void resetRecord();

		long getElapsedTime();

		boolean isPaused();

		boolean isStarted();

		boolean isCountingDown();

		void cancelCountdown();

		int getCountdownSeconds();

		SparseArray<SvBeautyParam> getBeautyParams();

		/**
		 * Same signature as MessagePresenter.dispatchMessage, although this interface does not
		 * extend that contract.
		 */
		void dispatchMessage(int type, Message msg);

		void applySpeed(int index, String desc, float speed);

		void seekTo(long duration);

		void onTouchFocus(PointF point);

		void setAudio(AudioEntity audio);

		void setAccompanyEnabled(boolean enabled);

		void setMute(boolean enabled);

		void setPaused(boolean paused);

		void onCountdownTick(int seconds);

		void setRecordMode(int recordMode);

		void prepareRecord();

		boolean isRecording();

		boolean canRecord();

		void stopRecord();

		void toggleRecord();

		void releaseRecord();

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

		boolean isSupported();
	}
}
