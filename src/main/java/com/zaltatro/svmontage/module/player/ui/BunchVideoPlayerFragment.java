/*
 * Shows one entry of a paged list of bunch videos, the one whose position comes from the fragment
 * arguments. onCreate takes that entry from the shared BunchVideoStore, builds six delegates into
 * a PlayerDelegateGroup and creates an inner event presenter. onViewCreated registers that
 * presenter, then binds the entry at once or after loadBunchVideo fetches its short-video list.
 * Visibility changes, whether from pager selection or facade events, pass through setUserVisible,
 * which is gated by the StateProvider. Many events are acted on only while this fragment is
 * visible and its index equals the store's current index.
 */
package com.zaltatro.svmontage.module.player.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.fanxing.core.common.base.BasePagerFragment;
import com.zaltatro.fanxing.core.common.utils.DialogUtils;
import com.zaltatro.fanxing.core.common.utils.ToastUtils2;
import com.zaltatro.fanxing.core.common.session.UserSession;
import com.zaltatro.fanxing.core.protocol.BaseProtocol;
import com.zaltatro.fanxing.core.statistics.StatisticsReporter;
import com.zaltatro.shortvideo.common.base.AppGlobal;
import com.zaltatro.shortvideo.common.util.Logger;
import com.zaltatro.shortvideo.common.util.Logger2;
import com.zaltatro.shortvideo.common.util.NetworkUtil;
import com.zaltatro.shortvideoapp.common.presenter.feature.StateProvider;
import com.zaltatro.shortvideoapp.common.presenter.BasePresenter;
import com.zaltatro.shortvideoapp.common.presenter.Facade;
import com.zaltatro.shortvideoapp.common.presenter.FacadeHost;
import com.zaltatro.shortvideoapp.common.presenter.Presenter;
import com.zaltatro.shortvideoapp.coremodule.aboutme.entity.SVMineFansFollowListEntity;
import com.zaltatro.shortvideoapp.module.player.entity.OpusInfo;
import com.zaltatro.svmontage.R;
import com.zaltatro.svmontage.module.player.bunch.BunchTopBarView;
import com.zaltatro.svmontage.module.player.bunch.BunchVideoDelegate;
import com.zaltatro.svmontage.module.player.bunch.BunchVideoLikePanel;
import com.zaltatro.svmontage.module.player.bunch.BunchVideoPanel;
import com.zaltatro.svmontage.module.player.bunch.BunchVideoShareDialog;
import com.zaltatro.svmontage.module.player.bunch.CommentController;
import com.zaltatro.svmontage.module.player.bunch.PlayerDelegateGroup;
import com.zaltatro.svmontage.module.player.bunchstore.BunchVideoStore;
import com.zaltatro.svmontage.module.player.entity.BunchVideo;
import com.zaltatro.svmontage.module.player.longvideo.PlayCdnRequest;

import java.util.ArrayList;

/**
 * 合辑详情Fragment
 */
