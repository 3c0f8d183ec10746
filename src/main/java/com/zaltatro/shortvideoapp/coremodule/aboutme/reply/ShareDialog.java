/*
 * Shows a share sheet for a profile card and keeps a popup card with a QR code above it.
 * show(entity, state) shows the popup and builds the QR bitmap for buildShareUrl() on an IO
 * thread. The main thread then fills the card and sets qrReady, and show() opens the sheet itself.
 * A tapped item is refused until qrReady is true; otherwise the card is captured to a file and
 * handed to dispatchShare, and a statistic is reported. On dismiss the popup closes, a cancel
 * event is reported if nothing was tapped, and both flags reset.
 */
package com.zaltatro.shortvideoapp.coremodule.aboutme.reply;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.zaltatro.fanxing.common.widget.FanxingGridLayoutManager;
import com.zaltatro.fanxing.core.common.utils.ToastUtils2;
import com.zaltatro.fanxing.core.qrcode.QrCodeUtils;
import com.zaltatro.fanxing.core.statistics.StatisticsReporter;
import com.zaltatro.fanxing.modul.capture.entity.CaptureResult;
import com.zaltatro.shortvideo.common.util.ScreenUtils;
import com.zaltatro.shortvideo.core.share.ShareItem;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.coremodule.aboutme.adapter.ShareAdapter;
import com.zaltatro.shortvideoapp.coremodule.aboutme.entity.SVMineHomeEntity;
import com.zaltatro.shortvideoapp.coremodule.aboutme.share.MineSharePopupWindow;
import com.zaltatro.shortvideoapp.module.player.delegate.ShareDialogBase;

import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * 个人主页分享名片dialog
 */
public class ShareDialog extends ShareDialogBase implements ShareAdapter.OnShareItemClickListener {

    private RecyclerView recyclerView;
    private SVMineHomeEntity homeEntity;
    /**
     * True selects the mine-home statistic events, false the guest-home ones, both on cancel and
     * on item click.
     */
    private boolean hostState;
    private MineSharePopupWindow sharePopup;
    private String sharePath;
    private Subscription subscription;
    /**
     * Set on the main thread from the QR result; onShareItemClick refuses taps while it is false,
     * and dismiss resets it.
     */
    private boolean qrReady = false;
    /**
     * Lets onDialogDismiss tell a dismiss caused by an item tap from a cancel.
     */
    private boolean shareClicked = false;

    protected String shareUrl = "http://mobile.example/staticPub/rmobile/shortVideo/views/index.html";

    public ShareDialog(Activity activity) {
        super(activity);

        // Bottom margin for the popup is the sheet height (170dp from getDialogHeight) plus 30dp,
        // i.e. 200dp converted to pixels, so the card sits above the sheet.
        float height = getDialogHeight() + ScreenUtils.dpToPx(this.activity, 30f);

        sharePopup = new MineSharePopupWindow(activity);
        sharePopup.setBottomMargin((int) height);
    }

