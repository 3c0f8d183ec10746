/*
 * Drives a music-style player page: it binds the header, avatar, song title, singer, lyric view
 * and a display-only seek bar, then fills them for each opus given to setOpusInfo. When the opus
 * carries a song preview with a hash and a non-negative start offset, the lyric file is downloaded
 * and parsed. The lyric view is then seeded and moved every 200 ms from start_offset plus the
 * video delegate's play position. The fields lyricStarted, destroyed, currentOpus and paused (from
 * the parent) are shared by the download callbacks, the timer and the lifecycle methods, so
 * onPause stops the timer and onResume restarts it only once lyrics are loaded.
 */
package com.zaltatro.shortvideoapp.module.player.delegate;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zaltatro.fanxing.core.common.base.PageRouter;
import com.zaltatro.fanxing.core.common.login.LoginChecker;
import com.zaltatro.fanxing.core.statistics.StatisticsReporter;
import com.zaltatro.fanxing.shortvideo.song.download.LyricDownloader;
import com.zaltatro.fanxing.shortvideo.utils.AvatarLoader;
import com.zaltatro.framework.lyric.LyricData;
import com.zaltatro.framework.lyric.LyricLoadResult;
import com.zaltatro.framework.lyric.LyricManager;
import com.zaltatro.shortvideo.common.util.Logger;
import com.zaltatro.shortvideo.common.util.ScreenUtils;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.module.lyric.widget.ShortVideoLyricView;
import com.zaltatro.shortvideoapp.module.lyric.entity.LyricEntity;
import com.zaltatro.shortvideoapp.module.player.event.OpusVisibilityEvent;
import com.zaltatro.shortvideoapp.module.player.entity.OpusInfo;
import com.zaltatro.shortvideoapp.module.player.report.StatsReporter;

