/*
 * A floating status badge for one publishing session. It shows the cover frame and a round
 * progress bar, and it reacts to EventBus events only while attached to a window. Progress events
 * reveal and update it. A result event either plays an exit animation and removes the view, or
 * hides it and offers to save a draft or retry. attachTo keeps at most one badge per parent, and
 * setup must supply a session before the close button or any result event is handled, because
 * those paths dereference it.
 */
package com.zaltatro.svmontage.upload;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.common.utils.DraweeHelper;
import com.zaltatro.fanxing.common.event.verify.H5WashedStatusEvent;
import com.zaltatro.fanxing.core.common.utils.DialogUtils;
import com.zaltatro.fanxing.core.common.utils.ToastUtils2;
import com.zaltatro.fanxing.core.common.utils.anim.SimpleAnimatorListener;
import com.zaltatro.fanxing.core.statistics.StatisticsParams;
import com.zaltatro.fanxing.core.statistics.StatisticsReporter;
import com.zaltatro.fanxing.shortvideo.widget.RoundProgressBar;
import com.zaltatro.shortvideo.common.base.AppGlobal;
import com.zaltatro.shortvideo.common.util.Logger;
import com.zaltatro.shortvideo.common.util.ScreenUtils;
import com.zaltatro.shortvideoapp.module.player.report.StatsReporter;
import com.zaltatro.shortvideoapp.module.videotemplate.audiochose.model.entity.AudioSegementEntity;
import com.zaltatro.shortvideoapp.widget.SVFrescoImageView;
import com.zaltatro.svmontage.R;
import com.zaltatro.svmontage.SMLvSession;
import com.zaltatro.svmontage.material.session.DraftHelper;
import com.zaltatro.svmontage.upload.event.LvResultEvent;
import com.zaltatro.svmontage.upload.event.SessionProgressEvent;

import de.greenrobot.event.EventBus;

/**
 * Description：上传状态控件
 */
public class SMUploadStatusView extends RelativeLayout {

    private SVFrescoImageView frameView;
    private RoundProgressBar progressBar;
    private TextView progressText;
    private TextView statusText;
    private View progressLayout;
    /**
     * Built lazily on the first exit and then reused, so its start and end positions come from
     * that first build.
     */
    private AnimatorSet exitAnimator;
    /**
     * Set only by setup with a non-null session. The cancel dialog and result handlers read
     * session.mAudioEntity without a null check.
     */
    private SMLvSession session;
    private View closeButton;
    /**
     * Holds the failure dialog so that H5WashedStatusEvent can dismiss it later.
     */
    private Dialog dialog;

    /**
     * Casts to SMLvSession: any other type throws ClassCastException. A null passes the cast and
     * is then ignored by setup.
     */
    public void setup(Object project) {
        setup((SMLvSession) project);
    }

    public SMUploadStatusView(Context context) {
        super(context);
        initViews(context);
    }

