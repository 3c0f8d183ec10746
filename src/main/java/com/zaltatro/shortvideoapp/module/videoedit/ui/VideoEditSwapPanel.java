/*
 * Lets the user reorder the clips by dragging thumbnails in a five-column grid, with a second
 * five-column grid of position numbers scrolling in step. show() copies each play parameter from
 * the data provider into a new list and gives it to both adapters. Drags from ItemTouchHelper then
 * permute the swap adapter's items. Confirm passes those items to the presenter, and cancel calls
 * onSwapStart; both slide the panel out. The swap adapter is paused while the panel is open and
 * resumed when it is hidden or destroyed.
 */
package com.zaltatro.shortvideoapp.module.videoedit.ui;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.zaltatro.res.R;
import com.zaltatro.fanxing.core.common.base.BaseLifecycle;
import com.zaltatro.fanxing.core.common.utils.animation.AnimationEndListener;
import com.zaltatro.shortvideo.common.base.ItemClickListener;
import com.zaltatro.shortvideo.common.frame.Presenter;
import com.zaltatro.shortvideo.common.util.ClickGuard;
import com.zaltatro.shortvideo.common.util.ScreenUtils;
import com.zaltatro.shortvideoapp.module.videoedit.adapter.NumberAdapter2;
import com.zaltatro.shortvideoapp.module.videoedit.adapter.SwapAdapter;
import com.zaltatro.shortvideoapp.module.videoedit.contract.swap.SwapPresenter;
import com.zaltatro.shortvideoapp.module.videoedit.contract.swap.SwapView;
import com.zaltatro.shortvideoapp.module.videoedit.core.VideoEditView;
import com.zaltatro.shortvideoapp.module.videoedit.entity.VideoEditPlayParam;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Description: 换位面板
 */
