package com.zaltatro.fanxing.guide;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zaltatro.shortvideoapp.R;

/**
 * One page of the first-run guide: a full-screen picture. A tap on the last page closes the guide
 * with the splash animation.
 */
public class GuideImageFragment extends Fragment {

    private static final String ARG_IMAGE = "guide_image_res";
    private static final String ARG_LAST = "guide_is_last";

    public static GuideImageFragment newInstance(int imageResId, boolean isLast) {
        GuideImageFragment fragment = new GuideImageFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_IMAGE, imageResId);
        args.putBoolean(ARG_LAST, isLast);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ImageView imageView = new ImageView(inflater.getContext());
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        Bundle args = getArguments();
        int imageResId = args != null ? args.getInt(ARG_IMAGE, 0) : 0;
        if (imageResId != 0) {
            imageView.setImageResource(imageResId);
        }
        boolean isLast = args != null && args.getBoolean(ARG_LAST, false);
        if (isLast) {
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Activity activity = getActivity();
                    if (activity != null && !activity.isFinishing()) {
                        activity.finish();
                        activity.overridePendingTransition(R.anim.fx_splash_in, R.anim.fx_splash_out);
                    }
                }
            });
        }
        return imageView;
    }
}
