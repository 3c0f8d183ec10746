/*
 * Shows the message center home list: one row each for likes, follows, comments and assistant
 * messages, plus an at-me row when it has items. The inner MsgListPresenter first builds rows from
 * the MsgCenterManager cache, then pulls offline messages from the server, merges and saves them,
 * and rebuilds the rows. For any type still empty afterwards it asks that type's own list endpoint
 * for a single item. Loading starts only when the page is visible and tryLazyInit has run, and it
 * repeats on resume and on MsgCountChangedEvent; clicking a row opens that type's detail page, or
 * the login page when signed out.
 */
package com.zaltatro.shortvideoapp.module.msgcenter.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.zaltatro.fanxing.badge.manager.BadgeManager;
import com.zaltatro.fanxing.common.widget.HorizontalLayoutManager;
import com.zaltatro.fanxing.common.widget.LazyFragmentPagerAdapter;
import com.zaltatro.fanxing.core.common.base.HolderAdapter;
import com.zaltatro.fanxing.core.common.base.PageRouter;
import com.zaltatro.fanxing.core.common.session.UserSession;
import com.zaltatro.fanxing.core.common.utils.DateTimeUtil;
import com.zaltatro.fanxing.core.protocol.BaseProtocol;
import com.zaltatro.shortvideo.common.base.BaseRecyclerAdapter;
import com.zaltatro.shortvideo.common.util.Logger;
import com.zaltatro.shortvideoapp.common.SVBaseListFragment;
import com.zaltatro.shortvideoapp.common.SVFragContainerActivity;
import com.zaltatro.shortvideoapp.common.TopBarDelegate;
import com.zaltatro.shortvideoapp.coremodule.aboutme.entity.MsgContentEntity;
import com.zaltatro.shortvideoapp.coremodule.aboutme.entity.SVMineFansFollowListEntity;
import com.zaltatro.shortvideoapp.coremodule.aboutme.entity.SVMineLikeListEntity;
import com.zaltatro.shortvideoapp.coremodule.aboutme.entity.SVMsgSaveEntity;
import com.zaltatro.shortvideoapp.coremodule.aboutme.entity.SVOfflineMsgEntity;
import com.zaltatro.shortvideoapp.coremodule.aboutme.list.BaseListPresenter;
import com.zaltatro.shortvideoapp.coremodule.aboutme.list.ListContract;
import com.zaltatro.shortvideoapp.coremodule.aboutme.loader.AssistantMessageListRequest;
import com.zaltatro.shortvideoapp.coremodule.aboutme.loader.AtMeListRequest;
import com.zaltatro.shortvideoapp.coremodule.aboutme.loader.CommentListRequest;
import com.zaltatro.shortvideoapp.coremodule.aboutme.loader.CostarListRequest;
import com.zaltatro.shortvideoapp.coremodule.aboutme.loader.FansFollowListRequest;
import com.zaltatro.shortvideoapp.coremodule.aboutme.loader.LikeListRequest;
import com.zaltatro.shortvideoapp.coremodule.aboutme.loader.MessagePullRequest;
import com.zaltatro.shortvideoapp.module.msgcenter.adapter.MsgAdapter;
import com.zaltatro.shortvideoapp.module.msgcenter.event.MsgCountChangedEvent;
import com.zaltatro.shortvideoapp.module.msgcenter.manager.MsgCenterManager;
import com.zaltatro.shortvideoapp.module.msgcenter.entity.SVMsgAtmeEntity;
import com.zaltatro.shortvideoapp.module.msgcenter.entity.SVMsgCostarEntity;
import com.zaltatro.shortvideoapp.module.msgcenter.entity.SVMsgEntity;
import com.zaltatro.shortvideoapp.module.msgcenter.entity.SVMsgPixTxtEntity;
import com.zaltatro.shortvideoapp.module.player.entity.SVComment;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the list view while its inner presenter supplies the data; the pager drives loading
 * through tryLazyInit and setUserVisibleHint.
 */
