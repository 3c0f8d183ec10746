package com.zaltatro.fanxing.shortvideo.song.dialog;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * Progress dialog of downloading a song and its material for recording. After a failure a retry
 * button shows; it resumes the download through the listener given.
 */
public class DownloadProgressDialog extends ProgressDialogBase {

    private final Button retryButton;

    public DownloadProgressDialog(Context context) {
        super(context);
        setMessage("正在下载");
        retryButton = new Button(context);
        retryButton.setText("重试");
        retryButton.setTextColor(Color.WHITE);
        retryButton.setVisibility(View.GONE);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.topMargin = dp(8);
        content.addView(retryButton, params);
    }

    /**
     * Shows the retry button; a tap hides it again and runs the listener.
     */
    public void setRetryListener(final View.OnClickListener listener) {
        setMessage("下载失败，请重试");
        retryButton.setVisibility(View.VISIBLE);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                retryButton.setVisibility(View.GONE);
                setMessage("正在下载");
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        });
    }
}
