/*
 * Runs the bottom panel that lists the chosen materials in a horizontal RecyclerView, where the
 * user can reorder them by dragging, remove them, preview them, shuffle them and switch smart
 * split mode on or off. It listens to an AbstractSelectionCollection. onItemChecked changes the
 * adapter's list, and onSelectionChanged asks the presenter whether smart split is possible, then
 * updates the texts, the bar height and the show or hide animation. The adapter's live item list
 * is shared with an ItemCountTracker and the swap listener. The collection's selectEnabled flag
 * marks smart split mode. onViewCreated has to run before any callback that touches views, and
 * onDestroy unregisters the listener.
 */
package com.zaltatro.shortvideoapp.module.videotemplate.select.selection.panel.smartsplit;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.zaltatro.fanxing.common.widget.HorizontalLayoutManager;
import com.zaltatro.fanxing.core.common.base.BaseLifecycle;
import com.zaltatro.fanxing.core.common.utils.AnimUtils;
import com.zaltatro.fanxing.core.common.utils.ToastUtils2;
import com.zaltatro.fanxing.core.statistics.StatisticsParamBuilder;
import com.zaltatro.fanxing.core.statistics.StatisticsReporter;
import com.zaltatro.fanxing.shortvideo.utils.ImageLoader;
import com.zaltatro.guide.GuideManager;
import com.zaltatro.shortvideo.common.base.AppGlobal;
import com.zaltatro.shortvideo.common.base.BaseRecyclerAdapter;
import com.zaltatro.shortvideo.common.base.ItemClickListener;
import com.zaltatro.shortvideo.common.util.ClickGuard;
import com.zaltatro.shortvideo.common.util.Logger;
import com.zaltatro.shortvideo.common.util.ScreenUtils;
import com.zaltatro.shortvideo.common.util.ViewUtils;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.MimeType;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.entity.MaterialItem;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.entity.SelectionConfig;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.model.AbstractSelectionCollection;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.model.ItemCountTracker;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.ui.SelectedPreviewActivity;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.ui.adapter.SelectedMaterialAdapter;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.panel.event.HeightEvent;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.mvp.contract.MaterialContract;
import com.zaltatro.shortvideoapp.widget.SVFrescoImageView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Acts as click handler, presenter event sink and selection listener at once. The presenter
 * supplies the data rules (whether smart split applies, ranges, sorting, filtering), and this
 * class only moves lists between the presenter, the adapter and the collection.
 */
public class SmartSplitView extends BaseLifecycle implements View.OnClickListener, MaterialContract.MaterialEvents, AbstractSelectionCollection.CheckStateListener {

    private final SelectionConfig config;
    private View selectBar;
    private View smartSplitLayout;
    private View selectLayout;
    private TextView recommendCountTips;
    private TextView splitCountTips;

    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private SelectedMaterialAdapter adapter;
    private TextView splitButton;
    private MaterialContract.MaterialView presenter;
    private AbstractSelectionCollection selectedCollection;
    private boolean loaded = false;
    private boolean statShown = false;
    /**
     * Both heights are converted from dp to pixels once, at construction. Every later height
     * passed to animateHeight and HeightEvent is in pixels, whatever the parameter names say.
     */
    private int smartSplitHeight = ScreenUtils.dip2px(AppGlobal.getApplication(), 145.0F);
    private int normalHeight = ScreenUtils.dip2px(AppGlobal.getApplication(), 132.0F);
    /**
     * Wraps the same list object that adapter.getItems() returns, so drags and shuffles in the
     * adapter are seen by the tracker without copying. Its enabled flag is switched off whenever
     * smart split mode is off.
     */
    private ItemCountTracker sorter;

    public SmartSplitView(Activity activity, AbstractSelectionCollection selectedCollection) {
        super(activity);
        this.selectedCollection = selectedCollection;
        // Settings are read from the SelectionConfig singleton, so this panel sees changes made
        // elsewhere to that shared instance.
        config = SelectionConfig.getInstance();
    }

