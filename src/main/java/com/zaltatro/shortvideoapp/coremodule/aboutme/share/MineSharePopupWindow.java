/*
 * Shows a full-screen popup holding a user's share card: avatar, nickname with an optional star
 * badge, account id, works count and a QR image. It can also render that card to a bitmap saved to
 * storage. The caller hands in the QR bitmap through setQrBitmap before setData so the image gets
 * applied, fills the card with setData, and switches showLoading or hideLoading while data
 * arrives. captureShareImage needs the card to have been laid out, and dismiss hides both the card
 * and the loading view.
 */
package com.zaltatro.shortvideoapp.coremodule.aboutme.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.fanxing.modul.capture.CaptureUtils;
import com.zaltatro.fanxing.modul.capture.entity.CaptureResult;
import com.zaltatro.fanxing.shortvideo.utils.AvatarLoader;
import com.zaltatro.fanxing.shortvideo.utils.NumberFormatter;
import com.zaltatro.shortvideo.common.util.ScreenUtils;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.coremodule.aboutme.entity.SVMineHomeEntity;
import com.zaltatro.shortvideoapp.widget.SVFrescoImageView;

public class MineSharePopupWindow extends PopupWindow {
    private Context context;
    private View rootLayout;
    private View contentLayout;

    private SVFrescoImageView avatarView;
    private ImageView singerLabel;

    private TextView usernameView;
    private TextView accountView;
    private TextView songCountView;

    private ImageView qrCodeView;
    private Bitmap qrBitmap;

    private View loadingLayout;

    /**
     * Fills the whole window and inflates its layout once; every later call reuses the view
     * references bound here.
     */
    public MineSharePopupWindow(Context context) {
        this.context = context;
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

        View contentView = LayoutInflater.from(context).inflate(R.layout.fx_sv_mine_share_popup_window_layout, null);
        setContentView(contentView);

        bindViews(contentView);
    }

    private void bindViews(View parentView) {

        rootLayout = parentView.findViewById(R.id.mine_share_root_layout);
        contentLayout = parentView.findViewById(R.id.mine_share_content_layout);

        avatarView = (SVFrescoImageView) parentView.findViewById(R.id.mine_share_avatar_iv);
        singerLabel = (ImageView) parentView.findViewById(R.id.mine_share_avatar_singer_label);

        usernameView = (TextView) parentView.findViewById(R.id.mine_share_username);
        accountView = (TextView) parentView.findViewById(R.id.mine_share_account);

        songCountView = (TextView) parentView.findViewById(R.id.mine_share_song_count);

        qrCodeView = (ImageView) parentView.findViewById(R.id.mine_share_qa_code);

        loadingLayout = parentView.findViewById(R.id.fx_common_loading_layout);

    }

    /**
     * A null entity leaves the previous contents showing.
     */
    public void setData(SVMineHomeEntity entity, boolean isHost) {
        if (entity == null) return;

        // 头像
        int avatarBorderColor = context.getResources().getColor(R.color.dk_white);
        int avatarBorderWidth = ScreenUtils.dip2px(context, 2.0F);
        AvatarLoader.loadBorderedAvatarWithSize(avatarView, entity.img,
                R.drawable.dk_pub_label_icon_head3_160x160, R.drawable.dk_pub_label_icon_head3_160x160,
                avatarBorderColor, avatarBorderWidth, "200x200");

        // 昵称
        usernameView.setText(entity.nick_name);
        // Star users get both the separate badge view and a drawable to the right of the nickname.
        // setBounds is needed because setCompoundDrawables draws nothing without bounds. The else
        // branch clears both, so a reused popup does not keep a badge from an earlier user.
        if (entity.isSingerStatus()) {
            singerLabel.setVisibility(View.VISIBLE);

            Drawable singerLabelDrawable = context.getResources().getDrawable(R.drawable.dk_singer_authentication);
            singerLabelDrawable.setBounds(0, 0, singerLabelDrawable.getIntrinsicWidth(), singerLabelDrawable.getIntrinsicHeight());

            usernameView.setCompoundDrawables(null, null, singerLabelDrawable, null);
            usernameView.setCompoundDrawablePadding(ScreenUtils.dip2px(context, 3.0F));

        } else {
            singerLabel.setVisibility(View.GONE);

            usernameView.setCompoundDrawables(null, null, null, null);
        }

        // 账号
        accountView.setText(context.getResources().getString(R.string.sv_mine_share_account_id, entity.kugou_id + ""));

        // When isHost is true the count is attach plus lvs, otherwise opus plus lvs. For example,
        // attach 3 and lvs parsed as 5 give the text "8".
        String songCount;
        if (isHost) {
            songCount = (entity.attach + NumberFormatter.parseIntOrZero(entity.lvs)) + "";
        } else {
            songCount = (NumberFormatter.parseIntOrZero(entity.opus) + NumberFormatter.parseIntOrZero(entity.lvs)) + "";
        }
        songCountView.setText(context.getResources().getString(R.string.sv_mine_share_song_count, songCount));

        // 二维码
        if (qrBitmap != null) {
            // The QR image is applied only if setQrBitmap ran before this call; a null bitmap
            // leaves whatever the view already shows.
            BitmapDrawable bd = new BitmapDrawable(qrBitmap);
            qrCodeView.setImageDrawable(bd);
        }
    }

    public void setQrBitmap(Bitmap qrBitmap) {
        this.qrBitmap = qrBitmap;
    }

    public Bitmap getQrBitmap() {
        return qrBitmap;
    }

    /**
     * Sizes the bitmap from rootLayout's measured size but draws only contentLayout into it, so it
     * must run after layout. A zero measured width or height makes Bitmap.createBitmap throw
     * IllegalArgumentException. Returns the bitmap paired with the path that
     * CaptureUtils.saveBitmap reports.
     */
    public CaptureResult captureShareImage() {
        CaptureResult captureResult = null;

        int width = rootLayout.getMeasuredWidth();
        int height = rootLayout.getMeasuredHeight();

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        contentLayout.draw(canvas);

        if (bitmap != null) {
            String path = CaptureUtils.saveBitmap(bitmap);
            captureResult = new CaptureResult(bitmap, path);
        }

        return captureResult;
    }

    /**
     * The two loading methods are exact opposites, so through them the card and the spinner are
     * never visible together.
     */
    public void showLoading() {
        loadingLayout.setVisibility(View.VISIBLE);
        rootLayout.setVisibility(View.GONE);
    }

    public void hideLoading() {
        loadingLayout.setVisibility(View.GONE);
        rootLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Changes the existing params object in place and requires rootLayout's parent to be a
     * RelativeLayout, since the cast fails otherwise. The new margin takes effect when the view is
     * next laid out.
     */
    public void setBottomMargin(final int bottomMargin) {
        if (rootLayout != null) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) rootLayout.getLayoutParams();
            lp.bottomMargin = bottomMargin;
        }
    }

    /**
     * After super.dismiss both the card and the loading view are hidden, so a reshown popup
     * displays nothing until showLoading or hideLoading is called.
     */
    @Override
    public void dismiss() {
        super.dismiss();

        if (rootLayout != null) rootLayout.setVisibility(View.GONE);
        if (loadingLayout != null) loadingLayout.setVisibility(View.GONE);
    }
}
