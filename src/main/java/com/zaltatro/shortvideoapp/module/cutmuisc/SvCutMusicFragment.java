package com.zaltatro.shortvideoapp.module.cutmuisc;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.zaltatro.shortvideoapp.common.DelegateFragment;
import com.zaltatro.shortvideoapp.common.SVFragContainerActivity;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioEntity;

/**
 * The page that cuts a chosen song before recording: the user picks where the part starts, the
 * part is as long as the recording. The song comes back (request 1001) as "music" with the part
 * in mPartStart/mPartEnd.
 */
public class SvCutMusicFragment extends DelegateFragment {

    public static final int REQUEST_CODE = 1001;
    private static final String KEY_AUDIO = "key_cut_audio";
    private static final String KEY_DURATION = "key_cut_duration";

    private CutMusicController controller;
    private AudioEntity audioEntity;

    public static void start(Activity activity, AudioEntity audioEntity, int recordDuration) {
        Bundle args = new Bundle();
        args.putParcelable(KEY_AUDIO, audioEntity);
        args.putInt(KEY_DURATION, recordDuration);
        SVFragContainerActivity.startForResult(activity, SvCutMusicFragment.class, "剪取音乐", args, REQUEST_CODE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        audioEntity = args.getParcelable(KEY_AUDIO);
        int duration = args.getInt(KEY_DURATION, 15000);
        controller = new CutMusicController(getActivity(), null, false) {
            @Override
            protected void onConfirmClicked() {
                super.onConfirmClicked();
                finishWithResult(true);
            }

            @Override
            protected void onCancelClicked() {
                super.onCancelClicked();
                finishWithResult(false);
            }
        };
        controller.setAudioEntity(audioEntity);
        controller.setDuration(duration);
        addDelegate(controller);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(inflater.getContext());
        root.setBackgroundColor(0xFF000000);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        controller.attachView(view);
        controller.show();
    }

    private void finishWithResult(boolean ok) {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        if (ok && audioEntity != null) {
            Intent data = new Intent();
            data.putExtra("music", audioEntity);
            activity.setResult(Activity.RESULT_OK, data);
        } else {
            activity.setResult(Activity.RESULT_CANCELED);
        }
        activity.finish();
    }
}