    @Override
    protected void initView() {
        List<ShareItem> list = getShareItems();
        shareView = activity.getLayoutInflater().inflate(R.layout.fx_sv_mine_share_layout, null);
        recyclerView = (RecyclerView) shareView.findViewById(R.id.share_recycle_view);
        // Passes the item count along with the layout manager, matching the per-item width
        // computed next.
        FanxingGridLayoutManager layoutManager = new FanxingGridLayoutManager(getActivity(), list.size());
        recyclerView.setLayoutManager(layoutManager);

        //设置itemView的宽度
        int itemWidth = (ScreenUtils.getScreenWidth(getActivity()) - recyclerView.getPaddingLeft() - recyclerView.getPaddingRight()) / list.size();
        // itemWidth splits the screen width minus the list padding evenly; e.g. a 1080px screen,
        // 40px of total padding and 4 items give 260px per item.
        ShareAdapter adapter = new ShareAdapter(activity, itemWidth, this);
        adapter.setData(list);

        recyclerView.setAdapter(adapter);

        View cancelButton = shareView.findViewById(R.id.cancel_btn);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
            }
        });
    }

    @Override
    protected List<ShareItem> getShareItems() {
        // The same four item types are mapped to statistic codes in onShareItemClick.
        return itemProvider.getItems(3, 4, 1, 5);
    }

    @Override
    protected void onDialogDismiss(DialogInterface dialog) {
        super.onDialogDismiss(dialog);
        if (sharePopup != null) {
            sharePopup.dismiss();
        }
        // The cancel event fires only when no item was tapped; hostState chooses the mine or guest
        // event name.
        if (!shareClicked && hostState) {
            StatisticsReporter.onEvent("dk_mine_home_share_cancel_click");
        } else if (!shareClicked) {
            StatisticsReporter.onEvent("dk_guest_home_share_cancel_click");
        }
        // Both flags reset so the next showing starts over; a tap is refused until show(entity,
        // state) delivers a QR result again.
        shareClicked = false;
        qrReady = false;
    }

    @Override
    protected Dialog showTransparentDialog(int width, int height, boolean dimBehind, boolean transparent) {
        // Ignores the caller's flags: the sheet is always shown without a dimmed background and as
        // transparent.
        return super.showTransparentDialog(width, height, false, true);
    }

    @Override
    protected void onDownloadSelected(ShareItem shareItem) {
    }

    @Override
    protected void onLinkSelected(ShareItem shareItem) {

    }

    @Override
    protected void onShareResult(int shareItemType, boolean isSuccess) {
        // Deletes the last captured card image once any result arrives, whether the share
        // succeeded or not.
        if (!TextUtils.isEmpty(sharePath)) {

            com.zaltatro.shortvideo.common.util.FileUtils2.deleteFile(sharePath);
        }
    }

    @Override
    protected void onReportSelected(ShareItem shareItem) {
    }

    @Override
    protected String buildShareUrl() {
        // Stays 0 when show(entity, state) has not stored an entity yet.
        long userId = 0;
        if (homeEntity != null) {
            userId = homeEntity.kugou_id;
        }
        StringBuilder sbf = new StringBuilder();
        // E.g. for id 123 this yields "...index.html?pageType=4&kugouId=123&fromType=duanku".
        sbf.append(shareUrl).append("?")
                .append("pageType=").append(4)
                .append("&kugouId=").append(userId)
                .append("&fromType=duanku");
        return sbf.toString();
    }

    /**
     * Opens the share sheet (outside touches close it).
     */
    public void show() {
        showShareDialog();
        if (dialog != null) {
            // Checked because dialog is only set if showShareDialog created it.
            dialog.setCanceledOnTouchOutside(true);
        }
    }

    public void show(final SVMineHomeEntity entity, final boolean state) {
        // A null entity returns before the popup is shown or any state changes.
        if (entity == null) {
            return;
        }
        this.homeEntity = entity;
        this.hostState = state;

        sharePopup.showAtLocation(activity.getWindow().getDecorView(), Gravity.NO_GRAVITY, 0, 0);

        Bitmap qrcode = sharePopup.getQrBitmap();
        // The card shows its loading state only when no bitmap is cached from an earlier call.
        if (qrcode == null) {
            // The card shows its loading state until the QR code is made.
            sharePopup.showLoading();
        }

        // Kept so onDestroy can stop delivery of a result to a destroyed dialog.
        subscription = Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                //生成二维码
                Bitmap qrcode = sharePopup.getQrBitmap();
                // A cached bitmap is reused unless it was recycled, which clearShareImage does.
                if (qrcode != null && !qrcode.isRecycled()) {
                    subscriber.onNext(true);
                } else {
                    // A square bitmap whose side is the dimension resource in pixels.
                    int size = (int) activity.getResources().getDimension(R.dimen.dk_mine_share_qa_size);
                    final Bitmap urlQrcode = QrCodeUtils.createQrCode(buildShareUrl(),
                            size, size);
                    if (urlQrcode != null) {
                        sharePopup.setQrBitmap(urlQrcode);
                        subscriber.onNext(true);
                    } else {
                        subscriber.onNext(false);
                    }
                }

                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean result) {
                // Drops the result without touching the UI when isInvalid() reports true.
                if (isInvalid()) {
                    return;
                }
                // On failure the toast shows, but the card is still filled and loading hidden;
                // qrReady becomes false, so sharing stays blocked.
                if (!result) {
                    ToastUtils2.makeTextToastWithDuration(activity, "生成二维码失败，请重试", Toast.LENGTH_SHORT);
                }
                if (sharePopup != null) {
                    sharePopup.setData(entity, state);
                    sharePopup.hideLoading();
                    qrReady = result;
                }
            }
        });
    }

    public void clearShareImage() {
        // Also clears the inherited short link along with the bitmap.
        shortShareUrl = "";
        if (sharePopup != null) {
            Bitmap qrcode = sharePopup.getQrBitmap();
            if (qrcode != null && !qrcode.isRecycled()) {
                qrcode.recycle();
            }
            // Dropping the reference makes the next show(entity, state) generate a fresh QR code.
            sharePopup.setQrBitmap(null);
        }
    }

    @Override
    protected float getDialogHeight() {
        return ScreenUtils.dpToPx(activity, 170f);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        if (subscription != null) {
            subscription.unsubscribe();
        }
    }

    @Override
    public void onShareItemClick(ShareItem shareItem) {
        // A tap before the QR code is ready only shows a wait toast; nothing is captured or
        // reported.
        if (!qrReady) {
            ToastUtils2.makeTextToastWithDuration(activity, "正在生成分享名片，请稍等", Toast.LENGTH_LONG);
            return;
        }

        CaptureResult captureResult = sharePopup.captureShareImage();

        // Remembered so onShareResult can delete the captured file.
        sharePath = captureResult.path;

        dispatchShare(shareItem, captureResult);
        // Set before dismissDialog so the dismiss handler sees the tap and skips the cancel event.
        shareClicked = true;
        dismissDialog();

        String p2 = "";
        // Statistic codes by item type: 3 gives "1", 4 gives "2", 1 gives "3", 5 gives "5"; any
        // other type reports an empty string.
        if (shareItem.getType() == 3) {
            p2 = "1";
        } else if (shareItem.getType() == 4) {
            p2 = "2";
        } else if (shareItem.getType() == 1) {
            p2 = "3";
        } else if (shareItem.getType() == 5) {
            p2 = "5";
        }

        long kugouId = 0L;
        // Falls back to 0 when no entity has been stored, as in buildShareUrl.
        if (homeEntity != null) {
            kugouId = homeEntity.kugou_id;
        }

        if (hostState) {
            StatisticsReporter.reportEvent("dk_mine_home_share_item_click", kugouId + "", p2);
        } else {
            StatisticsReporter.reportEvent("dk_guest_home_share_item_click", kugouId + "", p2);
        }
    }
}
