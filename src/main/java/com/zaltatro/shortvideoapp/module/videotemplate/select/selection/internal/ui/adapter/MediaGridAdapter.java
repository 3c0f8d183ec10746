/*
 * Binds a cursor of media items to grid cells and keeps their check marks in line with a shared
 * AbstractSelectionCollection. The constructor registers the adapter as that collection's check
 * state listener, and any selection change triggers notifyDataSetChanged, so every bound cell
 * re-reads its state through updateCheckState. Check taps go through onCheckClick, which asks the
 * collection whether an item may be added and hands any refusal to IncapableCause; thumbnail taps
 * reach the ItemClickListener and, in select mode 2, also toggle selection. Cell width is computed
 * once from the RecyclerView's GridLayoutManager and cached.
 */
package com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.ui.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.fanxing.core.common.utils.DateTimeUtil;
import com.zaltatro.shortvideo.common.util.DeviceHelper;
import com.zaltatro.shortvideo.common.util.ScreenUtils;
import com.zaltatro.shortvideo.common.util.StringUtils;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.entity.Album;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.entity.IncapableCause;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.entity.MaterialItem;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.entity.SelectionConfig;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.model.AbstractSelectionCollection;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.ui.widget.CheckView;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.ui.widget.MediaGridItemView;

public class MediaGridAdapter extends RecyclerViewCursorAdapter<RecyclerView.ViewHolder> implements AbstractSelectionCollection.CheckStateListener,
		MediaGridItemView.OnMediaGridClickListener {

	/**
	 * Receives thumbnail taps; may be null, in which case taps only affect selection.
	 */
	private ItemClickListener listener;
	private final AbstractSelectionCollection selectedCollection;
	/**
	 * 0 until getColumnWidth first computes it; every later cell reuses that value.
	 */
	private int columnWidth;
	private Drawable placeholder = SelectionConfig.getInstance().placeholderDrawable;
	private RecyclerView recyclerView;
	/**
	 * Optional; when set, shows the first item's date each time the cursor changes.
	 */
	private TextView dateLabel;

	private SelectionConfig config = SelectionConfig.getInstance();

	public MediaGridAdapter(Context context, AbstractSelectionCollection selectedCollection, RecyclerView
			recyclerView) {
		// Starts without a cursor.
		super(null);
		this.selectedCollection = selectedCollection;
		this.recyclerView = recyclerView;
		// From here on the collection calls back onSelectionChanged and onItemChecked on this
		// adapter.
		this.selectedCollection.setCheckStateListener(this);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.media_grid_item, parent, false);
		return new MediaViewHolder(v);
	}

	@Override
	protected void onBindViewHolder(final RecyclerView.ViewHolder holder, Cursor cursor) {
		final MediaViewHolder mediaViewHolder = (MediaViewHolder) holder;
		// Built from the cursor's current row, which the base class hands over for this position.
		MaterialItem item = MaterialItem.valueOf(cursor);
		// Every cell gets the same cached width, placeholder and countable flag, plus its own
		// holder.
		mediaViewHolder.gridItem.setGridInfo(new MediaGridItemView.GridItemInfo(getColumnWidth(mediaViewHolder.gridItem.getContext())
				, placeholder, config.countable, holder));
		mediaViewHolder.gridItem.bind(item);
		mediaViewHolder.gridItem.setVideoDuration(formatDuration(item.duration));
		mediaViewHolder.gridItem.setOnMediaGridClickListener(this);
		// Check state is applied last, after bind has filled the cell.
		updateCheckState(item, mediaViewHolder.gridItem);
	}

	/**
	 * Minute format comes from DateTimeUtil when the config asks for it; otherwise 50 ms is taken
	 * off any duration above 50 ms and shown in seconds to one decimal, so 3550 ms becomes 3.5 and
	 * then "3.5s".
	 */
	public String formatDuration(long durationMs) {
		String strDuration;
		if (SelectionConfig.getInstance().useMinuteFormat()) {
			strDuration = DateTimeUtil.formatMinuteSecond(durationMs);
		} else {
			float duration = (durationMs > 50 ? durationMs - 50 : durationMs) / 1000f;
			strDuration = StringUtils.roundFloat(duration, 1) + "s";
		}
		return strDuration;
	}

	/**
	 * 刷新选中状态
	 */
	private void updateCheckState(MaterialItem item, MediaGridItemView mediaGrid) {
		// In countable mode a positive position is shown as the item's number; an unselected item
		// is disabled and shown with Integer.MIN_VALUE once the collection is full, and otherwise
		// stays enabled with the returned value.
		if (config.countable) {
			int checkedNum = selectedCollection.getItemPosition(item);
			if (checkedNum > 0) {
				mediaGrid.setCheckEnabled(true);
				mediaGrid.setCheckedNum(checkedNum);
			} else {
				if (selectedCollection.isFull()) {
					mediaGrid.setCheckEnabled(false);
					mediaGrid.setCheckedNum(Integer.MIN_VALUE);
				} else {
					mediaGrid.setCheckEnabled(true);
					mediaGrid.setCheckedNum(checkedNum);
				}
			}
		} else {
			// Without counting a plain checked flag is used, with the same rule that unselected
			// items are disabled only when the collection is full.
			boolean selected = selectedCollection.isSelected(item);
			if (selected) {
				mediaGrid.setCheckEnabled(true);
				mediaGrid.setChecked(true);
			} else {
				if (selectedCollection.isFull()) {
					mediaGrid.setCheckEnabled(false);
					mediaGrid.setChecked(false);
				} else {
					mediaGrid.setCheckEnabled(true);
					mediaGrid.setChecked(false);
				}
			}
		}
	}

	/**
	 * checkAdd returns null when the item may be added; the cause is passed to handleCause and any
	 * non-null cause makes this return false.
	 */
	private boolean canSelect(Context context, MaterialItem item) {
		IncapableCause cause = selectedCollection.checkAdd(item);
		IncapableCause.handleCause(context, cause);
		return cause == null;
	}

	@Override
	public void onThumbnailClick(ImageView thumbnail, MaterialItem item, RecyclerView.ViewHolder holder) {
		if (SelectionConfig.getInstance().selectMode == 2) {
			onCheckClick(null, item, holder);
		}
		if (listener != null) {
			listener.onItemClick(null, item, holder.getAdapterPosition());
		}
	}

	@Override
	public void onCheckClick(CheckView checkView, MaterialItem item, RecyclerView.ViewHolder holder) {
		if (config.countable) {
			// Integer.MIN_VALUE from getItemPosition marks an unselected item, and only then is
			// adding attempted.
			if (selectedCollection.getItemPosition(item) == Integer.MIN_VALUE) {
				if (canSelect(holder.itemView.getContext(), item)) {
					selectedCollection.select(item);
				}
			} else {
				selectedCollection.unselect(item);
			}
		} else {
			if (selectedCollection.isSelected(item)) {
				// Unselecting an item whose smart split index is above 1 shakes the cell before
				// removal.
				if (selectedCollection.getSmartSplitIndex(item.id) > 1) {
					shakeView(holder.itemView, 1.0f, 1.0f, 0.8f, 200);
				}
				selectedCollection.unselect(item);
			} else if (canSelect(holder.itemView.getContext(), item)) {
				selectedCollection.select(item);
			}
		}
	}

	/**
	 * 左右抖动
	 */
	private void shakeView(final View shakeView, float fromScale, float toScale, float shakeDegree, long
			durationMillis) {
		// Rotates the view about its centre between minus and plus shakeDegree; each pass takes a
		// fifth of durationMillis and reverses, and 5 repeats give six passes, so 200 ms yields 40
		// ms swings and 240 ms in total.
		Animation rotateAnim = new RotateAnimation(-shakeDegree, shakeDegree, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		rotateAnim.setDuration(durationMillis / 5);
		rotateAnim.setRepeatMode(Animation.REVERSE);
		rotateAnim.setRepeatCount(5);

		AnimationSet smallAnimationSet = new AnimationSet(false);
		smallAnimationSet.addAnimation(rotateAnim);
		ScreenUtils.refresh();
		shakeView.startAnimation(smallAnimationSet);
	}

	@Override
	public void onSelectionChanged() {
		// Rebinds every visible cell, because one change can alter the numbers and enabled state
		// of others, e.g. when the collection becomes full.
		notifyDataSetChanged();
	}

	@Override
	public void onItemChecked(MaterialItem materialItem, boolean check) {
	}


	public interface ItemClickListener {

		void onItemClick(Album album, MaterialItem item, int adapterPosition);
	}

	@Override
	public int getItemViewType(int position, Cursor cursor) {
		// Capture items get type 1 and others type 2; onCreateViewHolder inflates the same layout
		// for both.
		return MaterialItem.valueOf(cursor).isCapture() ? 1 : 2;
	}

	public void setItemClickListener(ItemClickListener listener) {
		this.listener = listener;
	}

	private static class MediaViewHolder extends RecyclerView.ViewHolder {

		private MediaGridItemView gridItem;

		MediaViewHolder(View itemView) {
			super(itemView);
			// The cast requires media_grid_item's root view to be a MediaGridItemView.
			gridItem = (MediaGridItemView) itemView;
		}

	}

	/**
	 * Requires a GridLayoutManager; e.g. width 1080, spacing 4 px and 4 spans give (1080 - 12) / 4
	 * = 267, scaled by thumbnailScale 0.5 to 133, and that first result is kept for later calls.
	 */
	private int getColumnWidth(Context context) {
		if (columnWidth == 0) {
			RecyclerView.LayoutManager rvLayoutManager = recyclerView.getLayoutManager();
			int spanCount = ((GridLayoutManager) rvLayoutManager).getSpanCount();
			int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
			int availableWidth = screenWidth - context.getResources().getDimensionPixelSize(R.dimen.media_grid_spacing) * (spanCount - 1);
			columnWidth = availableWidth / spanCount;
			columnWidth = (int) (columnWidth * config.thumbnailScale);
		}
		return columnWidth;
	}

	@Override
	public void onCursorChanged(Cursor cursor) {
		super.onCursorChanged(cursor);
		if (dateLabel != null && getItemCount() != 0) {
			if (getCursor() != null) {
				if (getCursor() == null) {
					return;
				}
				if (getCursor().moveToFirst()) {
					MaterialItem item = MaterialItem.valueOf(getCursor());
					dateLabel.setText(DeviceHelper.formatDate(item.dateTaken));
				}
			}
		}
	}

	/**
	 * Must be set before a cursor change for the label to be filled.
	 */
	public void setDateLabel(TextView dateLabel) {
		this.dateLabel = dateLabel;
	}
}
