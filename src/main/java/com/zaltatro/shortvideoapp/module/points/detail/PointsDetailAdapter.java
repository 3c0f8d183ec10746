/*
 * Adapter for the points detail list that puts one header row above the detail entries.
 * getItemViewType marks position 0 as the header, getItemCount adds a row for it, and getItem
 * shifts positions back by one so entries line up with the base list. The header row binds the
 * SvPointsDetailHomeEntity passed to setHeaderEntity, showing available points and an expiry
 * notice. Detail rows show a description, a date and a signed point change. A tap on the expiry
 * tips icon reaches the adapter's item click listener only when that listener is a
 * HeaderClickListener.
 */
package com.zaltatro.shortvideoapp.module.points.detail;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.fanxing.core.common.base.HolderAdapter;
import com.zaltatro.fanxing.core.common.utils.DateTimeUtil;
import com.zaltatro.shortvideo.common.base.BaseRecyclerAdapter;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.widget.SpanTextBuilder;

import java.util.Locale;

public class PointsDetailAdapter extends HolderAdapter<SvPointsDetailEntity, BaseRecyclerAdapter.BaseViewHolder<SvPointsDetailEntity>> {
	private static final int TYPE_HEADER = 0;
	private static final int TYPE_DETAIL = 1;
	/**
	 * Header data; while it is null the header row is left unbound.
	 */
	private SvPointsDetailHomeEntity headerEntity;

	@Override
	public BaseRecyclerAdapter.BaseViewHolder<SvPointsDetailEntity> onCreateViewHolder(ViewGroup parent, int viewType) {
		// The view types here are the ones getItemViewType returns: 0 inflates the header layout
		// and 1 a detail row.
		return createDetailViewHolder(parent, viewType);
	}

	@Override
	public SvPointsDetailEntity getItem(int position) {
		// Any lookup by adapter position, including one made by a base class through getItem, gets
		// the entry one slot earlier; for example, position 3 yields entry 2.
		return getDetailItem(position);
	}

	@Override
	public void onAttachedToRecyclerView(RecyclerView recyclerView) {
		super.onAttachedToRecyclerView(recyclerView);
		// Prefetch lets a linear layout manager prepare upcoming rows ahead of scrolling; other
		// layout managers are left unchanged.
		RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
		if (lm instanceof LinearLayoutManager) {
			((LinearLayoutManager) lm).setItemPrefetchEnabled(true);
		}
	}

	@Override
	public int getItemViewType(int position) {
		// Only the first position is the header, so with no entries the adapter still shows one
		// row.
		return position == 0 ?
				TYPE_HEADER :
				TYPE_DETAIL;
	}

	public void setHeaderEntity(SvPointsDetailHomeEntity headerEntity) {
		this.headerEntity = headerEntity;
		// A full refresh rebinds every row, including the header at position 0.
		notifyDataSetChanged();
	}

	// one extra row for the header
	@Override
	public int getItemCount() {
		int itemCount = super.getItemCount();
		// For example, 5 entries give 6 rows.
		return itemCount + 1;
	}

	// positions are shifted by one because of the header row
	public SvPointsDetailEntity getDetailItem(int position) {
		// Position 0 would map to index -1, so this is meant for positions 1 and up;
		// onBindViewHolder never passes the header position down this path.
		return super.getItem(position - 1);
	}

	public BaseRecyclerAdapter.BaseViewHolder<SvPointsDetailEntity> createDetailViewHolder(ViewGroup parent,
	                                                                       int viewType) {
		BaseRecyclerAdapter.BaseViewHolder<SvPointsDetailEntity> holder = null;
		if (viewType == TYPE_HEADER) {
			View headerView = LayoutInflater.from(parent.getContext()).inflate(R.layout.sv_point_detail_item_header_layout, parent, false);
			holder = new HeaderViewHolder(headerView);
		} else if (viewType == TYPE_DETAIL) {
			View detailView = LayoutInflater.from(parent.getContext()).inflate(R.layout.sv_point_detail_item_layout, parent, false);
			holder = new DetailViewHolder(detailView);
		} else {
			// Reached only for a type other than 0 or 1, which getItemViewType does not return;
			// the base adapter then builds the holder.
			holder = super.onCreateViewHolder(parent, viewType);
		}
		return holder;
	}

	@Override
	public void onBindViewHolder(BaseRecyclerAdapter.BaseViewHolder<SvPointsDetailEntity> holder, int position) {
		int viewType = getItemViewType(position);
		if (viewType == TYPE_HEADER) {
			if (holder instanceof HeaderViewHolder) {
				// The adapter's click listener is handed to the header holder so that its tips
				// icon can later reach a HeaderClickListener.
				holder.setOnItemClickListener(getOnItemClickListener());
				((HeaderViewHolder) holder).bindHeader(headerEntity);
			}
		} else if (viewType == TYPE_DETAIL) {
			// Detail rows use the base binding and receive the unshifted adapter position.
			super.onBindViewHolder(holder, position);
		}
	}