import de.greenrobot.event.EventBus;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class MusicStyleDelegate extends ProgressPresenter implements
		View.OnClickListener {

	/**
	 * Source of the playback position in milliseconds, which is added to the preview's
	 * start_offset to get the lyric time.
	 */
	private SVVideoDelegate videoDelegate;

	private SimpleDraweeView avatarView;
	private TextView nameView;

	private TextView songNameView;
	private TextView authorView;

	private View exitView;

	private ShortVideoLyricView lyricView;
	private Subscription lyricSubscription;
	/**
	 * True only between a successful lyric load and a failure or onDestroy; startLyricRefresh
	 * checks it so that onResume never starts polling before lyrics exist.
	 */
	private boolean lyricStarted;
	/**
	 * Set in onDestroy so download callbacks that arrive afterwards return without touching views.
	 */
	private boolean destroyed;

	private SeekBar seekBar;

	public MusicStyleDelegate(Activity activity, SVVideoDelegate videoDelegate) {
		super(activity);
		this.videoDelegate = videoDelegate;
	}

	@Override
	public void bindViews(View rootView) {
		super.bindViews(rootView);
		seekBar = (SeekBar) rootView
				.findViewById(R.id.sv_music_play_seekbar);
		// Disabling the bar blocks user drags, so it only shows progress.
		seekBar.setEnabled(false);
		View topLayout = rootView
				.findViewById(R.id.sv_music_player_title);
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) topLayout
				.getLayoutParams();
		// The title row and the top layout below each get a top margin equal to the status bar
		// height, so they sit below it.
		layoutParams.topMargin = ScreenUtils.getStatusBarHeight(getActivity());
		topLayout.setLayoutParams(layoutParams);

		View titleLayout = rootView
				.findViewById(R.id.sv_music_player_top_layout);
		RelativeLayout.LayoutParams titleParams = (RelativeLayout.LayoutParams) titleLayout
				.getLayoutParams();
		titleParams.topMargin = ScreenUtils.getStatusBarHeight(getActivity());
		titleLayout.setLayoutParams(titleParams);

		View mainLayout = rootView
				.findViewById(R.id.sv_music_player_main_layout);
		// Pivot is the horizontal centre and the bottom of the display, so the 0.85 scale shrinks
		// toward the bottom centre; on a 1080x1920 display the pivot is (540, 1920).
		mainLayout.setPivotX(ScreenUtils.getDisplayWidth(getActivity()) / 2);
		mainLayout.setPivotY(ScreenUtils.getDisplayHeight(getActivity()));
		mainLayout.setScaleX(0.85F);
		mainLayout.setScaleY(0.85F);
		avatarView = (SimpleDraweeView) rootView
				.findViewById(R.id.sv_music_player_avatar);
		avatarView.setOnClickListener(this);
		nameView = (TextView) rootView
				.findViewById(R.id.sv_music_player_name);
		songNameView = (TextView) rootView
				.findViewById(R.id.sv_music_player_title_song_name);
		authorView = (TextView) rootView
				.findViewById(R.id.sv_music_player_title_author);
		lyricView = (ShortVideoLyricView) rootView
				.findViewById(R.id.sv_music_play_lyric_view);
		exitView = rootView
				.findViewById(R.id.sv_music_player_exit);
		exitView.setOnClickListener(this);
	}

	@Override
	public void setOpusInfo(OpusInfo opusInfo, boolean isFastScrolling,
			boolean isInitState) {
		super.setOpusInfo(opusInfo, isFastScrolling, isInitState);
		// currentOpus is set by super.setOpusInfo; when it is null no view is updated and the
		// previous contents stay.
		if (currentOpus != null) {
			int border = activity.getResources().getColor(
					R.color.dk_white);
			int stroke = ScreenUtils.dp2px(activity, 1.0F);

			AvatarLoader.loadBorderedAvatarWithSize(avatarView,
					currentOpus.getImg(),
					R.drawable.dk_pub_label_icon_head3_160x160,
					R.drawable.dk_pub_label_icon_head3_160x160, border,
					stroke, "85x85");

			nameView.setText(currentOpus.getNick_name());

			// Without a preview, the song, singer and lyric views keep whatever the previous opus
			// left in them.
			if (currentOpus.listen_play_preview != null) {
				final OpusInfo.TingMusicPreview opusListenPlay = currentOpus.listen_play_preview;

				String songName;
				// Null or empty names are replaced by fixed placeholder text, and the singer gets
				// the same treatment.
				if (TextUtils.isEmpty(opusListenPlay.songname)) {
					songName = "未知歌名";
				} else {
					songName = opusListenPlay.songname;
				}

				String singger;
				if (TextUtils.isEmpty(opusListenPlay.singer)) {
					singger = "未知歌手";
				} else {
					singger = opusListenPlay.singer;
				}

				songNameView.setText(songName);
				authorView.setText(singger);

				// Lyrics are requested only with a non-empty hash and a start_offset of zero or
				// more; otherwise the lyric view is hidden.
				if (!TextUtils.isEmpty(opusListenPlay.hash)
						&& opusListenPlay.start_offset >= 0) {
					lyricView.setVisibility(View.VISIBLE);
					// Captured so that a callback for an opus the user has already left is dropped
					// by the reference comparison with currentOpus.
					final OpusInfo requestedOpus = currentOpus;
					LyricDownloader.getInstance().downloadLyric(
							activity,
							currentOpus.listen_play_preview.hash,"",
							0L,
							new LyricDownloader.DownloadCallback() {

								// On failure any earlier lyrics and refresh timer are dropped and
								// the lyric view is hidden.
								@Override
								public void onDownloadFailed() {
									if (destroyed || requestedOpus != currentOpus) {
										return;
									}
									lyricStarted = false;
									stopLyricRefresh();
									lyricView.setVisibility(View.GONE);
								}

								@Override
								public void onDownloaded(String result,
										int timeLength) {
									if (destroyed || requestedOpus != currentOpus) {
										return;
									}
									Logger.debug("SVVideoDelegate",
											"download_record_audio_lyric  path = "
													+ result);
									// The callback's result is a path to the downloaded lyric
									// file, which LyricManager parses into LyricData.
									LyricLoadResult lyricLoadResult = LyricManager
											.getInstance().loadLyric(result);
									LyricData lyricData = lyricLoadResult.lyricData;

									LyricEntity lyricEntity = new LyricEntity();
									lyricEntity.setLyricData(lyricData);
									lyricView.setDynamicShareLyircEntity(lyricEntity);
									lyricStarted = true;
									// For example, a start_offset of 30000 and a play position of
									// 4500 give a lyric time of 34500 ms.
									long curPlayPosition = opusListenPlay.start_offset
											+ videoDelegate
													.getPlayPositionMs();
									lyricView.setTime(curPlayPosition);

									// If the page is paused this returns at once, and the lyrics
									// stay at the seeded time until onResume.
									startLyricRefresh();
								}

							});
				} else {
					lyricView.setVisibility(View.GONE);
				}
			}
		}
	}

	private void stopLyricRefresh() {
		// The field is cleared only when a live subscription was cancelled.
		if (lyricSubscription != null && !lyricSubscription.isUnsubscribed()) {
			lyricSubscription.unsubscribe();
			lyricSubscription = null;
		}
	}

	private void startLyricRefresh() {
		if (paused || !lyricStarted) {
			return;
		}
		// Cancels any running timer first, so that two intervals never drive the lyric view at
		// once.
		stopLyricRefresh();
		// 每 200ms 按播放进度刷新歌词位置
		lyricSubscription = Observable.interval(200L, TimeUnit.MILLISECONDS, Schedulers.io()).subscribe(new Action1<Long>() {
					@Override
					public void call(Long aLong) {
						// The offset is read again from currentOpus on every tick and is 0 when
						// there is no preview.
						long offset = 0;
						if (currentOpus != null
								&& currentOpus.listen_play_preview != null) {
							offset = currentOpus.listen_play_preview.start_offset;
						}
						final long curPlayPosition = offset
								+ videoDelegate.getPlayPositionMs();
						Log.d("MusicStyleDelegate",
								"startRefreshPlayLyric curPlayPosition = "
										+ curPlayPosition);

						if (lyricView != null) {
							// Ticks run on the io scheduler, so setTime is posted to the view's UI
							// thread.
							lyricView.post(new Runnable() {
								@Override
								public void run() {
									lyricView.setTime(curPlayPosition);
								}
							});
						}
					}
				}, new Action1<Throwable>() {
					@Override
					public void call(Throwable throwable) {
						throwable.printStackTrace();
					}
				});
	}

	@Override
	public void onPause() {
		super.onPause();
		stopLyricRefresh();
	}

	@Override
	public void onResume() {
		super.onResume();
		startLyricRefresh();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		lyricStarted = false;
		// Pending download callbacks check this flag and become no-ops.
		destroyed = true;
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id == R.id.sv_music_player_avatar) {
			// Opens the author's home page and reports the click only for a logged-in viewer and
			// an opus whose user id is non-zero.
			if (LoginChecker.isLoggedIn() && currentOpus != null
					&& currentOpus.getUser_id() != 0) {
				PageRouter.openUserHome((Context) getActivity(), currentOpus.getKugou_id());
				StatisticsReporter.reportEvent("dk_video_play_avator_click", currentOpus.id,
                        "", StatsReporter.buildOpusParams(currentOpus));
			}
		} else if (id == R.id.sv_music_player_exit) {
			// Posts a visibility event with false and no payload, so subscribers can close the
			// music page.
			EventBus.getDefault().post(new OpusVisibilityEvent(false, null));
		}
	}
}