public class BunchVideoPlayerFragment extends BasePagerFragment {
	/**
	 * Stays -1 when there are no arguments, and mBunchVideo then stays null. Events compare this
	 * value against the store's current index to decide whether they apply to this page.
	 */
	private int mFragmentIndex = -1;
	private Facade mFacade;
	private BunchVideo mBunchVideo;
	private PlayerEventListener mEventPresenter;
	private BunchTopBarView mTopBarView;
	private BunchVideoPanel mVideoPanel;
	private BunchVideoDelegate mVideoDelegate;
	private BunchVideoLikePanel mLikePanel;
	private CommentController mCommentController;
	private BunchVideoShareDialog mShareDialog;
	private BunchVideoStore mBunchVideoStore;
	private PlayerDelegateGroup mDelegateGroup;
	private View mRootView;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The hosting activity must implement FacadeHost, or this cast throws ClassCastException.
		mFacade = ((FacadeHost) getActivity()).getFacade();
		mBunchVideoStore = mFacade.getService(BunchVideoStore.class);
		Bundle bundle = getArguments();
		if(bundle != null) {
			// Bundle.getInt returns 0 when the key is absent, so a missing extra selects the first
			// entry.
			mFragmentIndex = bundle.getInt("extra_play_fragment_index");
			mBunchVideo = mBunchVideoStore.getBunchVideo(mFragmentIndex);
		}
		// This must run after the index is read, because BunchVideoDelegate is built with
		// mFragmentIndex.
		initDelegates();
		mEventPresenter = new PlayerEventListener(mFacade);
	}
	
	/**
	 * The comment controller is attached to the video delegate before both are added. The group
	 * then receives every lifecycle, view and event call this fragment forwards.
	 */
	private void initDelegates(){
		mTopBarView = new BunchTopBarView(getActivity(), mFacade);
		mVideoPanel = new BunchVideoPanel(getActivity(), mFacade);
		mVideoDelegate = new BunchVideoDelegate(getActivity(), mFacade, mFragmentIndex);
		mLikePanel = new BunchVideoLikePanel(getActivity(), mFacade);
		mCommentController = new CommentController(getActivity(), mFacade);
		mShareDialog = new BunchVideoShareDialog(getActivity(), mFacade);
		mVideoDelegate.setCommentDelegate(mCommentController);
		mDelegateGroup = new PlayerDelegateGroup();
		mDelegateGroup.addDelegate(mTopBarView);
		mDelegateGroup.addDelegate(mVideoPanel);
		mDelegateGroup.addDelegate(mVideoDelegate);
		mDelegateGroup.addDelegate(mLikePanel);
		mDelegateGroup.addDelegate(mCommentController);
		mDelegateGroup.addDelegate(mShareDialog);
	}
	
	@Override
	public void onPageSelected2() {
		setUserVisible(true, false);
	}
	
	@Override
	public void onPageDeselected() {
		setUserVisible(false, false);
	}

	/**
	 * The stored visibility is the requested value ANDed with StateProvider.isPaused() when a
	 * StateProvider exists. For example, a request of true with isPaused() false stores false. The
	 * network toast, the exposure report and the play-error check run only when the result is true
	 * and the view is ready. The group is notified in every case where a facade exists.
	 */
	public void setUserVisible(boolean isVisibleToUser, boolean manualOperater) {
		this.isUserVisible = isVisibleToUser;
		if(mFacade != null) {
			StateProvider statePresenter = mFacade.getPresenter(StateProvider.class);
			if(statePresenter != null) {
				// &= can only clear the flag and never sets it.
				this.isUserVisible &= statePresenter.isPaused();
			}
			if(this.isUserVisible && isViewReady) {
				if (!NetworkUtil.isNetworkConnected(AppGlobal.getApplication())) {
					ToastUtils2.makeTextToast(AppGlobal.getApplication(), AppGlobal.getApplication().getResources().getString(R.string.fx_network_error_off));
				}
				if(mBunchVideo != null) {
					StatisticsReporter.reportEvent("dk_home_recommend_exposure", mBunchVideo.longVideoId, "" + mFragmentIndex);
				}
				// An empty list skips this check, because such entries get the check after
				// loadBunchVideo fills them.
				if(mBunchVideo != null && mBunchVideo.shortVideoList != null && mBunchVideo.shortVideoList.size() > 0 && !mBunchVideo.allowPlay()) {
					showPlayErrorDialog(mBunchVideo.getPlayErrMsg());
				}
			}
			if(mDelegateGroup != null) {
				mDelegateGroup.onUserVisibleHintChanged(isUserVisible, manualOperater);
			}
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.sv_bunchvideo_player_fragment, container, false);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		Logger.debug("onViewCreated isUserVisibleHint -> " + isUserVisible + " mFragmentIndex = " + mFragmentIndex);
		// With no entry, nothing below runs: no presenter is registered, and super.onViewCreated
		// is not called.
		if(mBunchVideo != null){
			mRootView = view;
			mFacade.addDynamicPresenter(mEventPresenter);
			// An entry with an id binds immediately if it already has short videos, and otherwise
			// fetches them. An entry without an id is never fetched. It binds only when its first
			// item has segmentInfoValid, though the group still gets onViewReady.
			if(!TextUtils.isEmpty(mBunchVideo.longVideoId)) {
				if(mBunchVideo.shortVideoList != null && mBunchVideo.shortVideoList.size() > 0) {
					if(mDelegateGroup != null) {
						mDelegateGroup.onViewReady(view);
					}
					bindVideo(mBunchVideo, true);
				} else {
					loadBunchVideo(mBunchVideo);
				}
			} else {
				if(mBunchVideo.shortVideoList != null && mBunchVideo.shortVideoList.size() > 0) {
					if(mDelegateGroup != null) {
						mDelegateGroup.onViewReady(view);
					}
					OpusInfo opusInfo = mBunchVideo.shortVideoList.get(0);
					if(opusInfo != null && opusInfo.segmentInfoValid) {
						bindVideo(mBunchVideo, true);
					}
				}
			}
			super.onViewCreated(view, savedInstanceState);
		}
	}
	private void loadBunchVideo(final BunchVideo bunchVideoInfo) {
		long kugouId = 0;
		// Source 131 sends the logged-in user's id. Every other source sends the id stored on the
		// entry.
		if(mBunchVideoStore.getSourceFrom() == 131) {
			kugouId = UserSession.getKugouId();
		} else {
			kugouId = bunchVideoInfo.kuougId;
		}
		new PlayCdnRequest(getContext()).requestPlayCdn(bunchVideoInfo.longVideoId, kugouId, new BaseProtocol.ClassObjectHandler<BunchVideo>() {
			@Override
			public void onFail(Integer code, String responseMessage) {
				// Code 900007 shows the default error text if the page is visible. It also gives
				// the top bar a placeholder holding only the id and kuougId, so the top bar can
				// still render. Code 900002 shows a toast and dispatches 5009 with true. Any other
				// code shows the server message, and also dispatches 5009 for sources 134 and 137.
				if(code == 900007) {
					if(isUserVisible) {
						showPlayErrorDialog("");
					}
					BunchVideo entity = new BunchVideo();
					entity.longVideoId = bunchVideoInfo.longVideoId;
					entity.kuougId = bunchVideoInfo.kuougId;
					if(mTopBarView != null) {
						mTopBarView.onViewCreated(mRootView);
						mTopBarView.updateView(entity, false);
					}
				} else if(code == 900002) {
					ToastUtils2.makeResToastWithDuration(getContext(), R.string.sv_bunch_video_delete_toast, 0);
					Bundle bundle = new Bundle();
					bundle.putBoolean("extra_key_boolean", true);
					mFacade.dispatchEvent(5009, bundle);
				}  else {
					if(!TextUtils.isEmpty(responseMessage)) {
						ToastUtils2.makeTextToastWithDuration(getContext(), responseMessage, 0);
					}
					if(mBunchVideoStore.getSourceFrom() == 134 || mBunchVideoStore.getSourceFrom() == 137) {
						Bundle bundle = new Bundle();
						bundle.putBoolean("extra_key_boolean", true);
						mFacade.dispatchEvent(5009, bundle);
					}
				}
			}
			
			// Network errors are ignored here. A reload is triggered from onNetworkStateChanged
			// when the connection returns while this page is visible and its list is still empty.
			@Override
			public void onNetworkError() {}
			
			@Override
			public void onObject(BunchVideo clz) {
				// The store's slot is replaced too, so code that reads the store by this index
				// sees the fetched list.
				mBunchVideoStore.replaceBunchVideo(clz, mFragmentIndex);
				// 替换mBunchVideo对象，获取新的短视频列表
				mBunchVideo = clz;
				if(!clz.allowPlay()) {
					if(isUserVisible) {
						showPlayErrorDialog(clz.getPlayErrMsg());
					}
				}
				if(mBunchVideo.status <= 0) {
					// 服务端没有返回状态时沿用之前的
					mBunchVideo.status = bunchVideoInfo.status;
				}
				// The view-created path skipped onViewReady for an empty list, so it is signalled
				// here before binding.
				if(mDelegateGroup != null) {
					mDelegateGroup.onViewReady(mRootView);
				}
				bindVideo(mBunchVideo, false);
				// This reruns the visibility checks now that the list exists, so a visible page
				// can show the play-error dialog and its delegates are notified.
				setUserVisible(isUserVisible, false);
			}
		});
	}
	
	/**
	 * Kept so a second dialog is not opened while one is already showing. Both confirm and cancel
	 * dismiss the dialog and send 5018.
	 */
	private Dialog mPlayErrorDialog;
	private void showPlayErrorDialog(String msg) {
		if(mPlayErrorDialog == null || !mPlayErrorDialog.isShowing()) {
			// This fixed text is used whenever the caller passes null or an empty message.
			String message = "当前音乐为付费歌曲，暂无法播放";
			if(!TextUtils.isEmpty(msg)){
				message = msg;
			}
			Activity activity = getActivity();
			mPlayErrorDialog = DialogUtils.showConfirmDialog(activity, "", message, "确定", false, true, new DialogUtils.DialogCallback() {
				@Override
		    	public void onConfirm(DialogInterface dialog) {
					dialog.dismiss();
					mFacade.sendEvent(5018);
			    }
				
				@Override
				public void onCancel(DialogInterface dialog) {
					dialog.dismiss();
					mFacade.sendEvent(5018);
				}
		    });
		}
	}
	
	/**
	* 绑定视频
	*/
	public void bindVideo(BunchVideo bunchVideo, boolean onViewCreated) {
		// A null entry is ignored. The flag is true when called from onViewCreated and false after
		// a fetch or a data refresh.
		if(bunchVideo != null) {
			if(mDelegateGroup != null) {
				mDelegateGroup.updateView(bunchVideo, onViewCreated);
			}
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(mDelegateGroup != null) {
			mDelegateGroup.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	/**
	* 网络状态变化的监听
	*/
	public void onNetworkStateChanged(boolean isConnection) {
		// When connected and visible, an entry with short videos forwards the change to the group,
		// and an empty one is fetched again. Nothing happens on reconnect for hidden pages or null
		// entries.
		if(isConnection) {
			if(isUserVisible && mBunchVideo != null) {
				if(mBunchVideo.shortVideoList != null && mBunchVideo.shortVideoList.size() > 0) {
					if(mDelegateGroup != null) {
						mDelegateGroup.onConnectionChanged(isConnection);
					}
				} else {
					if(isConnection) {
						loadBunchVideo(mBunchVideo);
					}
				}
			}
		}
		// The disconnect toast appears only for a visible page that the base class does not mark
		// as paused.
		if(!isConnection && isUserVisible && !paused) {
			ToastUtils2.makeTextToastWithDuration(getActivity(), "无法连接网络", 0).show();
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		Logger.debug("onResume mFragmentIndex -> " + mFragmentIndex + " isUserVisibleHint = " + isUserVisible);
		if(mDelegateGroup != null) {
			mDelegateGroup.onResume();
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		Logger.debug("onPause mFragmentIndex -> " + mFragmentIndex + " isUserVisibleHint = " + isUserVisible);
		if(mDelegateGroup != null) {
			mDelegateGroup.onPause();
		}
	}
	
	@Override
	public void onStop() {
		super.onStop();
		Logger.debug("onStop mFragmentIndex -> " + mFragmentIndex + " isUserVisibleHint = " + isUserVisible);
		if(mDelegateGroup != null) {
			mDelegateGroup.onStop();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Logger.debug("onDestroy mFragmentIndex -> " + mFragmentIndex + " isUserVisibleHint = " + isUserVisible);
		if(mDelegateGroup != null) {
			mDelegateGroup.onDestroy();
		}
		// The dialog is dismissed so it does not outlive the fragment.
		if(mPlayErrorDialog != null && mPlayErrorDialog.isShowing()) {
			mPlayErrorDialog.dismiss();
		}
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		Logger.debug("onDestroyView mFragmentIndex -> " + mFragmentIndex + " isUserVisibleHint = " + isUserVisible);
		// This undoes the registration in onViewCreated, so events stop reaching this page once
		// its view is gone.
		if(mFacade != null) {
			mFacade.removeDynamicPresenter(mEventPresenter);
		}
		if(mDelegateGroup != null) {
			mDelegateGroup.onPagePause();
		}
	}
	
	/**
	 * Receives facade events only between onViewCreated and onDestroyView. Every case that reads
	 * extras assumes a non-null Bundle.
	 */
	class PlayerEventListener extends BasePresenter implements Presenter {
		public PlayerEventListener(Facade facade) {
			super(facade);
		}
		
		@Override
		public void onEvent(int what, Bundle data) {
			Logger2.debug("BunchVideoPlayerFragment handleEvent: " + what);
			super.onEvent(what, data);
			switch (what) {
			case 1:// 网络状态变化
				boolean isConnection = data.getBoolean("extra_key_boolean");
				onNetworkStateChanged(isConnection);
				break;

			case 7:
				int status = data.getInt("extra_key_int");
				if(mDelegateGroup != null) {
					mDelegateGroup.onStatusChanged(status);
				}
				break;

			case 5003:// 界面可见
				boolean visibleToUser = data.getBoolean("extra_key_visible_to_user");
				Logger.debug("handleEvent isVisibleToUser = " + visibleToUser + " mFragmentIndex = " + mFragmentIndex);
				// A show event applies only to the current page, but a hide event applies to every
				// registered page.
				if(visibleToUser){
					if(mBunchVideoStore.getCurrentIndex() == mFragmentIndex) {
						setUserVisible(visibleToUser, true);
					}
				} else {
					setUserVisible(visibleToUser, true);
				}
				break;
				
			case 5004:// 视频是否允许播放判断
				// mBunchVideo is not null-checked here. It is non-null because the listener is
				// registered only when an entry exists.
				if(mBunchVideoStore.getCurrentIndex() == mFragmentIndex) {
					if(mBunchVideo.shortVideoList != null && mBunchVideo.shortVideoList.size() > 0) {
						if(!mBunchVideo.allowPlay()) {
							showPlayErrorDialog(mBunchVideo.getPlayErrMsg());
						}
					}
				}
				break;
				
			case 5022:
			case 5032:
			case 5038:
				if(isUserVisible && mBunchVideoStore.getCurrentIndex() == mFragmentIndex && mVideoDelegate != null) {
					mVideoDelegate.startPlay();
				}
				break;
				
			case 5023:
				if(mVideoDelegate != null) {
					mVideoDelegate.updateLayoutSize();
				}
				break;
				
			case 5025: // 翻页后的界面序号
				int fragmentIndex = data.getInt("extra_play_fragment_index");
				// Preloads the next page. For example, when page 3 is shown, the hidden fragment
				// with index 4 reloads its video list.
				if(mFragmentIndex == fragmentIndex + 1) {
					if(mVideoDelegate != null && !isUserVisible) {
						mVideoDelegate.reloadVideoList();
					}
				}
				break;
				
			case 5027:
			case 5031:
				if(isUserVisible && mBunchVideoStore.getCurrentIndex() == mFragmentIndex) {
					if(mVideoDelegate != null) {
						mVideoDelegate.pausePlay();
					}
				}
				break;
				
			case 5021:
				if(isUserVisible && mBunchVideoStore.getCurrentIndex() == mFragmentIndex) {
					int stateSegmentIndex = data.getInt("extra_key_segment_index");
					if(mDelegateGroup != null) {
						mDelegateGroup.onPlayIndexChanged(stateSegmentIndex);
					}
				}
				break;
				
			// The braces scope segmentIndex, so case 5019 can declare its own variable of the same
			// name.
			case 5026: {
				if(isUserVisible && mBunchVideoStore.getCurrentIndex() == mFragmentIndex) {
					int segmentIndex = data.getInt("extra_key_segment_index");
					if(mDelegateGroup != null) {
						mDelegateGroup.onPlayError(segmentIndex);
					}
				}
				break;
			}
				
			case 5019: {// 拖动进度条
				if(isUserVisible && mBunchVideoStore.getCurrentIndex() == mFragmentIndex) {
					int segmentIndex = data.getInt("extra_key_segment_index");
					int segmentPosition = data.getInt("extra_key_segment_seek_position");
					int totalPosition = data.getInt("extra_key_total_seek_position");
					if(mDelegateGroup != null) {
						// The total position is passed before the segment position, which is the
						// reverse of the order they are read in.
						mDelegateGroup.onSegmentSeek(segmentIndex, totalPosition, segmentPosition);
					}
				}
				break;
			}
				
			case 5005: // 分享
				if(isUserVisible && mBunchVideoStore.getCurrentIndex() == mFragmentIndex) {
					Logger2.debug("BunchShareDelegate doShare");
					if(mVideoDelegate != null){
						mVideoDelegate.pausePlay();
					}
					if(mShareDialog != null) {
						mShareDialog.show2();
					}
				}
				break;
				
			case 5033:// 刷新详情页数据
				// Only the index is checked, not visibility. updateAll rebinds everything, while
				// otherwise only the panel and comments for the changed segment are refreshed.
				if(mBunchVideoStore.getCurrentIndex() == mFragmentIndex) {
					boolean updateAll = data.getBoolean("extra_key_update_all");
					int changeSegmentIndex = data.getInt("extra_key_segment_index");
					if(updateAll) {
						bindVideo(mBunchVideo, false);
					} else {
						if(mVideoPanel != null) {
							mVideoPanel.onSegmentChanged(mBunchVideo, changeSegmentIndex);
						}
						if(mCommentController != null) {
							mCommentController.refreshCommentForSegment(mBunchVideo, changeSegmentIndex);
						}
					}
				}
				break;
				
			case 5024: // 关注状态变化
				if(isUserVisible && mBunchVideoStore.getCurrentIndex() == mFragmentIndex) {
					if(mVideoPanel != null) {
						int follow = data.getInt("extra_follow_state");
						long kugouId = data.getLong("extra_follow_kugou_id");
						mVideoPanel.onFollowChanged(follow, kugouId);
					}
				}
				break;

			case 5016:
				if(isUserVisible && mBunchVideoStore.getCurrentIndex() == mFragmentIndex) {
					if(mVideoDelegate != null){
						mVideoDelegate.togglePlay();
					}
				}
				break;
				
			case 5035:
				if(isUserVisible && mBunchVideoStore.getCurrentIndex() == mFragmentIndex) {
					if(mVideoPanel != null) {
						mVideoPanel.showMakeTip();
					}
				}
				break;

			case 5034:// 评论@列表
				// The list is read before the checks. It may be null if the extra is absent, and
				// is then passed on unchanged.
				ArrayList<SVMineFansFollowListEntity.SVMineFansFollowEntity> fansSelectedList = data.getParcelableArrayList("extra_key_comment_at_user_list");
				if(isUserVisible && mBunchVideoStore.getCurrentIndex() == mFragmentIndex) {
					if(mCommentController != null) {
						mCommentController.updateSelectedFans(fansSelectedList);
					}
				}
				break;
			}
		}
	}
}
