package com.zaltatro.shortvideoapp.module.multishow;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zaltatro.shortvideoapp.module.multishow.entity.SVMultiShowData;
import com.zaltatro.shortvideoapp.module.multishow.entity.SVMultiShowVideoEntity;
import com.zaltatro.shortvideoapp.module.record.recordopt.FxShortVideoRecorderActivity;

/**
 * Start page of a multi-show (合演) that already has several videos: it lists the videos and lets
 * the user either join (add a new slot after the last video) or, when the show allows it
 * (replace_flag 1), take the place of one of them. Either choice opens the recorder with a copy
 * of the show whose last slot is the user's recording slot.
 */
public class SVMultiShowStartFragment extends Fragment {

    public static final String KEY_MULTI_SHOW_DATA = "multi_show_data";

    private SVMultiShowData showData;

    public static Bundle buildArgs(SVMultiShowData data) {
        Bundle args = new Bundle();
        args.putParcelable(KEY_MULTI_SHOW_DATA, data);
        return args;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            showData = args.getParcelable(KEY_MULTI_SHOW_DATA);
        }
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ScrollView scroll = new ScrollView(getActivity());
        scroll.setBackgroundColor(Color.WHITE);
        LinearLayout list = new LinearLayout(getActivity());
        list.setOrientation(LinearLayout.VERTICAL);
        list.setPadding(dp(16), dp(16), dp(16), dp(16));
        scroll.addView(list);

        TextView title = new TextView(getActivity());
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        title.setTextColor(Color.BLACK);
        title.setText("选择合演方式");
        list.addView(title);

        final int size = showData == null ? 0 : showData.getMultiShowVideoSize();
        boolean canReplace = showData != null && showData.replace_flag == 1;
        for (int i = 0; i < size; i++) {
            SVMultiShowVideoEntity video = showData.videos.get(i);
            if (video == null) {
                continue;
            }
            TextView row = new TextView(getActivity());
            row.setPadding(0, dp(12), 0, dp(12));
            row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            row.setTextColor(Color.DKGRAY);
            String name = TextUtils.isEmpty(video.nick_name) ? "" : "@" + video.nick_name;
            row.setText("第" + (i + 1) + "段 " + name + (canReplace ? "  (点击替换)" : ""));
            if (canReplace) {
                final int index = i;
                row.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startRecord(index);
                    }
                });
            }
            list.addView(row);
        }

        TextView join = new TextView(getActivity());
        join.setGravity(Gravity.CENTER);
        join.setPadding(dp(16), dp(12), dp(16), dp(12));
        join.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        join.setTextColor(Color.WHITE);
        join.setBackgroundColor(Color.rgb(255, 64, 129));
        join.setText("加入合演");
        join.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startRecord(size);
            }
        });
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.topMargin = dp(24);
        list.addView(join, lp);
        return scroll;
    }

    /**
     * Keeps the videos before slot and records the user's video as slot + 1: slot equal to the
     * video count joins after the last one, a smaller slot replaces that video (and drops the
     * ones after it).
     */
    private void startRecord(int slot) {
        if (showData == null || getActivity() == null) {
            return;
        }
        SVMultiShowData cloneData = SVMultiShowData.from(showData);
        cloneData.subMultiShowVideos(slot);
        SVMultiShowVideoEntity recorder = SVMultiShowVideoEntity.from(SVMultiShowVideoEntity.MODE_RECORD);
        cloneData.addMultiShowVideo(recorder);
        recorder.video_index = cloneData.getMultiShowVideoSize();
        FxShortVideoRecorderActivity.start(getActivity(), null, showData.audio, cloneData, null);
        getActivity().finish();
    }
}
