/*
 * Lets the user cut one clip into time parts on a VideoSplitView timeline and merge the cuts back
 * in reverse order. The panel is inflated lazily from a ViewStub on the first show(). loadParam
 * then adds a part spanning the whole clip and builds a frame extractor whenever the clip path
 * changes. The cursor moves through onTimeChanged while the user drags, or through onPlayProgress
 * during playback. The split button cuts the part under the cursor, and undo pops the most recent
 * cut and rejoins it. OK hands the parts to the presenter, and cancel calls enterSplit; both reset
 * the panel.
 */
package com.zaltatro.shortvideoapp.module.videoedit.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.res.R;
import com.zaltatro.fanxing.core.common.base.BaseLifecycle;
import com.zaltatro.fanxing.core.common.utils.ToastUtils2;
import com.zaltatro.fanxing.core.common.utils.ListUtils;
import com.zaltatro.shortvideo.common.frame.Presenter;
import com.zaltatro.shortvideoapp.module.videoedit.contract.split.SplitPresenter;
import com.zaltatro.shortvideoapp.module.videoedit.contract.split.SplitView;
import com.zaltatro.shortvideoapp.module.videoedit.core.VideoEditView;
import com.zaltatro.shortvideoapp.module.videoedit.core.VideoFrameExtractor;
import com.zaltatro.shortvideoapp.module.videoedit.entity.VideoEditPlayParam;
import com.zaltatro.shortvideoapp.module.videoedit.widget.VideoSplitView;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Description: 视频编辑切分面板
 */
public class VideoEditSplitPanel extends BaseLifecycle implements View.OnClickListener, SplitView {

    private ViewStub panelStub;
    private View panelView;
    private SplitPresenter splitPresenter;
    private VideoEditView dataProvider;
    private TextView durationText;
    private VideoSplitView splitView;
    private ImageView playPauseButton;
    private View splitButton;
    private View okButton;
    private View cancelButton;
    private View undoButton;
    private boolean templateMode;
    private VideoFrameExtractor previewProvider; // 切分预览图提供者
    /**
     * Parts hold absolute source times: the first starts at playParam.startTime, not at 0.
     */
    private List<VideoSplitView.TimePart> timeParts = new ArrayList<VideoSplitView.TimePart>();
    /**
     * Relative to startOffset; the absolute cursor position is currentTime + startOffset.
     */
    private long currentTime; // 当前裁剪时间指针
    private VideoEditPlayParam currentParam; // 当前切分的目标原子操作
    private boolean partSelected; // 当前裁剪时间指针是否在某一片段上
    private int selectedIndex;
    private long startOffset;
    /**
     * Holds the index of each split part, newest first (addFirst plus pop), so undo merges that
     * index with the next one.
     */
    LinkedList<Integer> undoStack = new LinkedList<Integer>();
    /**
     * True from show() until resetPanel; onPlayProgress only moves the cursor while it is set, and
     * the local variable of the same name in onClick is separate from it.
     */
    private boolean playing = false;
    /**
     * Reused for every time label to avoid building a new string on each cursor move.
     */
    private StringBuilder timeText = new StringBuilder();
    private boolean touching = false; // 是否正在拖动

    public VideoEditSplitPanel(Activity activity) {
        super(activity);
    }

    @Override
    public void bindPresenter(Object presenter) {
        setPresenter((Presenter) presenter);
    }

    @Override
    public Context getContext() {
        return activity;
    }

    @Override
    public boolean isActive() {
        return isInvalid();
    }

    public void setPresenter(Presenter presenter) {
        this.splitPresenter = (SplitPresenter) presenter;
    }

    @Override
    public void attachView(View rootView) {
        super.attachView(rootView);
        panelStub = (ViewStub) rootView.findViewById(R.id.sv_video_edit_func_split);
        undoButton = rootView.findViewById(R.id.sv_show_video_revoke);
    }

