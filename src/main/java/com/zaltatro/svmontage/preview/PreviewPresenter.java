/*
 * Coordinates the session preview page. It owns the session loaded from the launch bundle, saves
 * it as a draft after each change, and routes messages to its view and then to its child handlers.
 * Replacing a segment's material goes through the material picker and ends with message 100. An
 * ActiveDurationHelper measures time spent on the page: the activity's resume hook starts it, its
 * stop hook may stop it, and reportExit and publish report that time. publish hands the session to
 * the upload service and sends the user back to the home screen.
 */
package com.zaltatro.svmontage.preview;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.SparseArray;

import com.zaltatro.fanxing.core.statistics.StatisticsParamBuilder;
import com.zaltatro.fanxing.core.statistics.StatisticsParams;
import com.zaltatro.fanxing.core.statistics.StatisticsReporter;
import com.zaltatro.fanxing.shortvideo.ActiveDurationHelper;
import com.zaltatro.shortvideo.common.event.EmptyEvent;
import com.zaltatro.shortvideo.common.base.AppGlobal;
import com.zaltatro.shortvideoapp.module.player.report.StatsReporter;
import com.zaltatro.shortvideoapp.module.videotemplate.audiochose.model.entity.AudioSegementEntity;
import com.zaltatro.svmontage.SMLvSession;
import com.zaltatro.svmontage.material.selection.MinDurationFilter;
import com.zaltatro.svmontage.material.selection.SelectionBuilder;
import com.zaltatro.svmontage.material.selection.SelectionListenerAdapter;
import com.zaltatro.svmontage.material.session.DraftHelper;
import com.zaltatro.svmontage.upload.SMUploadManager;
import com.zaltatro.svmontage.upload.SMUploadService;

import de.greenrobot.event.EventBus;

import java.util.List;

public class PreviewPresenter implements PreviewContract.PreviewPresenterContract {
    private SMLvSession lvSession;
    private PreviewContract.PreviewViewWithAction view;
    /**
     * Stays -1 until setCurrentIndex is called.
     */
    private int currentIndex = -1;
    /**
     * Fallback receivers for messages the view does not consume, tried in key order.
     */
    private SparseArray<PreviewContract.PreviewViewBase> childHandlers;

    private final ActiveDurationHelper statsHelper = new ActiveDurationHelper();

    public PreviewPresenter(PreviewContract.PreviewViewWithAction view, Bundle bundle) {
        this.view = view;
        // onInit runs before the view is bound, so lvSession is already loaded when the view
        // receives the presenter.
        onInit(bundle);
        view.bindPresenter(this);
        childHandlers = new SparseArray<>();
    }

    @Override
    public void onInit(Bundle bundle) {
        // The launch bundle must be non-null and carry the session under ":data". The session is
        // saved as a draft straight away.
        lvSession = bundle.getParcelable(":data");
        DraftHelper.getInstance().putSession(lvSession);
    }

    @Override
    public boolean isViewDetached() {
        return view.isDetached();
    }

    @Override
    public SMLvSession getLvSession() {
        return lvSession;
    }

    @Override
    public void onItemMoved(int fromIndex, int toIndex) {
        // A null segment, meaning no video at fromIndex, opens no picker.
        final AudioSegementEntity sourceData = lvSession.getVideoByIndex(fromIndex);
        if (sourceData != null) {
            final int pos = fromIndex;
            final AudioSegementEntity sourceEntity = sourceData;
            view.onAction();
            // Opens a picker with 3 columns and a minimum-duration filter, seeded with this
            // segment, the session audio and the segment's index.
            SelectionBuilder.create(view.getContext(), true)
                    .addFilter(new MinDurationFilter())
                    .setSpanCount(3)
                    .setSelectMode(2)
                    .setSegment(sourceData, lvSession.mAudioEntity)
                    .setSelectFrom(5)
                    .setSelectIndex(fromIndex)
                    .start(new SelectionListenerAdapter() {
                        @Override
                        public void onResult(List<AudioSegementEntity> result, Context activity) {
                            if (result.isEmpty()) {
                                return;
                            }
                            // The index is checked again against the current list when the result
                            // arrives. An empty result or an out-of-range index changes nothing.
                            if (pos < 0 || pos >= lvSession.mVideoList.size()) {
                                return;
                            }
                            AudioSegementEntity entity = lvSession.mVideoList.get(pos);
                            // Only the first picked item is used. Its material is written both to
                            // the list entry and to the entity fetched when the picker opened,
                            // which covers the case where they are different objects.
                            entity.mMaterial = result.get(0).mMaterial;
                            sourceEntity.mMaterial = entity.mMaterial;
                            DraftHelper.getInstance().putSession(lvSession);
                            // Message 100 is dispatched only after the draft has been stored.
                            dispatchMessage(100, Message.obtain());
                        }
                    }, true);
        }
    }