	/**
	 * Row holder for one points entry; the base holder's bindData call is forwarded to bindDetail.
	 */
	static class DetailViewHolder extends BaseRecyclerAdapter.BaseViewHolder<SvPointsDetailEntity> {
		TextView descView;
		TextView dateView;
		TextView pointCountView;

		public DetailViewHolder(View itemView) {
			super(itemView);
			descView = (TextView) itemView.findViewById(R.id.sv_desc);
			dateView = (TextView) itemView.findViewById(R.id.sv_date);
			pointCountView = (TextView) itemView.findViewById(R.id.sv_point_count_tv);
		}

		public void bindDetail(SvPointsDetailEntity data) {
			// A null entry leaves the row's earlier texts in place.
			if (data != null) {
				descView.setText(data.detailDesc);
				dateView.setText(DateTimeUtil.formatDate(data.insertTime));
				SpanTextBuilder span = new SpanTextBuilder();
				// Status 2 gets a minus sign and the first color, and any other status gets a plus
				// sign and the second color. For example, integral 30 with status 2 shows -30分,
				// and otherwise it shows +30分.
				boolean isComsume = data.status == 2;
				String value = String.format(Locale.getDefault(), "%s%d分",
						isComsume ?
								"-" :
								"+",
						data.integral);
				// The span covers the whole value text, so the sign, the number and the unit share
				// one color.
				span.appendSpan(value, new ForegroundColorSpan(isComsume ?
						0xFF1F1F1F :
						0xFFFF6737), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
				pointCountView.setText(span);
			}
		}

		@Override
		public void bindData(SvPointsDetailEntity data) {
			bindDetail(data);
		}
	}


	/** The header listener is the adapter's item click listener. */
	public void setHeaderClickListener(HeaderClickListener listener) {
		setOnItemClickListener(listener);
	}

	/**
	 * Adds the expiry tips callback to the usual item click callback, so one listener object
	 * serves both.
	 */
	public interface HeaderClickListener extends BaseRecyclerAdapter.OnItemClickListener {
		void onExpireTipsClick(View view, SvPointsDetailHomeEntity.SvWillExpireModule module);
	}

	/**
	 * Header holder that reuses the detail holder's point count view for the available points
	 * total and adds the expiry row views.
	 */
	static class HeaderViewHolder extends DetailViewHolder {
		TextView expireView;
		View anchorView;
		ImageView tipsView;

		public HeaderViewHolder(View itemView) {
			super(itemView);
			// Looks up the same id that the parent constructor already looked up, here within the
			// header layout.
			pointCountView = (TextView) itemView.findViewById(R.id.sv_point_count_tv);
			expireView = (TextView) itemView.findViewById(R.id.sv_expire_tv);
			anchorView =  itemView.findViewById(R.id.sv_point_item_header_anchor_rl);
			tipsView = (ImageView) itemView.findViewById(R.id.sv_tips_iv);
		}

		@Override
		public void bindData(SvPointsDetailEntity data) {
			bindDetail(data);
		}

		/**
		 * Left empty so that detail binding does nothing to the header; header content comes only
		 * from bindHeader.
		 */
		@Override
		public void bindDetail(SvPointsDetailEntity data) {

		}

		public void bindHeader(SvPointsDetailHomeEntity data) {
			if (data != null) {
				// The row is hidden first, so the expiry row shows only when the current data
				// qualifies; INVISIBLE keeps its layout space.
				anchorView.setVisibility(View.INVISIBLE);
				// A missing points module shows 0.
				int availPoints = data.userIntegralModule4Detail == null ?
						0 :
						data.userIntegralModule4Detail.totalActiveIntegralCount;
				pointCountView.setText(String.valueOf(availPoints));
				final SvPointsDetailHomeEntity.SvWillExpireModule willExpireModule = data.willExpireModule;
				// The amount and the days must both be positive. For example, 50 points and 3 days
				// fill the format with 50 and 3 and show the row.
				if (willExpireModule != null &&
						willExpireModule.willExpireIntegral > 0 &&
						willExpireModule.willExpireDays > 0) {
					anchorView.setVisibility(View.VISIBLE);
					String expireValue = String.format(Locale.getDefault(), "%d积分差%d天过期",
							willExpireModule.willExpireIntegral,
							willExpireModule.willExpireDays);
					expireView.setText(expireValue);
					// The listener captures this binding's module and is replaced each time a
					// qualifying header is bound.
					tipsView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							BaseRecyclerAdapter.OnItemClickListener listener = getClickListener();
							// A listener that is only a plain item click listener is ignored here.
							if (listener instanceof HeaderClickListener) {
								((HeaderClickListener) listener).onExpireTipsClick(v, willExpireModule);
							}
						}
					});
				}
			}
		}
	}
}
