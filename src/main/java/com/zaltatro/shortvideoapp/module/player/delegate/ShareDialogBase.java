/*
 * Base share dialog that inflates a grid of share items and sizes itself to the screen width and a
 * fixed height in dp. A tapped item goes either to a subclass hook or through a cover-image load
 * into a parameter bundle, which is passed to the item's share call. Subclasses supply the long
 * share URL, the item list and the handlers for download, link, report and results. After the
 * dialog shows, a short URL is fetched in the background and is used instead of the long one once
 * present. awaitingResult ties startShare to the next ShareEvent, so only the first such event
 * after a started share reaches onShareResult.
 */
package com.zaltatro.shortvideoapp.module.player.delegate;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.GridLayout;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.fanxing.common.share.ShareTemplates;
import com.zaltatro.fanxing.core.common.login.LoginChecker;
import com.zaltatro.fanxing.core.common.share.ShareEvent;
import com.zaltatro.fanxing.core.common.share.ShareParamsBuilder;
import com.zaltatro.fanxing.core.common.utils.DialogUtils;
import com.zaltatro.fanxing.core.common.utils.NetworkUtils;
import com.zaltatro.fanxing.core.common.utils.ToastUtil;
import com.zaltatro.fanxing.core.protocol.share.ClientShareProtocol;
import com.zaltatro.fanxing.modul.capture.entity.CaptureResult;
import com.zaltatro.fanxing.modul.mobilelive.dialog.BaseDialogView;
import com.zaltatro.shortvideo.R;
import com.zaltatro.shortvideo.common.event.MessageEvent;
import com.zaltatro.shortvideo.common.imageloader.SimpleImageLoadListener;
import com.zaltatro.shortvideo.common.util.LogUtil;
import com.zaltatro.shortvideo.common.util.ScreenUtils;
import com.zaltatro.shortvideo.core.share.ActivityListener;
import com.zaltatro.shortvideo.core.share.ShareItem;
import com.zaltatro.shortvideoapp.module.player.event.ShareTypeEvent;

import de.greenrobot.event.EventBus;

import java.util.List;

public abstract class ShareDialogBase extends BaseDialogView {

    protected View shareView;
    protected ActivityListener itemProvider;
    private String title;
    private String imagePath;
    /**
     * Dialog height in dp, which getDialogHeight converts to pixels.
     */
    private final float maxHeightDp = 238.0f;
    protected final String indexUrl = "http://mobile.example/staticPub/rmobile/shortVideo/views/index.html";
    /**
     * Worked out on the first show from the screen width and the dp height, then kept. A zero in
     * either one triggers a new calculation.
     */
    protected int shareWidth = 0;
    protected int shareHeight = 0;
    private View tipOffsView;
    /**
     * Kept so that initView can apply it when the view is inflated after setTipOffsVisible ran.
     */
    private boolean tipOffsVisible = false;
    private Dialog loadingDialog = null;
    private String description = "";
    /**
     * Stops requestShortUrl from starting overlapping requests. It is cleared only when the
     * callback returns.
     */
    private boolean fetchingUrl = false;
    protected String originShareUrl = null;
    protected String shortShareUrl = null;
    /**
     * Set by startShare and cleared by the first ShareEvent after it. Events that arrive with no
     * started share are dropped.
     */
    private boolean awaitingResult = false;
    /**
     * True when the current share uses a captured image or a type 11 item. Subclasses read it when
     * logging.
     */
    protected boolean imageShot = false;
    /**
     * Runs the five-second loading timeout on the thread that created the dialog.
     */
    private Handler handler = new Handler();


    public interface ShareClickListener {
        public void onTipOffsClick(View v, Dialog dialog);
    }

    public ShareDialogBase(Activity activity) {
        super(activity);
        // The item provider is created once per dialog from the host activity.
        itemProvider = new ShareTemplates(getActivity());
    }

    public void setTitle(String mTitle) {
        this.title = mTitle;
    }

    public void setImagePath(String mImgPath) {
        this.imagePath = mImgPath;
    }

    public void setDescription(String mDescription) {
        this.description = mDescription;
    }

    protected float getDialogHeight() {
        return ScreenUtils.dip2px(activity, maxHeightDp);
    }

    protected ActivityListener getItemProvider() {
        return itemProvider;
    }

