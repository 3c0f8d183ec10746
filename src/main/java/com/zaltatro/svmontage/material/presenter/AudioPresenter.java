/*
 * Drives playback of one audio track for the material screen: it finds the track's download, plays
 * or stops it through the shared SVMediaPlayerHelper, and reports to the view through
 * PlayerCallback.onProgress(state, value). In that call the state is 1 when playback starts, 2
 * when it stops or a fetch ends without playing, and 3 with download progress. The constructor
 * makes this presenter the player's progress listener, so player positions come back as onSeek
 * calls on the view. Other presenters reach it through PresenterManager broadcasts: event 9 seeks
 * and event 7 pauses a playing track.
 */
package com.zaltatro.svmontage.material.presenter;

import android.os.Bundle;

import com.zaltatro.common.shortvideo.SvHelperProvider;
import com.zaltatro.common.shortvideo.helper.DownloadManager2;
import com.zaltatro.common.shortvideo.helper.SVMediaPlayerHelper;
import com.zaltatro.fanxing.common.filemanager.entity.DownloadItem;
import com.zaltatro.fanxing.shortvideo.download.AudioDownloadCallback;
import com.zaltatro.shortvideo.common.base.AppGlobal;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioEntity;
import com.zaltatro.shortvideoapp.module.player.report.StatsReporter;
import com.zaltatro.svmontage.material.contract.MaterialDataSource;
import com.zaltatro.svmontage.material.contract.MaterialPlayerContract;

public class AudioPresenter extends BasePresenter implements SVMediaPlayerHelper.ProgressListener,MaterialPlayerContract.ControllerContract {
	private final AudioEntity audioEntity;
	private DownloadManager2 audioLoader;
	private MaterialPlayerContract.PlayerCallback playerCallback;
	private SVMediaPlayerHelper player;
	public AudioPresenter(MaterialPlayerContract.PlayerCallback playerCallback, MaterialDataSource collection, PresenterManager presenterManager) {
		super(playerCallback, collection, presenterManager);
		audioEntity = collection.getAudio();
		// Clears highPointCriclePlay on the entity returned by the data source before any playback
		// uses it.
		audioEntity.highPointCriclePlay = false;
		this.playerCallback = playerCallback;
		this.playerCallback.setPresenter(this);
		this.audioLoader = SvHelperProvider.getHelpers().downloadProvider.getDownloadManager();
		this.player = SvHelperProvider.getHelpers().mediaPlayer;
		player.setProgressListener(this);
	}

	@Override
	public void onEvent(int eventId, Bundle arguments) {
		switch (eventId) {
			case 7:
				// Pauses only when something is playing, because togglePlay on an idle player
				// would start playback or a download instead.
				if (isPlaying()) {
					togglePlay();
				}
				break;

			case 9:
				if (arguments != null && player != null) {
					// The offset comes from BigEntryPresenter.sendSeek, which broadcasts event 9
					// with this key; a missing key reads as 0.
					int seek = arguments.getInt("KEY_AUDIO_SEEK");
					player.seekTo(seek);
				}

				break;
		}
	}

	/**
	 * Stops for good: downloads are cancelled and the player let go.
	 */
	@Override
	public void release() {
		// Guarded so that a second call does nothing once player has been set to null.
		if (audioLoader != null && player != null) {
			audioLoader.cancelAll();
			player.pause();
			player.setProgressListener(null);
			player = null;
		}
	}

	/**
	 * Plays or pauses the audio; with no download yet, it is fetched first.
	 */
	@Override
	public void togglePlay() {
		if (playerCallback != null && !playerCallback.isReleased()) {
			StatsReporter.reportPlayClick();
			player.setProgressListener(this);
			// Downloads are looked up by hash, or by user_audio_id when is_user_audio is 1.
			String hash = audioEntity.hash;
			if (audioEntity.is_user_audio == 1) {
				hash = audioEntity.user_audio_id;
			}

			// 处理暂停和播放操作
			DownloadItem item = audioLoader.getDownloadItem(hash);
			// With a finished download the call toggles: a playing track stops and reports state 2
			// at 0, a prepared track plays and reports state 1 at the current position, and
			// otherwise a fresh play reports state 1 at 0.
			if (item != null) {
				if (player.isPlaying()) {
					player.stop();
					playerCallback.onProgress(2, 0);

				} else if (player.isPrepared()) {
					audioEntity.path = item.getPath();
					player.play(audioEntity, true);
					playerCallback.onProgress(1, player.getCurrentPosition());

				} else {
					audioEntity.path = item.getPath();
					player.play(audioEntity, true);
					playerCallback.onProgress(1, 0);

				}
			} else {
				// With no download record yet the track is fetched, and prepareAudio's callback
				// starts playback when the download completes.
				prepareAudio(audioEntity);

			}

		}
	}

	@Override
	public void seekTo(int segement) {
		if (player != null) {
			player.seekTo(segement);
		}
	}

	/**
	 * Each download callback first checks that the view is not released, so callbacks that arrive
	 * after the screen closes do nothing.
	 */
	public void prepareAudio(AudioEntity entity) {
		audioLoader.downloadAudio(entity, new AudioDownloadCallback() {

			@Override
			public void onPrepare() {
				if (playerCallback != null && !playerCallback.isReleased()) {
					playerCallback.onProgress(3, 0);

				}

			}

			@Override
			public void onProgress(int progress) {
				if (playerCallback != null && !playerCallback.isReleased()) {
					playerCallback.onProgress(3, progress);
				}

			}

			@Override
			public void onStateChanged(AudioEntity audioEntity, int changeState, int errorNo) {
				if (playerCallback != null && !playerCallback.isReleased()) {
					// State 1 plays only if the view's context is still the top activity and the
					// view reports not playing. For example, if the user left the screen during
					// the download, state 2 is reported and nothing plays.
					if (changeState == 1) {
						boolean isSameActivity = (playerCallback.getContext() == AppGlobal.getTopActivity());
						if (isSameActivity) {
							if (!playerCallback.isPlaying()) {
								playerCallback.onProgress(1, 0);
								player.play(audioEntity, true);

							} else {
								playerCallback.onProgress(2, 0);

							}

						} else {
							playerCallback.onProgress(2, 0);

						}
					} else if (changeState == 4) {

						// State 4 only reports the stop.
						playerCallback.onProgress(2, 0);
					} else {
						// Any other state goes to prefetch together with the error number, and
						// then the stop is reported.
						if(audioLoader!=null) {
							audioLoader.prefetch(playerCallback.getContext(), changeState, errorNo);
						}

						playerCallback.onProgress(2, 0);

					}

				}
			}

		});
	}

	/**
	 * Shows the audio on the view and fetches it.
	 */
	@Override
	public void init() {
		// The view is told which audio is loaded before the download starts, so it can show the
		// track while waiting.
		if (audioEntity != null && !playerCallback.isReleased()) {
			playerCallback.onAudioChanged(audioEntity);
		}
		prepareAudio(audioEntity);
	}

	@Override
	public boolean isPlaying() {
		return player != null && player.isPlaying();
	}

	@Override
	public long getPosition() {
		// Returns the data source's getMinCount value as the position.
		return selectedCollection.getMinCount();
	}

	@Override
	public void onProgress(long millisecond) {
		// The player calls this with a position in milliseconds, and it is passed to the view only
		// while the view is alive.
		if (!playerCallback.isReleased()) {
			playerCallback.onSeek(millisecond);
		}
	}
}