    public void setPresenter(MaterialContract.MaterialView presenter) {
        this.presenter = presenter;
    }

    /**
     * Finds the panel's views in the page's view; called by the page once its view exists.
     */
    public void onViewCreated(View view) {
        attachView(view);
        selectBar = view.findViewById(R.id.ll_select_bar);
        selectLayout = view.findViewById(R.id.ll_select_layout);
        smartSplitLayout = view.findViewById(R.id.rl_smart_split);
        recommendCountTips = (TextView) view.findViewById(R.id.tv_recommend_count_tips);
        splitCountTips = (TextView) view.findViewById(R.id.tv_split_count_tips);
        splitButton = (TextView) view.findViewById(R.id.tv_split);
        recyclerView = (RecyclerView) view.findViewById(R.id.rv);

        selectBar.setOnClickListener(this);
        splitButton.setOnClickListener(this);

        // The adapter is built here rather than in the constructor, so every method that uses it
        // without a null check relies on onViewCreated having run.
        adapter = new SelectedMaterialAdapter(getActivity(), config.selectMode, selectedCollection);

        // Registering here means onItemChecked and onSelectionChanged can fire from now on;
        // onDestroy removes the registration.
        selectedCollection.addCheckStateListener(this);
        // Drags never start on their own, because isLongPressDragEnabled returns false. They start
        // only through the startDrag call in onItemLongClick below.
        itemTouchHelper.attachToRecyclerView(recyclerView);
        recyclerView.addOnItemTouchListener(new ItemClickListener(recyclerView) {
            @Override
            public void onItemClick(RecyclerView.ViewHolder vh) {

            }

            // A long press on a material item starts dragging it
            @Override
            public void onItemLongClick(RecyclerView.ViewHolder vh) {
                // The shuffle button's holder is excluded, so only material items can be dragged.
                // Fast repeated presses are ignored. Statistics code "2" marks a drag start.
                if (!ClickGuard.isFastDoubleClick() && !(vh instanceof SelectedMaterialAdapter.ShuffleViewHolder)) {
                    ScreenUtils.refreshScreenState();
                    itemTouchHelper.startDrag(vh);
                    StatisticsReporter.reportEvent("dk_onebeatpoint_sentence_click", "", "2",
                            StatisticsParamBuilder.create().put("from", config.getFrom() + "")
                                    .put("type", config.materialType)
                                    .build());
                }
            }
        });
        layoutManager = new HorizontalLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // The adapter is paused whenever the list comes to rest and resumed while it
                    // scrolls.
                    adapter.pause();
                } else {
                    adapter.resume();
                }
            }
        });
        adapter.setOnItemClickListener(new SelectedMaterialAdapter.OnSelectItemChangeListener() {
            @Override
            public void onItemRemoved(MaterialItem materialItem) {
                // Statistics code "1" marks a removal from the panel.
                StatisticsReporter.reportEvent("dk_onebeatpoint_sentence_click", "", "1",
                        StatisticsParamBuilder.create().put("from", config.getFrom() + "")
                                .put("type", config.materialType)
                                .build() );
                // When getSmartSplitIndex returns 0 for this id, the item is also unselected in
                // the collection. Otherwise the collection keeps it and only the listeners are
                // told to refresh.
                int splitCount = selectedCollection.getSmartSplitIndex(materialItem.id);
                if (splitCount == 0) {
                    selectedCollection.unselect(materialItem);
                }
                selectedCollection.notifyAllListeners();
            }
        });

        // Built after the adapter so it wraps the adapter's real list; the adapter then starts out
        // paused.
        sorter = new ItemCountTracker(adapter.getItems(), selectedCollection);
        adapter.pause();

        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {
                // Adapter positions count the header, so the index into the material list is one
                // lower when a header exists. For example, position 3 with a header becomes index
                // 2.
                int idx = position;
                if (adapter.hasHeader()) {
                    idx = position - 1;
                }
                List<MaterialItem> selected = sorter.getMaterials();
                List<MaterialItem> selectedPreviewData = new ArrayList<>();
                for (MaterialItem materialItem : selected) {
                    // An untrimmed item (start 0, end equal to its duration) is cloned as it is. A
                    // trimmed one gets its duration set to its range: start 2000 and end 5000 on a
                    // 10000 clip gives a clone with duration 3000.
                    if (materialItem.startTime == 0 && materialItem.endTime == materialItem.duration) {
                        selectedPreviewData.add(materialItem.clone());
                    } else {
                        MaterialItem clone = materialItem.clone();
                        clone.duration = materialItem.endTime - materialItem.startTime;
                        selectedPreviewData.add(clone);
                    }
                }
                // The collection's items are replaced with these clones before the preview opens.
                // The preview then gets the clicked index through the "state_selection_index"
                // extra.
                selectedCollection.setItems(selectedPreviewData);
                Intent intent = new Intent(getActivity(), SelectedPreviewActivity.class);
                intent.putExtra("state_selection_index", idx);
                getActivity().startActivity(intent);
            }
        });
        adapter.setItemClickListener(new SelectedMaterialAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view) {
                // The new state is the opposite of the presenter's current one, so each tap
                // toggles. Code "8" and the sorted toast go with turning shuffle on; code "7" and
                // the restored-order toast go with turning it off.
                boolean isShuffle = !presenter.isShuffled();
                StatisticsReporter.reportEvent("dk_onebeatpoint_sentence_click", "", isShuffle ? "8" : "7",
                        StatisticsParamBuilder.create().put("from", config.getFrom() + "")
                                .put("type", config.materialType)
                                .build() );
                ToastUtils2.makeTextToast(AppGlobal.getApplication(), isShuffle ? "已智能排序" : "已恢复顺序");
                // The presenter filters the current list for the new state, and the adapter takes
                // the result together with the flag.
                List<MaterialItem> materialItems = shuffleItems(adapter.getItems(), isShuffle);
                adapter.setDataWithShuffle(materialItems, isShuffle);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The adapter is resumed before release, the same order onSelectionChanged uses when the
        // list empties.
        adapter.resume();
        adapter.release();
        // Without this, the collection would keep calling back into a destroyed panel.
        selectedCollection.removeCheckStateListener(this);
    }


    @Override
    public void onSelectionChanged() {
        // When the panel has no items, the adapter is resumed and released, and updatePanel
        // hides the bar and posts a height of 0.
        boolean empty = adapter.getItems().isEmpty();
        if (empty) {
            adapter.resume();
            adapter.release();
        }
        if (adapter.getItems().isEmpty()) {
            // Smart split mode is switched off when nothing is left, so the next selection starts
            // in normal mode.
            selectedCollection.selectEnabled = false;
        }

        // The presenter receives the current list and returns whether smart split is possible. All
        // later branches in this method depend on that answer.
        boolean canSmartSplit = presenter.addItems(adapter.getItems());

        if (canSmartSplit) {
            // statShown makes the show event fire at most once per panel instance. The audio hash
            // stays an empty string when beatData or its audio is null.
            if (!statShown) {
                statShown = true;
                String hash = "";
                if (SelectionConfig.getInstance().beatData != null && SelectionConfig.getInstance().beatData.audio != null) {
                    hash = SelectionConfig.getInstance().beatData.audio.hash;
                }
                StatisticsReporter.reportEvent("dk_onebeatpoint_sentence_show", "", config.from + "", hash);
            }
        } else {
            // When smart split is not possible, the shuffle button is disabled.
            adapter.setShuffleEnabled(false);
        }
        updatePanel(canSmartSplit, empty);
    }

    private void updatePanel(boolean canSmartSplit, boolean empty) {
        showDragTips();
        boolean isSmartSplit = selectedCollection.selectEnabled;
        // firstShow is true only when the bar is not yet on screen and there is something to list.
        // In that case the height is set at once instead of animated, and the slide-in animation
        // runs.
        boolean firstShow = !selectBar.isShown() && !empty;
        if (!empty) {
            updateTexts(canSmartSplit, isSmartSplit);
            // When smart split is possible, the bar grows from normalHeight (132dp) to
            // smartSplitHeight (145dp); otherwise it shrinks back. Both are pixel values.
            animateHeight(selectBar, canSmartSplit ? normalHeight : smartSplitHeight, canSmartSplit ? smartSplitHeight : normalHeight, firstShow);
        } else {
            EventBus.getDefault().post(new HeightEvent(0));
        }

        if (firstShow) {
            animateShow(selectBar, true);
        } else if (empty) {
            animateShow(selectBar, false);
        }
    }

    private void updateTexts(boolean canSmartSplit, boolean isSmartSplit) {
        // The split button reads "undo smart split" while in smart split mode and "smart split"
        // otherwise. It is shown only when smart split is possible.
        splitButton.setText(isSmartSplit ? "撤销智能分段" : "智能分段");
        recommendCountTips.setTextSize(13);
        splitButton.setVisibility(canSmartSplit ? View.VISIBLE : View.GONE);
        // existCount > 0 means materials are being added to an existing set, and the tips then
        // report the existing count instead of the selection limits.
        boolean isAdd = config.existCount > 0;
        if (canSmartSplit) {
            if (isSmartSplit) {
                splitCountTips.setVisibility(View.GONE);
                if (isAdd) {
                    recommendCountTips.setText("已有" + config.existCount + "个素材，本次增加" + adapter.getItems().size() + "个");
                } else {
                    // In smart split mode without existing materials, the tip shows how many
                    // segments are currently listed.
                    String maxCountTips = "已选" + adapter.getItems().size() + "段素材";
                    recommendCountTips.setTextSize(13);
                    recommendCountTips.setText(maxCountTips);
                }
            } else {
                sorter.enabled = false;
                // Smart split is possible but not on, so the tip advertises splitting. The "too
                // few materials?" hint and the smaller 10sp text are used only when nothing exists
                // yet.
                splitCountTips.setVisibility(isAdd ? View.GONE : View.VISIBLE);
                splitCountTips.setText("素材太少？");
                recommendCountTips.setTextSize(isAdd ? 13 : 10);
                recommendCountTips.setText("一键将已选视频自动截取成多段视频");
            }
        } else {
            sorter.enabled = false;
            splitCountTips.setVisibility(View.GONE);
            String matrliTypeStr = getMaterialTypeName();
            if (isAdd) {
                recommendCountTips.setText("已有" + config.existCount + "个" + matrliTypeStr + "素材");
            } else {
                // Shows a range like "min至max" when a lower bound applies
                StringBuilder selectCountSb = new StringBuilder();
                // A lower bound is shown only when it is non-zero, below the maximum, and
                // materialType is not "3". With min 3 and max 10 the text holds "3至10"; with min 0
                // it holds just "10".
                if (config.minSelectable != 0 && config.minSelectable < config.maxSelectable && !config.materialType.equals("3") ) {
                    selectCountSb.append(config.minSelectable).append("至");
                }
                selectCountSb.append(config.maxSelectable);
                String selectCountStr = selectCountSb.toString();
                recommendCountTips.setText("选择" + selectCountStr + "个" + matrliTypeStr + "素材");
            }
        }
    }

    private String getMaterialTypeName() {
        // Returns the combined video/photo label when mediaTypeExclusive is false, and the photo
        // label when every configured mime type is an image type.
        return !SelectionConfig.getInstance().mediaTypeExclusive ? "视频/照片" : MimeType.ofImage().containsAll(SelectionConfig.getInstance().mimeTypes) ? "照片" : MimeType.ofImage().containsAll(SelectionConfig.getInstance().mimeTypes) ? "视频" : "视频/照片";
    }

    /**
     * The target height is posted as a HeightEvent before any change, so listeners get the final
     * value rather than each frame.
     */
    public void animateHeight(final View view, int startDP, int endDp, boolean firstShow) {

        Logger.d("transformAnimator Height = " + view.getHeight() + ", startDP = " + startDP + ", endDp = " + endDp + "  firstShow = " + firstShow);

        EventBus.getDefault().post(new HeightEvent(endDp));
        if (firstShow) {
            setViewHeight(view, endDp);
        } else {
            // When the view already has the target height, nothing is animated. Otherwise the
            // height moves from start to end over 200 ms through setViewHeight.
            if (view.getHeight() != endDp) {
                ValueAnimator valueAnimator = new ValueAnimator();
                valueAnimator.setIntValues(startDP, endDp);
                valueAnimator.setDuration(200);
                valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        setViewHeight(view, (int) animation.getAnimatedValue());
                    }
                });
                valueAnimator.start();
            }
        }
    }

    /**
     * The view's own LayoutParams object is changed in place and set back, so the view needs
     * LayoutParams, usually from being attached to a parent.
     */
    public void setViewHeight(View view, int height) {
        ViewGroup.LayoutParams vl = view.getLayoutParams();
        ViewGroup.LayoutParams mLayoutParams = vl;
        mLayoutParams.height = height;
        view.setLayoutParams(mLayoutParams);
        view.requestLayout();
    }

    public void animateShow(final View view, final boolean isShow) {
        if (isShow) {
            // When showing, the outer layout becomes visible and isSelectBarShown is set before
            // the animation runs. When hiding, both are reset only when the animation ends.
            selectLayout.setVisibility(View.VISIBLE);
            SelectionConfig.getInstance().isSelectBarShown = true;
        }
        Animation animal = AnimationUtils.loadAnimation(getActivity(), isShow ? R.anim.fx_show_from_bottom :  R.anim.fx_hide_to_bottom);
        animal.setAnimationListener(new AnimUtils.SimpleAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                super.onAnimationEnd(animation);
                if (!isShow) {
                    // When hiding, the adapter is released and its list cleared only after the
                    // slide-out finishes, so the items stay visible while the bar leaves.
                    adapter.release();
                    adapter.getItems().clear();
                    selectLayout.setVisibility(View.GONE);
                    SelectionConfig.getInstance().isSelectBarShown = false;
                } else {
                    // After showing, the measured bar height is stored in the shared config for
                    // other code that reads it.
                    SelectionConfig.getInstance().selectBarHeight = view.getMeasuredHeight();
                }
            }
        });
        animal.setDuration(300);
        // Any earlier show or hide animation is cleared before the new one is attached.
        view.setAnimation(null);
        view.setAnimation(animal);
    }

    /**
     * Created as a field initializer, so it exists before onViewCreated attaches it to the
     * RecyclerView.
     */
    private ItemTouchHelper itemTouchHelper = new ItemTouchHelper(new ItemTouchHelper.Callback() {

        // Scale applied to an item while it is being dragged.
        float selectedScale = 1.15F;
        float normalScale = 0.8666667F;

        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
                // With ItemTouchHelper's direction bits (UP 1, DOWN 2, LEFT 4, RIGHT 8), 15 allows
                // dragging in all four directions in a grid, and 12 allows only left and right in
                // a list. No swipe flags are set.
                return makeMovementFlags(15, 0);
            } else {
                return makeMovementFlags(12, 0);
            }
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            final int fromPosition = viewHolder.getAdapterPosition();
            final int toPosition = target.getAdapterPosition();


            // A drop onto the shuffle button's holder is refused by returning false, so the list
            // does not change.
            if (!(target instanceof SelectedMaterialAdapter.ShuffleViewHolder)) {
                // Adjacent swaps step the item to its target, with header count removed from
                // adapter positions. Moving from 1 to 3 with no header swaps (1,2) then (2,3), and
                // the items in between shift one step toward the start.
                if (fromPosition < toPosition) {
                    for (int i = fromPosition; i < toPosition; i++) {
                        Collections.swap(adapter.getItems(), i - adapter.getHeaderCount(), i + 1 - adapter.getHeaderCount());
                    }
                } else {
                    for (int i = fromPosition; i > toPosition; i--) {
                        Collections.swap(adapter.getItems(), i - adapter.getHeaderCount(), i - 1 - adapter.getHeaderCount());
                    }
                }
                // Keep the trailing margin only on the item that ends up last
                if (fromPosition == (adapter.getItemCount() - 1)) {
                    ViewUtils.setMargins(viewHolder.itemView, adapter.getEdgeMargin(), 0, 0, 0);
                } else if (toPosition == (adapter.getItemCount() - 1)) {
                    View lastItemView = layoutManager.findViewByPosition(toPosition);
                    ViewUtils.setMargins(lastItemView, adapter.getEdgeMargin(), 0, 0, 0);
                }
                viewHolder.itemView.performHapticFeedback(1, 1);
                // The adapter is told about the move after the list is swapped, so the change is
                // animated from data that is already in the new order.
                adapter.notifyItemMoved(fromPosition, toPosition);
                return true;
            }
            return false;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

        }

        @Override
        public boolean isLongPressDragEnabled() {
            return false;
        }

        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
            // The item is enlarged when a drag or swipe state begins. The drag tips are hidden on
            // every state change, including the return to idle.
            if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
                animateScale(viewHolder.itemView, selectedScale);
            }
            hideDragTips();
            super.onSelectedChanged(viewHolder, actionState);
        }

        private void animateScale(View v, float scale) {
            AnimatorSet animationSet = new AnimatorSet();
            ObjectAnimator scalexAnimator = ObjectAnimator.ofFloat(v, "scaleX", scale);
            ObjectAnimator scaleyAnimator = ObjectAnimator.ofFloat(v, "scaleY", scale);
            scalexAnimator.setDuration(100);
            scaleyAnimator.setDuration(100);
            // Both axes scale together over 100 ms from the view's current scale to the target.
            animationSet.setDuration(100);
            animationSet.play(scalexAnimator).with(scaleyAnimator);
            animationSet.start();
        }

        @Override
        public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            super.clearView(recyclerView, viewHolder);
            // The item is scaled back to normal size when the drag ends.
            animateScale(viewHolder.itemView, 1);
            int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
            // When the final item is on screen, it gets both edge margins back, undoing the
            // single-side margin set in onMove.
            if (lastVisibleItemPosition == (adapter.getItemCount() - 1)) {
                View lastItemView = layoutManager.findViewByPosition(lastVisibleItemPosition);
                ViewUtils.setMargins(lastItemView, adapter.getEdgeMargin(), 0, adapter.getEdgeMargin(), 0);
            }
            if (swapListener != null) {
                // The listener gets the adapter's own list in its new order, not a copy.
                swapListener.onSwapListChanged(adapter.getItems());
            }
        }
    });

    private View dragTipsView = null;

    private void showDragTips() {
        // The drag hint is shown only when no guide is on screen, the presenter reports editing,
        // and more than two items are listed. The ViewStub is inflated only while no tips view is
        // held.
        if (!GuideManager.isShowingGuide() && presenter.isEditing() && adapter.getItems().size() > 2) {
            if (dragTipsView == null) {
                ViewStub vs = (ViewStub) rootView.findViewById(R.id.vs_drag_item_tips_layout);
                dragTipsView = vs.inflate();
            }
            SVFrescoImageView anim = (SVFrescoImageView) dragTipsView.findViewById(R.id.fiv_drag_tips);
            // Loads the drag animation drawable into the hint's image view each time the hint is
            // shown.
            ImageLoader.setResourceImageWithRatio(anim, R.drawable.drag_anim, 0);
            ClickGuard.isFastClick(1000);
            dragTipsView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps on the hint that ClickGuard reports as fast clicks within 1000 ms are
                    // ignored; any other tap hides it.
                    if (!ClickGuard.isFastClick(1000)) {
                        hideDragTips();
                    }
                }
            });
        }
    }

    private void hideDragTips() {
        if (dragTipsView != null) {
            presenter.setLoading(false);
            ((ViewGroup) rootView).removeView(dragTipsView);
            dragTipsView = null;
        }
    }

    @Override
    public void onItemChecked(MaterialItem materialItem, boolean isSelect) {
        // The adapter null check lets selection callbacks arrive before onViewCreated without
        // failing.
        if (adapter != null) {
            if (isSelect) {
                // The tracker is enabled only in smart split mode. The list then scrolls to its
                // end, where the new item appears.
                sorter.enabled = selectedCollection.selectEnabled;
                adapter.toggleSelection(materialItem);
                recyclerView.smoothScrollToPosition(adapter.getItemCount() - 1);
            } else {
                adapter.removeItem(materialItem);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_split) {
            // The button flips smart split mode in the shared collection first, so fetchSplitItems
            // and the listeners see the new state.
            selectedCollection.selectEnabled = !selectedCollection.selectEnabled;
            if (selectedCollection.selectEnabled) {
                List<MaterialItem> materialItems = fetchSplitItems(true);
                // presenter.hasMore decides whether the split list starts out shuffled.
                boolean defShuffle = presenter.hasMore();
                if (defShuffle) materialItems = shuffleItems(materialItems, true);
                adapter.pause();
                adapter.setDataWithShuffle(materialItems, defShuffle);
                selectedCollection.notifyAllListeners();

                // The reported total adds each item's end minus start. Ranges 0-3000 and 1000-4000
                // give 6000.
                int duration = 0;
                List<MaterialItem> smartSplitItems = adapter.getItems();
                for (MaterialItem splitItem : smartSplitItems) {
                    duration += (splitItem.endTime - splitItem.startTime);
                }

                // Code "5" marks switching smart split on and code "6" switching it off. An extra
                // new-user event fires when a guide is showing.
                StatisticsReporter.reportEvent("dk_onebeatpoint_sentence_click", duration + "", "5",
                        StatisticsParamBuilder.create().put("from", config.getFrom() + "")
                                .put("type", config.materialType)
                                .build() );

                if (GuideManager.isShowingGuide()) {
                    StatisticsReporter.reportSimpleEvent("dk_beatpoint_newuser_flow", "5");
                }
            } else {
                List<MaterialItem> materialItems = fetchSplitItems(false);
                adapter.resume();
                adapter.setDataWithShuffle(materialItems, false);
                selectedCollection.notifyAllListeners();
                StatisticsReporter.reportEvent("dk_onebeatpoint_sentence_click", "", "6",
                        StatisticsParamBuilder.create().put("from", config.getFrom() + "")
                                .put("type", config.materialType)
                                .build() );
            }
        }
    }

    private List<MaterialItem> fetchSplitItems(boolean isSmartSplit) {
        List<MaterialItem> smartSplitItems;
        if (isSmartSplit) {
            int imageMaterialCount = adapter.countImages();
            // Images are not split, so the segment budget is the maximum minus the image count.
            // With max 10 and 3 images, the presenter gets 3 and 7 along with the current list.
            int splitCount = config.maxSelectable - imageMaterialCount;
            smartSplitItems = presenter.getItemsRange(adapter.getItems(), imageMaterialCount, splitCount);
            adapter.setShuffleEnabled(true);
        } else {
            // Leaving smart split asks the presenter to sort the current list and disables the
            // shuffle button.
            smartSplitItems = presenter.sortItems(adapter.getItems());
            adapter.setShuffleEnabled(false);
        }
        return smartSplitItems;
    }

    private List<MaterialItem> shuffleItems(List<MaterialItem> list, boolean isShuffle) {
        // Delegates entirely to the presenter's filterItems with the shuffle flag.
        return presenter.filterItems(list, isShuffle);
    }

    private SwapListener swapListener;

    public void setSwapListener(SwapListener itemSwapListener) {
        swapListener = itemSwapListener;
    }

    /**
     * Called from clearView with the adapter's list after each drag ends, once a listener has been
     * set.
     */
    public interface SwapListener {
        void onSwapListChanged(List<MaterialItem> items);
    }
}
