/*
 * Screen that lists one photo's comments and lets the user post a new comment or reply to an
 * existing one. CommentController does the network work and CommentInputBar handles typing. Both
 * report back only through CommentHandler, whose message codes 0 to 8 switch the views between the
 * loading, list and empty states. The owner id, photo id and photo index arrive as intent extras
 * written by start. The handler holds the activity weakly and drops messages once it is gone.
 */
package com.zaltatro.fanxing.core.modul.photo.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltatro.fanxing.core.common.base.BaseUIActivity;
import com.zaltatro.fanxing.core.common.session.UserSession;
import com.zaltatro.fanxing.core.modul.photo.adapter.PhotoCommentAdapter;
import com.zaltatro.fanxing.core.modul.photo.comment.CommentController;
import com.zaltatro.fanxing.core.modul.photo.comment.CommentInputBar;
import com.zaltatro.fanxing.core.modul.photo.entity.PhotoCommentInfo;
import com.zaltatro.fanxing.core.widget.ResizeLayout;
import com.zaltatro.fanxing.core.widget.ptr.PtrFrameLayout;
import com.zaltatro.fanxing.core.widget.ptr.PtrHandlerAdapter;
import com.zaltatro.shortvideo.common.util.ScreenUtils;
import com.zaltatro.shortvideoapp.R;

import java.lang.ref.WeakReference;
import java.util.List;

