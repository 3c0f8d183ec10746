/*
 * Drives a share-guide overlay for the player page. A MessagePresenter sends message 1 with a
 * share type, and showGuideOnce uses a per-type date in SpUtils to post showRunnable on the main
 * thread: after 2000 ms for the first showing that day, otherwise after 500 ms. The runnable
 * inflates the overlay on first use from a ViewStub inside outerLayout, which must already be set
 * through setRootView. It then plays either the full guide (icon swap, description text that
 * expands, breathes and collapses after six seconds) or the shorter tips animation (icon swap,
 * then an endless breathe). Both share the single animatorSet field, which resetIcons,
 * onHiddenChanged(true) and onDestroy cancel. Clicking the overlay sends message 2 back to the
 * presenter.
 */
package com.zaltatro.shortvideoapp.module.player.shareabmode;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

import com.zaltatro.fanxing.core.common.utils.DateTimeUtil;
import com.zaltatro.fanxing.core.common.utils.anim.SimpleAnimatorListener;
import com.zaltatro.fanxing.core.statistics.StatisticsReporter;
import com.zaltatro.shortvideo.common.util.ClassIdUtils;
import com.zaltatro.shortvideo.common.util.Logger;
import com.zaltatro.shortvideo.common.util.ScreenUtils;
import com.zaltatro.shortvideo.common.util.SpUtils;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.module.player.service.PlayerCacheService;
import com.zaltatro.shortvideoapp.module.player.delegate.OpusPresenter;
import com.zaltatro.shortvideoapp.module.player.entity.OpusInfo;
import com.zaltatro.shortvideoapp.module.record.recordopt.contract.MessageContract;

public class ShareGuideView extends OpusPresenter implements MessageContract.MessageView {
    public static final int SHARE_GUIDE_ID = ClassIdUtils.getUniqueId(ShareGuideView.class.hashCode());
    /**
     * Container given by setRootView; ensureShareView looks up the stub and the outer share icon
     * inside it, so setRootView has to run before any animation plays.
     */
    private View outerLayout;
    private ViewStub shareStub;
    private MessageContract.MessagePresenter presenter;

    /** The player's view callback (PlayerCallback: bindViews then initViews) is the one used. */
    @Override
    public void onViewCreated(View root) {
        super.onViewCreated(root);
    }
    private PlayerCacheService playerCache;
    private View wxIcon;
    private View defaultIcon;
    private TextView descText;
    /**
     * Animation currently built for the overlay; the play methods only build a new set when this
     * is null.
     */
    private AnimatorSet animatorSet;
    private Handler mainHandler;
    /**
     * Set in showGuideOnce from the stored date and read and flipped by showRunnable.
     */
    private boolean alreadyShownToday;
    /**
     * True from setRootView until onDestroy; setVisibleToUser only cleans up while it is true.
     */
    private boolean viewAttached;
    /**
     * Share icon in the outer layout that is hidden while the guide shows and restored when it
     * ends.
     */
    private View fxShareIcon;

