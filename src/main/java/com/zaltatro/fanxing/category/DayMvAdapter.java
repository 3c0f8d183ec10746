/*
 * Horizontal card list of OpusInfo items for one category section, built on HolderAdapter. setData
 * replaces the list and stores a type value that is only forwarded to the click listener.
 * onCreateViewHolder sizes each card from the width and height given to the constructor, and the
 * RecyclerView view type picks the padding: the last position gets both sides, every other card
 * only the left. onBindViewHolder loads the cover with a fixed size spec and 4dp rounded corners,
 * fills count, title and author, and attaches a click listener carrying the opus, its position and
 * the stored type.
 */
package com.zaltatro.fanxing.category;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.facebook.drawee.generic.RoundingParams;
import com.zaltatro.common.utils.DraweeHelper;
import com.zaltatro.fanxing.core.common.base.HolderAdapter;
import com.zaltatro.fanxing.core.common.image.ImageUrlUtils;
import com.zaltatro.fanxing.shortvideo.musicmv.view.SVDayMvItemView;
import com.zaltatro.shortvideo.common.base.entity.AreaInfo;
import com.zaltatro.shortvideo.common.base.BaseRecyclerAdapter;
import com.zaltatro.shortvideo.common.util.ScreenUtils;
import com.zaltatro.shortvideo.common.util.StringUtils;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.module.player.entity.OpusInfo;

import java.util.ArrayList;
import java.util.List;

public class DayMvAdapter  extends HolderAdapter<AreaInfo,DayMvAdapter.DayMvViewHolder> {
	private List<OpusInfo> items3 = new ArrayList<>();
	/**
	 * Type set by setData and handed to the listener on click; it is separate from the
	 * RecyclerView view type parameter of onCreateViewHolder.
	 */
	private int viewType = 1;
	private CategoryParentAdapter.CategoryItemClickListener listener;
	private int padding;
	private int itemWidth;
	private int itemHeight;

	/**
	 * wh must hold at least two values, the cover {width, height} in pixels.
	 */
	public DayMvAdapter(CategoryParentAdapter.CategoryItemClickListener mOnListener,int[] wh,int padding) {
		listener = mOnListener;
		itemWidth = wh[0];
		itemHeight = wh[1];
		this.padding = padding;
	}


	public void setData(List<OpusInfo> data,int viewType) {
		this.viewType = viewType;
		items3.clear();
		// A null list leaves the adapter empty.
		if (data != null) items3.addAll(data);
		notifyDataSetChanged();
	}


	@Override
	public DayMvAdapter.DayMvViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.dk_category_day_mv_item, parent, false);
		DayMvAdapter.DayMvViewHolder viewHolder = new DayMvAdapter.DayMvViewHolder(itemView);
		applyItemLayout(viewHolder,viewType);
		return viewHolder;
	}


	private void applyItemLayout(final DayMvViewHolder viewHolder,int viewType) {
		if (viewHolder == null) return;

		if (viewHolder.rootView != null) {
			RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) viewHolder.rootView.getLayoutParams();
			if (lp == null) return;
			// Example with itemWidth 291 and padding 15: inner cards are 306 wide with left
			// padding only, and the last card is 321 wide with 15 on both sides, so the row ends
			// with a trailing gap.
			switch (viewType){
				default:
					lp.width = itemWidth+padding;
					viewHolder.rootView.setPadding(padding,0,0,0);
					break;
				case 1:
					lp.width = itemWidth+padding*2;
					viewHolder.rootView.setPadding(padding,0,padding,0);
					break;
			}
			viewHolder.rootView.setLayoutParams(lp);
		}

		if(viewHolder != null && viewHolder.itemView != null && viewHolder.itemView.getCoverIv() != null) {
			RelativeLayout.LayoutParams imgLp = (RelativeLayout.LayoutParams) viewHolder.itemView.getCoverIv().getLayoutParams();

			if(imgLp != null){
				imgLp.width = itemWidth;
				imgLp.height= itemHeight;

				viewHolder.itemView.getCoverIv().setLayoutParams(imgLp);
			}

		}
	}


	@Override
	public void onBindViewHolder(DayMvAdapter.DayMvViewHolder holder, final int position) {
		final OpusInfo opusInfo = items3.get(position);
		if (opusInfo != null) {
			final SVDayMvItemView childItemView = holder.itemView;
			holder.position3 = position;
			String url = ImageUrlUtils.buildSizedUrl(opusInfo.getListShowCover(),getCoverSpec());

			DraweeHelper.forView(childItemView.getCoverIv()).url(url)
					.roundingParams(RoundingParams.fromCornersRadius((float) ScreenUtils.dpToPx(childItemView.getCoverIv().getContext(), 4.0f)))
					.placeholder(R.color.fx_sv_img_emtry).load();


			childItemView.getPlayNumsTv().setText(StringUtils.formatCount(opusInfo.getViews()));
			childItemView.getTitleTv().setText(opusInfo.getTitle());
			childItemView.getAuthorTv().setText(opusInfo.getNick_name());

			childItemView.setVisibility(View.VISIBLE);
			// A new listener is set on each bind so the captured opus and position match the
			// current row.
			childItemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					if (listener != null) {
						listener.onItemClick(v, opusInfo, position, viewType);
					}
				}
			});
		}
	}


	private String getCoverSpec() {
		return "373x497";
	}


	@Override
	public int getItemCount() {
		return items3 == null ? 0 : items3.size();
	}

	@Override
	public int getItemViewType(int position) {

		// Only the final position gets type 1; with 5 items, position 4 is 1 and positions 0 to 3
		// are 0.
		return position != getItemCount() -1 ? 0 : 1;
	}

	public static class DayMvViewHolder extends BaseRecyclerAdapter.BaseViewHolder<AreaInfo> {
		public int position3;
		public SVDayMvItemView itemView;
		public View rootView;

		public DayMvViewHolder(View itemView) {
			super(itemView);
			// The inflated root must be an SVDayMvItemView, or this cast throws
			// ClassCastException.
			this.itemView = (SVDayMvItemView) itemView;
			this.rootView = itemView;

		}

		@Override
		public void bindTemplate(AreaInfo data) {
		}
	}

}
