/*
 * Rotates a list of HTML-formatted texts through a TextSwitcher at a fixed interval. A handler
 * holding the view weakly calls showNextText and re-posts itself after each switch. One start
 * therefore keeps the cycle going until stopScheduling, detachment from the window or a new list
 * cancels it. The texts sit in a copy-on-write list, and a growing index wraps over them through
 * modulo.
 */
package com.zaltatro.shortvideo.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.AttributeSet;
import android.widget.TextSwitcher;

import com.zaltatro.shortvideo.R;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SvTxtSwitcher extends TextSwitcher {
    private SwitchHandler scheduler;
    private CopyOnWriteArrayList<SvTxtItem> svTxts;
    /**
     * Shown when a tick finds the list empty.
     */
    private String emptyText;
    /**
     * Grows by one per shown text, and modulo the list size picks the entry: for example, index 7
     * with 3 texts shows entry 1.
     */
    private int switchIndex;

    public SvTxtSwitcher(Context context) {
        super(context);
        init(context);
    }

    public SvTxtSwitcher(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopScheduling();
    }

    private void init(Context context) {
        // The handler must exist before setScheduleMs below, which forwards to it.
        scheduler = new SwitchHandler(this);
        svTxts = new CopyOnWriteArrayList<>();
        emptyText = "";
        setScheduleMs(2000);
        // Animation load failures are swallowed, so construction still finishes.
        try {
            setInAnimation(context, R.anim.sv_vertical_tv_fade_in);
            setOutAnimation(context, R.anim.sv_vertical_tv_fade_out);
        } catch (Throwable t) {
        }
    }

    public List<? extends SvTxtItem> getSvTxts() {
        return svTxts;
    }

    public void setSvTxts(List<? extends SvTxtItem> svTxts) {
        // A null or empty list is ignored, leaving the current texts and schedule as they were.
        if (svTxts != null && !svTxts.isEmpty()) {
            // Stopping first drops any pending tick, so the new list starts at once with a single
            // cycle.
            stopScheduling();

            this.svTxts.clear();
            this.svTxts.addAll(svTxts);

            startScheduling();
        }
    }

    public void setScheduleMs(int scheduleMs) {
        scheduler.setDelayMs(scheduleMs);
    }

    private void showNextText() {
        if (svTxts.isEmpty()) {
            setText(emptyText);
        } else {
            int index = switchIndex++ % svTxts.size();
            SvTxtItem txt = svTxts.get(index);
            // A null entry leaves the current text shown but still uses up its index.
            if (txt != null) {
                String str = txt.getText();
                if (str == null) {
                    str = "";
                }
                setText(Html.fromHtml(str));
            }
        }
    }

    public void stopScheduling() {
        if (scheduler != null) {
            scheduler.cancel();
        }
    }

    public void startScheduling() {
        if (scheduler != null && !svTxts.isEmpty()) {
            // shows the next text right away, then keeps switching periodically
            scheduler.tick();
        }
    }

    private static class SwitchHandler extends Handler {
        private static final int SCHEDULE_TICK = 1;
        private WeakReference<SvTxtSwitcher> switcherRef;
        /**
         * Holds 1000 only until init sets 2000 through setScheduleMs.
         */
        private int delayMs = 1000;

        public SwitchHandler(SvTxtSwitcher switcher) {
            switcherRef = new WeakReference<>(switcher);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SCHEDULE_TICK:
                    tick();
                    break;
                default:
                    break;
            }
        }

        private void tick() {
            SvTxtSwitcher switcher = switcherRef.get();
            if (switcher != null) {
                switcher.showNextText();
                scheduleNext();
            }
        }

        private void scheduleNext() {
            // Removing first keeps a single pending tick even when startScheduling calls tick
            // directly.
            removeMessages(SCHEDULE_TICK);
            sendEmptyMessageDelayed(SCHEDULE_TICK, delayMs);
        }

        private void cancel() {
            removeMessages(SCHEDULE_TICK);
        }

        /**
         * Clamps to 1000–10000 ms: 500 becomes 1000, 15000 becomes 10000, and 2000 stays. A new
         * delay applies from the next post, not to a tick already queued.
         */
        public int setDelayMs(int curScheduleMs) {
            if (curScheduleMs < 1000) {
                curScheduleMs = 1000;
            }
            if (curScheduleMs > 1000 * 10) {
                curScheduleMs = 1000 * 10;
            }
            if (delayMs != curScheduleMs) {
                delayMs = curScheduleMs;
            }
            return delayMs;
        }
    }

    public interface SvTxtItem {
        String getText();
    }
}
