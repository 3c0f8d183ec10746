/*
 * Shows a read-only profile page for a user whose SVMineHomeEntity is passed as a Parcelable
 * through start, which opens the fragment in a titled container activity. onCreate reads the
 * argument, onViewCreated finds the views, and lazyInit fills them from the entity; without an
 * entity the views stay empty. Tapping the avatar opens a full-screen dialog with a larger copy of
 * the picture. The dialog is built once, reused for later taps, and dismissed in onDestroy.
 */
package com.zaltatro.fanxing.core.modul.user.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.zaltatro.fanxing.core.common.session.UserSession;
import com.zaltatro.fanxing.core.statistics.StatisticsReporter;
import com.zaltatro.fanxing.shortvideo.utils.AvatarLoader;
import com.zaltatro.shortvideo.common.base.BaseDialog;
import com.zaltatro.shortvideo.common.util.ScreenUtils;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.common.DelegateFragment;
import com.zaltatro.shortvideoapp.common.SVFragContainerActivity;
import com.zaltatro.shortvideoapp.coremodule.aboutme.entity.SVMineHomeEntity;
import com.zaltatro.shortvideoapp.widget.SVFrescoImageView;

public class SvGuestUserInfoFragment extends DelegateFragment implements View.OnClickListener {
    /**
     * Read from the arguments in onCreate; it is null when the bundle or the key is missing, and
     * then no field is filled and the avatar gets no click listener.
     */
    private SVMineHomeEntity userInfo;
    private SVFrescoImageView avatarView;
    private TextView nicknameView;
    private TextView sexView;
    private TextView birthdayView;
    private TextView locationView;
    private TextView idView;
    private TextView signView;
    private View signLineUpdate;
    private View signLine;
    /**
     * Created on the first avatar tap and kept for later taps.
     */
    private Dialog fullScreenDialog;
    private SVFrescoImageView fullScreenImage;

    public static void start(Context context, SVMineHomeEntity userInfo) {
        Bundle args = new Bundle();
        // The key must match the one readArguments looks up.
        args.putParcelable("key_user_info", userInfo);
        SVFragContainerActivity.startWithTitle(context, SvGuestUserInfoFragment.class, "个人信息", args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fx_user_info_fragment, container, false);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readArguments();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        dismissFullScreenImage();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Counts as the host only when the session is logged in and its id equals the shown user's
        // id; the event gets "1" for the host and "0" otherwise, including when no user was
        // passed.
        boolean ishost = false;
        if (userInfo != null) {
            ishost = userInfo.kugou_id == UserSession.getKugouId() && UserSession.isLoggedIn();
        }
        StatisticsReporter.onEvent("dk_sv_info_detail_exp", ishost ? "1" : "0");
    }

    @Override
    protected void lazyInit() {
        // tryLazyInit uses the views found in initViews, so it must run after onViewCreated.
        tryLazyInit();
    }

    private void initViews(View view) {
        avatarView = (SVFrescoImageView) findView(view, R.id.fx_user_update_photo);
        nicknameView = (TextView) findView(view, R.id.fx_user_update_nickname);
        sexView = (TextView) findView(view, R.id.fx_user_update_sex);
        birthdayView = (TextView) findView(view, R.id.fx_user_update_birthday);
        locationView = (TextView) findView(view, R.id.fx_user_update_location);
        idView = (TextView) findView(view, R.id.fx_user_update_id);
        signView = (TextView) findView(view, R.id.fx_user_update_sign);
        signLineUpdate = findView(view, R.id.fx_user_update_sign_line);
        signLine = findView(view, R.id.sv_sign_line);
        // Lets the user select and copy the id.
        idView.setTextIsSelectable(true);
    }

    private void readArguments() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            userInfo = bundle.getParcelable("key_user_info");
        }
    }

    private void tryLazyInit() {

        if (userInfo != null) {
            // The listener is set only when data is present, so onClick never reads userInfo.img
            // from a null entity.
            avatarView.setOnClickListener(this);
            locationView.setText(userInfo.location);
            nicknameView.setText(userInfo.nick_name);
            // Appending an empty string turns the id into its text form, so 12345 is shown as
            // "12345".
            idView.setText(userInfo.user_id + "");
            sexView.setText(userInfo.sex);
            // A null or empty sign hides both divider views; otherwise the dividers are shown and
            // the sign text is set.
            if (TextUtils.isEmpty(userInfo.sign)) {
                signLineUpdate.setVisibility(View.GONE);
                signLine.setVisibility(View.GONE);
            } else {
                signLineUpdate.setVisibility(View.VISIBLE);
                signLine.setVisibility(View.VISIBLE);
                signView.setText(userInfo.sign);
            }
            //头像
            AvatarLoader.loadAvatarWithSize(avatarView,
                    userInfo.img,
                    R.drawable.dk_pub_label_icon_head2_160x160,
                    R.drawable.dk_pub_label_icon_head3_160x160,
                    "85x85");
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.fx_user_update_photo) {
            showFullScreenImage(userInfo.img);

        }
    }

    private void showFullScreenImage(String logo) {
        if (fullScreenDialog == null) {
            // The screen size is read once, when the dialog is built, and the dialog window is
            // sized to it.
            final int width = ScreenUtils.screenWidth(getActivity());
            int height = ScreenUtils.screenHeight(getActivity());
            fullScreenDialog = new BaseDialog(getActivity(), R.style.FXFullScreenDialog);
            View root = LayoutInflater.from(getActivity()).inflate(R.layout.fx_full_screen_image_layout, null);
            // A tap anywhere on the root closes the dialog.
            root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissFullScreenImage();
                }
            });
            fullScreenImage = (SVFrescoImageView) root.findViewById(R.id.image);
            // Posted to the view's queue, this makes the image a square as wide as the screen, so
            // a 1080 px wide screen gives 1080 x 1080.
            fullScreenImage.post(new Runnable() {
                @Override
                public void run() {
                    ViewGroup.LayoutParams lp = fullScreenImage.getLayoutParams();
                    lp.width = width;
                    lp.height = width;

                    fullScreenImage.setLayoutParams(lp);
                }
            });
            fullScreenDialog.setContentView(root);
            Window window = fullScreenDialog.getWindow();
            // Setting the layout after setContentView makes the window fill the screen size read
            // above.
            window.setLayout(width, height);
        }
        // The dialog and its size are reused, but each show reloads the image from the logo passed
        // in.
        if (!fullScreenDialog.isShowing()) {
            AvatarLoader.loadAvatarWithSize(fullScreenImage,
                    logo,
                    R.drawable.dk_pub_label_icon_head_750x750,
                    R.drawable.dk_pub_label_icon_head2_168x168,
                    "200x200");
            fullScreenDialog.show();
        }
    }

    /**
     * Also called from onDestroy, so the dialog is closed when the fragment goes away.
     */
    private void dismissFullScreenImage() {
        if (fullScreenDialog != null && fullScreenDialog.isShowing()) {
            fullScreenDialog.dismiss();
        }
    }
}
