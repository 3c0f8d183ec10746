/*
 * Shows one photo full screen inside the photo pager. It is created with a full image URL and a
 * thumbnail URL through arguments, and on view creation it starts both loads. The thumbnail fills
 * the ImageView only until the full image arrives. The fullImageLoaded flag lives on the fragment,
 * not the view, so a view recreated after the full image has loaded skips the thumbnail request.
 * Clicks on the page are forwarded to the hosting PhotoFullScreenActivity to toggle its tools.
 */
package com.zaltatro.fanxing.core.modul.photo.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zaltatro.fanxing.core.common.base.BaseFragment;
import com.zaltatro.shortvideo.common.imageloader.ImageLoadListener;
import com.zaltatro.shortvideoapp.R;

/**
 * 照片全屏预览界面
 * 
 */
public class PhotoFullScreenFragment extends BaseFragment {
    private String imageUrl;
    private String thumbUrl;

    /**
     * Both URLs go into the arguments Bundle so they survive the fragment being recreated by the
     * framework.
     */
    public static PhotoFullScreenFragment newInstance(String url, String thumb) {
        PhotoFullScreenFragment fragment = new PhotoFullScreenFragment();
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bundle.putString("thumb", thumb);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle argu = getArguments();
        if (argu != null) {
            imageUrl = argu.getString("url");
            thumbUrl = argu.getString("thumb");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fx_photo_fullscreen_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final ImageView imageView = (ImageView) view.findViewById(R.id.image);
        final View progressView = view.findViewById(R.id.fx_common_loading_layout);

        // The page view's clicks reach the activity's onClick. Since its id is not one of the
        // three buttons, a tap toggles the tool area there. Under any other host the page has no
        // click handling.
        if (getActivity() instanceof PhotoFullScreenActivity) {
            view.setOnClickListener((PhotoFullScreenActivity) getActivity());
        }

        if (!fullImageLoaded && !TextUtils.isEmpty(thumbUrl)) {
            getImageLoader().loadImage(thumbUrl, new EmptyImageLoadingListener() {

                @Override
                public void onLoadingComplete(String imageUri, android.view.View view, android.graphics.Bitmap loadedImage) {
                    thumbLoaded = true;
                    // If the full image finished first, the late thumbnail is discarded so it
                    // cannot replace the sharper image.
                    if (!fullImageLoaded && !isDetached()) {
                        imageView.setImageBitmap(loadedImage);
                    }
                };
            });
        }

        // The full image is always requested. The loading view is hidden on success and on
        // failure.
        getImageLoader().loadImage(imageUrl, new EmptyImageLoadingListener() {
        
            @Override
            public void onLoadingFailed(String imageUri, View view, String failReason) {
                if (!isDetached()) {
                    progressView.setVisibility(View.GONE);
                }
            }
        
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                fullImageLoaded = true;
                if (!isDetached()) {
                    progressView.setVisibility(View.GONE);
                    imageView.setImageBitmap(loadedImage);
                }
            }
        });
    }

    /**
     * These flags are written from the loader callbacks, and fullImageLoaded decides whether a
     * thumbnail is still wanted or may still be shown.
     */
    boolean fullImageLoaded = false;
    boolean thumbLoaded = false;

    /**
     * This is a no-op base listener, so the anonymous listeners above override only the callbacks
     * they need.
     */
    class EmptyImageLoadingListener implements ImageLoadListener {

        @Override
        public void onLoadingStarted(String imageUri, View view) {

        }

        @Override
        public void onLoadingFailed(String imageUri, View view, String failReason) {

        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

        }
    }
}