    public ShareGuideView(Activity activity, PlayerCacheService cacheService) {
        super(activity);
        this.playerCache = cacheService;
        // Main-looper handler, so showRunnable touches views and starts animators on the UI
        // thread.
        mainHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void bindPresenter(Object presenter) {
        // The argument must be a MessagePresenter, otherwise the cast throws ClassCastException.
        this.setPresenter((MessageContract.MessagePresenter) presenter);
    }

    @Override
    public void setRootView(View v) {
        outerLayout = v;
        viewAttached = true;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // rootView stays null until ensureShareView has inflated or found the overlay.
        if (rootView != null) {
            rootView.setVisibility(hidden ? View.GONE : View.VISIBLE);
        }
        // 引导显示时隐藏外层分享图标, 引导隐藏时恢复
        if (fxShareIcon != null) {
            // INVISIBLE rather than GONE keeps the outer icon's space in the layout, so nothing
            // around it shifts.
            fxShareIcon.setVisibility(hidden ? View.VISIBLE : View.INVISIBLE);
        }

        // Hiding drops animatorSet so the next play call builds a fresh set, since both play
        // methods only build when the field is null.
        if (hidden) {
            if (descText != null) {
                descText.setAlpha(0);
            }
            if (animatorSet != null) {
                animatorSet.cancel();
                animatorSet = null;
            }
        }
    }

    private void ensureShareView() {
        // Runs its lookups only once; if neither the stub nor the inflated layout is found,
        // rootView stays null and the next call tries again.
        if (rootView == null) {
            shareStub = (ViewStub) outerLayout.findViewById(R.id.sv_a_test_mode_vs);
            // viewstub 已经 inflate 过时, 直接取已加载的布局
            if (shareStub == null) {
                rootView = outerLayout.findViewById(R.id.sv_a_test_mode_rl);
            } else {
                rootView = shareStub.inflate();
            }
            if (rootView != null) {
                wxIcon = rootView.findViewById(R.id.sv_share_iv);
                defaultIcon = rootView.findViewById(R.id.sv_share_iv_def);
                descText = (TextView) rootView.findViewById(R.id.sv_share_desc);
                fxShareIcon = outerLayout.findViewById(R.id.fx_svp_share_iv);

                // The icon and text fields are assigned only together with a non-null rootView,
                // which is why later code checks rootView alone before using them.
                rootView.findViewById(R.id.sv_share_ab_mode_rl).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (presenter != null) {
                            presenter.dispatchMessage(2, null);
                        }
                    }
                });
            }
        }
    }

    @Override
    public void setVisibleToUser(boolean isVisibleToUser, boolean isFastScrolling) {
        super.setVisibleToUser(isVisibleToUser, isFastScrolling);
        // Leaving the page drops a pending show, so a guide queued with its 2000 ms delay never
        // starts on a page that has scrolled away.
        if (viewAttached && !isVisibleToUser) {
            mainHandler.removeCallbacks(showRunnable);
            resetIcons();
        }
    }

    @Override
    public void onMessage(Message message) {
        switch (message.what) {
            case 1:
                // arg1 carries the share type, which becomes part of the storage key.
                showGuideOnce(message.arg1);
                break;
        }
    }

    /**
     * 完整引导动画一天仅出现一次, 其余时候只播放提示动画
     */
    private void showGuideOnce(final int shareType) {
        // Messages that arrive while the page is not visible are ignored.
        if (visibleToUser) {
            // For share type 1 the key is "share_ab_mode_day_1", and its value is the formatted
            // date of the last full showing; a match with today's date means only the tips
            // animation plays.
            String cacheKey = "share_ab_mode_day_" + shareType;
            String cacheDay = (String) SpUtils.get(getActivity(), cacheKey, "");
            String today = DateTimeUtil.formatDate(System.currentTimeMillis());
            alreadyShownToday = TextUtils.equals(cacheDay, today);
            if (!alreadyShownToday) {
                // The date is written here, before the delayed run, so a run that is cancelled
                // still counts as that day's full showing.
                SpUtils.put(getActivity(), cacheKey, today);
            }
            // Removing first means repeated messages restart the delay instead of queueing two
            // runs.
            mainHandler.removeCallbacks(showRunnable);
            mainHandler.postDelayed(showRunnable, alreadyShownToday ? 500 : 2000);
        }
    }

    @Override
    public Context getContext() {
        return getActivity();
    }

    /**
     * Full guide on the first run of the day, tips animation on later runs.
     */
    private Runnable showRunnable = new Runnable() {
        @Override
        public void run() {
            if (!alreadyShownToday) {
                // 一天仅出现一次
                alreadyShownToday = true;
                playShowAnim();
            } else {
                playTipsAnim();
            }
        }
    };

    @Override
    public boolean isGuideShowing() {
        return isInvalid();
    }

    public void setPresenter(MessageContract.MessagePresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        viewAttached = false;
        if (animatorSet != null) {
            animatorSet.cancel();
        }
        mainHandler.removeCallbacks(showRunnable);
        // Clears every callback and message still queued on mainHandler, including showRunnable.
        mainHandler.removeCallbacksAndMessages(null);
    }

    public void onEventMainThread(ShareResultEvent event) {
        // Opens the reward dialog with the share result, but only while visible and only when the
        // event's videoId equals the id of the cached current opus.
        if (event != null && visibleToUser) {
            OpusInfo info = playerCache.getCurrentOpus();
            if (info != null && TextUtils.equals(event.videoId, info.id)) {
                ShareRewardDialog.share(getActivity(), info, event.result);
            }
        }
    }

    /**
     * 同步当前作品的 biz_extend
     */
    public void onEventMainThread(OpusInfoEvent event) {
        if (event != null && event.opusInfo != null && visibleToUser) {
            OpusInfo info = playerCache.getCurrentOpus();
            if (info != null && TextUtils.equals(event.opusInfo.id, info.id)) {
                // playShowAnim reads biz_extend through getShareType to choose the description
                // text, so this keeps that choice in step with the latest data.
                info.biz_extend = event.opusInfo.biz_extend;
            }
        }
    }

    /**
     * Returns the overlay to its blank state: text and both icons at alpha 0, outer icon visible,
     * animation cancelled and cleared. Both play methods call it before their null check on
     * animatorSet.
     */
    private void resetIcons() {
        if (rootView != null) {
            descText.setAlpha(0f);
            defaultIcon.setAlpha(0f);
            wxIcon.setAlpha(0f);
            // 恢复外层分享图标
            if (fxShareIcon != null) {
                fxShareIcon.setVisibility(View.VISIBLE);
            }
        }


        if (animatorSet != null) {
            animatorSet.cancel();
            animatorSet = null;
        }
    }

    private void playTipsAnim() {
        if (Logger.VERBOSE) {
            Logger.debug("showTipsAnim: ");
        }
        ensureShareView();
        if (rootView != null) {
            resetIcons();
            // resetIcons has just cleared animatorSet, so this branch always runs here.
            if (animatorSet == null) {
                animatorSet = new AnimatorSet();
                // At start, onHiddenChanged(false) shows the overlay and makes the outer share
                // icon INVISIBLE.
                animatorSet.addListener(new SimpleAnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        onHiddenChanged(false);
                    }
                });
                // transfer from default to wx icon
                AnimatorSet installSet = new AnimatorSet();
                // All six 300 ms animators run together: the default icon fades and shrinks to 0.2
                // while the wx icon grows from 0.2, overshooting past 1 before settling.
                ObjectAnimator defHideAlpha = ObjectAnimator.ofFloat(defaultIcon, "alpha", 1f, 0f).setDuration(300);
                ObjectAnimator defHideScaleX = ObjectAnimator.ofFloat(defaultIcon, "scaleX", 1f, 0.2f).setDuration(300);
                ObjectAnimator defHideScaleY = ObjectAnimator.ofFloat(defaultIcon, "scaleY", 1f, 0.2f).setDuration(300);
                TimeInterpolator interpolator = new AnticipateOvershootInterpolator();

                ObjectAnimator wxShowAlpha = ObjectAnimator.ofFloat(wxIcon, "alpha", 0f, 1f).setDuration(300);
                ObjectAnimator wxShowScaleX = ObjectAnimator.ofFloat(wxIcon, "scaleX", 0.2f, 1f).setDuration(300);
                wxShowScaleX.setInterpolator(interpolator);
                ObjectAnimator wxShowScaleY = ObjectAnimator.ofFloat(wxIcon, "scaleY", 0.2f, 1f).setDuration(300);
                wxShowScaleY.setInterpolator(interpolator);
                installSet.playTogether(defHideAlpha, defHideScaleX, defHideScaleY, wxShowAlpha, wxShowScaleX, wxShowScaleY);
                // wx icon breathe
                AnimatorSet breatheSet = new AnimatorSet();
                TimeInterpolator breatheInterpolator = new LinearInterpolator();
                ObjectAnimator breatheScaleX = ObjectAnimator.ofFloat(wxIcon, "scaleX", 1f, 1.1f, 1f).setDuration(1000);
                breatheScaleX.setInterpolator(breatheInterpolator);
                ObjectAnimator breatheScaleY = ObjectAnimator.ofFloat(wxIcon, "scaleY", 1f, 1.1f, 1f).setDuration(1000);
                breatheScaleY.setInterpolator(breatheInterpolator);
                // With an infinite repeat the set never ends by itself; only cancel in resetIcons,
                // onHiddenChanged(true) or onDestroy stops it.
                breatheScaleX.setRepeatCount(ValueAnimator.INFINITE);
                breatheScaleY.setRepeatCount(ValueAnimator.INFINITE);

                breatheSet.playTogether(breatheScaleX, breatheScaleY);
                // The breathe (1 to 1.1 to 1 every 1000 ms) starts when the 300 ms icon swap ends.
                animatorSet.play(installSet).before(breatheSet);
                animatorSet.start();
            }
        }
    }

    private void playShowAnim() {
        if (Logger.DEBUG) {
            Logger.debug("showWithAnim: ");
        }
        ensureShareView();
        if (rootView != null) {
            resetIcons();
            OpusInfo opusInfo = playerCache.getCurrentOpus();
            // With no current opus the overlay is left in the blank state from resetIcons and
            // nothing plays.
            if (opusInfo == null) {
                return;
            }
            String id = opusInfo.id;
            // Share type 1 or 2 chooses the text; any other value leaves whatever text the
            // TextView already had.
            int shareType = OpusInfo.SvBizExtend.getShareType(opusInfo);
            if (shareType == 1) {
                descText.setText("分享朋友圈，助你上热门哦");
            } else if (shareType == 2) {
                descText.setText("分享朋友圈，赢示例VIP");
            }
            if (animatorSet == null) {
                animatorSet = new AnimatorSet();
                animatorSet.addListener(new SimpleAnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        onHiddenChanged(false);
                    }
                });
                // transfer from default to wx icon
                AnimatorSet installSet = new AnimatorSet();
                ObjectAnimator defHideAlpha = ObjectAnimator.ofFloat(defaultIcon, "alpha", 1f, 0f).setDuration(300);
                ObjectAnimator defHideScaleX = ObjectAnimator.ofFloat(defaultIcon, "scaleX", 1f, 0.2f).setDuration(300);
                ObjectAnimator defHideScaleY = ObjectAnimator.ofFloat(defaultIcon, "scaleY", 1f, 0.2f).setDuration(300);
                TimeInterpolator interpolator = new AnticipateOvershootInterpolator();

                ObjectAnimator wxShowAlpha = ObjectAnimator.ofFloat(wxIcon, "alpha", 0f, 1f).setDuration(300);
                ObjectAnimator wxShowScaleX = ObjectAnimator.ofFloat(wxIcon, "scaleX", 0.2f, 1f).setDuration(300);
                wxShowScaleX.setInterpolator(interpolator);
                ObjectAnimator wxShowScaleY = ObjectAnimator.ofFloat(wxIcon, "scaleY", 0.2f, 1f).setDuration(300);
                wxShowScaleY.setInterpolator(interpolator);
                installSet.playTogether(defHideAlpha, defHideScaleX, defHideScaleY, wxShowAlpha, wxShowScaleX, wxShowScaleY);

                // display text
                AnimatorSet textShowSet = new AnimatorSet();
                // Final text width in pixels; at a density of 3 this is 630.
                final int targetWidth = ScreenUtils.dip2px(getContext(), 210f);
                ValueAnimator expandAnim = ValueAnimator.ofFloat(0f, 1f).setDuration(300);
                expandAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        // Width follows the fraction, so with 630 px a fraction of 0.5 gives 315
                        // px; the text grows from zero width.
                        int with = Math.round((animation.getAnimatedFraction() * targetWidth));
                        descText.getLayoutParams().width = with;
                        descText.requestLayout();
                    }
                });
                AnimatorSet set1 = new AnimatorSet();
                // The width expansion starts 40 ms into showWithAnimSet and the fade-in starts at
                // 100 ms, so the text box opens slightly before the text appears.
                set1.play(expandAnim).after(40);
                AnimatorSet set2 = new AnimatorSet();
                ObjectAnimator textAlpha = ObjectAnimator.ofFloat(descText, "alpha", 0f, 1f).setDuration(300);
                set2.play(textAlpha).after(100);
                // wx icon breathe
                AnimatorSet breatheSet = new AnimatorSet();
                TimeInterpolator breatheInterpolator = new LinearInterpolator();
                // Gentler breathe than in the tips animation: peak scale 1.04 instead of 1.1.
                ObjectAnimator breatheScaleX = ObjectAnimator.ofFloat(wxIcon, "scaleX", 1f, 1.04f, 1f).setDuration(1000);
                breatheScaleX.setInterpolator(breatheInterpolator);
                ObjectAnimator breatheScaleY = ObjectAnimator.ofFloat(wxIcon, "scaleY", 1f, 1.04f, 1f).setDuration(1000);
                breatheScaleY.setInterpolator(breatheInterpolator);
                breatheScaleX.setRepeatCount(ValueAnimator.INFINITE);
                breatheScaleY.setRepeatCount(ValueAnimator.INFINITE);

                breatheSet.playTogether(breatheScaleX, breatheScaleY);

                AnimatorSet showWithAnimSet = new AnimatorSet();
                // This set contains the infinite breathe and so never finishes, which is why the
                // hide step cannot simply be chained after it.
                showWithAnimSet.playTogether(breatheSet, set1, set2);

                // hide anim
                ValueAnimator collapseAnim = ValueAnimator.ofFloat(1f, 0f).setDuration(300);
                collapseAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        // Width shrinks from targetWidth to zero; with 630 px, a fraction of 0.25
                        // gives round(0.75 * 630) = 473 px.
                        int with = Math.round(((1 - animation.getAnimatedFraction()) * targetWidth));
                        descText.getLayoutParams().width = with;
                        if (Logger.DEBUG) {
                            Logger.debug("collapseAnim with: " + with);
                        }
                        descText.requestLayout();
                    }
                });
                ObjectAnimator textHideAnim = ObjectAnimator.ofFloat(descText, "alpha", 1f, 0f).setDuration(300);
                AnimatorSet colorAlphaSet = new AnimatorSet();
                AnimatorSet hideAnimSet = new AnimatorSet();
                // The hide group waits 6000 ms before the collapse and text fade run together.
                hideAnimSet.play(collapseAnim).with(textHideAnim).with(colorAlphaSet).after(6000);

                // concat all
                animatorSet.play(installSet).before(showWithAnimSet).before(hideAnimSet);
                animatorSet.start();
                // dk_share_guid_anim_show
                StatisticsReporter.onEvent("dk_share_guid_anim_show", id, String.valueOf(shareType));
            }
        }
    }
}
