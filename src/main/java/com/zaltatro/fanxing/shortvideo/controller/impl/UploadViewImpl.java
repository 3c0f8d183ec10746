/*
 * Shows the floating progress card for a short-video publish. It inflates a layout and attaches it
 * to a host RelativeLayout in show(). Upload steps arrive through updateStatus(), which posts each
 * one to the main thread for handleMessage to dispatch. Every step refreshes the cover and the
 * progress ring. A failure step opens one give-up/retry dialog, built by showFailDialog and
 * createErrorListener. The success step switches the card to its result state, fills the share
 * list and reports publish statistics from the current RecordSession before clearing it. The
 * uploading flag gates updates: show() sets it, and dismiss() clears it on the main thread,
 * removes the view and unregisters from EventBus.
 */
package com.zaltatro.fanxing.shortvideo.controller.impl;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.FileIoUtils;
import com.zaltatro.fanxing.common.verify.RiskControlVerifier;
import com.zaltatro.fanxing.common.verify.event.H5WashedStatusEvent;
import com.zaltatro.fanxing.common.widget.HorizontalLayoutManager;
import com.zaltatro.fanxing.core.common.account.ErrorCodeChecker;
import com.zaltatro.fanxing.core.common.account.LoginChecker;
import com.zaltatro.fanxing.core.common.base.PageRouter;
import com.zaltatro.fanxing.core.common.logger.Logger;
import com.zaltatro.fanxing.core.common.session.UserSession;
import com.zaltatro.fanxing.core.common.utils.DialogUtils;
import com.zaltatro.fanxing.core.common.utils.ListUtils;
import com.zaltatro.fanxing.core.common.utils.NetworkUtils;
import com.zaltatro.fanxing.core.statistics.StatisticsParamBuilder;
import com.zaltatro.fanxing.core.statistics.StatisticsParams;
import com.zaltatro.fanxing.core.statistics.StatisticsReporter;
import com.zaltatro.fanxing.shortvideo.adapter.ShareAdapter;
import com.zaltatro.fanxing.shortvideo.controller.SessionManager;
import com.zaltatro.fanxing.shortvideo.controller.UploadView;
import com.zaltatro.fanxing.shortvideo.draft.entity.VideoDraft;
import com.zaltatro.fanxing.shortvideo.draft.manager.DraftManager;
import com.zaltatro.fanxing.shortvideo.entity.RecordSession;
import com.zaltatro.fanxing.shortvideo.entity.SVFilterDataEntity;
import com.zaltatro.fanxing.shortvideo.event.OpusPublishedEvent;
import com.zaltatro.fanxing.shortvideo.upload.VideoUploadManager;
import com.zaltatro.fanxing.shortvideo.widget.RoundProgressBar;
import com.zaltatro.shortvideo.common.app.BaseCommonApplication;
import com.zaltatro.shortvideo.common.base.AppGlobal;
import com.zaltatro.shortvideo.common.util.ScreenUtils;
import com.zaltatro.shortvideo.media.api.effect.PictureDynamicParamNode;
import com.zaltatro.shortvideo.media.api.effect.SplitScreenParamNode;
import com.zaltatro.shortvideo.media.common.EffectParam;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.module.atuser.manager.AtUserManager;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioEntity;
import com.zaltatro.shortvideoapp.module.homepage.ui.MainFrameActivity;
import com.zaltatro.shortvideoapp.module.player.entity.OpusInfo;
import com.zaltatro.shortvideoapp.module.player.report.StatsReporter;
import com.zaltatro.shortvideoapp.module.videoedit.dynamicpic.SvPictureDynamicParamNode;
import com.zaltatro.shortvideoapp.module.videoedit.entity.SvTranslateParam;
import com.zaltatro.shortvideoapp.module.videoedit.entity.VideoCanvasEntity;
import com.zaltatro.shortvideoapp.module.videoedit.entity.VideoEditPlayParam;
import com.zaltatro.shortvideoapp.module.videotemplate.model.entity.BeatEntity;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadViewImpl implements UploadView {

    /**
     * Application context taken from the inflated view, so holding it does not keep the host
     * Activity alive.
     */
    private Context context;
    private View rootView;
    private View progressLayout;
    private RoundProgressBar progressCircle;
    private TextView progressDesc;
    private TextView statusText;
    private ImageView succeedIcon;
    private View succeedLayout;
    private TextView publishSucceedText;
    private TextView succeedLittleText;
    private ImageView coverImage;
    private ImageView exitButton;
    private RelativeLayout rootLayout;
    /**
     * Read by updateStatus on whatever thread reports progress and written on the main thread,
     * hence atomic. It is true between showView and the posted body of dismiss.
     */
    private AtomicBoolean uploading;
    /**
     * Bound to the main looper so step handling, delayed dismissal and view teardown all run on
     * the UI thread whichever thread calls in.
     */
    private Handler mainHandler;
    private View statusLayout;
    private View closeButton;
    /**
     * At most one failure dialog is tracked here. showFailDialog skips building a new one while
     * this one is showing.
     */
    private Dialog errorDialog;
    private String filePath;
    private RecyclerView shareRecyclerView;
    private ShareAdapter shareAdapter;
    /**
     * The first "thum_bitmap" seen in any step's Bundle. It is cached so later steps and the
     * success state can reuse it when their Bundles carry none.
     */
    private Bitmap thumbBitmap;

    /**
     * Registers with EventBus at once so H5WashedStatusEvent can close the error dialog. The
     * layout is inflated with no parent, so its layout params come only from showView when it is
     * attached.
     */
    public UploadViewImpl(RelativeLayout layout) {
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
        rootLayout = layout;
        uploading = new AtomicBoolean(false);
        mainHandler = new Handler(Looper.getMainLooper());
        View rootView = LayoutInflater.from(layout.getContext())
                .inflate(R.layout.fx_sv_upload_popupwindow_layout, null, false);
        initViews(rootView);
    }

    private void initViews(View rootView) {
        // The view's own context is still used below for the adapter, so only this field holds the
        // application context.
        context = rootView.getContext().getApplicationContext();
        this.rootView = rootView;
        progressLayout = rootView.findViewById(R.id.fx_sv_upload_status_progress_layout);
        statusLayout = rootView.findViewById(R.id.sv_publish_status_rl);
        progressCircle = (RoundProgressBar) rootView.findViewById(R.id.fx_sv_upload_progress_circle);
        progressDesc = (TextView) rootView.findViewById(R.id.fx_sv_progress_desc);
        statusText = (TextView) rootView.findViewById(R.id.fx_sv_upload_status_txt);
        succeedIcon = (ImageView) rootView.findViewById(R.id.fx_sv_upload_succeed_igv);
        succeedLayout = rootView.findViewById(R.id.fx_sv_upload_succeed_layout);
        publishSucceedText = (TextView) rootView.findViewById(R.id.fx_sv_publish_succeed_txt);
        succeedLittleText = (TextView) rootView.findViewById(R.id.fx_sv_publish_succeed_little_txt);
        coverImage = (ImageView) rootView.findViewById(R.id.fx_sv_publish_alum);
        exitButton = (ImageView) rootView.findViewById(R.id.fx_sv_publish_succeed_exit);
        closeButton = rootView.findViewById(R.id.fx_sv_close_btn);
        exitButton.setVisibility(View.GONE);
        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCancelDialog();
            }
        });

        shareRecyclerView = (RecyclerView) rootView.findViewById(R.id.share_rv);
        // The 0 and false arguments are passed through unchanged to HorizontalLayoutManager. The
        // share items scroll sideways in a single row.
        shareRecyclerView.setLayoutManager(new HorizontalLayoutManager(rootView.getContext(),
                0, false));
        // The cast requires the host layout to come from an Activity context, because rootView was
        // inflated from layout.getContext(). Any other context throws ClassCastException here.
        shareAdapter = new ShareAdapter((Activity) rootView.getContext());
        shareRecyclerView.setAdapter(shareAdapter);

        shareRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Adds a 12dp gap to the right of every share item and no other offset.
                outRect.set(0, 0, ScreenUtils.dp2px(view.getContext(), 12), 0);
            }
        });
    }

    /**
     * Asks whether to stop the running upload. onConfirm only closes the dialog. onCancel cancels
     * the upload in VideoUploadManager, detaches the session listener so no further steps are
     * delivered through it, and removes the card.
     */
    private void showCancelDialog() {
        DialogUtils.showConfirmDialog(rootLayout.getContext(), "还在上传，确定要取消吗？", "我再想想",
                "取消上传", new DialogUtils.DialogCallback() {
                    @Override
                    public void onConfirm(DialogInterface dialog) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dialog.dismiss();
                        VideoUploadManager.getInstance().cancelUpload();
                        SessionManager.getInstance().addListener(null);
                        dismissNow();
                    }
                });
    }

    @Override
    public void updateStatus(final int step, final int progress, final Bundle data) {
        if (uploading.get()) {
            Logger.log("IUploadView", "update Status step:" + step + " progress:" + progress + " bundle:" + data);
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    handleMessage(step, progress, data);
                }
            });
        }
    }

    /**
     * showThumbnail and showProgress run for every step before the switch, so the ring shows the
     * step's progress even for steps the switch ignores. Steps 2 and 19 share one handler that
     * only logs.
     */
    private void handleMessage(int step, int progress, Bundle data) {
        Logger.log("IUploadView", "handleMsg step:" + step + " progress:" + progress);
        showThumbnail(data);
        showProgress(step, progress, data);
        switch (step) {
            case 1:
                onStepOne(step, progress, data);
                break;
            case 2:
            case 19:
                onMergingEffect(step, progress, data);
                break;
            case 3:
                loadLocalCover();
                // Loads the cover before the step-three handler runs, so the image is in place by
                // that point.
                onStepThree(step, progress, data);
                break;
            case 6:
                onStepSix(step, progress, data);
                break;
            case 7:
                onStepSeven(step, progress, data);
                break;
            case 8:
                onStepEight(step, progress, data);
                break;
            case 9:
                showFailDialog(step, progress, data);
                break;
            case 16:
                onStepSixteen(step, progress, data);
                break;
            case 32769:
                handleDataOnly(data);
                break;
            case 32771:
                showGifCover(step, progress, data);
                break;
            case 32776:
                showPublishSucceed(step, progress, data);
                break;
        }
        // steps carrying the error flag bit are failures
        if ((step & 0x4000) == 0x4000) {
            showFailDialog(step, progress, data);
        }
    }

    private void handleDataOnly(Bundle data) {

    }

    @Override
    public boolean isUploading() {
        return uploading.get();
    }

    /**
     * Reads the manager's own progress. It is used only for logging, while the ring shows the
     * progress passed with each step.
     */
    private int getUploadProgress() {
        return VideoUploadManager.getInstance().getProgress();
    }

    private void onMergingEffect(int step, int progress, Bundle data) {
        Logger.log("IUploadView", "mergingEffect: mCurProgress=" + progress);
    }

    /**
     * Makes the progress widgets visible and writes the percentage, for example 42 gives "42%".
     * Any step whose Bundle has "Failed" set to true also opens the failure dialog here, whatever
     * its step number. data is read without a null check.
     */
    public void showProgress(final int step, final int progress, final Bundle data) {
        progressLayout.setVisibility(View.VISIBLE);
        progressCircle.setVisibility(View.VISIBLE);
        progressCircle.setProgress(progress);
        progressDesc.setVisibility(View.VISIBLE);
        progressDesc.setText(progress + "%");
        coverImage.setVisibility(View.VISIBLE);
        boolean bol = data.getBoolean("Failed");

        if (bol) {
            showFailDialog(step, progress, data);
        }
    }

    /**
     * Caches the first bitmap found and sets the cover only while the ImageView has no drawable.
     * Once a cover is shown, later thumbnails never replace it. With null data it falls back to
     * the cached bitmap or the placeholder.
     */
    private void showThumbnail(Bundle data) {
        if (thumbBitmap == null && data != null) {
            thumbBitmap = (Bitmap) data.getParcelable("thum_bitmap");
        }
        if (coverImage.getDrawable() == null) {
            if (thumbBitmap != null) {
                coverImage.setImageBitmap(thumbBitmap);
            } else {
                coverImage.setImageResource(R.drawable.fx_pub_label_img_cover);
            }
        }
    }

    /**
     * Prefers the cached bitmap. Otherwise it builds a file URI from filePath, but only when that
     * file exists; if not, an empty URL is passed to the image loader with the placeholder
     * resource. Exceptions are caught and printed so a bad path cannot stop step handling.
     */
    private void loadLocalCover() {
        try {
            if (thumbBitmap != null) {
                coverImage.setImageBitmap(thumbBitmap);
            } else {
                String imgUrl = "";
                if (FileIoUtils.exists(filePath)) {
                    Uri uri = Uri.fromFile(new File(filePath));
                    imgUrl = uri.toString();
                }
                AppGlobal.getImageLoader().displayImage(imgUrl, coverImage, R.drawable.fx_pub_label_img_cover);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onStepOne(int step, int progress, final Bundle data) {
    }

    private void onStepThree(int step, int progress, final Bundle data) {
    }

    private void onStepSix(int step, int progress, Bundle data) {
    }

    private void onStepSeven(int step, int progress, Bundle data) {
    }

    private void onStepEight(int step, int progress, Bundle data) {
    }

    private void onStepSixteen(int step, int progress, Bundle data) {
    }

    /**
     * A bitmap in the Bundle wins over the GIF file. The bitmap is shown directly and is not
     * stored in thumbBitmap. When both are absent or the path is empty, the current cover is left
     * as it is.
     */
    private void showGifCover(int step, int progress, Bundle data) {
        coverImage.setVisibility(View.VISIBLE);
        Bitmap bitmap = data.getParcelable("thum_bitmap");
        if (bitmap != null) {
            coverImage.setImageBitmap(bitmap);
        } else {
            String gifLocalPath = data.getString("gifLocalPath");
            if (!TextUtils.isEmpty(gifLocalPath)) {
                Uri uri = Uri.fromFile(new File(gifLocalPath));
                if (uri != null)
                    AppGlobal.getImageLoader().displayImage(uri.toString(), coverImage, R.drawable.fx_pub_label_img_cover);
            }
        }
    }

    /**
     * Codes 0 and 400–599 all map to the network-error text, so 503 shows the same message as 0.
     * The listed codes each map to a fixed string. Anything else, including Integer.MIN_VALUE when
     * the Bundle had no "errorCode", falls to the default. There the device's connectivity decides
     * between the offline text and the generic failure text.
     */
    private String getErrorMessage(int errorCode) {
        String errorMsg;
        if (errorCode == 0 || (400 <= errorCode && errorCode < 600)) {
            errorMsg = rootLayout.getContext().getString(R.string.fx_sv_publish_network_error);
        } else {
            switch (errorCode) {
                case 7:
                case 1100001:
                case 1100005:
                    errorMsg = rootLayout.getContext().getString(R.string.fx_sv_publish_relogin);
                    break;
                case 881000:
                    errorMsg = rootLayout.getContext().getString(R.string.fx_sv_publish_merge_failed);
                    break;
                case 880001:
                    errorMsg = rootLayout.getContext().getString(R.string.fx_sv_publish_gif_failed);
                    break;
                case 80016:
                    errorMsg = rootLayout.getContext().getString(R.string.fx_sv_publish_upload_limit);
                    break;
                case 80001:
                case 80002:
                case 80003:
                case 80004:
                    errorMsg = rootLayout.getContext().getString(R.string.fx_sv_publish_auth_failed);
                    break;
                default:
                    if (!NetworkUtils.isNetworkAvailable(AppGlobal.getContext())) {
                        errorMsg = rootLayout.getContext().getString(R.string.fx_network_error_off);
                    } else {
                        errorMsg = rootLayout.getContext().getString(R.string.fx_sv_publish_failed_dialog);
                    }

            }
        }
        return errorMsg;
    }

    /**
     * Uses the same three codes as the login branch of createErrorListener, so the positive button
     * reads "to login" exactly when that button starts the login flow. Every other code gets the
     * retry label.
     */
    private String getRetryText(final int errorCode) {
        boolean login = errorCode == 1100001 ||
                errorCode == 7 || errorCode == 1100005;
        return login ? rootLayout.getContext().getString(R.string.fx_sv_publish_to_login) :
                rootLayout.getContext().getString(R.string.fx_sv_retry_publish);
    }

    /**
     * Ignores errorCode and always returns the same give-up label.
     */
    private String getGiveUpText(final int errorCode) {
        return rootLayout.getContext().getString(R.string.fx_sv_giveup_publish);
    }

    /**
     * Checks the session at index 0 of SessionManager, and returns false when none is present.
     */
    private boolean isBeatMode() {
        RecordSession currSession = SessionManager.getInstance().getSession(0);
        if (currSession != null) {
            return currSession.isBeatMode();
        }
        return false;
    }

    /**
     * Chooses button behaviour by error code. The login branch can only be reached for 7 and
     * 1100001 from this class, because showFailDialog dismisses the card for 1100005 before any
     * dialog is built.
     */
    private DialogUtils.DialogCallback createErrorListener(final Bundle bundle, final int errorCode) {
        if (errorCode == 1100001 ||
                errorCode == 7 || errorCode == 1100005) {
            return new DialogUtils.DialogCallback() {

                @Override
                public void onConfirm(DialogInterface dialog) {
                    // Resets the session before opening the login page. hasLoadSession is cleared
                    // so the main frame reloads its session state afterwards.
                    SessionManager.getInstance().reset();
                    PageRouter.startLogin(rootLayout.getContext());
                    MainFrameActivity.hasLoadSession = false;
                    dialog.dismiss();
                }

                @Override
                public void onCancel(DialogInterface dialog) {
                    // Does not call dialog.dismiss() itself. dismissNow posts the teardown, and
                    // that teardown closes the error dialog through dismissErrorDialog.
                    VideoUploadManager.getInstance().cancelUpload();
                    SessionManager.getInstance().addListener(null);
                    dismissNow();
                }
            };
        } else {
            return new DialogUtils.DialogCallback() {
                @Override
                public void onConfirm(DialogInterface dialog) {
                    // Retry takes the RecordSession that the failure step put in the Bundle under
                    // "session", not the SessionManager's copy, which is reset first. When the
                    // Bundle has no session, nothing is re-queued and the dialog just closes.
                    SessionManager.getInstance().reset();
                    RecordSession session = bundle.getParcelable("session");
                    if (session != null) {
                        Logger.log("IUploadView", "reUpload session :" + session);
                        VideoUploadManager.getInstance().enqueueOrPrepend(session, true);
                    }
                    dialog.dismiss();
                }

                @Override
                public void onCancel(DialogInterface dialog) {
                    // The edit duration is reported as a failed publish and then added to the
                    // process tracker, so the "oneprocess" report covers the whole flow. This
                    // mirrors the success path in reportPublishStats.
                    RecordSession session = SessionManager.getInstance().getSession(0);
                    if (session != null) {
                        long activeDuration = VideoUploadManager.getInstance().editDurationTracker.getActiveDuration(true);
                        StatsReporter.reportDuration("publishfail", session.getEditType(), activeDuration);
                        VideoUploadManager.getInstance().processDurationTracker.addActiveDuration(activeDuration);
                        activeDuration = VideoUploadManager.getInstance().processDurationTracker.getActiveDuration(true);
                        StatsReporter.reportDuration("oneprocess", session.getEditType(), activeDuration);
                    }
                    VideoUploadManager.getInstance().cancelUpload();
                    SessionManager.getInstance().addListener(null);
                    dismissNow();
                }
            };
        }

    }

    /**
     * Synchronized and guarded by the showing check, so repeated failure steps do not stack
     * dialogs. Each call still tells VideoUploadManager the upload has completed, even when the
     * guard then skips building a dialog.
     */
    private synchronized void showFailDialog(final int step, final int progress, final Bundle data) {
        Logger.log("IUploadView", "fail " + step);
        VideoUploadManager.getInstance().onUploadCompleted();
        if (errorDialog == null || !errorDialog.isShowing()) {
            dismissErrorDialog();
            final int errorCode = data.getInt("errorCode", Integer.MIN_VALUE);
            // A system ban or code 1100005 shows no dialog. The card is simply removed.
            if (ErrorCodeChecker.isSystemBan(errorCode) || errorCode == 1100005) {
                Logger.log("IUploadView", "fail isSystemBan");
                dismissErrorDialog();
                dismiss();
            } else {
                Logger.log("IUploadView", "fail show mErrorDialog");
                if (DebugLog.isDebug()) {
                    DebugLog.log("RCVHelper show mErrorDialog");
                }
                // While risk-control verification is running, no dialog is shown.
                // onEventMainThread closes any existing one once the verification reports it is
                // washed.
                if (!RiskControlVerifier.getInstance().isVerifying()) {
                    // The title is null, and the feedback label is passed with its own colour. The
                    // give-up and retry labels and their colours come next, and the false flag is
                    // passed through as given.
                    errorDialog = DialogUtils.showDialog(rootLayout.getContext(), null, getErrorMessage(errorCode),
                            "问题反馈>", rootLayout.getContext().getResources().
                                    getColor(R.color.skin_headline_text),
                            getGiveUpText(errorCode), getRetryText(errorCode), false,
                            rootLayout.getContext().getResources().getColor(R.color.dk_c_bb9999),
                            rootLayout.getContext().getResources().getColor(R.color.skin_headline_text),
                            createErrorListener(data, errorCode), new DialogUtils.DismissListener() {

                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    // The callback passed as the DismissListener opens the
                                    // feedback page only for a logged-in user.
                                    if (LoginChecker.isLogin()) {
                                        PageRouter.startFeedback(rootLayout.getContext());
                                    }
                                }
                            });
                    // Touching outside the dialog does not close it, so the user has to pick one
                    // of the buttons.
                    errorDialog.setCanceledOnTouchOutside(false);
                }
            }
        }
    }

    /**
     * The field is cleared only when a showing dialog was dismissed. A dialog that is no longer
     * showing keeps its reference until the next showFailDialog replaces it.
     */
    private void dismissErrorDialog() {
        if (errorDialog != null && errorDialog.isShowing()) {
            try {
                errorDialog.dismiss();
                errorDialog = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A "status" of 1 marks a valid publish. Only then is the share list shown. Any other status
     * shows the checking text with a link icon and schedules removal of the card after 5000 ms.
     */
    private void showPublishSucceed(int step, int progress, final Bundle data) {
        Logger.log("IUploadView", "publishSucceed: progress=" + getUploadProgress());
        int mCurProgress = 100;

        String opusId = "";
        String gifUrl = "";
        if (data != null) {
            // Bundle.getString returns null for a missing key, so opusId and gifUrl may be null
            // rather than empty.
            opusId = data.getString("id");
            gifUrl = data.getString("gif");
        }
        int status = data.getInt("status");
        boolean isValid = 1 == status;
        if (!isValid) {
            dismissAfterDelay(5000);
        } else {
            // Sets the cover height to 107dp for the result layout. showThumbnail(null) then
            // reuses the cached bitmap only if the cover still has no drawable.
            coverImage.getLayoutParams().height = ScreenUtils.dp2px(coverImage.getContext(), 107.0F);
            showThumbnail(null);
        }

        publishSucceedText.setCompoundDrawablesWithIntrinsicBounds(0, 0, isValid ? 0 :
                R.drawable.dk_pub_label_icon_link_32x32, 0);
        succeedLittleText.setText(isValid ? R.string.fx_sv_publish_succeed :
                R.string.fx_sv_publish_succeed_invalid);
        publishSucceedText.setText(isValid ? R.string.fx_sv_publish_succeed_tips :
                R.string.fx_sv_publish_succeed_checking);
        shareRecyclerView.setVisibility(isValid ? View.VISIBLE : View.GONE);

        // The share text and statistics both read session 0. This must happen before clearAll
        // below, which drops the session.
        RecordSession session = SessionManager.getInstance().getSession(0);
        if (session != null) {
            if (shareAdapter != null && UserSession.getUserInfo() != null) {
                shareAdapter.setShareInfo(UserSession.getUserInfo().getNickName(), session.getVideoTitle(),
                        session.getAudioId() > 0 ? session.getAudioName() : "",
                        session.getTopicInfo() == null ? null : session.getTopicInfo().getTitle(),
                        opusId, gifUrl);
            }
            reportPublishStats(opusId, session);
            // @相关
            AtUserManager.getInstance().saveAtUsers(UserSession.getAccountId(), session.getAtUsers());
        }
        SessionManager.getInstance().clearAll();
        VideoUploadManager.getInstance().onUploadCompleted();

        // Tapping the card after success opens the published video, using the id from the Bundle
        // and the gif key appended to the CDN prefix, with 126 passed as given. It then clears
        // pending callbacks on the layout's handler and removes the card.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (data != null) {
                    Context context = progressLayout.getContext();
                    String opusId = data.getString("id");
                    String gifUrl = "http://cdn-img.example/" + data.getString("gif");
                    String linkUrl = "";
                    PageRouter.openVideoById(context, opusId, gifUrl, linkUrl, 126);
                }
                rootLayout.getHandler().removeCallbacksAndMessages(null);
                dismiss();
            }
        });
        rootView.setBackgroundResource(R.drawable.sv_common_round_rect_skin_msg_bg);
        statusLayout.setVisibility(View.GONE);

        progressCircle.setProgress(mCurProgress);

        exitButton.setVisibility(View.VISIBLE);

        succeedLayout.setVisibility(View.VISIBLE);
        publishSucceedText.setVisibility(View.VISIBLE);
        coverImage.setVisibility(View.VISIBLE);
        exitButton.setVisibility(View.VISIBLE);

        OpusInfo opusInfo = new OpusInfo();
        opusInfo.id = opusId;
        opusInfo.setGif(gifUrl);
        // Broadcasts the new opus so other screens can react to the publish. Only the id and gif
        // are set on the OpusInfo.
        EventBus.getDefault().post(new OpusPublishedEvent(opusInfo));

        // Called after success has been shown, so the manager's upload state is reset before the
        // next publish.
        VideoUploadManager.getInstance().cancelUpload();
    }

    /**
     * Builds and sends the publish-success statistics. Upload-mode and beat-mode sessions get the
     * detailed JSON reports, and other sessions get the short record report. The checks after that
     * branch run for every session.
     */
    private void reportPublishStats(String opusId, RecordSession session) {
        String source = session.getH5Source();
        BeatEntity beatEntity = session.getBeatEntity();
        VideoCanvasEntity videoCanvasEntity = session.getCanvasEntity();
        int type = 0;
        String videoCanvasId = "-1";
        int background = 0;
        // Without a canvas, the id stays "-1" and the background stays 0. itemType 1 or 3 gives 1,
        // 2 gives 2, 4 gives 3, and any other type keeps 0.
        if (videoCanvasEntity != null) {
            videoCanvasId = videoCanvasEntity.canvasId;
            if (videoCanvasEntity.itemType == 1 ||
                    videoCanvasEntity.itemType == 3) {
                background = 1;
            } else if (videoCanvasEntity.itemType == 2) {
                background = 2;
            } else if (videoCanvasEntity.itemType == 4) {
                background = 3;
            }
        }
        // The edit-phase duration is reported as a success and then folded into the process
        // tracker before the whole-flow duration is read.
        long activeDuration = VideoUploadManager.getInstance().editDurationTracker.getActiveDuration(true);
        StatsReporter.reportDuration("publishsuccess", session.getEditType(), activeDuration);

        VideoUploadManager.getInstance().processDurationTracker.addActiveDuration(activeDuration);
        activeDuration = VideoUploadManager.getInstance().processDurationTracker.getActiveDuration(true);
        StatsReporter.reportDuration("oneprocess", session.getEditType(), activeDuration);

        if (session.isUploadMode() || isBeatMode()) {
            if (isBeatMode() && beatEntity != null) {
                if (session.isBeatTemplate()) {
                    type = 4;
                } else {
                    // 1: mixed pictures and videos, 2: videos only, 3: pictures only
                    List<VideoEditPlayParam> videoEditPlayParams = beatEntity.mEditPlayParamList;
                    // Once type is 1 the loop stops changing it. For example, [image, video] goes
                    // 0→3→1, and [video, video] goes 0→2→2. An empty list leaves 0, which the
                    // default below turns into 2.
                    for (VideoEditPlayParam playParam : videoEditPlayParams) {
                        if (type != 1) {
                            if (playParam.isImageType) {
                                if (type == 2) {
                                    type = 1;
                                } else {
                                    type = 3;
                                }
                            } else {
                                if (type == 3) {
                                    type = 1;
                                } else {
                                    type = 2;
                                }
                            }
                        }
                    }
                }
            }
            // Non-beat upload sessions, and beat sessions without a BeatEntity, also end up as 2
            // here.
            if (type == 0) {
                type = 2;
            }
            String pictureDynamic = "";
            List<? extends SplitScreenParamNode> nodeList = session.getSplitScreenParamNode();
            int twoPartCount = 0;
            int threePartCount = 0;
            if (nodeList != null) {
                for (SplitScreenParamNode node : nodeList) {
                    if (node.partCount == 2) {
                        twoPartCount++;
                    } else if (node.partCount == 3) {
                        threePartCount++;
                    }
                }
            }

            // Only two-part nodes give "1", only three-part nodes give "2", and both give "3".
            // With no two- or three-part nodes the value stays empty, for example nodes with
            // partCount 2 and 2 give "1".
            if (twoPartCount > 0 && threePartCount == 0) {
                pictureDynamic = "1";
            } else if (twoPartCount == 0 && threePartCount > 0) {
                pictureDynamic = "2";
            } else if (twoPartCount > 0 && threePartCount > 0) {
                pictureDynamic = "3";
            }
            JSONObject jsonObject = new JSONObject();
            int effcetsCount = countDynamicPictures(session);
            try {
                // Divides by 1000f, so a getVideoDuration() of 15300 is written as "15.3".
                String videoDuration = session.getVideoDuration() / 1000f + "";
                jsonObject.put("duration", videoDuration + "");
                jsonObject.put("type", type + "");
                jsonObject.put("background", background + "");
                jsonObject.put("videoCanvasId", videoCanvasId + "");
                jsonObject.put("userflag",
                        BaseCommonApplication.getUserFlag());
                jsonObject.put("effects", effcetsCount > 0 ? "1" : "0");
                jsonObject.put("music", session.getAudioHash());
                jsonObject.put("splitscreen", pictureDynamic);
                // This "source" entry is replaced by the put of `from` further down, because
                // JSONObject.put overwrites an existing key. The report therefore carries `from`.
                jsonObject.put("source", pictureDynamic);
                jsonObject.put("userType", StatisticsParams.getUserType());
                if (session.getAudioEntity() != null) {
                    jsonObject.put("bpm", session.getAudioEntity().getBpm_type());
                }
                // With no BeatEntity the source stays "3". A template entity gives "2", an upload
                // entity "3", and any other entity "1".
                String from = "3";
                if (beatEntity != null) {
                    if (beatEntity.isTemplateType()) {
                        from = "2";
                    } else if (beatEntity.isUploadType()) {
                        from = "3";
                    } else {
                        from = "1";
                    }
                }
                jsonObject.put("source", from);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The JSON is escaped by StatsReporter before sending. The material type is used only
            // when a BeatEntity exists, and an empty string otherwise.
            StatisticsReporter.report("dk_opus_publish_success2", beatEntity != null ? beatEntity.mMaterialType + "" : "", opusId,
                    StatsReporter.escapeJson(jsonObject.toString()));
            //beat edit effects
            String effectsJson = "";
            List<SvTranslateParam> translateParams = session.getTranslateData();
            if (translateParams != null) {
                int shanBei = 0;
                int suo = 0;
                int chou = 0;
                // filterType 3, 5 and 4 are counted into the three totals. Other types are
                // ignored.
                for (SvTranslateParam param : translateParams) {
                    if (param.filterType == 3) {
                        shanBei++;
                    } else if (param.filterType == 5) {
                        suo++;
                    } else if (param.filterType == 4) {
                        chou++;
                    }
                }
                // The effects JSON is built only when some count is positive. Otherwise, and
                // whenever getTranslateData() is null, an empty string is still reported below.
                if (shanBei > 0 || suo > 0 || chou > 0 || effcetsCount > 0) {
                    JSONObject jsonObjectBeatEdit = new JSONObject();
                    try {
                        jsonObjectBeatEdit.put("shanhei", shanBei + "");
                        jsonObjectBeatEdit.put("suofang", suo + "");
                        jsonObjectBeatEdit.put("chouchu", chou + "");
                        jsonObjectBeatEdit.put("donggantupian", effcetsCount + "");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    effectsJson = jsonObjectBeatEdit.toString();
                }
            }
            StatisticsReporter.report("dk_beat_edit_effects_publish_success", beatEntity != null ? beatEntity.mMaterialType + "" : "", opusId,
                    StatsReporter.escapeJson(effectsJson));
            // The H5 source event is split into beat versus upload by the session's own mode. The
            // record path below uses its own event.
            if (!TextUtils.isEmpty(source)) {
                if (session.isBeatMode()) {
                    StatisticsReporter.report("dk_kadian_ok_from_h5_source", source);
                } else {
                    StatisticsReporter.report("dk_upload_ok_from_h5_source", source);
                }
            }

        } else {
            // The short report for sessions that are neither upload nor beat mode carries only the
            // user flag and user type.
            StatisticsReporter.report("dk_opus_publish_success1", "", opusId, StatisticsParamBuilder.create()
                    .put("userflag", BaseCommonApplication.getUserFlag()).put("userType", StatisticsParams.getUserType()).build());

            if (!TextUtils.isEmpty(source)) {
                StatisticsReporter.report("dk_record_ok_from_h5_source", source);
            }
        }
        if (session.hasDJSource()) {
            // Reports "0" when the DJ audio was added and "1" when it was not.
            StatisticsReporter.report("dk_record_tab_dj", session.isAddDJAudio() ? "0" : "1");
        }
        if (session.hasAccompany()) {
            String event = session.isOpenAccompany() ? "dk_publish_success_showstate_vod" :
                    "dk_publish_success_showstate_show";
            StatisticsReporter.onEvent(event);
        }
        if (session.isShowLyric()) {
            StatisticsReporter.onEvent("dk_record_krc_record_success");
        }
        ArrayList<EffectParam> editEffects = session.getAEParams();
        if (!ListUtils.isEmpty(editEffects)) {
            // Only the first effect decides reverb. The mix event needs that first effect to be
            // reverb with a type other than -1. The voice-change event fires unless the list is
            // exactly one reverb effect, so [reverb] skips it and [reverb, other] or [non-reverb]
            // sends it.
            EffectParam param = editEffects.get(0);
            boolean isReverb = param.isReverbMode();
            if (isReverb && param.getmEffectType() != -1) {
                StatisticsReporter.onEvent("dk_publish_hun_success");
            }
            if (!(isReverb && editEffects.size() <= 1)) {
                StatisticsReporter.onEvent("dk_publish_biansheng_success");
            }
        }
        // The event fires when either track volume differs from 5.
        if (session.getAccompanyTrackVolume() != 5 || session.getVoiceTrackVolume() != 5) {
            StatisticsReporter.onEvent("dk_publish_volumeset_success");
        }
        //检测是否是本地音频
        if (session.getAudioEntity() != null && session.getAudioEntity().mUgcMediaEntity != null) {
            StatisticsReporter.onEvent("dk_publish_success_local_video");
        }
        String materialIds = session.getMaterialIds();
        if (!TextUtils.isEmpty(materialIds)) {
            StatisticsReporter.report("dk_record_material_ids", materialIds);
        }
        AudioEntity audioEntity = session.getAudioEntity();
        if (audioEntity != null) {
            if (audioEntity.isSameStyle()) {
                StatisticsReporter.onEvent("dk_audio_tab_record_same_success");
            }
        }
        if (session.isMultiShowMode()) {
            StatisticsReporter.onEvent("dk_costar_record_success");
        }
        if (session.isBeautyEffect()) {
            StatisticsReporter.onEvent("dk_record_beautybody_publish");
        }
        if (session.isChangeVolume) {
            StatisticsReporter.onEvent("dk_change_volume_publish_success");
        }
        if (session.isChangeCameraFocus) {
            StatisticsReporter.onEvent("dk_change_camera_focus_publish");
        }
        if (session.isChangeCameraZoom) {
            StatisticsReporter.onEvent("dk_change_camera_zoom_publish");
        }
        SVFilterDataEntity filterDataEntity = session.getFilterData();
        String identity = "";
        if (filterDataEntity != null && filterDataEntity.getAndroid_identity() != null) {
            identity = filterDataEntity.getAndroid_identity();
        }

        String hash = "";
        if (audioEntity != null) {
            hash = audioEntity.hash;
        }
        if (session.isBeatMode() && beatEntity != null) {
            String beatChooser = "1";
            if (session.isBeatTemplate()) {
                beatChooser = "2";
            }
            // Sends the number of edit play params, the entity's mFrom and the audio hash. The
            // chooser is "2" for a template and "1" otherwise.
            StatisticsReporter.report("dk_beatpoint_publish_success", ListUtils.getSize(beatEntity.mEditPlayParamList) + "",
                    beatEntity.mFrom + "", StatisticsParamBuilder.create().put("hash", hash).put("type", beatChooser)
                            .put("userType", StatisticsParams.getUserType()).build());

            // Beat sessions report the filter under the beat event. Other sessions use the record
            // event, and each needs a non-empty identity.
            if (!TextUtils.isEmpty(identity)) {
                StatisticsReporter.report("dk_beat_edit_filter_publish_success", identity);
            }
        } else if (!TextUtils.isEmpty(identity)) {
            StatisticsReporter.report("dk_record_edit_filter_publish_success", identity);
        }

        int stickerId = session.mStackerId;
        // The cover-sticker event needs both a non-negative sticker id and non-empty cover text.
        if (stickerId > -1 && !TextUtils.isEmpty(session.getCoverText())) {
            StatisticsReporter.report("dk_publish_success_cover_sticker", String.valueOf(stickerId));
        }

    }

    /**
     * Negative delays are clamped to 0. The dismissal runs on the main handler after the delay.
     */
    private void dismissAfterDelay(int delay) {
        final int d = delay < 0 ? 0 : delay;
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        }, d);
    }

    @Override
    public void dismiss() {
        Logger.log("IUploadView", "dismissUploadView");
        // Teardown is posted, so the card stays attached and isUploading() stays true until the
        // main thread runs it. Releasing the adapter, removing the view, closing the dialog,
        // clearing the flag and unregistering all happen in that one runnable.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (shareAdapter != null) {
                    shareAdapter.release();
                }
                rootLayout.removeView(rootView);
                dismissErrorDialog();
                uploading.getAndSet(false);
                if (EventBus.getDefault().isRegistered(UploadViewImpl.this))
                    EventBus.getDefault().unregister(UploadViewImpl.this);
            }
        });
    }

    /**
     * Calls dismiss(), so it is posted and asynchronous as well.
     */
    private void dismissNow() {
        dismiss();
    }

    @Override
    public void show() {
        showView();
    }

    /**
     * Removes the draft built from the current session and user id, since publishing has started.
     * The card is detached from any earlier parent first, because addView throws when the child
     * already has one.
     */
    private void showView() {
        Logger.log("IUploadView", "showUploadView");
        RecordSession session = SessionManager.getInstance().getSession(0);
        if (session != null) {
            VideoDraft draft = new VideoDraft();
            draft.setSession(session);
            draft.setUserId(UserSession.getUserId());
            DraftManager.getInstance().removeDraft(draft);
        }
        ViewParent vp = rootView.getParent();
        if (vp != null) {
            ViewGroup parent = (ViewGroup) vp;
            parent.removeView(rootView);
        }
        // Re-registers after a dismiss() unregistered, so one instance can be shown again.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
        // Set before the view is added, so steps reported from now on are accepted by
        // updateStatus.
        uploading.getAndSet(true);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT
                , RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Full width, height fitting its content, pushed below the status bar and inset 10dp on
        // each side.
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP, rootLayout.getId());
        params.addRule(RelativeLayout.BELOW, rootLayout.getId());
        params.topMargin = ScreenUtils.getStatusBarHeight(rootLayout.getContext());
        params.leftMargin = ScreenUtils.dp2px(rootLayout.getContext(), 10);
        params.rightMargin = ScreenUtils.dp2px(rootLayout.getContext(), 10);
        rootLayout.addView(rootView, params);
        StatisticsReporter.onEvent("dk_opus_publish_start");
    }

    /**
     * Only SvPictureDynamicParamNode entries can count, and other node types are skipped. A null
     * session or node list gives 0.
     */
    private int countDynamicPictures(RecordSession session) {
        int picCount = 0;
        if (session != null) {
            List<? extends PictureDynamicParamNode> nodeList = session.getPictureDynamicParamNodeList();
            if (nodeList != null) {
                for (int i = 0, size = nodeList.size(); i < size; i++) {
                    PictureDynamicParamNode node = nodeList.get(i);
                    if (node instanceof SvPictureDynamicParamNode) {
                        SvPictureDynamicParamNode svPictureDynamicParamNode = (SvPictureDynamicParamNode) node;
                        // 是随机动感特效并且有特效
                        if (svPictureDynamicParamNode.randomType && svPictureDynamicParamNode.type >= 0) {
                            picCount++;
                        }
                    }
                }
            }
        }
        return picCount;
    }

    /**
     * Delivered on the main thread by EventBus while the instance is registered. A washed result
     * closes the dialog that showFailDialog may have shown.
     */
    public void onEventMainThread(H5WashedStatusEvent event) {
        if (DebugLog.isDebug())
            DebugLog.log("RCVHelper UploaderViewImpl onEventMainThread RcvH5WashedStatusEvent " + event.washed);
        if (event.washed) {
            dismissErrorDialog();
        }
    }
}