    private void initPanel() {
        panelView = panelStub.inflate();
        // 初始化面板高度
        int panelHeight;
        // Panel height is picked from the filter index: the template dimension when it is 2, the
        // normal dimension otherwise.
        if (dataProvider.getFilterIndex() == 2) {
            panelHeight = (int) getContext().getResources().getDimension(R.dimen.dk_videoedit_pannel_height_template);
        } else {
            panelHeight = (int) getContext().getResources().getDimension(R.dimen.dk_videoedit_pannel_height_normal);
        }
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) panelView.getLayoutParams();
        // The existing layout params object is modified in place.
        layoutParams.height = panelHeight;

        durationText = (TextView) panelView.findViewById(R.id.sv_video_split_duration);
        splitView = (VideoSplitView) panelView.findViewById(R.id.sv_video_split_view);
        playPauseButton = (ImageView) panelView.findViewById(R.id.sv_video_split_play_or_pause);
        playPauseButton.setOnClickListener(this);
        splitButton = panelView.findViewById(R.id.sv_video_split_btn);
        splitButton.setOnClickListener(this);
        okButton = panelView.findViewById(R.id.sv_video_edit_split_ok);
        okButton.setOnClickListener(this);
        cancelButton = panelView.findViewById(R.id.sv_video_edit_split_cancel);
        cancelButton.setOnClickListener(this);
        templateMode = (dataProvider.getFilterIndex() == 3);
    }

    public void setPlayingIcon(boolean playing) {
        playPauseButton.setImageResource(playing ? R.drawable.dk_edit_icon_stop : R.drawable.dk_edit_icon_play);
    }

    /**
     * Appends a part covering the whole clip; for example startTime 2000 and duration 10000 give a
     * part from 2000 to 12000. The frame, time and state listeners are replaced on every call.
     */
    private void addTimePart(final VideoEditPlayParam playParam) {
        VideoSplitView.TimePart timePart = new VideoSplitView.TimePart();
        timePart.start = playParam.startTime;
        timePart.end = timePart.start + playParam.duration;
        timeParts.add(timePart);

        splitView.setSplitFrameProvide(new VideoSplitView.FrameProvider() {
            @Override
            public Bitmap getFrame(long offset) {
                return previewProvider.getFrame((int) offset);
            }

            @Override
            public void seekFrame(long offset) {
                // The cancelled frame is addressed in absolute time, startTime plus the
                // view-relative offset.
                previewProvider.cancelFrame((int) (playParam.startTime + offset));
            }
        });
        splitView.setOnTimeChangedListener(new VideoSplitView.TimeChangeListener() {

            // Debounce for dragging: each change removes the pending seek and reposts it 10 ms
            // later, so only the last position in a burst is sought. The icon shows paused because
            // seekLoopPlay is called instead of a play request.
            Runnable updateRunnable = new Runnable() {
                @Override
                public void run() {
                    splitPresenter.seekLoopPlay(currentTime + playParam.startTime);
                    setPlayingIcon(false);
                }
            };

            @Override
            public void onTimeChanged(long current, int selectedIndex, boolean selected) {
                // Ignores callbacks that arrive before any part exists, or with an index that has
                // gone stale after an undo or reset.
                if (ListUtils.isEmpty(timeParts) || selectedIndex >= timeParts.size()) {
                    return;
                }
                VideoEditSplitPanel.this.currentTime = current;
                VideoEditSplitPanel.this.selectedIndex = selectedIndex;
                VideoEditSplitPanel.this.partSelected = selected;

                VideoSplitView.TimePart part = timeParts.get(selectedIndex);
                // Shows the time within the selected part against that part's length; for example
                // a part from 5000 to 12000 shows a total of 7000.
                updateTimeText(current - splitView.getOffsetOf(selectedIndex), part.end - part.start);
                // Only user drags trigger seeking; cursor moves from playback progress only update
                // the label.
                if (touching) {
                    durationText.removeCallbacks(updateRunnable);
                    durationText.postDelayed(updateRunnable, 10);
                }
            }
        });

        // 拖动状态监听
        splitView.setOnStateChangeListener(new VideoSplitView.StateChangeListener() {
            @Override
            public void onStateChanged(boolean onTouch) {
                touching = onTouch;
            }
        });
        splitView.setCurrentTime(0);
        // startOffset lets view-relative times be turned into absolute ones and back.
        startOffset = playParam.startTime;
        splitView.setOffset(startOffset);
        splitView.setTimePartList(timeParts);
        splitView.setMaxTimeValue(playParam.duration);
        // 显示的预览图帧数
        splitView.setScreenFrameCount(playParam.duration > 24 * 1000 ? 24 : 6);
    }

    /**
     * Merges the part at the popped index with the one after it; for example parts 0–4000 and
     * 4000–10000 become 0–10000 for index 0. If either part is missing, the method returns before
     * updateUndoState with the index already popped.
     */
    @Override
    public void undo() {
        if (undoStack.size() > 0) {
            int index = undoStack.pop();
            VideoSplitView.TimePart part1 = ListUtils.getOrNull(timeParts, index);
            VideoSplitView.TimePart part2 = ListUtils.getOrNull(timeParts, index + 1);
            if (part1 == null || part2 == null) {
                return;
            }
            part1.end = part2.end; // 合并
            this.timeParts.remove(part2); // 移除
            splitView.setTimePartList(timeParts);
            // 延迟刷新
            splitView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    splitView.refresh();
                }
            }, 100);
        }
        updateUndoState();
    }

    private void updateUndoState() {
        boolean hasHistory = undoStack.size() > 0;
        undoButton.setEnabled(hasHistory);
        // The button stays visible and is dimmed to alpha 0.3 when there is nothing to undo.
        undoButton.setAlpha(hasHistory ? 1f : 0.3f);
    }

    @Override
    public void onPlayProgress(long progress) {
        // progress is absolute, so startOffset is subtracted; updates are skipped while the user
        // drags so that the cursor does not jump under the finger.
        if (playing && !touching) {
            splitView.setCurrentTime(progress - startOffset);
        }
    }

    /**
     * Builds a new list in which the part strictly containing the cursor is replaced by two parts.
     * For example, with startOffset 2000 and currentTime 3000, a part from 2000 to 12000 becomes
     * 2000–5000 and 5000–12000. A cursor exactly on a boundary matches no part, so the list is
     * copied unchanged and selectedIndex is still pushed.
     */
    private void splitAtCursor() {
        if (!partSelected) {
            return;
        }
        List<VideoSplitView.TimePart> newData = new ArrayList<VideoSplitView.TimePart>();
        for (VideoSplitView.TimePart part : timeParts) {
            if (currentTime + startOffset > part.start && currentTime + startOffset < part.end) {
                VideoSplitView.TimePart p1 = new VideoSplitView.TimePart(),
                        p2 = new VideoSplitView.TimePart();

                // 禁止生成小于1S的分段
                p2.start = currentTime + startOffset;
                p2.end = part.end;
                p1.end = currentTime + startOffset;
                p1.start = part.start;

                // Either half shorter than 1000 ms aborts the whole split with a toast, leaving
                // timeParts and undoStack untouched.
                if (p1.getDuration() < 1000 || p2.getDuration() < 1000) {
                    ToastUtils2.makeTextToastWithGravity(getContext(), "切割的时长不能短于1S", Gravity.CENTER);
                    return;
                } else {
                    newData.add(p1);
                    newData.add(p2);
                    continue;
                }
            }
            newData.add(part);
        }
        // selectedIndex is the index of the part that was cut, so the two halves sit at
        // selectedIndex and selectedIndex + 1, which is what undo merges.
        undoStack.addFirst(selectedIndex);
        timeParts = newData;
        splitView.setTimePartList(timeParts);
        updateUndoState();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.sv_video_edit_split_ok) { // 确定按钮
            // The presenter receives the current parts list and the clip before resetPanel clears
            // that list.
            this.splitPresenter.onSplitConfirmed(timeParts, currentParam);
            resetPanel();
        } else if (id == R.id.sv_video_edit_split_cancel) { // 重置
            // Cancelling asks the presenter to enter split mode again, then clears local parts and
            // history.
            this.splitPresenter.enterSplit();
            resetPanel();
        } else if (id == R.id.sv_video_split_btn) { // 分割
            splitAtCursor(); // 在指定时刻（当前指针时刻）进行分割
        } else if (id == R.id.sv_video_split_play_or_pause) { // 播放或暂停
            // The toggle follows the presenter's playback state, not the playing field. Play loops
            // from the absolute cursor position to the clip end (startTime + duration); pausing
            // calls requestReplay.
            boolean playing = !this.splitPresenter.isPlaying();
            if (playing) {
                this.splitPresenter.startLoopPlay(currentParam.itemIndex, currentTime + startOffset,
                        currentParam.startTime + currentParam.duration);
            } else {
                this.splitPresenter.requestReplay();
            }
            setPlayingIcon(playing);
        }
    }

    @Override
    public void setDataProvider(VideoEditView dataProvider) {
        this.dataProvider = dataProvider;
    }

    @Override
    public void show(final VideoEditPlayParam playParam) {
        // Set before loading so that progress callbacks move the cursor as soon as playback runs.
        playing = true;
        // 首次初始化面板
        if (panelView == null) {
            initPanel();
            // On first inflation, loadParam is queued on the panel's message queue rather than run
            // at once; later shows load immediately.
            panelView.post(new Runnable() {
                @Override
                public void run() {
                    loadParam(playParam);
                }
            });
        } else {
            loadParam(playParam);
        }
        panelView.setVisibility(View.VISIBLE);
    }

    /**
     * 加载参数
     */
    private void loadParam(VideoEditPlayParam playParam) {
        // A null parameter or empty path leaves the panel showing whatever it had.
        if (playParam != null && !TextUtils.isEmpty(playParam.path)) {
            updateUndoState();
            setPlayingIcon(true);
            addTimePart(playParam);
            // 如果是新资源，则重新加载预览视频帧
            if (currentParam == null
                    || !playParam.path.equals(currentParam.path)) {
                if (previewProvider != null) {
                    previewProvider.release();
                }
                previewProvider = new VideoFrameExtractor(playParam.path);
                // Read after addTimePart has configured the split view, so the frame duration
                // matches this clip's frame count.
                previewProvider.setFrameDuration((long) splitView.getFrameDuration());
                previewProvider.setLoadedListener(new VideoFrameExtractor.FrameLoadedListener() {
                    @Override
                    public void onFrameLoaded() {
                        splitView.postInvalidate();
                    }
                });
            }
            // Stored only after the path comparison, so that comparison always checks against the
            // previously loaded clip.
            this.currentParam = playParam;
            updateTimeText(0, currentParam.duration);
        }
    }

    /**
     * 更新当前时间以及总时间
     */
    private void updateTimeText(long cur, long total) {
        // Only values with 0 <= cur <= total are shown; anything else keeps the previous label.
        if (!(cur < 0 || total < 0 || cur > total)) {
            this.timeText.setLength(0);
            this.timeText.append(dataProvider.formatTime(cur))
                    .append(" / ")
                    .append(dataProvider.formatTime(total));
            this.durationText.setText(timeText);
        }
    }

    /**
     * 重置面板
     */
    public void resetPanel() {
        panelView.setVisibility(View.GONE);
        playing = false;
        timeParts.clear();
        selectedIndex = 0;
        undoStack.clear();
        splitView.clearAll();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (previewProvider != null) {
            previewProvider.release();
        }
    }
}