public class SVMsgHomeFragment extends SVBaseListFragment implements
		LazyFragmentPagerAdapter.LazyItem {

	/**
	 * Created once in createAdapter and reused; getMsgEntity reads rows from it when a click
	 * arrives.
	 */
	private MsgAdapter messageAdapter;

	@Override
	public void setPresenter(Object presenter) {
		bindPresenter((ListContract.ListPresenter) presenter);
	}

	@Override
	protected boolean isPrimaryDelegateAuto() {
		return true;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		TopBarDelegate titleDelegate = getPrimaryDelegate();
		if (titleDelegate != null) {
			// titleVisible stays false unless showTitle was called before the view was created, in
			// which case the back arrow is kept.
			if (!titleVisible) {
				titleDelegate.setHomeAsUpVisibility(View.GONE);
			}
			titleDelegate.setTitle("消息");
		}
	}

	/**
	 * Set by tryLazyInit; until then onResume, lazyInit and visibility changes do not load, so a
	 * page the pager has not initialised stays idle.
	 */
	private boolean dataLoaded = false;

	// Fallback requests for empty message types run only once per fragment
	private boolean offlineFetched = false;

	@Override
	public void tryLazyInit() {
		// Marks the page ready even when hidden, so a later setUserVisibleHint(true) triggers the
		// first load through lazyInit.
		dataLoaded = true;
		if (getUserVisibleHint()) {
			super.tryLazyInit();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads on every return to the foreground, but only for the visible page that has been
		// initialised.
		if (getUserVisibleHint() && dataLoaded) {
			presenter.loadFirstPage(true);
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		Logger.debug("SVMsgHomeFragment", "setUserVisibleHint: " + isVisibleToUser);
		if (isVisibleToUser) {
			lazyInit();
		}
		// The badge manager is set visible only while this page is hidden.
		BadgeManager.getInstance().setVisible(!getUserVisibleHint());
	}

	@Override
	protected void lazyInit() {
		if (getUserVisibleHint() && dataLoaded) {
			presenter.loadFirstPage(true);
		}
	}

	private SVMsgEntity getMsgEntity(int position) {
		// Returns null when the adapter has not been created; the click handler treats that as no
		// row.
		return messageAdapter != null ? messageAdapter.getItem(position) : null;
	}

	@Override
	public RecyclerView.LayoutManager createLayoutManager() {
		return new HorizontalLayoutManager(getContext());
	}

	@Override
	public HolderAdapter<SVMsgEntity, BaseRecyclerAdapter.BaseViewHolder<SVMsgEntity>> createAdapter() {
		// The null check keeps a single adapter and a single listener across repeated calls.
		if (messageAdapter == null) {
			messageAdapter = new MsgAdapter();
			messageAdapter
					.setOnItemClickListener(new WeakItemClickListener(this));
		}
		return messageAdapter;
	}

	/**
	 * Static and holding only a weak reference, so the adapter does not keep the fragment alive;
	 * clicks after the fragment is collected do nothing.
	 */
	private static class WeakItemClickListener implements
			BaseRecyclerAdapter.OnItemClickListener {
		WeakReference<SVMsgHomeFragment> fragmentRef = null;

		public WeakItemClickListener(SVMsgHomeFragment fragment) {
			fragmentRef = new WeakReference<SVMsgHomeFragment>(fragment);
		}

		@Override
		public void onItemClick(final View itemView, final int position) {
			final SVMsgHomeFragment fragment = fragmentRef.get();
			if (fragment != null) {
				// Signed-out users are sent to login with request code 301 instead of the detail
				// page.
				if (!UserSession.isLoggedIn()) {
					PageRouter.startLoginFromFragment(fragment, 301);
					return;
				}

				final SVMsgEntity msgEntity = fragment.getMsgEntity(position);
				if (msgEntity != null) {
					// The row's tag id picks both the detail fragment class and its title; when no
					// class is found nothing opens, but the click is still reported.
					Class fragClazz = SVMsgEntity
							.getMsgTagFragment(msgEntity.getMsgTagId());
					Bundle bundle = new Bundle();
					// The detail page receives the current user's id under KEY_KG_ID.
					bundle.putLong("KEY_KG_ID", UserSession.getKugouId());
					if (fragClazz != null) {
						fragment.startFragmentInContainer(fragClazz,
								SVMsgEntity.getTitleStr(msgEntity.getMsgTagId()), bundle);
					}

					SVMsgEntity.onReport(msgEntity.getMsgTagId());
				}
			}
		}
	}

	@Override
	protected ListContract.ListPresenter createPresenter() {
		// The fragment's arguments are handed to BaseListPresenter unchanged.
		return new MsgListPresenter(this, getArguments());
	}

	@Override
	protected int getMessageType() {
		return 0;
	}

	private void startFragmentInContainer(
			Class fragClazz, String msgAtme,
			Bundle bundle) {
		SVFragContainerActivity.startWithTitle(getActivity(), fragClazz,
				msgAtme, bundle);
	}

	@Override
	public void bindPresenter(ListContract.ListPresenter presenter) {

	}

	@Override
	public boolean canLoadMore() {
		// The list is a fixed set of rows, so paging is off here and in the presenter.
		return false;
	}

	@Override
	public void onLoadError(boolean show, int request,
							String errorMessage) {
		super.onLoadError(show, request, errorMessage);
	}

	@Override
	public void onNextPageState(boolean hasMore) {

	}

	@Override
	public void onDataLoaded(boolean firstPage, List data) {
		super.onDataLoaded(firstPage, data);
	}

	public void onEventMainThread(MsgCountChangedEvent e) {
		// Rebuilds the rows when the message count changes, but only while visible; the presenter
		// null check covers events that arrive before the presenter exists.
		if (getUserVisibleHint() && presenter != null) {
			presenter.loadFirstPage(true);
		}
	}

	class MsgListPresenter extends
			BaseListPresenter<SVMsgEntity> {
		/**
		 * True while a pull request is in flight; each pull callback clears it so a later load can
		 * pull again.
		 */
		private boolean pulling = false;
		public MsgListPresenter(ListContract.ListView2<SVMsgEntity> listView2, Bundle outBundle) {
			super(listView2, outBundle);
		}

		@Override
		public boolean isLoadMoreEnabled() {
			return false;
		}

		@Override
		public void onInit(Bundle params) {
		}

		@Override
		public void loadFirstPage(boolean cleanMode) {
			// The cached state is shown first so rows appear without waiting; the pull then runs
			// asynchronously, and its own pulling flag stops duplicate requests.
			if (!isRequesting()) {
				SVMsgSaveEntity mEntity = MsgCenterManager.getSaveEntity();
				buildMsgList(mEntity);
				pullOfflineMsgs(UserSession.getKugouId());
				onRequestFinished();
			}
		}

		/**
		 * Writes the text, latest time and count of one cached message type into a row and returns
		 * whether the type has any items. msgId selects the type: 1 likes, 2 comments, 3 follows,
		 * 4 costar, 5 assistant, 8 at-me; any other id leaves the row untouched and returns false.
		 */
		private boolean fillMsgContent(SVMsgEntity msgEntity, SVMsgSaveEntity oldEntity, int msgId, String suffix) {
			boolean isHasContent = false;
			switch (msgId) {
				case 1:
					SVOfflineMsgEntity likes = oldEntity.getLikes();
					StringBuilder contentLike = new StringBuilder();
					for (int i = 0; i < likes.getItems().size(); i++) {
						// A positive count caps how many names are joined, and zero or less uses
						// every item. Example: items A and B with count 1 give "@A " followed by
						// the suffix.
						if (likes.count > 0 && i >= likes.count) {
							break;
						}
						isHasContent = true;
						MsgContentEntity msgContentEntity = likes.getItems().get(i);
						if (msgContentEntity != null && !TextUtils.isEmpty(msgContentEntity.nick_name)) {
							contentLike.append("@");
							contentLike.append(msgContentEntity.nick_name);
							contentLike.append(" ");
						}
					}
					// The suffix is added only when at least one name was written, so a type with
					// no usable names gives empty text.
					if (!TextUtils.isEmpty(contentLike.toString())) {
						contentLike.append(suffix);
					}
					// The row gets the built text, the type's latest_time, an empty third argument
					// and the cached count, even when there are no items.
					msgEntity.toUpdateMsg(contentLike.toString(), likes.latest_time, "", likes.count);
					break;
				case 2:
					SVOfflineMsgEntity comments = oldEntity.getComments();
					StringBuilder contentComment = new StringBuilder();
					for (int i = 0; i < comments.getItems().size(); i++) {
						isHasContent = true;
						// Each comment adds its nick name, a colon and its content; several items
						// are appended back to back.
						contentComment.append(comments.getItems().get(i).nick_name);
						contentComment.append(":");
						contentComment.append(comments.getItems().get(i).content);
					}
					msgEntity.toUpdateMsg(contentComment.toString(), comments.latest_time,
							"", comments.count);
					break;
				case 3:
					SVOfflineMsgEntity follows = oldEntity.getFocus();
					StringBuilder contentFollow = new StringBuilder();
					for (int i = 0; i < follows.getItems().size(); i++) {
						if (follows.count > 0 && i >= follows.count) {
							break;
						}
						isHasContent = true;
						MsgContentEntity msgContentEntity = follows.getItems().get(i);
						if (msgContentEntity != null && !TextUtils.isEmpty(msgContentEntity.nick_name)) {
							contentFollow.append("@");
							contentFollow.append(msgContentEntity.nick_name);
							contentFollow.append(" ");
						}
					}
					if (!TextUtils.isEmpty(contentFollow.toString())) {
						contentFollow.append(suffix);
					}
					msgEntity.toUpdateMsg(contentFollow.toString(), follows.latest_time, "", follows.count);
					break;
				case 4:
					SVOfflineMsgEntity costars = oldEntity.getCostar();
					StringBuilder contentCostar = new StringBuilder();
					for (int i = 0; i < costars.getItems().size(); i++) {
						isHasContent = true;
						contentCostar.append(costars.getItems().get(i).nick_name);
						// Each costar item becomes a sentence built from its nick name and its
						// video title.
						contentCostar.append("合演了你的视频《");
						contentCostar.append(costars.getItems().get(i).title);
						contentCostar.append("》，快去看看吧");
					}
					msgEntity.toUpdateMsg(contentCostar.toString(), costars.latest_time, "", costars.count);
					break;
				case 5:
					SVOfflineMsgEntity assistants = oldEntity.getZhushou();
					String contentAssistant = "";
					for (int i = 0; i < assistants.getItems().size(); i++) {
						isHasContent = true;
						// Any non-empty list sets the text to the first item's title.
						contentAssistant = assistants.getItems().get(0).title;
					}
					msgEntity.toUpdateMsg(contentAssistant, assistants.latest_time, "", assistants.count);
					break;
				case 8:
					SVOfflineMsgEntity atmes = oldEntity.getAtme();
					String contentAtme = "";
					for (int i = 0; i < atmes.getItems().size(); i++) {
						isHasContent = true;
						contentAtme = atmes.getItems().get(0).title;
					}
					msgEntity.toUpdateMsg(contentAtme, atmes.latest_time, "", atmes.count);
					break;
			}
			return isHasContent;
		}

		/**
		 * Rows are added in a fixed order: likes, follows, comments, at-me, assistant. The
		 * SVMsgEntity constructor argument differs from the msgId given to fillMsgContent, and the
		 * at-me row is left out when it has no items.
		 */
		private void buildMsgList(SVMsgSaveEntity result) {
			List<SVMsgEntity> listMsg = new ArrayList<SVMsgEntity>();

			SVMsgEntity dianZanEntity = new SVMsgEntity(0);
			fillMsgContent(dianZanEntity, result, 1, "点赞了你");
			listMsg.add(dianZanEntity);

			SVMsgEntity userEntity = new SVMsgEntity(2);
			fillMsgContent(userEntity, result, 3, "关注了你");
			listMsg.add(userEntity);

			SVMsgEntity noteEntity = new SVMsgEntity(1);
			fillMsgContent(noteEntity, result, 2, "");
			listMsg.add(noteEntity);

			SVMsgEntity atmeEntity = new SVMsgEntity(7);
			boolean atmeFlag = fillMsgContent(atmeEntity, result, 8, "");
			if (atmeFlag) {
				listMsg.add(atmeEntity);
			}

			SVMsgEntity systemEntity = new SVMsgEntity(4);
			fillMsgContent(systemEntity, result, 5, "");
			listMsg.add(systemEntity);

			// Each call replaces the whole list as a first page.
			listView.onDataLoaded(true, listMsg);
		}

		/**
		 * kugouId is captured at request time so a reply is used only if the same user is still
		 * signed in.
		 */
		private void pullOfflineMsgs(final long kugouId) {
			if (!pulling) {
				pulling = true;
			} else {
				return;
			}
			MessagePullRequest pullOfflineProtocol = new MessagePullRequest(
					SVMsgHomeFragment.this.getContext());
			pullOfflineProtocol.pullMessages(UserSession.getKugouId(),
					new BaseProtocol.ClassObjectHandler<SVMsgSaveEntity>() {

						@Override
						public void onObject(SVMsgSaveEntity result) {
							pulling = false;
							// Drops replies that arrive after the fragment is detached or while
							// its activity is finishing.
							if (isActivityFinishing() || !isAdded()) {
								return;
							}
							// A null reply still triggers the one-time fallback fetch.
							if (result == null) {
								fetchMissingTypes();
							} else if (UserSession.getKugouId() == kugouId) {
								result.kugouId = kugouId;
								// Merge, rebuild from the merged cache, then persist it, so the
								// screen and the saved copy match; the fallback runs last so it
								// sees the merged data.
								MsgCenterManager.mergeEntity(true, result);
								SVMsgSaveEntity mEntity = MsgCenterManager.getSaveEntity();
								buildMsgList(mEntity);
								MsgCenterManager.saveToLocal();
								fetchMissingTypes();
							}
						}

						@Override
						public void onNetworkError() {
							// A network error only clears the flag and skips the fallback, so
							// offlineFetched keeps its value and a later load can still run it.
							pulling = false;
						}

						@Override
						public void onFail(Integer errorCode, String errorMessage) {
							pulling = false;
							if (isActivityFinishing() || !isAdded()) {
								return;
							}
							fetchMissingTypes();
						}
					});
		}

		/**
		 * Reads the cache once and, for each type with no items, requests page 1 with size 1 from
		 * that type's list endpoint; each reply with data inserts one message into the cache and
		 * rebuilds the rows. The six replies arrive independently, so the rows may be rebuilt
		 * several times, and every error callback does nothing.
		 */
		private void fetchMissingTypes() {
			if (offlineFetched) {
				return;
			}
			// Set before any request is sent, so repeated calls in this fragment return early even
			// if every request fails.
			offlineFetched = true;

			SVMsgSaveEntity oldEntity = MsgCenterManager.getSaveEntity();

			if (oldEntity.getLikes().getItems().isEmpty()) {
				// 当本地和服务器都为空时,从服务器拉取一次(本地有数据时无需拉取)
				// 这里每次只拉取一条数据
				LikeListRequest likeListRequest = new LikeListRequest(
						SVMsgHomeFragment.this.getActivity());
				likeListRequest.fetchLikeList(
						UserSession.getKugouId(), 1, 1,
						new BaseProtocol.GenericObjectHandler<SVMineLikeListEntity>() {
							@Override
							public void onObject(SVMineLikeListEntity likeListEntity) {
								if (likeListEntity != null && likeListEntity.list != null && likeListEntity.list.size() > 0) {
									SVMineLikeListEntity.SVMineLikeEntity likeEntity = likeListEntity.list.get(0);
									if (likeEntity != null) {
										// The like is stored under type 1, the id that case 1 of
										// fillMsgContent reads, with only the nick name filled.
										MsgCenterManager.insertMessage(1,
												new MsgContentEntity(0, likeEntity.nick_name, "", ""), likeEntity.time, false);
										SVMsgSaveEntity mEntity = MsgCenterManager.getSaveEntity();
										buildMsgList(mEntity);
									}
								}
							}

							@Override
							public void onNetworkError() {
							}

							@Override
							public void onError(int err, String errMsg) {
							}
						});
			}

			// The follow fallback uses FansFollowListRequest with 0 as its second constructor
			// argument and stores its result under type 3.
			if (oldEntity.getFocus().getItems().isEmpty()) {
				// 当本地和服务器都为空时,从服务器拉取一次(本地有数据时无需拉取)
				// 这里每次只拉取一条数据
				FansFollowListRequest fansRequest = new FansFollowListRequest(
						SVMsgHomeFragment.this.getActivity(), 0);
				fansRequest.fetchFansFollowList(
						UserSession.getKugouId(), 1, 1,
						new BaseProtocol.GenericObjectHandler<SVMineFansFollowListEntity>() {
							@Override
							public void onObject(SVMineFansFollowListEntity fanEntity) {
								if (fanEntity != null && fanEntity.list != null && fanEntity.list.size() > 0) {
									SVMineFansFollowListEntity.SVMineFansFollowEntity fanFollowEntity = fanEntity.list.get(0);
									if (fanFollowEntity != null) {
										MsgCenterManager.insertMessage(3,
												new MsgContentEntity(0, fanFollowEntity.nick_name, "", ""), fanFollowEntity.time, false);
										SVMsgSaveEntity mEntity = MsgCenterManager.getSaveEntity();
										buildMsgList(mEntity);
									}
								}
							}

							@Override
							public void onNetworkError() {
							}

							@Override
							public void onError(int err, String errMsg) {
							}
						});
			}

			if (oldEntity.getComments().getItems().isEmpty()) {
				new CommentListRequest(SVMsgHomeFragment.this.getActivity()).fetchCommentList(
						1, 1, UserSession.getKugouId(),
						new BaseProtocol.CountListHandler<SVComment>() {
							@Override
							public void onCountList(int total, List<SVComment> data) {
								if (data != null && data.size() > 0) {
									SVComment comment = data.get(0);
									MsgCenterManager.insertMessage(2,
											new MsgContentEntity(0, comment.user_name, comment.content, ""), DateTimeUtil.parseDateTime(comment.addtime) / 1000, false);
									SVMsgSaveEntity mEntity = MsgCenterManager.getSaveEntity();
									buildMsgList(mEntity);
								}
							}

							@Override
							public void onNetworkError() {
							}

							@Override
							public void onFail(Integer errorCode, String errorMessage) {
							}
						});
			}

			if (oldEntity.getCostar().getItems().isEmpty()) {
				// This request takes no user id; the nick name and video title are stored for the
				// sentence that case 4 builds.
				CostarListRequest costarListRequest = new CostarListRequest(SVMsgHomeFragment.this.getActivity());
				costarListRequest.fetchCostarList(1, 1,
						new BaseProtocol.HasNextListHandler<SVMsgCostarEntity>() {
							@Override
							public void onHasNextList(boolean hasNext, List<SVMsgCostarEntity> data) {
								if (data != null && data.size() > 0) {
									SVMsgCostarEntity costar = data.get(0);
									MsgCenterManager.insertMessage(4,
											new MsgContentEntity(0, costar.nick_name, "", costar.title), costar.time, false);
									SVMsgSaveEntity mEntity = MsgCenterManager.getSaveEntity();
									buildMsgList(mEntity);
								}
							}

							@Override
							public void onNetworkError() {

							}

							@Override
							public void onFail(Integer errorCode, String errorMessage) {

							}
						});
			}

			if (oldEntity.getZhushou().getItems().isEmpty()) {
				// Assistant messages store only their title and create_time.
				AssistantMessageListRequest assistantRequest = new AssistantMessageListRequest(SVMsgHomeFragment.this.getActivity());
				assistantRequest.fetchAssistantMessages(
						1, 1, new BaseProtocol.HasNextListHandler<SVMsgPixTxtEntity>() {
							@Override
							public void onHasNextList(boolean hasNext, List<SVMsgPixTxtEntity> data) {
								if (data != null && data.size() > 0) {
									SVMsgPixTxtEntity zhushou = data.get(0);
									MsgCenterManager.insertMessage(5,
											new MsgContentEntity(0, "", "", zhushou.title), zhushou.create_time, false);
									SVMsgSaveEntity mEntity = MsgCenterManager.getSaveEntity();
									buildMsgList(mEntity);
								}
							}

							@Override
							public void onNetworkError() {

							}

							@Override
							public void onFail(Integer errorCode, String errorMessage) {

							}
						});
			}

			// This fallback can fill the at-me row that buildMsgList otherwise leaves out, so the
			// row appears once data arrives.
			if (oldEntity.getAtme().getItems().isEmpty()) {
				AtMeListRequest atmeRequest = new AtMeListRequest(SVMsgHomeFragment.this.getActivity());
				atmeRequest.fetchAtMeList(
						1, 1, new BaseProtocol.HasNextListHandler<SVMsgAtmeEntity>() {
							@Override
							public void onHasNextList(boolean hasNext, List<SVMsgAtmeEntity> data) {
								if (data != null && data.size() > 0) {
									SVMsgAtmeEntity zhushou = data.get(0);
									// Type 1 and type 2 mentions get fixed text for a mention in a
									// video or in a comment; any other type uses the item's title.
									MsgCenterManager.insertMessage(8,
											new MsgContentEntity(0, "", "",
													zhushou.type == 1 ? "有好友在视频中@了你" : (zhushou.type == 2 ? "有好友在评论中@了你" : zhushou.title)), zhushou.time, false);
									SVMsgSaveEntity mEntity = MsgCenterManager.getSaveEntity();
									buildMsgList(mEntity);
								}
							}

							@Override
							public void onNetworkError() {

							}

							@Override
							public void onFail(Integer errorCode, String errorMessage) {

							}
						});
			}
		}
	}

	@Override
	public void onShow() {

	}

	@Override
	public void onRelease() {

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

	}

	/**
	 * Read only in onViewCreated, so showTitle must be called before the view is created to have
	 * any effect.
	 */
	private boolean titleVisible = false;

	public void showTitle() {
		titleVisible = true;
	}
}