public class PhotoCommentListActivity extends BaseUIActivity implements
		View.OnClickListener {

	private PtrFrameLayout pullRefreshLayout;// 刷新控件
	private View loadingView;
	private View refreshView;
	private View inputRootView;
	
	private Dialog dialog;
	
	private PhotoCommentAdapter adapter;
	private CommentController commentController;
	private CommentInputBar commentInputBar;
	private CommentHandler handler;
	
	private PhotoCommentInfo selectedComment;

	private long userId = -1;
	private int photoId = -1;
	private int photoIdx = -1;

	/**
	 * These extra keys must match the ones read in onCreate.
	 */
	public static void start(Context context, long userId, int photoId, int photoIndex) {
		Intent it = new Intent(context, PhotoCommentListActivity.class);
		it.putExtra("UserId", userId);
		it.putExtra("PhotoId", photoId);
		it.putExtra("PhotoIndex", photoIndex);
		context.startActivity(it);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		enableTitleBar(true);
		setContentView(R.layout.fx_photo_comment_list_activity);
		initViews();
		// The handler is created before the controller and input bar because both are given it.
		handler = new CommentHandler(this);
		
		// Missing extras default to -1.
		userId = getIntent().getLongExtra("UserId", -1);
		photoId = getIntent().getIntExtra("PhotoId", -1);
		photoIdx = getIntent().getIntExtra("PhotoIndex", -1);
		commentController = new CommentController(this, handler, userId, photoId, photoIdx);
		// Starts the first-page fetch; initViews has already switched to the loading view.
		commentController.start();
		commentInputBar = new CommentInputBar(this, inputRootView, handler);
	}

	@Override
	protected void onDestroy() {
		// Dismisses any posting dialog still shown by the controller.
		commentController.release();
		dismissDialog();
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Closes the input panel before the default back handling finishes the screen.
		if(commentInputBar != null) {
			commentInputBar.hideInput();
		}
		super.onBackPressed();
	}
	
	private void dismissDialog() {
		if(dialog != null && dialog.isShowing())
			dialog.dismiss();
	}
	
	private void initViews() {
		pullRefreshLayout = (PtrFrameLayout) findView(R.id.fx_common_pulltorefresh_layout);
		loadingView = findView(R.id.fx_common_loading_layout);
		refreshView = findView(R.id.fx_common_refresh_layout);
		inputRootView = findView(R.id.input_root_layout);

		ImageView ivRefresh = (ImageView) findViewIn(refreshView, R.id.fx_common_refresh_img);
		ivRefresh.setImageResource(R.drawable.fx_ic_xiaomai_empty_10);
		
		adapter = new PhotoCommentAdapter(this);
		
		ListView listView = (ListView) findView(R.id.list_view);
		listView.setAdapter(adapter);

		// 开启下拉刷新
		pullRefreshLayout.setResistance(1.7f);
		pullRefreshLayout.setKeepHeaderWhenRefresh(true);
		pullRefreshLayout.setPtrHandler(new PtrHandlerAdapter() {
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				// A pull is answered by message 2 on success, or by 4 and 1 on failure.
				commentController.refresh();
			}
		});

		// 开启加载更多
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			private boolean atBottom;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == SCROLL_STATE_IDLE) {
					if (atBottom) {
						// More comments load only once scrolling stops at the bottom, not on every
						// scroll frame.
						commentController.loadMore();
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Example: with 20 items, first visible 12 and 7 visible, 19 >= 19, so the list
				// counts as at the bottom.
				atBottom = totalItemCount > 0
						&& firstVisibleItem + visibleItemCount >= totalItemCount - 1;
			}
		});
		adapter.setItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A tap opens the reply input, while a long press only records the selection.
				replyTo(position);
			}});
		adapter.setItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
					long id) {
				selectComment(position);
				return true;
			}});

		ResizeLayout resizeLayout = (ResizeLayout) findView(R.id.resizelayout);
		resizeLayout.setOnResizeListener(new ResizeLayout.ResizeListener() { 
			@Override
			public void onResize(int state, int keyboardHeight) {
				commentInputBar.onKeyboardChanged(state, keyboardHeight);
				// The title bar is restored on this resize state only while the input panel is
				// hidden.
				if(!inputRootView.isShown() && state == -2) {
					setTitleBarVisible(true);
				}
			}
		});
		addTopRightButton();
		// The screen stays in the loading state until the first message arrives.
		showLoading();
	}
	
	
    private void addTopRightButton() {
        View v = getLayoutInflater().inflate(R.layout.fx_photo_comment_list_top_right_layout, null);
        v.setOnClickListener(this);
        android.widget.LinearLayout.LayoutParams lp = new android.widget.LinearLayout.LayoutParams(
        		android.widget.LinearLayout.LayoutParams.WRAP_CONTENT, 
					android.widget.LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.rightMargin = ScreenUtils.dip2px(this, 10.0f);
        lp.gravity = Gravity.CENTER;
        addTopRightView(v, lp);
	}
	
	private void showLoading() {
		pullRefreshLayout.setVisibility(View.GONE);
		loadingView.setVisibility(View.VISIBLE);
		refreshView.setVisibility(View.GONE);
	}
	
	private void showList() {
		pullRefreshLayout.setVisibility(View.VISIBLE);
		loadingView.setVisibility(View.GONE);
		refreshView.setVisibility(View.GONE);
	}
	
	private void showRefreshText(String text) {
		TextView tvRefresh = (TextView) findViewIn(refreshView, R.id.fx_common_refresh_text);
		tvRefresh.setText(text);
	}
	
	private void showContent() {
		pullRefreshLayout.setVisibility(View.VISIBLE);
		loadingView.setVisibility(View.GONE);
		refreshView.setVisibility(View.GONE);
	}	
	private void stopRefresh() {
		if(pullRefreshLayout != null)
			pullRefreshLayout.refreshComplete();
	}

	private void showEmpty() {
		pullRefreshLayout.setVisibility(View.GONE);
		loadingView.setVisibility(View.GONE);
		refreshView.setVisibility(View.VISIBLE);
		showRefreshText("暂无评论哦~");
		// Tapping the empty view shows loading again and refetches the first page.
		refreshView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showLoading();
				commentController.refresh();
			}});
	}	
	
	/** 更新空界面状态 */
	public void updateEmptyState() {
		// Whether the screen is empty is decided only by the adapter's current items.
		if(adapter.getItems().isEmpty()) {
			showEmpty();
		} else {
			showContent();
		}
	}

	/**
	 * Reached through message 8, with the position in arg1.
	 */
	private void deleteComment(int position, PhotoCommentInfo item) {
		adapter.removeItemAt(position);
		adapter.notifyDataSetChanged();

		updateEmptyState();
	}
	
	private void addComment(PhotoCommentInfo item) {
		// Closes the input and restores the title bar before inserting the new comment at the top.
		commentInputBar.hideInput();
		setTitleBarVisible(true);

		adapter.addItem(0, item);

		updateEmptyState();
	}
	
	/** 设置评论列表数据 */
	private void setComments(List<PhotoCommentInfo> dataList) {
		// A null list leaves the adapter unchanged, but the empty state is still recomputed.
		if(adapter != null && dataList != null)
			adapter.setData(dataList);

		updateEmptyState();
	}

	/** 翻页追加评论列表数据 */
	private void appendComments(List<PhotoCommentInfo> dataList) {
		if(adapter != null && dataList != null)
			adapter.addData(dataList);

		updateEmptyState();
	}

	//====================================== 评论API
	private void selectComment(int position) {
    	if(userId != UserSession.getUserId() && userId != -1) {
    	}
		// Only remembers the comment, so the next send becomes a reply to it.
		selectedComment = adapter.getItem(position);
	}

	private void replyTo(int position) {
		// The stored comment is read later by message 5 to add the reply prefix.
		selectedComment = adapter.getItem(position);
		String tipText = String.format("回复%s:", selectedComment.nickName);
		commentInputBar.showReplyInput(tipText);
		setTitleBarVisible(false);
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(id == R.id.add_comment_btn) {// 添加评论按钮
			// Clearing the selection makes the next send a plain comment instead of a reply.
			selectedComment = null;
			commentInputBar.showNewCommentInput();
			setTitleBarVisible(false);
        }
	}
	
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
    	if(keyCode == KeyEvent.KEYCODE_BACK) {
			// Back is consumed only when it closed an open input panel; otherwise the default
			// handling runs.
			boolean consumed = commentInputBar.hideInputIfShowing();
			if(!inputRootView.isShown()) {
				setTitleBarVisible(true);
			}
			if(consumed) {
				return true;
			}
    	}
    	return super.onKeyUp(keyCode, event);
    }

    //====================================== 以下为消息
	private final static int MSG_SHOW_LOADING = 0;// 显示"加载中"
	private final static int MSG_ON_SHOW_REFRESH = 1;// 显示刷新提示文字
	private final static int MSG_ON_FIRST_PAGE = 2;// 返回第一页数据
	private final static int MSG_ON_NEXT_PAGE = 3;// 返回下一页数据
	private final static int MSG_ON_STOP_REFRESH = 4;// 停止刷新
	private final static int MSG_SEND_COMMENT = 5;// 提交评论内容
	private final static int MSG_HIDE_INPUT_PANEL = 6;// 收起输入面板
	private final static int MSG_ON_POST_COMMENT = 7;// 提交评论完成
	private final static int MSG_ON_SELECT_COMMENT_FOR_DELETE = 8;// 删除评论
	static class CommentHandler extends Handler {
		private WeakReference<PhotoCommentListActivity> activity;

		public CommentHandler(PhotoCommentListActivity activity) {
			this.activity = new WeakReference<PhotoCommentListActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			// Messages arriving after the activity has been collected are ignored.
			PhotoCommentListActivity a = activity.get();
			if (a == null)
				return;
			switch (msg.what) {
			case MSG_SHOW_LOADING:
				a.showLoading();
				break;
			case MSG_ON_SHOW_REFRESH:
				// Code 1 shows the empty view with the failure text in place of the default text.
				a.showEmpty();
				a.showRefreshText((String) msg.obj);
				break;
			case MSG_ON_FIRST_PAGE:// 返回第一页数据
				a.showContent();
				a.stopRefresh();
				a.setComments((List<PhotoCommentInfo>) msg.obj);
				// An empty first page switches to the empty view after the content view was shown.
				if(((List<PhotoCommentInfo>) msg.obj).size() == 0)
					a.showEmpty();
				else
					a.showContent();
				break;
			case MSG_ON_NEXT_PAGE:// 返回下一页数据
				a.showContent();
				a.stopRefresh();
				a.appendComments((List<PhotoCommentInfo>) msg.obj);
				a.showContent();
				break;
			case MSG_ON_STOP_REFRESH:// 停止刷新
				a.stopRefresh();
				break;
			case MSG_SEND_COMMENT: 
				// The selection is read when the message is handled, so a reply target chosen
				// before sending applies.
				a.commentController.sendComment(a.selectedComment, (String) msg.obj);
				break;
			case MSG_HIDE_INPUT_PANEL:
				a.commentInputBar.hideInput();
				a.setTitleBarVisible(true);
				break;
			case MSG_ON_POST_COMMENT:
				a.addComment((PhotoCommentInfo) msg.obj);
				break;
			case MSG_ON_SELECT_COMMENT_FOR_DELETE:
				a.deleteComment(msg.arg1, ((PhotoCommentInfo) msg.obj));
				break;
			}
		}
	}

}
