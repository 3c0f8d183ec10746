/*
 * Lets the user reorder video clips in a horizontal track by dragging them. A long-press pauses
 * the player and works out which slots the clip may move to. The drag itself runs through an
 * ItemTouchHelper that moves items in the adapter's list live and shows a tip for valid or invalid
 * targets. On release, an invalid drop is moved back. After a 300 delay the new order is written
 * into the session: each segment slot keeps its place and takes the reordered material. The player
 * then jumps to the moved clip and the draft is saved. originalPosition, the adapter's swappable
 * positions and the swapping flag are shared by these steps.
 */
package com.zaltatro.svmontage.preview.page;

import android.support.v7.widget.helper.ItemTouchHelper;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.zaltatro.fanxing.core.common.base.BaseLifecycle;
import com.zaltatro.shortvideo.common.base.ItemClickListener;
import com.zaltatro.shortvideo.common.executor.ThreadExecutor;
import com.zaltatro.shortvideo.common.util.ClickGuard;
import com.zaltatro.shortvideo.common.util.Logger;
import com.zaltatro.shortvideo.common.util.ScreenUtils;
import com.zaltatro.shortvideo.widget.SMPlayerView;
import com.zaltatro.shortvideoapp.module.videotemplate.audiochose.model.entity.AudioSegementEntity;
import com.zaltatro.shortvideoapp.module.player.report.StatsReporter;
import com.zaltatro.svmontage.R;
import com.zaltatro.svmontage.SMLvSession;
import com.zaltatro.svmontage.material.model.bean.VideoMaterialEntity;
import com.zaltatro.svmontage.material.session.DraftHelper;
import com.zaltatro.svmontage.preview.PreviewContract;
import com.zaltatro.svmontage.preview.timeline.VideoTrackAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SwapPreviewPage extends BaseLifecycle implements PreviewContract.PreviewViewBase {
    private RecyclerView clipList;
    private RecyclerView numberList;
    private VideoTrackAdapter adapter;
    private LinearLayoutManager layoutManager;
    private TextView tipsText;
    private View controllerView;
    private SMPlayerView playerView;
    private PreviewContract.PreviewPresenterContract presenter;
    private SMLvSession session;
    private int selectedPosition;
    private int originalPosition;
    private boolean selectedIsOriginal;
    /**
     * True from the release of a drag until the delayed commit has run. While it is set, swap
     * states 1 and 3 leave the tip and controller views as they are, so the settling animation
     * cannot bring the drag tip back.
     */
    boolean swapping = false;

    @Override
    public void bindPresenter(Object presenter) {
        setPresenter((PreviewContract.PreviewPresenterContract)presenter);
    }

    /**
     * Controls dragging in the clip list. Swiping is never enabled, and a drag starts only when
     * beginDrag calls startDrag.
     */
    private ItemTouchHelper touchHelper = new ItemTouchHelper(
            new ItemTouchHelper.Callback() {
                float dragScale = 1.15f;//拖拽中时 放大的倍数

                @Override
                public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                    // A grid allows dragging in all four directions. The linear clip track allows
                    // only horizontal drags.
                    if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
                        final int dragFlags = 15; // 上 | 下 | 左 | 右
                        final int swipeFlags = 0;
                        return makeMovementFlags(dragFlags, swipeFlags);
                    } else {
                        final int dragFlags = 12; // 左 | 右
                        final int swipeFlags = 0;
                        return makeMovementFlags(dragFlags, swipeFlags);
                    }
                }

                @Override
                public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                    // Moves the dragged item one step at a time, which keeps the order of the
                    // items in between. Adapter positions are turned into list indices by
                    // subtracting the leading count. For example, with a leading count of 1,
                    // moving from 2 to 4 swaps list indices 1↔2 and then 2↔3, so the item goes
                    // from index 1 to index 3.
                    int fromPosition = viewHolder.getAdapterPosition();
                    int toPosition = target.getAdapterPosition();

                    if (fromPosition < toPosition) {
                        for (int i = fromPosition; i < toPosition; i++) {
                            Collections.swap(adapter.getItems(), i - adapter.getLeadingCount(), i + 1 - adapter.getLeadingCount());
                        }
                    } else {
                        for (int i = fromPosition; i > toPosition; i--) {
                            Collections.swap(adapter.getItems(), i - adapter.getLeadingCount(), i - 1 - adapter.getLeadingCount());
                        }
                    }

                    // The end holders draw the track's left and right borders. When the dragged
                    // item leaves position 0 or the last position, its neighbour takes over that
                    // border. When it arrives at an end, it takes the border from the holder
                    // already there.
                    if (fromPosition == 0) {
                        ((VideoTrackAdapter.VideoItemHolder) viewHolder).refresh(false, false);
                        RecyclerView.ViewHolder vh = clipList.findViewHolderForAdapterPosition(fromPosition + 1);
                        if (vh != null) {
                            ((VideoTrackAdapter.VideoItemHolder) vh).refresh(true, false);
                        }
                    } else if (fromPosition == SwapPreviewPage.this.adapter.getItemCount() - 1) {
                        ((VideoTrackAdapter.VideoItemHolder) viewHolder).refresh(false, false);
                        RecyclerView.ViewHolder vh = clipList.findViewHolderForAdapterPosition(SwapPreviewPage.this.adapter.getItemCount() - 2);
                        if (vh != null) {
                            ((VideoTrackAdapter.VideoItemHolder) vh).refresh(false, true);
                        }
                    }

                    if (toPosition == 0) {
                        ((VideoTrackAdapter.VideoItemHolder) viewHolder).refresh(true, false);
                        RecyclerView.ViewHolder vh = clipList.findViewHolderForAdapterPosition(0);
                        if (vh != null) {
                            ((VideoTrackAdapter.VideoItemHolder) vh).refresh(false, false);
                        }
                    } else if (toPosition == SwapPreviewPage.this.adapter.getItemCount() - 1) {
                        ((VideoTrackAdapter.VideoItemHolder) viewHolder).refresh(false, true);
                        RecyclerView.ViewHolder vh = clipList.findViewHolderForAdapterPosition(SwapPreviewPage.this.adapter.getItemCount() - 1);
                        if (vh != null) {
                            ((VideoTrackAdapter.VideoItemHolder) vh).refresh(false, false);
                        }
                    }

                    // Each step of the drag updates the tip: state 1 for a swappable slot or the
                    // starting slot, state 3 otherwise. The adapter is then told about the move so
                    // the views animate.
                    boolean isValidSwap = canSwapTo(toPosition);
                    setSwapState(isValidSwap ? 1 : 3);
                    SwapPreviewPage.this.adapter.swapItems(fromPosition, toPosition);

                    return true;
                }

                @Override
                public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                    Logger.debug("onSwiped  " + direction);
                }

                @Override
                public boolean isLongPressDragEnabled() {
                    return false;
                }

                @Override
                public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
                    // The idle state skips the enlarge and goes straight to super.
                    if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
                        // The item is enlarged when a drag starts. On idle it is restored by
                        // clearView instead.
                        animateScale(viewHolder.itemView, dragScale);
                    }//放大
                    super.onSelectedChanged(viewHolder, actionState);
                }

                // Only end values are given, so each animator starts from the view's current
                // scale. Both axes then scale together over 100.
                private void animateScale(View v, float scale) {
                    AnimatorSet animationSet = new AnimatorSet();
                    ObjectAnimator scalexAnimator = ObjectAnimator.ofFloat(v, "scaleX", new float[]{scale});
                    ObjectAnimator scaleyAnimator = ObjectAnimator.ofFloat(v, "scaleY", new float[]{scale});
                    scalexAnimator.setDuration(100);
                    scaleyAnimator.setDuration(100);
                    animationSet.setDuration(100);
                    animationSet.play(scalexAnimator).with(scaleyAnimator);
                    animationSet.start();
                }

                @Override
                public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                    // Called once when the drag ends. The item shrinks back to normal size, then
                    // the drop is checked and committed.
                    super.clearView(recyclerView, viewHolder);
                    animateScale(viewHolder.itemView, 1.0f);//缩小
                    commitSwap(viewHolder);
                }

            });

    public SwapPreviewPage(Activity activity){
        super(activity);
    }

    @Override
    public void attachView(View view) {
        super.attachView(view);

        clipList = (RecyclerView) view.findViewById(R.id.recyclerview);
        numberList = (RecyclerView) view.findViewById(R.id.rv_num);
        playerView = (SMPlayerView) view.findViewById(R.id.sm_play_view);
        tipsText = (TextView) view.findViewById(R.id.tv_swap_tips);
        controllerView = view.findViewById(R.id.controller_rl);

        layoutManager = ((LinearLayoutManager) clipList.getLayoutManager());
        adapter = (VideoTrackAdapter) clipList.getAdapter();

        // The helper must be attached before beginDrag can call startDrag on this list.
        touchHelper.attachToRecyclerView(clipList);
        clipList.addOnItemTouchListener(new ItemClickListener(clipList) {
            @Override
            public void onItemClick(RecyclerView.ViewHolder vh) {

            }

            @Override
            public void onItemLongClick(RecyclerView.ViewHolder vh) {
                // Message 102 is sent to the presenter before the drag starts.
                if (!ClickGuard.isFastClick() && vh instanceof VideoTrackAdapter.VideoItemHolder) {
                    presenter.dispatchMessage(102, Message.obtain());
                    beginDrag(vh);
                }
            }
        });
    }

    private void beginDrag(RecyclerView.ViewHolder vh) {
        // Playback is paused so the timeline stays fixed while its clips are reordered.
        playerView.pause();
        setSwapState(1);

        VideoTrackAdapter.VideoItemHolder vhItem = (VideoTrackAdapter.VideoItemHolder) vh;
        // The holder's own position field is used as the index into the session's video list.
        // computeSwappable also stores it as originalPosition.
        selectedPosition = vhItem.position;
        selectedIsOriginal = selectedPosition == presenter.getCurrentIndex();
        computeSwappable(selectedPosition);
        // This counts the slots the clip cannot move to. For example, with 6 clips and 2 swappable
        // slots it gives 6 - 1 - 2 = 3, because the clip's own slot is left out.
        int invalidSwapCount = adapter.getItems().size() - 1 - adapter.getSelectedPositions().size();
        StatsReporter.reportLvItemDragStart(invalidSwapCount, selectedPosition);//统计器
        adapter.setShowNum(true);
        numberList.setVisibility(View.VISIBLE);
        updateBorders();
        ScreenUtils.refreshScreenState();
        // Starts the drag by hand, because long-press dragging is turned off in the callback.
        touchHelper.startDrag(vh);
    }

    private void commitSwap(RecyclerView.ViewHolder viewHolder) {
        int toPos = viewHolder.getAdapterPosition();
        boolean isValidSwap = canSwapTo(toPos);
        // An invalid drop moves the item back to where the drag began. An exception here is only
        // printed, and the commit goes on.
        if(!isValidSwap){
            try {
                moveItem(toPos,originalPosition);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // This is set before the delay, so swap states 1 and 3 leave the views alone until the
        // runnable clears it.
        swapping = true;

        StatsReporter.reportLvItemDragEnd(isValidSwap, toPos - selectedPosition);

        // The 300 delay runs the commit after the drop animation has settled.
        ThreadExecutor.MAIN.schedule(new Runnable() {
            @Override
            public void run() {
                // If the activity has finished or is gone during the delay, the commit is skipped,
                // and swapping stays true.
                if(activity == null||activity.isFinishing()){
                    return;
                }
                setSwapState(2);
                swapping = false;
                adapter.setShowNum(false);
                numberList.setVisibility(View.INVISIBLE);
                adapter.notifyChanged();

                // The session changes only when the clip really moved and the drop was valid.
                // Dropping it back on its own slot just resets the views.
                if (toPos != originalPosition && isValidSwap) {
                    List<AudioSegementEntity>  mVideoList = session.mVideoList;
                    List<AudioSegementEntity> datas = adapter.getItems();
                    List<VideoMaterialEntity> materialEntities = new ArrayList<>();
                    // Only the materials follow the new order. Each session segment keeps its own
                    // position and timing and takes the material now at the same index in the
                    // adapter list. For example, if the adapter order is B, A, C, then segment 0
                    // gets B and segment 1 gets A. This expects the adapter to hold exactly one
                    // item per session segment.
                    for(AudioSegementEntity data : datas){
                        materialEntities.add(data.mMaterial);
                    }
                    for (int i = 0; i < mVideoList.size(); i++) {
                        AudioSegementEntity orgEntity = mVideoList.get(i);
                        orgEntity.mMaterial = materialEntities.get(i);
                    }
                    adapter.setData(session.mVideoList);
                    playerView.setSession(session);
                    // toPos is an adapter position and is used directly as the session index and
                    // the presenter's current index.
                    presenter.setCurrentIndex(toPos);

                    AudioSegementEntity entity = session.getVideoByIndex(toPos);
                    if (entity != null) {
                        adapter.setSelectedPosition(toPos);
                        int start = entity.getStart();
                        playerView.switchToPosition(start);
                        // Seeks 100 past the segment start, which places the frame inside the
                        // moved clip.
                        playerView.seekTo(start + 100);
                    }
                    clipList.smoothScrollToPosition(toPos);
                    // The reordered session is saved as a draft.
                    DraftHelper.getInstance().putSession(session);//保存记录
                } else if (!isValidSwap) {
                    // An invalid drop scrolls the list back to the clip's original position.
                    clipList.smoothScrollToPosition(selectedPosition);
                }
            }
        }, 300);
    }

    private boolean canSwapTo(int toPos) {
        // Dropping back on the starting slot is always allowed. Any other slot must appear in the
        // list built by computeSwappable.
        if(toPos == originalPosition){
            return true;
        }
        List<Integer> canSwapItemPosition = adapter.getSelectedPositions();
        for (int canSwapPos : canSwapItemPosition) {
            if (canSwapPos == toPos) {
                return true;
            }
        }
        return false;
    }

    private void moveItem(int fromPosition, int toPosition) {
        // This works like the loop in onMove and is used to undo an invalid drop. Equal positions
        // return early and produce no adapter change.
        if (fromPosition == toPosition) return;

        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(adapter.getItems(), i - adapter.getLeadingCount(), i + 1 - adapter.getLeadingCount());
            }
        } else {
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(adapter.getItems(), i - adapter.getLeadingCount(), i - 1 - adapter.getLeadingCount());
            }
        }

        adapter.swapItems(fromPosition, toPosition);
    }

    /**
     * State 1 shows the tip that the clip can only move to the green slots. State 3 reports an
     * invalid drag and shows the tip that the slot does not support this move. Both hide the
     * controller, but only while no commit is pending. State 2 always hides the tip and shows the
     * controller.
     */
    private void setSwapState(int swapState) {
        switch (swapState) {
            case 1: {
                if(!swapping) {
                    tipsText.setText("仅可移动到绿色位置");
                    tipsText.setVisibility(View.VISIBLE);
                    controllerView.setVisibility(View.INVISIBLE);
                }
                break;
            }
            case 2: {
                tipsText.setVisibility(View.INVISIBLE);
                controllerView.setVisibility(View.VISIBLE);
                break;
            }
            case 3: {
                if(!swapping) {
                    StatsReporter.reportLvItemDragInvalid();
                    tipsText.setText("该位置不支持本次调序");
                    tipsText.setVisibility(View.VISIBLE);
                    controllerView.setVisibility(View.INVISIBLE);
                }
                break;
            }
        }
    }

    public void updateBorders() {
        // Only holders that are on screen are refreshed. Off-screen holders are set up again when
        // they are bound.
        final int first = layoutManager.findFirstVisibleItemPosition();
        final int last = layoutManager.findLastVisibleItemPosition();
        if (first == -1 || last == -1) return;

        for (int i = first; i <= last; i++) {
            RecyclerView.ViewHolder holder = clipList.findViewHolderForAdapterPosition(i);
            if (holder instanceof VideoTrackAdapter.VideoItemHolder) {
                VideoTrackAdapter.VideoItemHolder vh = (VideoTrackAdapter.VideoItemHolder) holder;
                // Items before and after the clips are left out. A clip gets the left border when
                // its list index is 0, and the right border when its adapter position is the last
                // one before the trailing items.
                boolean isLeftBoarder = i - adapter.getLeadingCount() == 0;
                boolean isRightBoarder = i == adapter.getItemCount() - 1 - adapter.getTrailingCount();
                vh.refresh(isLeftBoarder, isRightBoarder);
            }
        }
    }

    // 计算可交换的位置：沿途每段的素材时长都需不短于相邻片段时长
    private void computeSwappable(int index) {
        // This also records the start of the drag, which canSwapTo and commitSwap compare against.
        originalPosition = index;
        List<Integer> swapPosition = new ArrayList<>();
        List<AudioSegementEntity> mVideoList = session.mVideoList;
        AudioSegementEntity curEntity = mVideoList.get(index);
        // The dragged clip's whole material length is used, not its current segment length,
        // because it may fill a longer slot.
        long currentDuration = curEntity.mMaterial.duration;
        for (int i = 0; i < mVideoList.size(); i++) {
            boolean state = true;

            AudioSegementEntity entity = mVideoList.get(i);
            long tmpDuration = entity.getSegmentDuration();

            // For example, take segment durations 2000, 3000, 2000 and material durations 5000,
            // 3000, 4000, and drag index 1, whose material is 3000. For i = 0: 3000 ≥ 2000, and
            // material 5000 at j = 0 covers the 3000 segment at index 1, so 0 is swappable. For i
            // = 2: 3000 ≥ 2000, and material 4000 covers 3000, so the result is [0, 2].
            if(currentDuration < tmpDuration){
                state = false;
            }
            if(state) {
                if (i < index) {
                    for (int j = i; j < index; j++) {
                        AudioSegementEntity tmpItem = mVideoList.get(j);
                        AudioSegementEntity nextItem = mVideoList.get(j+1);
                        if(tmpItem.mMaterial.duration < nextItem.getSegmentDuration()){
                            state = false;
                            break;
                        }
                    }
                } else if (i > index) {
                    for (int j = i; j > index; j--) {
                        AudioSegementEntity tmpItem = mVideoList.get(j);
                        AudioSegementEntity nextItem = mVideoList.get(j-1);
                        if(tmpItem.mMaterial.duration < nextItem.getSegmentDuration()){
                            state = false;
                            break;
                        }
                    }
                }
            }
            // The clip's own index is never added. canSwapTo accepts it separately.
            if (state && i != index) {
                swapPosition.add(i);
            }
        }
        adapter.setSelectedPositions(swapPosition);
    }

    @Override
    public boolean onMessage(Message message){
        return false;
    }

    @Override
    public Context getContext(){
        return getActivity();
    }

    @Override
    public boolean isPageActive(){
        return isInvalid();
    }

    public void setPresenter(PreviewContract.PreviewPresenterContract presenter) {
        this.presenter = presenter;
        // The session is cached here, so a presenter must be bound before any drag, because
        // computeSwappable and commitSwap read it.
        this.session = presenter.getLvSession();
    }
}
