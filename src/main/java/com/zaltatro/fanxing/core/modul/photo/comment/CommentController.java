/*
 * Loads one photo's comments page by page and posts new comments through the comment protocols. It
 * reports every result to the owning screen as Handler messages 1, 2, 3, 4 and 7. The loading flag
 * keeps first-page and next-page fetches from overlapping, and pageNumber and hasMore carry the
 * paging position between them. After a successful first page or a successful post, the server's
 * total comment count goes out on the default EventBus, keyed by photoIdx. Callers call start
 * once, then refresh, loadMore and sendComment as needed, and release when the screen closes so
 * the posting dialog is dropped.
 */
package com.zaltatro.fanxing.core.modul.photo.comment;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;

import com.zaltatro.fanxing.core.common.base.PageRouter;
import com.zaltatro.fanxing.core.common.session.UserSession;
import com.zaltatro.fanxing.core.common.utils.DialogUtils;
import com.zaltatro.fanxing.core.common.utils.HandlerUtil;
import com.zaltatro.fanxing.core.common.utils.IntPair;
import com.zaltatro.fanxing.core.common.utils.ToastUtils2;
import com.zaltatro.fanxing.core.modul.photo.entity.PhotoCommentInfo;
import com.zaltatro.fanxing.core.modul.photo.event.PhotoMessage;
import com.zaltatro.fanxing.core.protocol.BaseProtocol;
import com.zaltatro.fanxing.core.protocol.photo.PhotoCommentListProtocol;
import com.zaltatro.fanxing.core.protocol.photo.SetCommentProtocol;

import de.greenrobot.event.EventBus;

import java.util.List;

public class CommentController {

	private Activity activity;
	private Handler handler;
	private int photoId = -1;
	/**
	 * Position of the photo in the caller's list; it is used only to key the comment-count event.
	 */
	private int photoIdx = -1;
    private long userId;
    private boolean isOwnPhoto = true;
	
	public CommentController(Activity activity, Handler handler, long userId, int photoId, int photoIdx) {
		this.activity = activity;
		this.handler = handler;
		this.userId = userId;
		this.photoId = photoId;
		this.photoIdx = photoIdx;
        // True only when the session id equals userId and userId is not -1, so an unknown owner
        // never counts as your own photo; the flag is passed to every list request.
        isOwnPhoto = UserSession.getKugouId() == this.userId && this.userId != -1;
	}

	private int pageNumber = 1;
	/**
	 * A page that comes back with exactly 50 items is taken to mean more may follow.
	 */
	private int pageSize = 50;
	//============ 分页相关 ==============
	private boolean hasMore = true;
	/**
	 * Set just before a page request and cleared in every callback of both page fetches, so a
	 * failed request never leaves paging locked.
	 */
	private boolean loading = false;
	
	/**
	 * Only postComment creates this dialog, and each of its callbacks dismisses it.
	 */
	private Dialog loadingDialog = null;
	
	private Activity getActivity() {
		return activity;
	}
	
	public void start() {
		fetchFirstPage();
	}
	
	public void release() {
		dismissDialog();
	}
	
	public void refresh() {
		fetchFirstPage();
	}
	
	public void loadMore() {
		fetchNextPage();
	}
	
	public void sendComment(PhotoCommentInfo selectedComment, String text) {
		// A guest is sent to login and the typed text is dropped.
		if (!UserSession.isLoggedIn()) {
			PageRouter.startLogin(getActivity());
			return;
		}
		if(selectedComment != null) {
			// A reply is sent as prefixed text, e.g. nickName Ann and text hi become 回复Ann:hi.
			text = String.format("回复%s:%s", selectedComment.nickName, text);
		}
		postComment(text);
	}

	private void dismissDialog() {
		if(loadingDialog != null && loadingDialog.isShowing())
			loadingDialog.dismiss();
	}
	