    public void setTipOffsVisible(boolean showTipOffs) {
        this.tipOffsVisible = showTipOffs;
        if (tipOffsView != null) {
            if (tipOffsVisible) {
                tipOffsView.setVisibility(View.VISIBLE);
            } else {
                tipOffsView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected View createContentView() {
        return shareView;
    }

    public void showShareDialog() {
        showDialog();
    }

    protected ShareClickListener getTipOffsListener() {
        return null;
    }

    protected List<ShareItem> getShareItems() {
        return itemProvider.getItems(3, 4, 1, 2, 5, 10);
    }

    private void showDialog() {
        // Sizes are worked out lazily on show. For example, a screen 1080 px wide gives a
        // shareWidth of 1080 and a shareHeight equal to 238 dp in pixels.
        if (shareHeight == 0 || shareWidth == 0) {
            shareWidth = ScreenUtils.getScreenWidth(activity);
            shareHeight = (int) getDialogHeight();
        }
        // The view is inflated only on the first show. Later shows reuse it and reset its scroll
        // to the top.
        if (shareView == null) {
            initView();
        }
        View scrollView = shareView.findViewById(R.id.share_scrollview);
        if (scrollView != null) {
            scrollView.scrollTo(0, 0);
        }

        // The short-URL request starts only after the dialog is visible, so a tap right away may
        // still share the long URL.
        Dialog dialog = showDialog(shareWidth, shareHeight, true);
        dialog.show();
        prepareShareUrl();
    }

    protected void initView() {
        shareView = activity.getLayoutInflater().inflate(R.layout.fx_sv_share_layout, null);
        shareView.findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
            }
        });
        tipOffsView = shareView.findViewById(R.id.tip_offs_tv);
        tipOffsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no subclass listener, a tap only dismisses the dialog.
                if (getTipOffsListener() != null) {
                    getTipOffsListener().onTipOffsClick(v, dialog);
                } else {
                    dismissDialog();
                }
            }
        });
        if (tipOffsVisible) {
            tipOffsView.setVisibility(View.VISIBLE);
        } else {
            tipOffsView.setVisibility(View.GONE);
        }
        refreshItems();
    }


    public void refreshItems() {
        if (shareView != null) {
            List<ShareItem> list = getShareItems();
            GridLayout gridLayout = (GridLayout) shareView.findViewById(R.id.gridlayout);
            gridLayout.removeAllViews();
            // Each cell gets an equal part of the dialog width. For example, 1080 px over 4
            // columns gives 270 px, and the 5 dp margins are added on top.
            int width = shareWidth / gridLayout.getColumnCount();
            if (itemProvider != null) {
                for (final ShareItem item : list) {
                    addItemView(gridLayout, width, item);
                }
            }
        }
    }

    /**
     * Appends one cell without clearing the grid. shareView must already be inflated.
     */
    protected void addItem(ShareItem shareItem) {
        GridLayout gridLayout = (GridLayout) shareView.findViewById(R.id.gridlayout);
        int width = shareWidth / gridLayout.getColumnCount();
        addItemView(gridLayout, width, shareItem);
    }

    private void addItemView(GridLayout gridLayout, int width, final ShareItem item) {
        View view = activity.getLayoutInflater().inflate(R.layout.fx_common_share_item_layout, gridLayout, false);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClick(item);
            }
        });
        ImageView icon = (ImageView) view.findViewById(R.id.share_icon);
        TextView text = (TextView) view.findViewById(R.id.share_text);
        icon.setImageResource(item.getIcon());
        text.setText(item.getText());
        // 5 dp converted to pixels, used for both the vertical padding and the horizontal margins.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, activity.getResources().getDisplayMetrics());
        view.setPadding(0, padding, 0, padding);
        ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.leftMargin = padding;
        params.rightMargin = padding;
        gridLayout.addView(view, params);
    }

    protected void onItemClick(final ShareItem item) {
        LogUtil.d("Share", "onShareItemClick");
        // Stops when LoginChecker rejects the session or the device is offline. Otherwise the
        // share starts, the dialog closes and the chosen type is broadcast.
        if (!LoginChecker.check()) {
            return;
        }
        if (!NetworkUtils.isNetworkConnected(activity)) {
            ToastUtil.makeTextToast(activity, activity.getResources().getString(R.string.fx_network_error_off));
            return;
        }
        dispatchShare(item, null);
        dismissDialog();
        EventBus.getDefault().post(new ShareTypeEvent(item.getType()));

    }

    protected void dispatchShare(final ShareItem item, CaptureResult imageResult) {
        LogUtil.d("Share", "分享第一步");
        imageShot = false;
        // item types 10..13 are handled without loading the cover image
        if (item.getType() == 10) {
            shareCopyLink(item);
        } else if (item.getType() == 12) {
            onDownloadSelected(item);
        } else if (item.getType() == 11) {
            imageShot = true;
            onLinkSelected(item);
        } else if (item.getType() == 13) {
            onReportSelected(item);
        } else {
            // The spinner closes after 5 seconds even if the share never reports back, or sooner
            // when a ShareEvent arrives.
            showLoading();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                  dismissLoading();
                }
            },5000);
            // A captured image is shared at once. Otherwise the cover at imagePath is loaded
            // asynchronously; a failed load only shows a toast and leaves the spinner to the
            // timeout.
            if (imageResult != null) {
                imageShot = true;
                shareWithCover(item, null, imageResult);

            } else {
                imageShot = false;
                getImageLoader().loadImage(imagePath, new SimpleImageLoadListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        shareWithCover(item, loadedImage, null);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, String failReason) {
                        ToastUtil.makeTextToast(activity, "获取封面图片失败");
                    }
                });
            }
        }
    }

    protected abstract void onShareResult(int shareItemType, boolean isSuccess);

    protected abstract void onDownloadSelected(ShareItem item);

    protected abstract void onLinkSelected(ShareItem item);

    protected abstract void onReportSelected(ShareItem item);

    protected String getShareUrl() {
        return TextUtils.isEmpty(shortShareUrl) ? originShareUrl : shortShareUrl;
    }

    private void showLoading() {
        // Reuses a loading dialog that exists but is hidden. When none exists, or the current one
        // is already showing, a new one is created.
        if (loadingDialog != null && !loadingDialog.isShowing()) {
            loadingDialog.show();
        } else {
            loadingDialog = DialogUtils.showLoadingDialog(activity, R.string.fx_liveroom_share_loading);
        }

    }

    private void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    private void shareWithCover(ShareItem item, Bitmap loadedImage, CaptureResult imageResult) {
        LogUtil.d("Share", "分享第二步");
        // A missing or recycled bitmap is replaced by the bundled default cover.
        if (loadedImage == null || loadedImage.isRecycled()) {
            loadedImage = BitmapFactory.decodeResource(activity.getResources(), R.drawable.fx_pub_label_img_cover);
        }
        String tempTitle = title;
        String tempDescription = description;
        // For item types 4 and 5 the title is also used as the description.
        if (item.getType() == 4 || item.getType() == 5) {
            tempDescription = tempTitle;
        }

        ShareParamsBuilder builder = ShareParamsBuilder.create();
        // Without a capture, the share carries the remote cover URL and the loaded bitmap. With
        // one, it switches to type 2 and carries the local file path and the captured bitmap
        // instead of a URL.
        if (imageResult == null) {
            imageShot = false;
            builder.setTitle(tempTitle).setDesc(tempDescription)
                    .setUrl(getShareUrl()).setImgUrl(imagePath).setImage(loadedImage);
        } else {
            imageShot = true;
            builder.setType(2);
            builder.setTitle(tempTitle).setDesc(tempDescription)
                    .setUrl(getShareUrl()).setImgUrl(null)
                    .setImgPath(imageResult.path)
                    .setImage(imageResult.bitmap);
        }
        startShare(item, builder.toBundle());
    }


    private void shareCopyLink(ShareItem item) {
        Bundle datas = ShareParamsBuilder.create().setUrl(getShareUrl()).toBundle();
        startShare(item, datas);
    }

    protected void startShare(ShareItem item, Bundle datas) {
        // The flag is set before share so that the ShareEvent that follows is accepted even if the
        // item reports back at once.
        awaitingResult = true;
        item.share(datas);
    }

    public void onEventMainThread(ShareEvent event) {
        if (awaitingResult) {
            awaitingResult = false;
            if (event != null) {
                dismissLoading();
                // Status 0 counts as success. The event's own type is passed on, not the type of
                // the item that was started.
                onShareResult(event.type, event.status == 0);

            }
        }
    }

    public void onEventMainThread(MessageEvent event) {
        // Event codes 257 and 260 clear the cached short URL, so the next prepareShareUrl here
        // requests a new one.
        if (event.what == 257 || event.what == 260) {
            shortShareUrl = "";
        }
    }


    protected abstract String buildShareUrl();

    protected void prepareShareUrl() {
        originShareUrl = buildShareUrl();
        // A short URL is requested only when none is cached.
        if (TextUtils.isEmpty(shortShareUrl)) {
            requestShortUrl();
        }
    }

    private void requestShortUrl() {
        if (!fetchingUrl) {
            fetchingUrl = true;
            ClientShareProtocol.requestClientShare(originShareUrl, new ClientShareProtocol.ShareCallback() {
                @Override
                public void onResult(String url) {
                    // The result, which may be empty, replaces the cached short URL and reopens
                    // the guard.
                    fetchingUrl = false;
                    shortShareUrl = url;
                }
            });
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the pending five-second timeout so it cannot run after destruction.
        handler.removeCallbacksAndMessages(null);
        dismissLoading();
    }

    /**
     * The item list depends on the current video, so it is rebuilt when the player state changes.
     */
    public void onPlayStateChanged(int playerState) {
        refreshItems();
    }
}
