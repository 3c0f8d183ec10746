/*
 * Keeps one presenter per class key for the page and fans events out among them: broadcast calls
 * onEvent on each registered presenter except the sender, synchronously on the calling thread and
 * in HashMap order. It also owns an ActiveDurationHelper that exists only after init, so the
 * timing methods do nothing before that call.
 */
package com.zaltatro.svmontage.material.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.zaltatro.fanxing.core.statistics.StatisticsParams;
import com.zaltatro.fanxing.core.statistics.StatisticsReporter;
import com.zaltatro.fanxing.shortvideo.ActiveDurationHelper;
import com.zaltatro.shortvideo.common.base.AppGlobal;
import com.zaltatro.shortvideo.common.frame.Presenter;
import com.zaltatro.svmontage.upload.SMUploadManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Instigate&&maintainer presenters in current page
 */
public class PresenterManager  {
	private Map<Class<? extends Presenter>, PresenterEventListener> presenters;


	private Handler handler;

	private ActiveDurationHelper player;

	public PresenterManager() {
		this.presenters = new HashMap<Class<? extends Presenter>, PresenterEventListener>();
		this.handler = new Handler(Looper.getMainLooper());

	}

	public void init() {
		this.player = new ActiveDurationHelper();
	}

	public void register(Class<? extends Presenter> clazz, PresenterEventListener presenter) {
		// A second registration under the same class replaces the first.
		presenters.put(clazz, presenter);
	}

	public <T extends Presenter> T get(Class<T> clazz) {
		// Lookup uses the exact class given at register time; the cast is unchecked, and the
		// result is null when nothing is registered.
		return (T) presenters.get(clazz);
	}

	public void broadcast(PresenterEventListener sender, int eventId) {
		broadcast(sender, eventId, null);
	}

	public void broadcast(PresenterEventListener sender, final int eventId, Bundle arguments) {

		for (Map.Entry<Class<? extends Presenter>, PresenterEventListener> entry : presenters.entrySet()) {
			// This identity check means a sender never receives its own event, so callers must
			// update themselves directly.
			if (entry.getValue() != sender) {
				entry.getValue().onEvent(eventId, arguments);
			}
		}
	}

	public void pauseIfPlaying() {
		// Restarts the timer only when it is paused.
		if (player != null && player.isPaused()) {
			player.start();
		}
	}

    public void onActivityPause(Context context) {
        // Stops timing only if the pausing activity is the top one.
        if (AppGlobal.getTopActivity() == context) {
            if (player != null) player.stop();
        }
    }

    public void reportActiveTime(String document) {
        if (player != null) {
            // The duration is in milliseconds and is reported in seconds, for example 12500
            // becomes "12.5".
            long tt  = player.getActiveDuration(true);
			// 统计停留时长及上传
			StatisticsReporter.report("dk_cc_material_active_time", document, "" + tt / 1000f, StatisticsParams.build());
			SMUploadManager.getInstance().getShortVideoManager().addDuration(tt);

        }
    }

}