	// 消息 1: 显示刷新提示, 2: 第一页数据, 3: 下一页数据, 4: 停止刷新, 7: 提交评论完成
	private void fetchFirstPage() {
		// A refresh while any page is loading is ignored and sends no message.
		if(loading)
			return;

		loading = true;
		// Restarting at page 1 makes the next loadMore continue from page 2 after a full first
		// page.
		pageNumber = 1;
		final PhotoCommentListProtocol p = new PhotoCommentListProtocol(getActivity());
		p.getCommentList(photoId, pageNumber, pageSize, isOwnPhoto,
				new BaseProtocol.CountListHandler<PhotoCommentInfo>() {
			@Override
			public void onNetworkError() {
				loading = false;
				// Both failure paths stop the pull header with 4, then send 1 with text that the
				// screen shows in its empty view.
				HandlerUtil.sendEmptyMessage(handler, 4);
				HandlerUtil.sendMessage(handler, 1, "网络好像有问题");
			}
			@Override
			public void onFail(Integer errorCode, String failMsg) {
				loading = false;
				HandlerUtil.sendEmptyMessage(handler, 4);
				HandlerUtil.sendMessage(handler, 1, failMsg);
			}
			@Override
			public void onCountList(int count, List<PhotoCommentInfo> list) {
				loading = false;
				// Example: 50 items set hasMore and move pageNumber to 2, while 30 items or a null
				// list end paging.
				hasMore = list != null && list.size() >= pageSize;
				if(hasMore)
					pageNumber++;
				HandlerUtil.sendMessage(handler, 2, list);

				// The server's total count is tied to the photo index so other views can update
				// their counters.
				EventBus.getDefault().post(new PhotoMessage(PhotoMessage.WHAT_COMMENT_COUNT, 
						new IntPair(photoIdx, count)));
			}});
	}
	
	private void fetchNextPage() {
		// Even when nothing is fetched, 4 is sent so the screen's refresh state is always stopped.
		if(!hasMore || loading) {
			HandlerUtil.sendEmptyMessage(handler, 4);
			return;
		}
		loading = true;
		final PhotoCommentListProtocol p = new PhotoCommentListProtocol(getActivity());
		p.getCommentList(photoId, pageNumber, pageSize, isOwnPhoto,
				new BaseProtocol.CountListHandler<PhotoCommentInfo>() {
			@Override
			public void onNetworkError() {
				loading = false;
				HandlerUtil.sendEmptyMessage(handler, 4);
				// Next-page failures only toast, so the comments already shown stay visible.
				ToastUtils2.makeTextToast(getActivity(), "网络好像有问题");
			}
			@Override
			public void onFail(Integer errorCode, String failMsg) {
				loading = false;
				HandlerUtil.sendEmptyMessage(handler, 4);
				ToastUtils2.makeTextToast(getActivity(), failMsg);
			}
			@Override
			public void onCountList(int count, List<PhotoCommentInfo> list) {
				loading = false;
				hasMore = list != null && list.size() >= pageSize;
				if(hasMore)
					pageNumber++;
				HandlerUtil.sendMessage(handler, 3, list);
			}});
	}
	
	private void postComment(String text) {
		// The dialog appears before the request, and each outcome dismisses it first.
		loadingDialog = DialogUtils.showLoadingDialog(getActivity());
		final SetCommentProtocol p = new SetCommentProtocol(getActivity());
		p.setComment(photoId, text,
				new BaseProtocol.ClassObjectHandler<PhotoCommentInfo>() {
			
			@Override
			public void onNetworkError() {
				dismissDialog();
				ToastUtils2.makeTextToast(getActivity(), "网络好像有问题");
			}
			
			@Override
			public void onFail(Integer errorCode, String failMsg) {
				dismissDialog();
				ToastUtils2.makeTextToast(getActivity(), failMsg);
			}
			@Override
			public void onObject(PhotoCommentInfo item) {
				dismissDialog();
				// Message 7 carries the created comment, which the screen inserts at the top.
				HandlerUtil.sendMessage(handler, 7, item);

				updateCommentCount();
			}});
	}

	private void updateCommentCount() {
		final PhotoCommentListProtocol p = new PhotoCommentListProtocol(getActivity());
		// Page 1 with size 1 is requested only to learn the total count; failures are ignored
		// silently.
		p.getCommentList(photoId, 1, 1, isOwnPhoto,
				new BaseProtocol.CountListHandler<PhotoCommentInfo>() {
			
			@Override
			public void onNetworkError() {
			}
			@Override
			public void onFail(Integer errorCode, String failMsg) {
			}
			@Override
			public void onCountList(int count, List<PhotoCommentInfo> list) {
				EventBus.getDefault().post(new PhotoMessage(PhotoMessage.WHAT_COMMENT_COUNT, 
						new IntPair(photoIdx, count)));
			}});
	}

}