    @Override
    public void goBack() {
        resumeTimer(view.getContext());
    }

    @Override
    public void dispatchMessage(int type, Message message) {
        // A null message is replaced by a fresh one, so callers may pass null.
        if (message == null)
            message = Message.obtain();
        message.what = type;
        // The view gets the message first; otherwise child handlers are tried until one consumes it
        boolean handled = view.handleMessage(message);
        if (!handled) {
            int size = childHandlers.size();
            for (int i = 0; i < size; i++) {
                PreviewContract.PreviewViewBase handler = childHandlers.valueAt(i);
                if (handler.handleMessage(message)) {
                    break;
                }
            }
        }
    }

    @Override
    public void publish() {
        // If a publish is already in progress this returns at once, so repeated taps do not start
        // a second publish.
        boolean isPublishing = SMUploadManager.getInstance().isPublishing();
        if (isPublishing) {
            return;
        }
        reportExit("2");
        // Converts the total active time from milliseconds to seconds; for example, 12500 becomes
        // 12.5.
        float makeCCTotalDuration = SMUploadManager.getInstance().getShortVideoManager()
                        .getActiveDuration(true) / 1000.0f;
        StatisticsReporter.report("dk_cc_material_publish_total_time",
                        "" + makeCCTotalDuration,
                        lvSession.getP2Flag(),
                        StatisticsParamBuilder.obtain()
                                        .put("pgcUsedCount", lvSession.getPGCUsedCount() + "")
                                        .put("userType", StatisticsParams.getUserType()).build()
        );
        EventBus.getDefault().post(new EmptyEvent());
        StatisticsReporter.report("dk_lv_publish_click", StatisticsParams.getUserType(), "", StatsReporter.buildPgcUsedParams(lvSession.getPGCUsedCount()));
        Context context = view.getContext();
        Intent intent = new Intent();
        intent.setClassName(context, "com.zaltatro.shortvideoapp.module.homepage.ui.MainFrameActivity");
        intent.putExtra("main_tabhost_fragment_id", 1);
        intent.putExtra("public_type", 1);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("extra_key_lv_session", lvSession);
        context.startActivity(intent);
        SMUploadService.startPublish(AppGlobal.getApplication(), lvSession);
    }

    @Override
    public void onResume() {
        stopTimer();
    }

    public void stopTimer() {
        // Measuring starts again only if the helper is paused, so repeated calls do not restart a
        // running count.
        if (statsHelper != null && statsHelper.isPaused()) {
            statsHelper.start();
        }
    }

    public void resumeTimer(Context ctx) {
        // Measuring stops only when ctx is the current top activity.
        if (AppGlobal.getTopActivity() == ctx && statsHelper != null) {
            statsHelper.stop();
        }
    }

    @Override
    public void reportExit(String exitMode) {
        if (statsHelper != null) {
            // The report gets seconds (8000 ms is sent as 8.0), while the raw milliseconds are
            // added to the short video manager's running total.
            long time = statsHelper.getActiveDuration(true);
            StatisticsReporter.report("dk_cc_material_active_time", exitMode, "" + (time / 1000.0f), StatisticsParams.getUserType());
            SMUploadManager.getInstance().getShortVideoManager().addDuration(time);
        }
    }

    @Override
    public void onMessageFirst() {

    }

    @Override
    public void onMessageThird() {

    }

    @Override
    public int getCurrentIndex() {
        return currentIndex;
    }

    @Override
    public void setCurrentIndex(int index) {
        currentIndex = index;
    }

    @Override
    public void onDestroy() {
        // Drops the child handlers, so later dispatchMessage calls reach only the view.
        childHandlers.clear();
    }
}
