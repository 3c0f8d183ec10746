package com.zaltatro.shortvideoapp.module.record.recordopt.contract;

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

	interface RecordView extends MvpView<RecordPresenter>, Identifiable {
		GLSurfaceView getPreviewView();

		void clearView();

		void showTip(int type);

		void showMessage(Message message);

		void showText(CharSequence text);

		GLSurfaceView getSurfaceView();

		void setProgress(int seconds);

		/**
		 * This takes milliseconds, while getCountdownSeconds and onCountdownTick work in seconds.
		 */
		void setCountdown(int millis);

		void hideCountdown();

		void setStatus(int status);

		void setMode(int recordMode);

		void setOrientation(int orientation);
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

		RecordSession getRecordSession();

		Handler getHandler();

		boolean isSupported();
	}
}
