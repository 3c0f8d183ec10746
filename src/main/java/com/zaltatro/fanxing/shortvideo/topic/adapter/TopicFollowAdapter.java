/*
 * Feeds a RecyclerView with follow-feed entities, each shown as an SvFollowItemView, plus an
 * optional footer row after the last entity. Callers load data with setItems or appendItems and
 * turn the footer on with setShowFooter. getItemCount and getItemViewType read the shared items
 * list, the isEmpty flag and showFooter to decide how many rows exist and which one is the footer.
 * Item views are sized once, from the screen width, when they are created, and are bound with the
 * host activity and the shared action listener. The getVisible* helpers walk the layout manager's
 * visible range to collect entities, views, or the first playable item.
 */
package com.zaltatro.fanxing.shortvideo.topic.adapter;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatro.shortvideo.common.util.ScreenUtils;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.module.homepage.entity.SvFollowEntity;
import com.zaltatro.shortvideoapp.module.homepage.widget.SvFollowItemView;
import com.zaltatro.shortvideoapp.module.homepage.widget.SvFollowVideoLayout;
import com.zaltatro.shortvideoapp.module.player.PlayItem;

import java.util.ArrayList;
import java.util.List;

public class TopicFollowAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	private LayoutInflater inflater;
	private ArrayList<SvFollowEntity> items;
	private Activity activity;
	/**
	 * Only setItems sets this to true, when it receives an empty list, and appendItems resets it.
	 * While it is true getItemCount reports 0 rows, including the footer. clear() does not change
	 * it.
	 */
	private boolean isEmpty = false;
	private int screenWidth;
	/**
	 * The footer takes the index just past the last entity. setShowFooter does not notify the
	 * adapter by itself.
	 */
	private boolean showFooter = false;
	private TopicFollowAdapter.OnFollowActionListener actionListener;

	public TopicFollowAdapter(Activity activity) {
		this.activity = activity;
		this.inflater = LayoutInflater.from(this.activity);
		this.items = new ArrayList<SvFollowEntity>();
		this.screenWidth = ScreenUtils.getScreenWidth(this.activity);
	}

	public void setShowFooter(boolean show){
		this.showFooter = show;
	}

	// 2: footer, 1: follow item
	@Override
	public int getItemViewType(int position) {
		// The footer is the row at index getDataCount(). For example, with 5 entities and the
		// footer on, position 5 is type 2 and positions 0–4 are type 1.
		if(showFooter && position == getDataCount()){
			return 2;
		}
		return 1;
	}

	/**
	 * A null list is ignored and nothing is notified. A non-null list replaces the contents, and
	 * if it is empty, isEmpty is set so no rows are shown.
	 */
	public void setItems(List<SvFollowEntity> playlists) {
		if (playlists != null) {
			items.clear();
			items.addAll(playlists);
			isEmpty = false;
			if(items == null || items.isEmpty()){
				isEmpty = true;
			}
			notifyDataSetChanged();
		}
	}

	public void appendItems(List<SvFollowEntity> opusInfos) {
		// Null or empty lists are skipped without a notification. Other lists are added to the end
		// and clear isEmpty.
		if (opusInfos != null && !opusInfos.isEmpty()) {
			items.addAll(opusInfos);
			isEmpty = false;
			notifyDataSetChanged();
		}
	}

	public void clear() {
		items.clear();
		notifyDataSetChanged();
	}

	public ArrayList<SvFollowEntity> getItems() {
		// This is the live backing list, so edits made through it bypass notifyDataSetChanged.
		return items;
	}

	public int getDataCount() {
		return items.size();
	}

	public SvFollowEntity getItem(int position) {
		int realPos =  position;
		// Positions out of range, including the footer row, give null.
		return realPos >= 0 && realPos < getDataCount() ? items.get(realPos) : null;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
		if(type == 2){
			return new TopicFollowAdapter.FootViewHolder(inflater.inflate(R.layout.sv_follow_main_list_foot_item_layout, parent, false));
		}
		return new TopicFollowAdapter.ItemViewHolder(inflater.inflate(R.layout.sv_follow_main_list_item_layout, parent, false));
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
		// Footer holders get no binding. A missing entity clears the click listener, and bind then
		// returns early.
		if (viewHolder != null && viewHolder instanceof ItemViewHolder) {
			SvFollowEntity opusInfo = getItem(position);
			if(opusInfo == null){
				viewHolder.itemView.setOnClickListener(null);
			}
			int realPosition = position;
			((ItemViewHolder) viewHolder).bind(opusInfo, realPosition);
		}
	}

	@Override
	public long getItemId(int position) {
		// IDs are just positions, so they change whenever rows shift.
		return position;
	}

	@Override
	public int getItemCount() {
		// Example: 3 entities with the footer on give 4 rows. After setItems with an empty list
		// the count is 0.
		return isEmpty ? 0 : getDataCount() + (showFooter ? 1 : 0);
	}


	private class ItemViewHolder extends RecyclerView.ViewHolder {
		SvFollowItemView followItemView;

		public ItemViewHolder(View itemView) {
			super(itemView);
			// The item layout's root must be an SvFollowItemView, because it is cast directly.
			followItemView = (SvFollowItemView) itemView;
			// Sizing happens once per holder, at creation, not on each bind.
			adjustVideoSize(followItemView);
		}

		public void bind(SvFollowEntity entity, int position) {
			if (entity == null) {
				return;
			}
			followItemView.setHostActivity(activity);
			followItemView.bindData(entity, position, actionListener);
		}

		protected void adjustVideoSize(SvFollowItemView itemView) {
			// Width is screenWidth scaled by 280/375 and rounded; height keeps a 280:374 ratio.
			// Example: 1080 gives 806.4+0.5 → 806 wide, then 806*374/280 = 1076.59, and +0.5 →
			// 1077 high.
			int playWidth = (int) (screenWidth * 280 / 375.0f + 0.5f);
			int playHeight = (int) (playWidth * 374f / 280 + 0.5f);

			SvFollowVideoLayout videoView = (SvFollowVideoLayout)itemView.getVideoLayout();
			ViewGroup.LayoutParams lp = videoView.getLayoutParams();
			lp.width = playWidth;
			lp.height = playHeight;
			videoView.setLayoutParams(lp);

			// The corner mask gets the same size so that it covers exactly the resized video area.
			itemView.getCornerMaskView().setMaskSize(playWidth, playHeight);
		}

	}

	private class FootViewHolder extends RecyclerView.ViewHolder {

		public FootViewHolder(View itemView) {
			super(itemView);
		}
	}

	/**
	 * The listener is read when each row binds, so rows bound earlier keep the listener they were
	 * given.
	 */
	public void setOnActionListener(OnFollowActionListener listener) {
		actionListener = listener;
	}

	// Returns at most one item: the first visible follow item view that can be played.
	public List<PlayItem> getVisiblePlayItems(LinearLayoutManager layoutManager, int firstVisiblePosition, int lastVisiblePosition) {
		// Returns null, not an empty list, when nothing is visible or no data is loaded. A
		// negative first position is clamped to 0.
		List<PlayItem> items = null;
		if (lastVisiblePosition < 0) {
			return items;
		}
		if (firstVisiblePosition < 0) {
			firstVisiblePosition = 0;
		}
		int size = getDataCount();
		if (size <= 0) {
			return items;
		}
		items = new ArrayList<PlayItem>(1);
		for (int i = firstVisiblePosition; i <= lastVisiblePosition; i++) {
			int dataPos = i;
			if (dataPos < 0) {
				continue;
			}
			// Any index at or past the data count ends the scan, so the footer is never reached.
			if (dataPos >= size) {
				return items;
			}
			if(getItemViewType(i) != 1){
				continue;
			}
			// findViewByPosition gives null for rows that are not laid out. That fails the
			// instanceof check, so such rows are skipped, as are views reporting isPlayDisabled.
			View view = layoutManager.findViewByPosition(i);
			if (view instanceof SvFollowItemView) {
				SvFollowItemView itemView = (SvFollowItemView) view;
				if(itemView.isPlayDisabled()){
					continue;
				}
				SvFollowEntity focusVideoEntity = getItem(i);
				PlayItem item = new PlayItem();
				item.video = focusVideoEntity.getVideo();
				item.view = itemView;
				item.position = i;
				items.add(item);
				return items;
			}
		}
		return items;
	}

	/**
	 * Reads the visible range from the layout manager itself. Returns null for a null manager, an
	 * empty visible range or no data; otherwise it returns the non-null entities in that range, in
	 * order.
	 */
	public List<SvFollowEntity> getVisibleItems(LinearLayoutManager layoutManager) {
		List<SvFollowEntity> items = null;
		if (layoutManager == null) {
			return items;
		}
		int firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
		int lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
		if (lastVisiblePosition < 0) {
			return items;
		}
		if (firstVisiblePosition < 0) {
			firstVisiblePosition = 0;
		}
		int size = getDataCount();
		if (size <= 0) {
			return items;
		}
		items = new ArrayList<SvFollowEntity>();
		for (int i = firstVisiblePosition; i <= lastVisiblePosition; i++) {
			int dataPos = i;
			if (dataPos < 0) {
				continue;
			}
			if (dataPos >= size) {
				return items;
			}
			SvFollowEntity focusVideoEntity = getItem(i);
			if(focusVideoEntity != null) {
				items.add(focusVideoEntity);
			}
		}
		return items;
	}

	/**
	 * Works like getVisibleItems but collects the attached SvFollowItemView of each visible data
	 * row, skipping rows without one.
	 */
	public List<SvFollowItemView> getVisibleItemViews(LinearLayoutManager layoutManager) {
		List<SvFollowItemView> items = null;
		if (layoutManager == null) {
			return items;
		}
		int firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
		int lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
		if (lastVisiblePosition < 0) {
			return items;
		}
		if (firstVisiblePosition < 0) {
			firstVisiblePosition = 0;
		}
		int size = getDataCount();
		if (size <= 0) {
			return items;
		}
		items = new ArrayList<SvFollowItemView>();
		for (int i = firstVisiblePosition; i <= lastVisiblePosition; i++) {
			int dataPos = i;
			if (dataPos < 0) {
				continue;
			}
			if (dataPos >= size) {
				return items;
			}
			if(getItemViewType(i) != 1){
				continue;
			}
			View view = layoutManager.findViewByPosition(i);
			if (view instanceof SvFollowItemView) {
				SvFollowItemView itemView = (SvFollowItemView) view;
				items.add(itemView);
			}
		}
		return items;
	}


	/**
	 * Set through setOnActionListener and passed unchanged to each item view's bindData.
	 * onCommentClick receives a nested FocusComment rather than the entity, and onItemPlay also
	 * gets the list position.
	 */
	public static interface OnFollowActionListener
	{
		/**
		 * 作品点击
		 */
		public void onItemClick(SvFollowEntity data);

		/**
		 * 关注按钮点击
		 */
		public void onFollowClick(SvFollowEntity data);

		/**
		 * 头像点击
		 */
		public void onAvatarClick(SvFollowEntity data);


		/**
		 * 点赞点击
		 */
		public void onLikeClick(SvFollowEntity data);

		/**
		 * 分享点击
		 */
		public void onShareClick(SvFollowEntity data);


		/**
		 * 评论点击
		 */
		public void onCommentClick(SvFollowEntity.FocusComment data);


		/**
		 * 下三点击
		 */
		public void onMoreClick(SvFollowEntity data);

		/**
		 * 进入播放
		 * @param position 播放在列表中的位置
		 */
		public void onItemPlay(SvFollowEntity data, int position);
	}

}