    public SMUploadStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public SMUploadStatusView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    /**
     * Every constructor calls this, so the view fields are set once construction ends. The
     * progress starts at 0 and "0%".
     */
    private void initViews(Context context) {
        View.inflate(context, R.layout.sm_publish_upload_status_view, this);
        frameView = (SVFrescoImageView) findViewById(R.id.sm_frame_iv);
        closeButton = findViewById(R.id.fx_sv_close_btn);
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showCancelDialog();
            }
        });
        progressBar = (RoundProgressBar) findViewById(R.id.sm_progress);
        progressText = (TextView) findViewById(R.id.sm_progress_tv);
        statusText = (TextView) findViewById(R.id.sm_status_tv);
        progressLayout = findViewById(R.id.sm_progress_rl);
        progressBar.setProgress(0);
        progressText.setText("0%");
    }

    private void showCancelDialog() {
        // On confirm, the order is: drop the draft session, stop the running upload, clear the
        // manager's queue, save the draft with notification, then detach this view.
        StatsReporter.reportLvMvPublishShowCancelDialog(session.mAudioEntity.albumAudioId);
        DialogUtils.showConfirmDialog(getContext(), "还在上传，确定要取消吗？", "我再想想", "取消上传", new DialogUtils.OnDialogClickListener() {
            @Override
            public void onNegativeClick(DialogInterface dialog) {
                dialog.dismiss();
            }

            @Override
            public void onPositiveClick(DialogInterface dialog) {
                StatsReporter.reportLvMvPublishCancel(session.mAudioEntity.albumAudioId);
                dialog.dismiss();
                DraftHelper.getInstance().removeSession();
                SMUploadManager.getInstance().stopCurrentUpload();
                SMUploadManager.getInstance().clearAll();
                DraftHelper.getInstance().saveDraftAndNotify(session, null);
                removeFromParent();
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration is paired with unregister in onDetachedFromWindow. EventBus calls methods
        // named onEventMainThread on the main thread, so the handlers below may touch views
        // directly.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
    }

    /**
     * No clamping is done. A value of 42 shows "42%", and out-of-range values are passed through
     * as given.
     */
    public void setProgress(int progress) {
        if (progressBar != null) {
            progressBar.setProgress(progress);
            progressText.setText(progress + "%");
        }
    }

    public void setFrame(String firstFrameUrl) {
        if (Logger.DEBUG) {
            Logger.debug("set frame url: " + firstFrameUrl);
        }
        if (frameView != null) {
            // The placeholder cover shows until the URL loads.
            DraweeHelper.forView(frameView).placeholder(R.drawable.fx_pub_label_img_cover).url(firstFrameUrl).load();
        }
    }

    public void setStatus(String status) {
        if (statusText != null) {
            statusText.setText(status);
        }
    }

    /**
     * A null session is ignored and the previous one is kept.
     */
    public void setup(SMLvSession session) {
        if (session != null) {
            this.session = session;
            // The close button, and so the cancel dialog, is available only for MV sessions.
            closeButton.setVisibility(session.isMv() ? View.VISIBLE : View.GONE);
            String firstFrame;
            if (session.isMv()) {
                firstFrame = session.mvData.firstFrameImg;
            } else {
                // Non-MV sessions take the cover from the first segment's material. The segment is
                // dereferenced without a null check.
                AudioSegementEntity segment = session.getVideoByIndex(0);
                firstFrame = segment.mMaterial.firstFrameImg;
            }
            setFrame(firstFrame);
        }
    }

    /**
     * The first progress event makes a hidden badge and its progress layout visible. Later events
     * only update the number.
     */
    public void onEventMainThread(SessionProgressEvent event) {
        if (event != null) {
            int progress = event.progress;
            setProgress(progress);
            if (getVisibility() != View.VISIBLE) {
                setVisibility(View.VISIBLE);
                progressLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * On success, the progress ring is hidden, the exit animation starts and the draft is saved.
     * On failure, the whole badge is hidden and a dialog offers to save a draft or retry.
     */
    public void onEventMainThread(LvResultEvent event) {
        if (event != null) {
            boolean success = event.result;
            statusText.setText(success ? "发布成功" : "发布失败");
            progressLayout.setVisibility(success ? View.GONE : View.VISIBLE);
            if (success) {
                StatsReporter.reportLvMvPublishSuccess(session.mAudioEntity.albumAudioId);
                playExitAnimation();
                DraftHelper.getInstance().saveDraftAndNotify(session, null);
            } else {
                StatsReporter.reportLvMvPublishFail(session.mAudioEntity.albumAudioId);
                setVisibility(View.GONE);
                // The dialog is stored in the field so that a washed-status event can close it.
                // Negative is save-to-draft, and positive is retry.
                dialog = DialogUtils.showDialog(getContext(), null, "串串发布失败", "暂存到草稿", "重试",
                        false, new DialogUtils.OnDialogClickListener() {
                            @Override
                            public void onNegativeClick(DialogInterface dialog) {
                                // The save-to-draft path keeps the badge hidden. It saves the
                                // draft, drops the session and clears the manager queue, so
                                // nothing is left to resume.
                                dialog.dismiss();
                                StatisticsReporter.onEvent("dk_lv_publish_fail_dialog_action", "2", session.getP2Flag(), StatsReporter.buildPgcUsedParams(SMLvSession.getPGCUsedCount(session)));
                                ToastUtils2.makeTextToastWithGravity(AppGlobal.getApplication(), "草稿可在「我的」中查看", Gravity.CENTER);
                                DraftHelper.getInstance().saveDraft(session, true, null);
                                DraftHelper.getInstance().removeSession();
                                SMUploadManager.getInstance().clearAll();
                                statusText.setText("发布中");
                            }

                            @Override
                            public void onPositiveClick(DialogInterface dialog) {
                                StatisticsReporter.onEvent("dk_lv_publish_fail_dialog_action", "1", session.getP2Flag(), StatsReporter.buildPgcUsedParams(session.getPGCUsedCount()));
                                dialog.dismiss();
                                // Retry shows the badge again and asks the manager to resume
                                // pending work, so further progress and result events update this
                                // same view.
                                setVisibility(View.VISIBLE);
                                SMUploadManager.getInstance().resumePending();
                                statusText.setText("发布中");
                                StatisticsReporter.onEvent("dk_lv_publish_retry", StatisticsParams.getCommonParam(), "", StatsReporter.buildPgcUsedParams(session.getPGCUsedCount()));
                            }
                        });
            }
        }
    }


    /**
     * Returns the badge already in the parent, so repeated calls never add a second one. Otherwise
     * it adds a 70 dp square badge, offset by the status bar height from the top and by 10 dp from
     * the left. A null parent returns null.
     */
    public static SMUploadStatusView attachTo(ViewGroup parent) {
        if (parent != null) {
            int childCount = parent.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = parent.getChildAt(i);
                if (child instanceof SMUploadStatusView) {
                    return (SMUploadStatusView) child;
                }
            }
            Context context = parent.getContext();
            SMUploadStatusView uploadStatusView = new SMUploadStatusView(context);
            parent.addView(uploadStatusView, new ViewGroup.LayoutParams(ScreenUtils.dip2px(context, 70.0F),
                    ScreenUtils.dip2px(context, 70.0F)));
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) uploadStatusView.getLayoutParams();
            if (params != null) {
                params.topMargin = ScreenUtils.getStatusBarHeight(context);
                params.leftMargin = ScreenUtils.dip2px(context, 10.0F);
            }
            return uploadStatusView;
        }
        return null;
    }

    /**
     * Over 1000 ms, the badge fades out, shrinks to half size and slides toward the lower right.
     * For example, at x = 30 on a 1080 px screen, translationX runs from 30 to 1050. Ending or
     * cancelling both remove the view, which also unregisters it from EventBus through detach.
     */
    private void playExitAnimation() {
        if (exitAnimator == null) {
            exitAnimator = new AnimatorSet();
            exitAnimator.setInterpolator(new AccelerateInterpolator());
            exitAnimator.addListener(new SimpleAnimatorListener() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    removeFromParent();
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    super.onAnimationCancel(animation);
                    removeFromParent();
                }
            });

            final int duration = 1000;
            ObjectAnimator alpha = ObjectAnimator.ofFloat(this, View.ALPHA, 1, 0).setDuration(duration);
            ObjectAnimator scaleX = ObjectAnimator.ofFloat(this, View.SCALE_X, 1, 0.5f).setDuration(duration);
            ObjectAnimator scaleY = ObjectAnimator.ofFloat(this, View.SCALE_Y, 1, 0.5f).setDuration(duration);
            ObjectAnimator translationX = ObjectAnimator.ofFloat(this, View.TRANSLATION_X, getX(),
                    ScreenUtils.getScreenWidth(getContext()) - getX()).setDuration(duration);
            ObjectAnimator translationY = ObjectAnimator.ofFloat(this, View.TRANSLATION_Y, getY(),
                    ScreenUtils.getScreenHeight(getContext()) - ScreenUtils.dip2px(getContext(), 50)).setDuration(duration);
            exitAnimator.playTogether(alpha, scaleX, scaleY, translationX, translationY);
        }
        exitAnimator.start();
    }

    /**
     * Does nothing when the view has no parent, so the end and cancel callbacks and the cancel
     * dialog may each call it.
     */
    private void removeFromParent() {
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) {
            parent.removeView(SMUploadStatusView.this);
        }
    }

    /**
     * Only a washed event closes the failure dialog, and only while it is showing. The badge
     * itself stays hidden.
     */
    public void onEventMainThread(H5WashedStatusEvent event) {
        if (event.washed) {
            if(dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }
}