public class VideoEditSwapPanel extends BaseLifecycle implements View.OnClickListener,
		SwapView {

	private SwapPresenter swapPresenter;

	private RecyclerView swapRecycler;

	private View swapFilterView;

	private View cancelButton;

	private View okButton;

	private RecyclerView numberRecycler;

	private VideoEditPlayParam playParam;

	private GridLayoutManager swapLayoutManager;

	private GridLayoutManager numberLayoutManager;

	private NumberAdapter2 numberAdapter;

	private SwapAdapter swapAdapter;

	/**
	 * Makes initSwapViews build adapters, layout managers and listeners only once, however many
	 * times show() runs.
	 */
	private boolean initialized = false;

	private VideoEditView dataProvider;

	public VideoEditSwapPanel(Activity activity) {
		super(activity);
	}

	@Override
	public Context getContext() {
		return activity;
	}

	@Override
	public boolean isActive() {
		return isInvalid();
	}

	@Override
	public void bindPresenter(Object presenter) {
		setPresenter((Presenter) presenter);
	}

	public void setPresenter(Presenter presenter) {
		this.swapPresenter = (SwapPresenter) presenter;
	}

	@Override
    public void attachView(View rootView) {
		super.attachView(rootView);
		swapFilterView = rootView.findViewById(R.id.sv_video_edit_swap_filter);
		swapRecycler = (RecyclerView) rootView.findViewById(R.id.rv_swap);
		numberRecycler = (RecyclerView) rootView.findViewById(R.id.rv_num_swap);

		View emptyArea = rootView.findViewById(R.id.v);
		emptyArea.setOnClickListener(this);

		cancelButton = rootView.findViewById(R.id.sv_video_edit_swap_cancel);
		cancelButton.setOnClickListener(this);
		okButton = rootView.findViewById(R.id.sv_swap_ok);
		okButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id == R.id.sv_video_edit_swap_cancel) { // 取消
			cancelSwap();
		} else if (id == R.id.sv_swap_ok) { // 确定
			confirmSwap();
		}
	}

	public void confirmSwap() {
		swapPresenter.onSwapFinished(swapAdapter.getItems());
		hidePanel();
	}

	public void cancelSwap() {
		swapPresenter.onSwapStart();
		hidePanel();
	}

	/**
	 * Must run after setDataProvider and attachView, since it reads display options from the
	 * provider and wires the recyclers found in attachView.
	 */
	private void initSwapViews() {
		if (!initialized) {
			initialized = true;
			swapAdapter = new SwapAdapter(activity, dataProvider.getDisplayOptions());
			numberAdapter = new NumberAdapter2();
			swapRecycler.setAdapter(swapAdapter);
			numberRecycler.setAdapter(numberAdapter);
			swapLayoutManager = new GridLayoutManager(activity, 5, GridLayoutManager.VERTICAL, false);
			numberLayoutManager = new GridLayoutManager(activity, 5, GridLayoutManager.VERTICAL, false);
			swapRecycler.setLayoutManager(swapLayoutManager);
			numberRecycler.setLayoutManager(numberLayoutManager);
			itemTouchHelper.attachToRecyclerView(swapRecycler);
			// Replays each scroll delta on the number grid so that numbers stay aligned with the
			// thumbnails they label.
			swapRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
				@Override
				public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
					if (numberRecycler != null) {
						numberRecycler.scrollBy(dx, dy);
					}
				}
			});
			// A tap also starts a drag, unless ClickGuard reports a fast repeat click; long press
			// starts one through isLongPressDragEnabled.
			swapRecycler.addOnItemTouchListener(new ItemClickListener(swapRecycler) {

				@Override
				public void onItemTouched(RecyclerView.ViewHolder viewHolder) {
				}

				@Override
				public void onItemClick(RecyclerView.ViewHolder viewHolder) {
					if (!ClickGuard.isFastClick()) {
						itemTouchHelper.startDrag(viewHolder);
						ScreenUtils.refreshLayout();
					}
				}
			});
		}
	}

	@Override
	public void show(VideoEditPlayParam playParam) {
		this.playParam = playParam;

		initSwapViews();
		setPanelVisible(swapFilterView, true);
		List<VideoEditPlayParam> editPlayParamList = dataProvider.getPlayParams();
		List<VideoEditPlayParam> swapList = new ArrayList<>();
		// Each entry is a fresh object filled through cloneFrom, so drags reorder these objects
		// and not the list returned by the provider.
		for (VideoEditPlayParam videoEditPlayParam : editPlayParamList) {
			VideoEditPlayParam editPlayParam = new VideoEditPlayParam();
			editPlayParam.cloneFrom(videoEditPlayParam);
			swapList.add(editPlayParam);
		}
		swapAdapter.setData(swapList);
		numberAdapter.setData(swapList);

		if (swapAdapter != null) {
			// Paused while the panel is open; hidePanel and onDestroy resume it.
			swapAdapter.pause();
		}
	}

	/**
	 * 展开或隐藏面板
	 */
	public void setPanelVisible(View view, final boolean isShow) {
		if (isShow) {
			view.setVisibility(View.VISIBLE);
		}
		view.clearAnimation();
		Animation animal =
				AnimationUtils.loadAnimation(getActivity(), isShow ? R.anim.fx_show_from_bottom : R.anim.fx_hide_to_bottom);
		animal.setAnimationListener(new AnimationEndListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				if (!isShow) {
					view.setVisibility(View.GONE);
				}
			}
		});
		animal.setDuration(300);
		view.setAnimation(animal);
	}

	public void hidePanel() {
		// Animates out only a view that is currently shown, so repeated hides do not restart the
		// animation.
		if (swapFilterView != null && swapFilterView.isShown()) {
			setPanelVisible(swapFilterView, false);
		}
		if (swapAdapter != null) {
			swapAdapter.resume();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (swapAdapter != null) {
			// The adapter is resumed before release, so it is not released while paused.
			swapAdapter.resume();
			swapAdapter.release();
		}
	}

	@Override
	public void setDataProvider(VideoEditView dataProvider) {
		this.dataProvider = dataProvider;
	}

	/**
	 * Declared as a field, so it exists before initSwapViews attaches it to the swap grid.
	 */
	private ItemTouchHelper itemTouchHelper = new ItemTouchHelper(new ItemTouchHelper.Callback() {

		@Override
		public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
			final int dragFlags;

			final int swipeFlags;
			if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
				dragFlags = 0xF; // 上下左右
				swipeFlags = 0;
			} else {
				dragFlags = 0xC; // 左右
				swipeFlags = 0;
			}
			return makeMovementFlags(dragFlags, swipeFlags);
		}

		@Override
		public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
			// Moves the dragged item by adjacent swaps; for example from 0 to 3 it swaps (0,1),
			// (1,2) and (2,3), so the item ends at 3 and the items between shift back by one.
			final int fromPos = viewHolder.getAdapterPosition();
			final int toPos = target.getAdapterPosition();
			if (fromPos < toPos) {
				for (int i = fromPos; i < toPos; i++) {
					Collections.swap(swapAdapter.getItems(), i, i + 1);
				}
			} else {
				for (int i = fromPos; i > toPos; i--) {
					Collections.swap(swapAdapter.getItems(), i, i - 1);
				}
			}
			viewHolder.itemView.performHapticFeedback(1, 1);
			// The backing list is already reordered above; this call updates the adapter for the
			// move.
			swapAdapter.moveItem(fromPos, toPos);
			return true;
		}

		@Override
		public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
		}

		@Override
		public boolean isLongPressDragEnabled() {
			return true;
		}

		@Override
		public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
			// A non-zero action state means a drag has begun, so the item grows to 1.1; clearView
			// shrinks it back to 1.0 when the drag ends.
			if (actionState != 0) {
				animateScale(viewHolder.itemView, 1.1f, null);
			}
			super.onSelectedChanged(viewHolder, actionState);
		}

		// Runs the X and Y scale animators together over 100 ms, with an optional end listener.
		private void animateScale(View v, float scale, Animator.AnimatorListener listener) {
			final AnimatorSet animationSet = new AnimatorSet();
			if (listener != null) {
				animationSet.addListener(listener);
			}
			ObjectAnimator scalexAnimator = ObjectAnimator.ofFloat(v, "scaleX", scale);
			ObjectAnimator scaleyAnimator = ObjectAnimator.ofFloat(v, "scaleY", scale);
			scalexAnimator.setDuration(100);
			scaleyAnimator.setDuration(100);
			animationSet.setDuration(100L);
			animationSet.play(scalexAnimator).with(scaleyAnimator);
			animationSet.start();
		}

		@Override
		public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
			super.clearView(recyclerView, viewHolder);
			animateScale(viewHolder.itemView, 1.0f, null);
		}

	});

}
