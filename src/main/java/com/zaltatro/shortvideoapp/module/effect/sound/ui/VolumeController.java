package com.zaltatro.shortvideoapp.module.effect.sound.ui;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zaltatro.common.shortvideo.SvHelperProvider;
import com.zaltatro.fanxing.shortvideo.controller.EditContract;
import com.zaltatro.fanxing.shortvideo.entity.RecordSession;
import com.zaltatro.shortvideoapp.module.record.recordopt.delegate.BottomDialogPresenter;

/**
 * The volume panel of the publish preview: one bar for the clip's own sound and one for the
 * song, levels 0..10, stored in the record session.
 */
public class VolumeController extends BottomDialogPresenter<EditContract.PanelListener> {

    private static final int MAX_LEVEL = 10;

    public VolumeController(Activity activity) {
        super(activity);
    }

    private RecordSession session() {
        return SvHelperProvider.getHelpers().sessionHelper.getRecordSession(4);
    }

    @Override
    protected View createContentView() {
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(0xE6000000);
        int padding = (int) (16 * getContext().getResources().getDisplayMetrics().density);
        root.setPadding(padding, padding, padding, padding);
        final RecordSession session = session();
        addBar(root, "原声", session != null ? session.getVoiceTrackVolume() : MAX_LEVEL, new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                RecordSession s = session();
                if (fromUser && s != null) {
                    s.setVoiceTrackVolume(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        addBar(root, "配乐", session != null ? session.getAccompanyTrackVolume() : MAX_LEVEL, new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                RecordSession s = session();
                if (fromUser && s != null) {
                    s.setAccompanyTrackVolume(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        return root;
    }

    private void addBar(LinearLayout root, String title, int level, SeekBar.OnSeekBarChangeListener listener) {
        TextView label = new TextView(getContext());
        label.setText(title);
        label.setTextColor(Color.WHITE);
        root.addView(label);
        SeekBar bar = new SeekBar(getContext());
        bar.setMax(MAX_LEVEL);
        bar.setProgress(Math.max(0, Math.min(MAX_LEVEL, level)));
        bar.setOnSeekBarChangeListener(listener);
        root.addView(bar);
    }
}
