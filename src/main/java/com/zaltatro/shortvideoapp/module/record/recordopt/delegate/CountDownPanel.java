/*
 * Drives the count-down overlay shown before recording. initViews() must run before init(), which
 * inflates the stub and wires up the pause button. show() then asks the presenter for a 3000 ms
 * count-down, and each tick arrives as message 27 with the remaining value in arg1. Values 1 to 5
 * show a matching image and hint text. Any other value hides both and brings back the pause
 * button, which pauses recording and sends message 0.
 */
package com.zaltatro.shortvideoapp.module.record.recordopt.delegate;

import android.app.Activity;
import android.os.Message;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.module.record.recordopt.contract.RecordContract;

public class CountDownPanel extends RecordBasePresenter<RecordContract.RecordPresenter> implements View.OnClickListener {
    private ViewStub layoutStub;
    private ImageView pauseButton;
    private ImageView countDownImage;
    private TextView hintText;
    /**
     * Last tick value applied. Starting at -1 lets the first tick through, and a repeated tick
     * with the same value is skipped; show() and hide() do not reset it.
     */
    private int lastPosition = -1;

    public CountDownPanel(Activity act) {
        super(act);
    }

    @Override
    public int getId() {
        return 3;
    }

    @Override
    public void initViews(View rootView) {
        layoutStub = rootView.findViewById(R.id.fx_sv_count_down_layout_vs);
    }

    @Override
    protected void init() {
        // The stub is null until initViews() has run. Inflating replaces rootView with the overlay
        // layout, so the lookups below search that layout.
        if (layoutStub != null) {
            rootView = layoutStub.inflate();
            countDownImage = rootView.findViewById(R.id.fx_sv_recorder_count_down_txt);
            hintText = rootView.findViewById(R.id.sv_recorder_count_down_hint_text);

            pauseButton = rootView.findViewById(R.id.fx_sv_recorder_pause_btn);
            pauseButton.setOnClickListener(this);
        }
    }

    @Override
    public void show() {
        super.show();
        presenter.startCountDown(3000);
    }

    @Override
    public void hide() {
        super.hide();
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            // count-down tick
            case 27:
                updateCountDown(msg.arg1);
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        if (v == pauseButton) {
            // The button hides on tap and comes back only when a tick outside 1 to 5 arrives.
            pauseButton.setVisibility(View.GONE);
            presenter.pauseRecord();
            presenter.sendMessage(0, android.os.Message.obtain());
        }
    }

    private void updateCountDown(int i) {
        // countDownImage stays null until init() inflates the layout, so ticks that arrive earlier
        // are dropped. hintText comes from the same layout and is used without its own null check.
        if (countDownImage != null && lastPosition != i) {
            lastPosition = i;
            countDownImage.setVisibility(View.VISIBLE);
            hintText.setVisibility(View.VISIBLE);
            // The current tick value fills the format argument of the hint string, so the text
            // counts down together with the image.
            hintText.setText(hintText.getResources().getString(R.string.sv_recorder_count_down_hint_text, i));
            switch (i) {
                case 1:
                    countDownImage.setImageResource(R.drawable.fx_svideo_video_label_img_1_238x400);
                    break;
                case 2:
                    countDownImage.setImageResource(R.drawable.fx_svideo_video_label_img_2_238x400);

                    break;
                case 3:
                    countDownImage.setImageResource(R.drawable.fx_svideo_video_label_img_3_238x400);

                    break;
                case 4:
                    countDownImage.setImageResource(R.drawable.fx_svideo_video_label_img_4_238x400);

                    break;
                case 5:
                    countDownImage.setImageResource(R.drawable.fx_svideo_video_label_img_5_238x400);
                    break;
                // For example, a tick of 0 or 6 ends the overlay: the image and hint hide and the
                // pause button shows again.
                default:
                    countDownImage.setVisibility(View.GONE);
                    hintText.setVisibility(View.GONE);
                    pauseButton.setVisibility(View.VISIBLE);
                    break;
            }
        }

    }
}
