/*
 * Runs the bottom editing panel of a short-video editor. It binds the panel views and builds four
 * horizontal lists: the selected clips, a clip-number row that scrolls with the clips, the
 * function menu and a transition picker. User actions go to an EditPresenter, and edit state is
 * read and changed through a VideoEditView data provider. setDataProvider must run before
 * attachView, and a presenter must be bound before any click. The clip adapter is only built after
 * the first global layout, so callbacks that can arrive earlier null-check it. Transition editing
 * goes through onTranslateClick, then showTranslateBar, then picks in the picker, and ends in
 * confirm or cancel; long-press drag reorders clips or drops one into a delete area.
 */
package com.zaltatro.shortvideoapp.module.videoedit.ui;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltatro.app.R;
import com.zaltatro.common.shortvideo.SvHelperProvider;
import com.zaltatro.common.utils.ViewTreeObserverHelper;
import com.zaltatro.fanxing.core.common.base.BaseActivity;
import com.zaltatro.fanxing.core.common.base.BaseLifecycle;
import com.zaltatro.fanxing.core.common.utils.DialogUtils;
import com.zaltatro.fanxing.core.common.utils.ToastUtils2;
import com.zaltatro.fanxing.core.statistics.StatisticsParamBuilder;
import com.zaltatro.fanxing.core.statistics.StatisticsReporter;
import com.zaltatro.fanxing.shortvideo.ActiveDurationHelper;
import com.zaltatro.shortvideo.common.base.AppGlobal;
import com.zaltatro.shortvideo.common.base.ItemClickListener;
import com.zaltatro.shortvideo.common.executor.ThreadExecutor;
import com.zaltatro.shortvideo.common.frame.Presenter;
import com.zaltatro.shortvideo.common.util.ClickGuard;
import com.zaltatro.shortvideo.common.util.Logger;
import com.zaltatro.shortvideo.common.util.ScreenUtils;
import com.zaltatro.shortvideo.common.util.SpUtils;
import com.zaltatro.shortvideo.media.api.effect.PictureDynamicParamNode;
import com.zaltatro.shortvideo.media.api.effect.TranslateParamNode;
import com.zaltatro.shortvideoapp.module.player.report.StatsReporter;
import com.zaltatro.shortvideoapp.module.videoedit.adapter.FunctionAdapter;
import com.zaltatro.shortvideoapp.module.videoedit.adapter.FunctionListAdapter;
import com.zaltatro.shortvideoapp.module.videoedit.adapter.NumberAdapter;
import com.zaltatro.shortvideoapp.module.videoedit.adapter.SelectedMaterialAdapter;
import com.zaltatro.shortvideoapp.module.videoedit.contract.edit.EditPresenter;
import com.zaltatro.shortvideoapp.module.videoedit.contract.edit.EditPresenterView;
import com.zaltatro.shortvideoapp.module.videoedit.core.VideoEditView;
import com.zaltatro.shortvideoapp.module.videoedit.entity.VideoEditPlayParam;
import com.zaltatro.shortvideoapp.module.videoedit.entity.VideoFunEntity;
import com.zaltatro.shortvideoapp.module.videoedit.layoutmanager.ScrollSpeedLinearLayoutManger;
import com.zaltatro.shortvideoapp.module.videoedit.widget.MaterialTouchHelper;
import com.zaltatro.shortvideoapp.module.videotemplate.model.entity.BeatEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class VideoEditPanel extends BaseLifecycle implements View.OnClickListener
        , SelectedMaterialAdapter.OnItemSelectListener, FunctionAdapter.ItemClickListener,
        EditPresenterView {

    /**
     * Re-entry guard for deletion. It turns true once the user confirms a delete and turns false
     * again 400 ms after a successful removal, or at once if nothing was removed. deleteMaterial
     * does nothing while it is true.
     */
    public boolean isDeleting = false;
    /**
     * Target of play, pause, seek, transition and list-update calls. It is cast from Presenter in
     * setPresenter, so any other presenter type throws ClassCastException there.
     */
    private EditPresenter editPresenter;
    /**
     * Source of clip params, transition keyframes, times and mode flags. attachView reads it at
     * once, so it must be set first.
     */
    private VideoEditView dataProvider;

    private View baseView;
    private View funcBaseView;
    //转场选择界面
    private View translateWrapper;
    private View translateCancelView;
    private View translateConfirmView;
    private CheckBox applyAllCheckBox;
    //横轴导航界面
    private View funcPanelView;
    //素材选择容器view
    private View materialSelectorContainer;
    //功能选择容器view
    private View funcTypeView;

    private ImageView playPauseButton;
    private ImageView addButton;
    private TextView durationText;
    /**
     * Reused for every progress tick, so the time label does not allocate a new string builder
     * each time.
     */
    private StringBuilder timeBuilder = new StringBuilder();

    private RecyclerView materialRecycler;

    private FunctionAdapter funcAdapter;
    private SelectedMaterialAdapter materialAdapter;
    private NumberAdapter numberAdapter;

    private RecyclerView funcRecycler;

    /**
     * Shown at attach time only in filter-index-2 mode, and hidden while a drag is in progress.
     */
    private TextView funcTipText;


    private FunctionListAdapter translateAdapter;

    private View deleteView;
    private View trashCanView;
    /**
     * Worked out on each long press from getTrackCount() > getRotation(). It gates both the
     * trash-can animation and the delete prompt when the drag is released.
     */
    private boolean canDelete;


    private RecyclerView numberRecycler;
    private RecyclerView translateRecycler;

    //从上一个功能返回按钮
    private View subFuncBackView;
    private View revokeView;
    //拖动检测
    private Rect dragBounds = new Rect();
    /**
     * onItemClick ignores a function click whose type equals this value. It starts at -1.
     */
    private int lastFuncType = -1;
    /**
     * Adapter position of the long-pressed clip. It is the index deleted when the clip is dropped
     * in the delete area, and it is compared with the drop target to decide whether a reorder is
     * reported.
     */
    private int dragPosition;

    /**
     * The number row's manager is scrolled to the same first-visible position and offset as this
     * one, so both rows stay aligned.
     */
    private LinearLayoutManager materialLayoutManager;
    private LinearLayoutManager numberLayoutManager;
    private MaterialTouchHelper touchHelper;
    //转场效果编辑过标志
    private boolean translateChanged = false;
    //一次性之转场标志
    private boolean applyAllEnabled = false;

    //一次性转场类型
    private int applyAllTransitionType = -1;
    /**
     * 是否有应用到全部操作
     */
    private boolean hasApplyAll = false;
    /**
     * 转场类型
     */
    private int applyAllType = -1000;

    //备份转场
    private List<TranslateParamNode> translateBackup;

    /**
     * Preference key that records whether the short-clip dialog has been shown. Once it is set,
     * every later length check passes without asking.
     */
    private final String limitDialogKey = "show_translate_limit_dialog";
    private final String applyAllToastKey = "show_translate_apply_all_toast";
    /**
     * 转场最短时长
     */
    private long minSegmentDuration = 550;

    /**
     * Taken from getFilterIndex() in attachView. A value of 2 selects the template panel height
     * and the 1 dp clip spacing.
     */
    private int editType = 1;

    private boolean limitDialogShown;
    /**
     * isRepeating() captured when transition editing starts. Cancel passes it back to
     * setAutoEffect.
     */
    private boolean originalTransitionFlag;

    /**
     * isRepeating() captured when apply-all is checked. Unchecking passes it back to
     * setAutoEffect.
     */
    private boolean originalApplyAllType;

    /**
     * Created in attachView. onResume, onPause, onStop, showPanel, hidePanel and
     * reportEditDuration all rely on attachView having run first.
     */
    private ActiveDurationHelper activeTimer;

    @Override
    public void bindPresenter(Object obj) {
        // Same as setPresenter; the object must be an EditPresenter.
        setPresenter((Presenter) obj);
    }

    public VideoEditPanel(Activity context) {
        super(context);
        // Loads the persisted "dialog already shown" flag, with false as the default, so the
        // short-clip warning appears at most once across sessions.
        limitDialogShown = (Boolean) SpUtils.get(AppGlobal.getApplication(), limitDialogKey, false);
    }


    /**
     * Attached to the checkbox only inside showTranslateBar. While it is attached, setChecked
     * calls made in code fire it too, including the uncheck in the picker's selection handler.
     */
    private CompoundButton.OnCheckedChangeListener applyAllListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
            //应用到全部 要判断片段时长，如果检查不通过 弹窗提醒并设置不可点击状态
            if (areAllSegmentsLongEnough()) {
                // Segments are long enough, or the warning was already shown, so the change is
                // applied at once.
                setApplyAllTransition(isChecked);
            } else {
                // Otherwise the warning dialog appears. Confirm applies the change anyway; cancel
                // abandons the whole transition edit.
                showShortClipDialog(new DialogUtils.DialogCallback() {
                    @Override
                    public void onConfirm(DialogInterface dialog) {
                        setApplyAllTransition(isChecked);
                    }

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        editPresenter.cancelTranslate();
                        resetTranslateState();
                    }
                });
            }
        }
    };

    /**
     * Writes "cur / total" using the provider's formatter. Negative values or cur > total are
     * ignored and the old text stays; for example cur 5000 with total 3000 changes nothing.
     */
    private void updateTimeText(long cur, long total) {
        if (cur < 0 || total < 0 || cur > total) {
            return;
        }
        // Clears the reused builder before appending, so the old text is not carried over.
        timeBuilder.setLength(0);
        timeBuilder.append(dataProvider.formatTime(cur))
                .append(" / ")
                .append(dataProvider.formatTime(total));
        durationText.setText(timeBuilder);
    }

    public void setPresenter(Presenter presenter) {
        editPresenter = (EditPresenter) presenter;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isPanelVisible()) {
            activeTimer.start();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The active edit time is read on every pause and reported only when it is positive.
        long activeDuration = activeTimer.getActiveDuration(true);
        if (activeDuration > 0) {
            StatsReporter.reportBeatPointAverageDuration(
                    "edit", dataProvider.getRecordSession().getEditType(), activeDuration);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops the timer when the host stops.
        activeTimer.stop();
    }

    @Override
    public Context getContext() {
        return activity;
    }

    @Override
    public void attachView(View view) {
        super.attachView(view);
        // editType must be read before the layout callback below, because that callback uses it to
        // add the clip spacing.
        editType = dataProvider.getFilterIndex();
        funcPanelView = view.findViewById(R.id.sv_video_edit_fun);
        activeTimer = new ActiveDurationHelper();
        materialSelectorContainer = view.findViewById(R.id.videoedit_material_selector_container);
        funcTypeView = view.findViewById(R.id.videoedit_type_func);
        funcTipText = (TextView) view.findViewById(R.id.sv_video_edit_fun_tip);
        trashCanView = view.findViewById(R.id.videoedit_trashcan_top);
        baseView = view.findViewById(R.id.sv_video_edit_base);
        baseView.setOnClickListener(this);
        funcBaseView = view.findViewById(R.id.sv_video_edit_func_base);
        funcBaseView.setOnClickListener(this);
        playPauseButton = (ImageView) view.findViewById(R.id.sv_video_edit_option_play_or_pause);
        playPauseButton.setOnClickListener(this);
        materialRecycler = (RecyclerView) view.findViewById(R.id.sv_video_edit_option_selector);
        addButton = (ImageView) view.findViewById(R.id.sv_video_edit_option_add);
        addButton.setOnClickListener(this);
        funcRecycler = (RecyclerView) view.findViewById(R.id.sv_video_edit_fun_recycleview);
        durationText = (TextView) view.findViewById(R.id.sv_video_edit_duration);
        // The label starts at zero over getCurrentTime(). That value is the total used for the
        // label throughout this class.
        updateTimeText(0, dataProvider.getCurrentTime());
        // Defers building the clip adapter until the recycler has been laid out. The helper
        // detaches at the end of the callback, so the build runs once.
        final ViewTreeObserverHelper register = new ViewTreeObserverHelper();
        register.attach(materialRecycler, new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                materialAdapter = new SelectedMaterialAdapter(getContext(), dataProvider);
                materialAdapter.setOnItemSelectListener(VideoEditPanel.this);
                // The adapter is paused before its data is set, and onDestroy resumes it again
                // before releasing it.
                materialAdapter.pause();
                materialAdapter.setData2(dataProvider.getPlayParams());
                materialLayoutManager = new ScrollSpeedLinearLayoutManger(activity);
                materialLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
                // Prefetches six items ahead while the row scrolls horizontally.
                materialLayoutManager.setInitialPrefetchItemCount(6);
                materialRecycler.setLayoutManager(materialLayoutManager);
                materialRecycler.setAdapter(materialAdapter);
                materialRecycler.setHasFixedSize(true);
                // Any touch marks the presenter as touch-active, which stops onPreviewIndexChanged
                // from auto-scrolling under the user's finger. Returning false leaves the event
                // for scrolling and dragging.
                materialRecycler.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (editPresenter != null) {
                            editPresenter.setTouchActive(true);
                        }
                        Logger.debug(" onTouch ");
                        return false;
                    }
                });
                // Template mode adds a 1 dp gap between clips.
                if (editType == 2) {
                    materialRecycler.addItemDecoration(new SpaceItemDecoration(ScreenUtils.dip2px(AppGlobal.getApplication(), 1f)));
                }

                // If a current clip exists, removeTrack is called for its index once the list is
                // first built.
                VideoEditPlayParam playParam = dataProvider.getCurrentPlayParam();
                if (playParam != null) {
                    dataProvider.removeTrack(playParam.itemIndex);
                }
                // Detaches so later layout passes do not rebuild the adapter.
                register.detach();

            }
        });

        numberRecycler = (RecyclerView) view.findViewById(R.id.sv_video_edit_number_selector);
        // The number row shows the same play params as the clip row. It stays hidden until a drag
        // starts.
        numberAdapter = new NumberAdapter(activity);
        numberAdapter.setData(dataProvider.getPlayParams());
        numberLayoutManager = new ScrollSpeedLinearLayoutManger(activity);
        numberLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
        numberRecycler.setLayoutManager(numberLayoutManager);
        numberRecycler.setAdapter(numberAdapter);

        // A one-row horizontal grid, so the function menu scrolls sideways.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(activity, 1, GridLayoutManager.HORIZONTAL, false);
        funcRecycler.setLayoutManager(gridLayoutManager);
        funcAdapter = new FunctionAdapter(activity, dataProvider);
        funcAdapter.setEntities(dataProvider.getPrimaryFunList());
        funcAdapter.setOnItemClickListener(this);
        funcRecycler.setAdapter(funcAdapter);
        subFuncBackView = view.findViewById(R.id.sv_video_edit_sub_func_back);
        subFuncBackView.setOnClickListener(this);
        revokeView = view.findViewById(R.id.sv_show_video_revoke);
        revokeView.setOnClickListener(this);
        translateCancelView = view.findViewById(R.id.videoedit_translate_cancel);
        translateCancelView.setOnClickListener(this);

        translateConfirmView = view.findViewById(R.id.videoedit_translate_confirm);
        translateConfirmView.setOnClickListener(this);
        translateWrapper = view.findViewById(R.id.videoedit_translate_wrapper);
        translateRecycler = (RecyclerView) view.findViewById(R.id.videoedit_translate_recycleview);
        GridLayoutManager transLayoutManager = new GridLayoutManager(activity, 1, GridLayoutManager.HORIZONTAL, false);
        translateRecycler.setLayoutManager(transLayoutManager);
        // Transition picker, filled with the provider's transition entries.
        translateAdapter = new FunctionListAdapter(activity, 4, dataProvider);
        translateAdapter.setFunEntities(dataProvider.getTranslateFuns());
        translateAdapter.setOnItemClickListener(new FunctionListAdapter.ItemSelectListener() {
            @Override
            public void onItemSelected(VideoFunEntity entity) {
                // Picks are ignored while a preview is running.
                if (!dataProvider.isPreviewing()) {
                    // Choosing a type other than the one applied to all turns apply-all off.
                    // setChecked(false) also fires applyAllListener, which can restore the backup.
                    if (hasApplyAll && applyAllType != entity.type) {
                        hasApplyAll = false;
                        applyAllEnabled = false;
                        applyAllCheckBox.setChecked(false);
                    }
                    int index = materialAdapter.getSelectedIndex();
                    // A current time of -1 is treated as too short. Only a toast is shown and no
                    // transition changes.
                    if (dataProvider.getCurrentTime() == -1) {
                        ToastUtils2.makeTextToastWithGravity(getContext(), "视频时长太短，添加转场效果不佳。", Gravity.CENTER);
                    } else {
                        // With apply-all on, the type goes to every segment; otherwise only the
                        // selected clip's range gets it.
                        if (applyAllEnabled) {
                            //转场应用到全部
                            dataProvider.setTranslateIndex(entity.type);
                        } else {
                            dataProvider.setTranslateRange(index, entity.type);
                        }
                        // Previews from the selected clip, then redraws both lists so the new type
                        // shows on the clip and in the picker.
                        editPresenter.previewTranslate(index);
                        materialAdapter.notifyDataSetChanged();
                        translateAdapter.setSelectedType(entity.type);
                        translateAdapter.notifyDataSetChanged();
                        translateChanged = true;
                        // Types -1, 3, 5 and 4 each report their own event code; other types
                        // report nothing.
                        if (entity.type == -1) {
                            StatisticsReporter.onEventWithParams("dk_beatpoint_edit", "13", "",
                                    StatisticsParamBuilder.create().put("hash", dataProvider.getAudioPath()).put("type", dataProvider.getFilterIndex() + "").build());
                        } else if (entity.type == 3) {
                            StatisticsReporter.onEventWithParams("dk_beatpoint_edit", "18", "",
                                    StatisticsParamBuilder.create().put("hash", dataProvider.getAudioPath()).put("type", dataProvider.getFilterIndex() + "").build());
                        } else if (entity.type == 5) {
                            StatisticsReporter.onEventWithParams("dk_beatpoint_edit", "11", "",
                                    StatisticsParamBuilder.create().put("hash", dataProvider.getAudioPath()).put("type", dataProvider.getFilterIndex() + "").build());
                        } else if (entity.type == 4) {
                            StatisticsReporter.onEventWithParams("dk_beatpoint_edit", "12", "",
                                    StatisticsParamBuilder.create().put("hash", dataProvider.getAudioPath()).put("type", dataProvider.getFilterIndex() + "").build());
                        }
                    }
                }
            }
        });
        translateRecycler.setAdapter(translateAdapter);
        // No listener is attached here. showTranslateBar attaches it after setting the initial
        // checked state.
        applyAllCheckBox = (CheckBox) view.findViewById(R.id.videoedit_translate_apply_all);

        deleteView = view.findViewById(R.id.videoedit_delete);
        // Drag callback with per-drag state: the last rotation of the trash can, whether the
        // finger is over the delete area, and the last move target.
        touchHelper = new MaterialTouchHelper(new MaterialTouchHelper.MaterialTouchCallback() {
            // Latest animated lid angle. A reverse animation starts from here, so an interrupted
            // open or close does not jump.
            private float trashCanAngle;
            private boolean inDeleteArea = false;
            // Adapter position from the latest onMove. clearView commits it and then resets it to
            // -1; -1 means no move happened.
            private int targetPosition = -1;

            @Override
            public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                // Drag flags 15 with swipe flags 0; onSwiped below is empty.
                return makeMovementFlags(15, 0);
            }

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder origin, RecyclerView.ViewHolder target) {
                // Moves the dragged item by swapping neighbours one step at a time, so every item
                // in between shifts by one. Dragging index 1 to 4 in [A,B,C,D,E] swaps (1,2),
                // (2,3), (3,4) and gives [A,C,D,E,B].
                int fromPosition = origin.getAdapterPosition();
                int toPosition = target.getAdapterPosition();
                targetPosition = toPosition;
                // The scroll position is captured before the list changes, so it can be restored
                // after notifyItemMoved.
                int[] pos = getFirstVisibleOffset(materialLayoutManager);
                Logger.debug("TouchHelper fromPosition = " + fromPosition + " toPosition = " + toPosition);
                if (fromPosition < toPosition) {
                    for (int i = fromPosition; i < toPosition; i++) {
                        Collections.swap(materialAdapter.getItems(), i, i + 1);
                    }
                } else {
                    for (int i = fromPosition; i > toPosition; i--) {
                        Collections.swap(materialAdapter.getItems(), i, i - 1);
                    }
                }
                ScreenUtils.vibrate();
                materialAdapter.notifyItemMoved(fromPosition, toPosition);
                if (null != target) {
                    // The target holder shows its duration and hides its overlays. The video flag
                    // is shown only for non-image clips.
                    SelectedMaterialAdapter.SelectedViewHolder materialViewHoder = (SelectedMaterialAdapter.SelectedViewHolder) target;
                    materialViewHoder.transformView.setVisibility(View.INVISIBLE);
                    materialViewHoder.grayMaskView.setVisibility(View.INVISIBLE);
                    materialViewHoder.maskView.setVisibility(View.INVISIBLE);
                    materialViewHoder.durationView.setVisibility(View.VISIBLE);
                    int postion = materialViewHoder.getAdapterPosition();
                    VideoEditPlayParam playParam = materialAdapter.getItem(postion);
                    if (!playParam.isImageType) {
                        materialViewHoder.videoFlagView.setVisibility(View.VISIBLE);
                    }
                }
                // Puts both rows back to the captured first-visible position and offset, so the
                // strip does not jump during a move and the numbers stay aligned.
                materialLayoutManager.scrollToPositionWithOffset(pos[0], pos[1]);
                numberLayoutManager.scrollToPositionWithOffset(pos[0], pos[1]);

                return true;
            }

            @Override
            public void onItemMoving(RecyclerView.ViewHolder viewHolder, float mx, float my) {
                super.onItemMoving(viewHolder, mx, my);
                Logger.debug("onMove x = " + mx + " y = " + my);
                // Bounds are filled lazily, on the first move while top is still 0, from the
                // delete view's current layout.
                if (dragBounds.top == 0 && null != deleteView) {
                    dragBounds.set(deleteView.getLeft(), deleteView.getTop(), deleteView.getRight(), deleteView.getBottom());
                }
                boolean hitDeleteArea;

                // Only the vertical position counts. With the delete view's top at 1500 px, a
                // finger at y = 1600 is inside and one at y = 1400 is outside.
                if (my > dragBounds.top) {
                    hitDeleteArea = true;
                } else {
                    hitDeleteArea = false;
                }
                // Reacts only when the finger crosses the boundary, so vibration and animation
                // happen once per crossing. The flag is updated even when deletion is not allowed.
                if (inDeleteArea != hitDeleteArea) {
                    if (canDelete) {
                        if (hitDeleteArea) {
                            ScreenUtils.vibrate();
                            animateTrashCan(true);
                        } else {
                            animateTrashCan(false);
                        }
                    }
                    inDeleteArea = hitDeleteArea;
                }
            }

            // Tilts the lid around its bottom-left corner to -15 degrees, or back to 0, in 250 ms.
            // In both branches the start angle works out to trashCanAngle, so a reversal continues
            // from wherever the lid is.
            private void animateTrashCan(boolean open) {
                if (open) {
                    float start;
                    if (trashCanAngle != 0) {
                        start = trashCanAngle;
                    } else {
                        start = 0;
                    }
                    float target = -15;
                    trashCanView.setPivotX(0);
                    trashCanView.setPivotY(trashCanView.getMeasuredHeight());
                    ObjectAnimator rotation = ObjectAnimator.ofFloat(trashCanView, "rotation", start, target);
                    rotation.setDuration(250);
                    rotation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            trashCanAngle = (float) animation.getAnimatedValue();
                        }
                    });
                    rotation.start();
                } else {

                    float start;
                    if (trashCanAngle != -15) {
                        start = trashCanAngle;
                    } else {
                        start = -15;
                    }
                    float target = 0;
                    trashCanView.setPivotX(0);
                    trashCanView.setPivotY(trashCanView.getMeasuredHeight());
                    ObjectAnimator rotation = ObjectAnimator.ofFloat(trashCanView, "rotation", start, target);
                    rotation.setDuration(250);
                    rotation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            trashCanAngle = (float) animation.getAnimatedValue();
                        }
                    });
                    rotation.start();
                }

            }

            // Snaps the view back to 0 with a zero-length animator. This runs only when the
            // recorded angle is not already 0.
            private void resetTrashCan() {
                if (trashCanAngle != 0) {
                    float start;
                    start = 0;
                    trashCanAngle = start;
                    float target = 0;
                    ObjectAnimator rotation = ObjectAnimator.ofFloat(trashCanView, "rotation", start, target);
                    rotation.setDuration(0);
                    rotation.start();
                }
            }

            @Override
            public void onContentScroll(int scrollX, int scrollY) {
                Logger.debug("SvItemTouchHelper onContentScroll scrollX = " + scrollX);
                if (numberRecycler != null) {
                    int[] pos = getFirstVisibleOffset(materialLayoutManager);
                    numberLayoutManager.scrollToPositionWithOffset(pos[0], pos[1]);
                }

            }

            @Override
            public void onDragReleased() {
                // Hides every visible clip's duration that was turned on for the drag.
                int childCount = materialRecycler.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    View child = materialRecycler.getChildAt(i);
                    SelectedMaterialAdapter.SelectedViewHolder materialHolder = (SelectedMaterialAdapter.SelectedViewHolder) materialRecycler.getChildViewHolder(child);
                    if (materialHolder != null) {
                        materialHolder.durationView.setVisibility(View.INVISIBLE);
                    }

                }

                // Puts the panel back to its normal layout: delete area hidden, function bar
                // shown, number row hidden.
                deleteView.setVisibility(View.GONE);
                funcTypeView.setVisibility(View.VISIBLE);
                numberRecycler.setVisibility(View.INVISIBLE);
                resetTrashCan();
                // A drop inside the delete area prompts to delete the clip at its original
                // long-press position. The lid was already reset above.
                if (inDeleteArea && canDelete) {
                    inDeleteArea = false;
                    deleteMaterial(dragPosition, true);
                }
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
                // A non-zero action state means a drag has started, so the item grows to 1.1×;
                // clearView shrinks it back.
                if (actionState != 0) {
                    scaleView(viewHolder.itemView, 1.1f, null);
                }
                super.onSelectedChanged(viewHolder, actionState);
            }

            // Scales both axes together in 100 ms. The optional listener is what lets clearView
            // wait for the end of the animation.
            private void scaleView(View v, float scale, Animator.AnimatorListener listener) {

                AnimatorSet animationSet = new AnimatorSet();
                if (null != listener)
                    animationSet.addListener(listener);
                ObjectAnimator scalexAnimator = ObjectAnimator.ofFloat(v, "scaleX", scale);
                ObjectAnimator scaleyAnimator = ObjectAnimator.ofFloat(v, "scaleY", scale);
                scalexAnimator.setDuration(100);
                scaleyAnimator.setDuration(100);
                animationSet.setDuration(100);
                animationSet.play(scalexAnimator).with(scaleyAnimator);
                animationSet.start();
            }

            @Override
            public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                super.clearView(recyclerView, viewHolder);
                // The new order is committed only after the shrink animation ends or is cancelled,
                // and targetPosition is then reset for the next drag.
                scaleView(viewHolder.itemView, 1f, new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        commitDragPosition(targetPosition);
                        targetPosition = -1;
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        commitDragPosition(targetPosition);
                        targetPosition = -1;
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });

            }
        });


        touchHelper.attachToRecyclerView(materialRecycler);
        // A long press starts the drag explicitly and sets up delete mode. Plain clicks do nothing
        // here.
        materialRecycler.addOnItemTouchListener(new ItemClickListener(materialRecycler) {
            @Override
            public void onItemClick(RecyclerView.ViewHolder vh) {
            }

            @Override
            public void onItemLongClick(RecyclerView.ViewHolder vh) {
                // Ignored on rapid repeat clicks and while transitions are being edited.
                if (!ClickGuard.isFastClick() && !materialAdapter.isTranslateEditMode()) {
                    // Playback pauses so the list does not move under the drag.
                    editPresenter.pause();
                    // Every visible clip switches to its drag look: overlays hidden, duration
                    // shown, and the video flag shown for non-image clips.
                    int childCount = materialRecycler.getChildCount();
                    for (int i = 0; i < childCount; i++) {
                        View child = materialRecycler.getChildAt(i);
                        SelectedMaterialAdapter.SelectedViewHolder viewHolder = (SelectedMaterialAdapter.SelectedViewHolder) materialRecycler.getChildViewHolder(child);
                        if (viewHolder != null) {
                            viewHolder.transformView.setVisibility(View.INVISIBLE);
                            viewHolder.grayMaskView.setVisibility(View.INVISIBLE);
                            viewHolder.maskView.setVisibility(View.INVISIBLE);
                            viewHolder.durationView.setVisibility(View.VISIBLE);
                            int postion = viewHolder.getAdapterPosition();
                            VideoEditPlayParam playParam = materialAdapter.getItem(postion);
                            if (playParam != null && !playParam.isImageType) {
                                viewHolder.videoFlagView.setVisibility(View.VISIBLE);
                            }
                        }
                    }

                    materialAdapter.setDeleteMode(true);
                    // Remembered so a drop in the delete area removes this clip, and so
                    // commitDragPosition can tell whether the order changed.
                    dragPosition = vh.getAdapterPosition();
                    deleteView.setVisibility(View.VISIBLE);
                    // Deletion is allowed only while getTrackCount() > getRotation(). Otherwise
                    // the delete area is drawn at 30% alpha and a drop there does nothing.
                    if (dataProvider.getTrackCount() > dataProvider.getRotation()) {
                        deleteView.setAlpha(1f);
                        canDelete = true;
                    } else {
                        deleteView.setAlpha(0.3f);
                        canDelete = false;
                    }
                    funcTypeView.setVisibility(View.GONE);
                    touchHelper.startDrag(vh);
                    ScreenUtils.vibrate();
                    // Aligns the number row with the clip row before making it visible.
                    int[] pos = getFirstVisibleOffset(materialLayoutManager);
                    numberLayoutManager.scrollToPositionWithOffset(pos[0], pos[1]);
                    numberRecycler.setVisibility(View.VISIBLE);
                    funcTipText.setVisibility(View.INVISIBLE);
                }
            }
        });


        // Template mode (filter index 2) starts in the sub-menu, shows the tip, and hides the add
        // button and the type bar.
        if (dataProvider.getFilterIndex() == 2) {
            funcTipText.setVisibility(View.VISIBLE);
            addButton.setVisibility(View.GONE);
            funcTypeView.setVisibility(View.INVISIBLE);
            funcAdapter.setSubMenuMode(true);
            funcAdapter.setEntities(dataProvider.getFunEntityList());
            funcAdapter.notifyDataSetChanged();
        }

        int panelHeight;
        // The panel height follows editType: template height for 2, normal height otherwise.
        if (editType == 2) {
            panelHeight = (int) getContext().getResources().getDimension(R.dimen.dk_videoedit_pannel_height_template);
        } else {
            panelHeight = (int) getContext().getResources().getDimension(R.dimen.dk_videoedit_pannel_height_normal);
        }
        // The existing layout params object is changed in place.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) funcPanelView.getLayoutParams();
        layoutParams.height = panelHeight;

    }

    /**
     * 获取第一个可见素材view和自身的偏移量，用时间刻度尺同步滑动的dx值
     *
     * @param layoutManager 素材recyclerview的layoutManager
     * @return 数值0索引是第一个可见视图的索引，数值1索引是第一个完整可见视图的起始偏移量
     */
    private int[] getFirstVisibleOffset(LinearLayoutManager layoutManager) {
        // pos[0] is the first visible adapter position. pos[1] is the start coordinate of the
        // first child lying fully inside the padded area, or 0 if none does. With bounds 0..1080,
        // a child at -50..150 is skipped and one at 152..352 gives pos[1] = 152.
        int[] pos = new int[2];
        pos[0] = layoutManager.findFirstVisibleItemPosition();
        // Orientation 0 is LinearLayoutManager.HORIZONTAL, which matches the clip row.
        android.support.v7.widget.OrientationHelper orientationHelper = android.support.v7.widget.OrientationHelper.createOrientationHelper(layoutManager, 0);
        int fromIndex = 0;
        int toIndex = materialAdapter.getItems().size();
        int start = orientationHelper.getStartAfterPadding();
        int end = orientationHelper.getEndAfterPadding();
        int next = toIndex > fromIndex ? 1 : -1;
        // Walks children by child index, bounded by the adapter's item count. An empty item list
        // skips the loop, and pos[1] stays 0.
        for (int i = fromIndex; i != toIndex; i += next) {
            View child = materialRecycler.getChildAt(i);
            int childStart = orientationHelper.getDecoratedStart(child);
            int childEnd = orientationHelper.getDecoratedEnd(child);
            if (childStart < end && childEnd > start) {
                if (childStart >= start && childEnd <= end) {
                    pos[1] = childStart;
                    Logger.debug("position = " + pos[0] + " off = " + pos[1]);
                    break;
                }
            }

        }

        return pos;
    }


    /**
     * Reports a reorder event only when the drop target differs from the long-pressed position. It
     * always hands the adapter's current order to the presenter, even when targetPostion is -1.
     */
    private void commitDragPosition(int targetPostion) {


        if (targetPostion != -1 && dragPosition != targetPostion) {
            StatisticsReporter.onEventWithParams("dk_beatpoint_edit", "25", "",
                    StatisticsParamBuilder.create().put("hash", dataProvider.getAudioPath()).put("type", dataProvider.getFilterIndex() + "").build());
        }
        editPresenter.updatePlayList(materialAdapter.getItems(), targetPostion);
        // For a real target, removeTrack and setTrackEnabled are issued for the new index.
        if (targetPostion > -1) {
            dataProvider.removeTrack(targetPostion);
            dataProvider.setTrackEnabled(targetPostion, true);
        }
        // Leaves delete mode and redraws every clip.
        materialAdapter.setDeleteMode(false);
        materialAdapter.notifyDataSetChanged();
    }


    /**
     * Deletes after a confirm dialog. It pauses first, and nothing happens while an earlier delete
     * is still settling.
     */
    public void deleteMaterial(final int deleteIndex, final boolean fromDrag) {
        if (!isDeleting) {
            editPresenter.pause();
            DialogUtils.showConfirmDialog(getContext(),
                    "",
                    "确定要删除这个素材吗？",
                    "删除", "不删除",
                    true,
                    true,
                    new DialogUtils.DialogCallback() {
                        @Override
                        public void onConfirm(DialogInterface dialog) {
                            isDeleting = true;
                            dialog.dismiss();
                            // The event code tells a drag-to-trash delete apart from the delete
                            // function button.
                            if (fromDrag) {
                                StatisticsReporter.onEventWithParams("dk_beatpoint_edit", "26", "",
                                        StatisticsParamBuilder.create().put("hash", dataProvider.getAudioPath()).put("type", dataProvider.getFilterIndex() + "").build());
                            } else {
                                StatisticsReporter.onEventWithParams("dk_beatpoint_edit", "7", "",
                                        StatisticsParamBuilder.create().put("hash", dataProvider.getAudioPath()).put("type", dataProvider.getFilterIndex() + "").build());
                            }
                            // On success the guard stays up for 400 ms, then the presenter resets
                            // the clip selection. If nothing was removed the guard drops at once.
                            if (deleteSegment(deleteIndex)) {
                                ThreadExecutor.MAIN.schedule(new Runnable() {
                                    @Override
                                    public void run() {
                                        isDeleting = false;
                                        editPresenter.resetMaterialSelection();
                                    }
                                }, 400);
                            } else {
                                isDeleting = false;
                            }
                        }

                        @Override
                        public void onCancel(DialogInterface dialog) {
                            // Cancel only closes the dialog; isDeleting was never set.
                            dialog.dismiss();
                        }
                    }
            );

        }
    }

    /**
     * 检测所有媒体片段时长是否大于最小长度
     *
     * @return boolean
     */
    private boolean areAllSegmentsLongEnough() {
        //引导显示后的第一次，可以设置应用到全部
        if (limitDialogShown) {
            // Once the warning has been shown, the check always passes.
            return true;
        } else {
            List<VideoEditPlayParam> list = dataProvider.getPlayParams();
            // Checks each pair of neighbouring clips and fails only when both are shorter than
            // minSegmentDuration. [600, 400, 500] fails on (400, 500). Empty or single-clip lists
            // pass.
            for (int i = 0; i < list.size() - 1; i++) {
                VideoEditPlayParam playParam = list.get(i);
                VideoEditPlayParam tagetPlayParam = list.get(i + 1);
                if (playParam.duration < minSegmentDuration && tagetPlayParam.duration < minSegmentDuration) {
                    return false;
                }
            }
            return true;
        }
    }

    private void setApplyAllTransition(boolean isChecked) {
        // Checking turns apply-all on and spreads the selected clip's current type. Unchecking
        // restores the snapshot and the earlier auto-effect state.
        if (isChecked) {
            applyAllEnabled = true;
            originalApplyAllType = dataProvider.isRepeating();
            // The snapshot is taken only when none exists. Unchecking and reset both drop it, so
            // each check snapshots the keyframes as they stand at that moment.
            if (translateBackup == null) {
                translateBackup = new ArrayList<>();
                List<TranslateParamNode> list = dataProvider.getTranslateKeyframes();
                for (int i = 0; i < list.size(); i++) {
                    TranslateParamNode node = list.get(i);
                    TranslateParamNode backupNode = new TranslateParamNode();
                    backupNode.filterType = node.filterType;
                    backupNode.startTime = node.startTime;
                    backupNode.endTime = node.endTime;
                    translateBackup.add(backupNode);
                }

            }

            //应用到全部转场
            int index = materialAdapter.getSelectedIndex();
            // Reads the type from the selected clip's keyframe and applies it to all. An
            // out-of-range selection skips this block, but the toast below still shows.
            List<TranslateParamNode> translateData = dataProvider.getTranslateKeyframes();
            if (index >= 0 && index < translateData.size()) {
                int applyAllType = (translateData.get(index).filterType);
                dataProvider.setTranslateIndex(applyAllType);

                editPresenter.refreshTranslatePreview(0);
                materialAdapter.notifyDataSetChanged();
                applyAllTransitionType = applyAllType;
                // Any real transition, meaning a type other than -1, turns auto effect off.
                if (applyAllType != -1) {
                    editPresenter.setAutoEffect(false);

                }

            }
            ToastUtils2.makeTextToastWithGravity(getContext(), "转场应用到全部视频片段", Gravity.CENTER);
        } else {
            applyAllEnabled = false;
            applyAllTransitionType = -1;
            if (translateBackup != null) {
                // Writes the backed-up keyframes back and previews again from 0 before dropping
                // the snapshot.
                dataProvider.setTranslateParams(translateBackup);
                editPresenter.refreshTranslatePreview(0);
                translateBackup.clear();
                translateBackup = null;


                materialAdapter.notifyDataSetChanged();
            }
            // Restores the auto-effect flag captured when apply-all was checked.
            editPresenter.setAutoEffect(originalApplyAllType);
        }
    }

    /**
     * Called after the clip list changes. It re-syncs the selected track, redraws the lists,
     * scrolls to scrollIndex after 300 ms so the redraw has happened first, and turns sound on
     * only if any clip is an image.
     */
    @Override
    public void onMaterialListChanged(final int scrollIndex, int selectedIndex) {
        if (materialAdapter != null) {
            // The selected index must lie within getFrameCount(); -1 skips this step.
            if (selectedIndex > -1 && selectedIndex < dataProvider.getFrameCount()) {
                dataProvider.removeTrack(selectedIndex);
                dataProvider.setTrackEnabled(selectedIndex, true);
            }
            materialAdapter.notifyDataSetChanged();
            materialRecycler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (scrollIndex > -1) {
                        materialLayoutManager.scrollToPositionWithOffset(scrollIndex, 0);
                    }
                }
            }, 300);
        }
        boolean hasImage = false;
        List<VideoEditPlayParam> list = dataProvider.getPlayParams();
        // Stops at the first image clip, because one is enough to decide.
        for (VideoEditPlayParam param : list) {
            if (param.isImageType) {
                hasImage = true;
                break;
            }
        }
        if (hasImage) {
            dataProvider.setSoundEnabled(true);
        } else {
            dataProvider.setSoundEnabled(false);
        }
        if (funcAdapter != null) {
            funcAdapter.notifyDataSetChanged();
        }
        if (numberAdapter != null) {
            // The number row is reloaded, since its length must follow the new clip count.
            numberAdapter.setData(dataProvider.getPlayParams());
            numberAdapter.notifyDataSetChanged();
        }


    }

    /**
     * 删除一个片段
     *
     * @param curIndex
     * @return true删除素材操作有效，false未做任何操作
     */
    public boolean deleteSegment(int curIndex) {
        // Valid indices are 0 to items size - 1. The provider selects the index and must report at
        // least one frame before the track calls run, the row animates the removal and playback
        // pauses. Otherwise it returns false without changes.
        boolean result = false;
        if (curIndex >= 0 && curIndex < materialAdapter.getItems().size()) {
            dataProvider.selectIndex(curIndex);
            if (dataProvider.getFrameCount() > 0) {
                dataProvider.setTrackEnabled(curIndex, true);
                dataProvider.removeTrack(curIndex);

                // Hides the transition overlay on every visible clip, so no overlay is left on a
                // row that has shifted.
                int childCount = materialRecycler.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    View child = materialRecycler.getChildAt(i);
                    SelectedMaterialAdapter.SelectedViewHolder viewHolder = (SelectedMaterialAdapter.SelectedViewHolder) materialRecycler.getChildViewHolder(child);
                    if (viewHolder != null) {
                        viewHolder.transformView.setVisibility(View.INVISIBLE);
                    }
                }

                materialAdapter.notifyItemRemoved(curIndex);
                dataProvider.pausePlayback();
                result = true;
            }
        }
        return result;
    }

    /**
     * -1 unless apply-all was checked with a real selected type.
     */
    @Override
    public int getApplyAllTransitionType() {
        return applyAllTransitionType;
    }

    /**
     * The preview width is the full screen width in pixels.
     */
    @Override
    public int getPreviewWidth() {
        return getActivity().getResources().getDisplayMetrics().widthPixels;
    }

    @Override
    public void notifyMaterialChanged() {

        materialAdapter.notifyDataSetChanged();
    }

    @Override
    public void reportEditDuration() {
        // Reports the active edit time, then the host activity's total duration. The total is also
        // forwarded to the shared duration tracker; the host must be a BaseActivity.
        long editDuration = activeTimer.getActiveDuration(true);
        StatsReporter.reportBeatPointAverageDuration(
                "edit", dataProvider.getRecordSession().getEditType(), editDuration);
        long totalDuration =( (BaseActivity) getActivity()).takeDuration(true);
        StatsReporter.reportBeatPointAverageDuration(
                "totaledit", dataProvider.getRecordSession().getEditType(), totalDuration);
        SvHelperProvider.getHelpers().durationTracker.report(totalDuration);
    }

    @Override
    public void refreshAdapters() {
        if (null != funcAdapter) {
            funcAdapter.notifyDataSetChanged();
        }
        if (null != materialAdapter) {
            materialAdapter.notifyDataSetChanged();
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        // The adapter was paused in attachView, so it is resumed before it is released.
        if (materialAdapter != null) {
            materialAdapter.resume();
            materialAdapter.release();
        }
    }

    @Override
    public void setDataProvider(VideoEditView dataProvider) {
        this.dataProvider = dataProvider;
    }

    @Override
    public boolean isHostInvalid() {
        return isInvalid();
    }

    @Override
    public void updatePlayState(boolean isPlaying) {
        // While playing the button shows the stop icon; otherwise it shows the play icon.
        if (isPlaying) {
            playPauseButton.setImageDrawable(activity.getResources().getDrawable(R.drawable.dk_edit_icon_stop));
        } else {
            playPauseButton.setImageDrawable(activity.getResources().getDrawable(R.drawable.dk_edit_icon_play));
        }
    }

    @Override
    public void onPlayProgress(long playProgress) {
        // Each tick shows the progress over getCurrentTime(); out-of-range ticks are dropped by
        // updateTimeText.
        long total = dataProvider.getCurrentTime();
        updateTimeText(playProgress, total);
    }

    @Override
    public void onPreviewIndexChanged(int curIndex) {
        Logger.debug("swipVideoFrag curIndex = " + curIndex + " previewIndex" + dataProvider.getBeatCount());
        // Does nothing when curIndex equals getBeatCount(). Otherwise it re-syncs the track,
        // closes the clip sub-menu if it is open (or just redraws), and scrolls to the clip unless
        // the user is touching the list.
        if (dataProvider.getBeatCount() != curIndex) {
            dataProvider.removeTrack(curIndex);
            dataProvider.setTrackEnabled(curIndex, true);
            if (materialAdapter != null) {
                if (materialAdapter.isFragEditMode()) {
                    switchSubMenu(false);
                } else {
                    materialAdapter.notifyDataSetChanged();
                }
            }
            if (null != editPresenter && !editPresenter.isTouchActive()) {
                materialRecycler.smoothScrollToPosition(curIndex);
            }
            if (funcAdapter != null) {
                funcAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void hidePanel() {
        if (null != funcPanelView) {
            funcPanelView.setVisibility(View.INVISIBLE);
        }
        // Hiding the panel reports the active time collected so far, when it is positive.
        long editDuration = activeTimer.getActiveDuration(true);
        if (editDuration > 0) {
            StatsReporter.reportBeatPointAverageDuration(
                    "edit", dataProvider.getRecordSession().getEditType(), editDuration);
        }
    }

    @Override
    public void showRevoke() {
        if (null != revokeView) {
            revokeView.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Showing the panel hides the revoke button and restarts the active-time timer.
     */
    @Override
    public void showPanel() {
        if (null != funcPanelView) {
            funcPanelView.setVisibility(View.VISIBLE);
        }
        if (null != revokeView) {
            revokeView.setVisibility(View.INVISIBLE);
        }
        activeTimer.start();
    }

    public boolean isPanelVisible() {
        return funcPanelView.getVisibility() == View.VISIBLE;
    }


    @Override
    public void refreshMaterialList() {
        if (materialAdapter != null) {
            materialAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Seeks to the clip's start plus its offset at 0, adding 50 when the provider is muted; for
     * example start 2000 and offset 0 give 2050 when muted. It then opens the clip sub-menu and,
     * in transition mode, selects the clip's current type.
     */
    @Override
    public void onMaterialSelected(VideoEditPlayParam playParam, boolean isFade) {
        translateChanged = false;

        int time = (int) (dataProvider.getStartTimeOf(playParam.itemIndex) + dataProvider.getOffsetAt(playParam.itemIndex, 0));
        if (dataProvider.isMuted()) {
            time += 50;
        }
        editPresenter.seekTo(time);
        dataProvider.removeTrack(playParam.itemIndex);
        switchSubMenu(true);
        if (materialAdapter.isTranslateEditMode()) {
            int translateIndex = playParam.itemIndex;
            // With 5 clips, selecting index 4 shows the transition of index 3.
            if (playParam.itemIndex >= materialAdapter.getItemCount() - 1) {
                //最后一个片段不能设置转场，这里模拟上一个片段被选中
                translateIndex = playParam.itemIndex - 1;
            }
            int traslateType = dataProvider.getTranslateIndexOf(translateIndex);
            translateAdapter.setSelectedType(traslateType);
            translateAdapter.notifyDataSetChanged();
        }
        // Template mode reports an extra template event before the general one.
        if (dataProvider.getFilterIndex() == 2) {
            StatisticsReporter.onEventWithParams("dk_template_edit", "5", "", dataProvider.getAudioPath());
        }
        StatisticsReporter.onEventWithParams("dk_beatpoint_edit", "5", "",
                StatisticsParamBuilder.create().put("hash", dataProvider.getAudioPath()).put("type", dataProvider.getFilterIndex() + "").build());
    }

    @Override
    public void onTranslateClick(final VideoEditPlayParam playParam) {
        // The repeat flag is captured before it may be turned off below, so cancel can restore it.
        originalTransitionFlag = dataProvider.isRepeating();
        funcTypeView.setVisibility(View.GONE);
        addButton.setVisibility(View.GONE);
        VideoEditPlayParam nextParam = dataProvider.getPlayParam(playParam.itemIndex + 1);

        // Only the outgoing pair is checked: this clip and the next one, if it exists.
        if (dataProvider.isRepeating() && (playParam.isImageType || (nextParam != null && nextParam.isImageType))) {
            //含有静态图片的转场不支持循环播放
            editPresenter.setAutoEffect(false);
            ToastUtils2.makeTextToastWithDuration(activity, "设置转场后将取消一键大片哦！", Toast.LENGTH_SHORT);
        }

        // Until the warning has been shown once, a short pair (both below minSegmentDuration) asks
        // before opening the bar. Cancelling drops transition editing.
        if (!limitDialogShown) {
            if (playParam.duration < minSegmentDuration &&
                    (nextParam != null && nextParam.duration < minSegmentDuration)) {
                showShortClipDialog(new DialogUtils.DialogCallback() {
                    @Override
                    public void onConfirm(DialogInterface dialog) {
                        showTranslateBar(playParam);
                    }

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        editPresenter.cancelTranslate();
                        resetTranslateState();
                    }
                });
            } else {
                showTranslateBar(playParam);
            }
        } else {
            showTranslateBar(playParam);
        }
    }


    /**
     * Setup runs only when the bar is not already visible, so choosing another clip while it is
     * open just changes which transition is selected.
     */
    private void showTranslateBar(VideoEditPlayParam playParam) {
        if (translateWrapper.getVisibility() != View.VISIBLE) {
            translateWrapper.setVisibility(View.VISIBLE);
            List<TranslateParamNode> list = dataProvider.getTranslateKeyframes();
            // Writes the current keyframes back and rebuilds the dynamic picture nodes before
            // editing starts.
            dataProvider.setTranslateParams(list);
            List<? extends PictureDynamicParamNode> dynamicPicList = dataProvider.buildDynamicPicNodes();
            dataProvider.setDynamicPicNodes(dynamicPicList);
            hasApplyAll = dataProvider.isTranslateEnabled();
            applyAllType = dataProvider.getTranslateCount();
            // The box is set from stored state before the listener is attached, so this initial
            // check does not fire it.
            if (hasApplyAll) {
                applyAllCheckBox.setChecked(true);
            }
            applyAllCheckBox.setOnCheckedChangeListener(applyAllListener);
            dataProvider.setTranslateLocked(true);
        }
        // Marks the clip's current type in the picker and enters transition mode, which blocks
        // long-press drag in the clip list.
        int trasnformType = dataProvider.getTranslateIndexOf(playParam.itemIndex);
        translateAdapter.setSelectedType(trasnformType);
        translateAdapter.notifyDataSetChanged();
        dataProvider.setTrackEnabled(playParam.itemIndex, true);
        dataProvider.removeTrack(playParam.itemIndex);
        materialAdapter.setTranslateEditMode(true);
        materialAdapter.notifyDataSetChanged();
        editPresenter.previewItemTranslate(playParam);
        // Dragging stays off while transitions are edited; confirm and cancel turn it back on.
        touchHelper.setDragEnabled(false);
        StatisticsReporter.onEventWithParams("dk_beatpoint_edit", "9", "",
                StatisticsParamBuilder.create().put("hash", dataProvider.getAudioPath()).put("type", dataProvider.getFilterIndex() + "").build());
    }

    /**
     * 有转场却分段过短时，弹窗提示
     *
     * @param listener
     */
    private void showShortClipDialog(final DialogUtils.DialogCallback listener) {
        // The warning is marked as shown and saved before it appears, so whatever the user
        // chooses, every later length check passes.
        limitDialogShown = true;
        SpUtils.put(AppGlobal.getApplication(), limitDialogKey, true);
        DialogUtils.showDialog(getContext(), null,
                "片段太短，添加转场效果可能不佳",
                "仍然添加", "不加转场"
                , new DialogUtils.DialogCallback() {
                    @Override
                    public void onConfirm(DialogInterface dialog) {
                        // Each choice closes the dialog, runs the caller's matching callback if
                        // one was given, and reports value 2 for continue or 1 for skip.
                        dialog.dismiss();
                        if (listener != null) {
                            listener.onConfirm(dialog);
                        }
                        StatisticsReporter.onEventWithValue("dk_beat_edit_transition_reminder", "2");
                    }

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dialog.dismiss();
                        if (listener != null) {
                            listener.onCancel(dialog);
                        }
                        StatisticsReporter.onEventWithValue("dk_beat_edit_transition_reminder", "1");
                    }
                });
    }


    @Override
    public void onClick(View v) {
        // Clicks are ignored until a presenter is bound.
        if (editPresenter == null) {
            return;
        }
        int id = v.getId();
        if (id == R.id.sv_video_edit_option_play_or_pause) {
            // A play or pause tap clears touch-active, so auto-scroll follows playback again.
            editPresenter.setTouchActive(false);
            if (!editPresenter.isPlaying()) {
                // Before playing, the clip row jumps to the start if playback has reached the
                // total duration; otherwise it jumps to getBeatCount().
                materialRecycler.scrollToPosition(dataProvider.getCurrentTime() >= dataProvider.getTotalDuration() ? 0 : dataProvider.getBeatCount());
            }
            if (editPresenter.isPlaying()) {
                editPresenter.pause();
            } else {
                editPresenter.play();
            }
        } else if (id == R.id.sv_video_edit_option_add) {
            StatisticsReporter.onEventWithParams("dk_beatpoint_edit", "6",
                    "",  StatisticsParamBuilder.create().put("hash",dataProvider.getAudioPath()).put("type", dataProvider.getFilterIndex()+"").build());
            BeatEntity.ConfBean beatConf = dataProvider.getBeatConfig();
            // The clip limit is getVideoHeight() when a beat config exists, and 20 otherwise. With
            // no config and 20 clips, tapping add only shows the over-count toast.
            int maxMedia ;
            if (beatConf != null) {
                maxMedia =  dataProvider.getVideoHeight();
            }else {
                maxMedia =  20;
            }
            int materialCount = dataProvider.getFrameCount();
            if (materialCount >= maxMedia) {
                String cause = AppGlobal.getApplication().getString(R.string.error_over_count);
                ToastUtils2.makeTextToastWithDuration(AppGlobal.getApplication(), cause, Toast.LENGTH_SHORT);
            } else {
                editPresenter.addMaterialFromPicker();
            }


        } else if (id == R.id.videoedit_translate_cancel) {
            // Cancel turns dragging back on, drops the preview, restores the auto-effect flag and
            // leaves transition mode.
            touchHelper.setDragEnabled(true);
            editPresenter.cancelTranslate();
            editPresenter.setAutoEffect(originalTransitionFlag);
            resetTranslateState();
            // The listener is removed first, so syncing the checkbox to the stored apply-all
            // setting does not fire it.
            applyAllCheckBox.setOnCheckedChangeListener(null);

          //需要在点击取消后，恢复状态
            if (dataProvider.isTranslateEnabled()) {
                applyAllEnabled = true;
                applyAllCheckBox.setChecked(true);
            } else {
                applyAllEnabled = false;
                applyAllCheckBox.setChecked(false);

            }

        } else if (id == R.id.videoedit_translate_confirm) {
            touchHelper.setDragEnabled(true);
            // The apply-all choice is saved first. With apply-all on, the selected clip's type
            // goes to every segment; with it off, -1000 is passed to setTranslateIndex.
            dataProvider.setTranslateEnabled(applyAllEnabled);
            int index = materialAdapter.getSelectedIndex();
            if (applyAllEnabled) {
                //转场应用到全部
                List<TranslateParamNode> list = dataProvider.getTranslateKeyframes();
                if (index >= 0 && index < list.size()) {
                    int applyAllType = (list.get(index).filterType);
                    dataProvider.setTranslateIndex(applyAllType);
                }
                StatisticsReporter.onEvent("dk_video_editor_transition_all");
            } else {
                dataProvider.setTranslateIndex(-1000);
            }
            // The presenter commits the edit before the panel leaves transition mode and the
            // transition display is turned on.
            editPresenter.confirmTranslate();
            resetTranslateState();
            dataProvider.setTranslateVisible(true);
        } else if (id == R.id.sv_show_video_revoke) {
            // Revoke cancels the transition edit through the presenter.
            editPresenter.cancelTranslate();
        }  else if (id == R.id.sv_video_edit_sub_func_back) {
            StatisticsReporter.onEventWithParams("dk_beatpoint_edit", "20", "",
                    StatisticsParamBuilder.create().put("hash", dataProvider.getAudioPath()).put("type", dataProvider.getFilterIndex() + "").build());
            // The back button, the panel background and the function background all return to the
            // primary menu; only the back button reports an event.
            switchSubMenu(false);
        } else if (id == R.id.sv_video_edit_base) {
            switchSubMenu(false);
        } else if (id == R.id.sv_video_edit_func_base) {
            switchSubMenu(false);
        }
    }

    /**
     * 取消设置转场时重置状态
     */
    private void resetTranslateState() {
        // Also runs after confirm and after a cancelled short-clip dialog. It clears the clip
        // selection, exits transition mode, restores the bars and drops the snapshot; it returns
        // to the main menu only if a type was picked.
        materialAdapter.setSelectedIndex(-1);
        materialAdapter.setTranslateEditMode(false);
        materialAdapter.notifyDataSetChanged();
        funcTypeView.setVisibility(View.VISIBLE);
        addButton.setVisibility(View.VISIBLE);
        translateWrapper.setVisibility(View.GONE);
        if (translateBackup != null) {
            translateBackup.clear();
            translateBackup = null;
        }
        if (translateChanged) {
            translateChanged = false;
            switchSubMenu(false);
        }
    }

    /**
     * Type 11 pauses and opens the clip sub-menu, type 6 asks to delete the clip at
     * getTrimStart(), and every other type goes to the presenter. A repeat of lastFuncType is
     * ignored.
     */
    @Override
    public void onItemClick(final VideoFunEntity funcEntity) {
        if (lastFuncType == funcEntity.type) {
            return;
        }
        if (funcEntity.type == 11) {
            StatisticsReporter.onEventWithParams("dk_beatpoint_edit", "19", "",
                    StatisticsParamBuilder.create().put("hash", dataProvider.getAudioPath()).put("type", dataProvider.getFilterIndex() + "").build());
            editPresenter.pause();
            switchSubMenu(true);
        } else {
            if (funcEntity.type == 6) {
                deleteMaterial(dataProvider.getTrimStart(), false);
            } else {
                editPresenter.onFunctionSelected(funcEntity);
            }
        }
    }

    /**
     * In template mode the function list stays in sub-menu mode with no back button, and only the
     * clip list's fragment-edit mode follows subMenu. In normal mode the function entities, the
     * back button and fragment-edit mode all switch together.
     */
    private void switchSubMenu(boolean subMenu) {

        if (dataProvider.getFilterIndex() == 2) {
            funcTipText.setVisibility(View.INVISIBLE);
            funcTypeView.setVisibility(View.VISIBLE);
            subFuncBackView.setVisibility(View.GONE);
            if (subMenu) {
                funcAdapter.setSubMenuMode(true);
                funcAdapter.setEntities(dataProvider.getFunEntityList());
                funcAdapter.notifyDataSetChanged();
                materialAdapter.setFragEditMode(true);
                materialAdapter.notifyDataSetChanged();
            } else {
                // Closing in template mode keeps the sub-menu entities already in the list.
                funcAdapter.setSubMenuMode(true);
                materialAdapter.setFragEditMode(false);
                materialAdapter.notifyDataSetChanged();
            }
        } else {
            if (subMenu) {
                subFuncBackView.setVisibility(View.VISIBLE);
                funcAdapter.setSubMenuMode(true);
                funcAdapter.setEntities(dataProvider.getFunEntityList());
                funcAdapter.notifyDataSetChanged();
                materialAdapter.setFragEditMode(true);
                materialAdapter.notifyDataSetChanged();
            } else {
                subFuncBackView.setVisibility(View.GONE);
                funcAdapter.setSubMenuMode(false);
                funcAdapter.setEntities(dataProvider.getPrimaryFunList());
                funcAdapter.notifyDataSetChanged();
                materialAdapter.setFragEditMode(false);
                materialAdapter.notifyDataSetChanged();
            }
        }

    }


    /**
     * Items whose position differs from materialAdapter.getItemCount() - 1 get space on their right. Using 1
     * dp at density 3 gives 3 px.
     */
    class SpaceItemDecoration extends RecyclerView.ItemDecoration {
        /**
         * Gap in pixels, added to the right of each clip.
         */
        private int space;

        public SpaceItemDecoration(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Uses the outer clip adapter's count, so the last clip gets no gap.
            int childPosition = parent.getChildAdapterPosition(view);
            if (childPosition != materialAdapter.getItemCount() - 1) {
                outRect.right = space;
            }

        }
    }


}
