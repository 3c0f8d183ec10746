/*
 * Runs a new-user "kadian" guide as a chain of highlight overlays, with all state kept in static
 * fields. showNewUserGuide decides whether the chain starts, using an experiment group from remote
 * config or a stored random draw, and sets showingGuide. Each later step appears only while
 * showingGuide is true and at most once per process, guarded by its own private flag that nothing
 * in this class resets. Each step highlights a view or rectangle, places a tips layout next to it,
 * and on click dismisses the overlay and calls the caller's GuideListener. Progress is reported as
 * numbered dk_beatpoint_newuser_flow events.
 */
package com.zaltatro.guide;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.fanxing.core.common.base.config.DKConfigHelper;
import com.zaltatro.fanxing.core.statistics.StatisticsReporter;
import com.zaltatro.guide.listener.GuideHighlightDrawer;
import com.zaltatro.guide.core.GuideBuilder;
import com.zaltatro.guide.core.GuideController;
import com.zaltatro.guide.model.GuidePage;
import com.zaltatro.guide.model.HighLight;
import com.zaltatro.guide.model.HighLightOptions;
import com.zaltatro.guide.model.RelativeGuide;
import com.zaltatro.shortvideo.R;
import com.zaltatro.shortvideo.common.base.AppGlobal;
import com.zaltatro.shortvideo.common.util.ScreenUtils;
import com.zaltatro.shortvideo.common.util.SpUtils;

import java.util.Random;

/**
 * 管理引导提示对象
 */

public class GuideManager {

    /**
     * Once-per-process guards for each later guide step; each is set just before its overlay is
     * built.
     */
    static private boolean kadianGuideShown = false;
    static private boolean selectMaterialTipsShown = false;
    static private boolean selectMaterialSureShown = false;
    static private boolean clickGuideShown = false;
    static private boolean videoEditGuideShown = false;

    /**
     * Set by showNewUserGuide and cleared when the first step's skip button is tapped; every later
     * step requires it to be true.
     */
    public static boolean showingGuide = false;
    public static boolean guideToPublishing = false;
    //是否已经上报过流程中的某一步了
    public static boolean flow4Reported = false;

    public static boolean isShowingGuide() {
        return showingGuide;
    }

    public static void setShowingGuide(boolean showingGuide) {
        GuideManager.showingGuide = showingGuide;
    }

    public static boolean isGuideToPublishing() {
        return guideToPublishing;
    }

    public static void setGuideToPublishing(boolean guideToPublishing) {
        GuideManager.guideToPublishing = guideToPublishing;
    }

    /**
     * Returns false when the preference key is absent.
     */
    public static boolean hasShownGuide() {
        boolean hasShownGuide = false;
        if (SpUtils.contains(AppGlobal.getApplication(), "key_have_show_guide")) {
            hasShownGuide = (Boolean) SpUtils.get(AppGlobal.getApplication(), "key_have_show_guide", new Boolean(false));
        }
        return hasShownGuide;
    }

    /**
     * @return 1 - 实验组 2- 对比组
     */
    public static int getRandomShowGuide() {
        // The group is drawn once and stored, so it stays fixed across launches. A draw of 4270
        // gives 4270 % 2 + 1 = 1, and 4271 gives 2.
        if (!SpUtils.contains(AppGlobal.getApplication(), "key_random_show_guide")) {
            int rand = new Random().nextInt(10000);
            int userType = rand % 2 + 1;
            SpUtils.put(AppGlobal.getApplication(), "key_random_show_guide", userType);
        }
        return (int) SpUtils.get(AppGlobal.getApplication(), "key_random_show_guide", new Integer(0));
    }

    public static void markGuideShown() {
        // Writes the flag only when it is not already true.
        if (!hasShownGuide()) {
            SpUtils.put(AppGlobal.getApplication(), "key_have_show_guide", true);
        }
    }

    /**
     * 是否需要显示卡点新手引导
     */
    public static boolean shouldShowGuide() {
        boolean shouldShow = false;

        //先查看配置中是否指定了是实验组还是对比组，否则读取本地记录的实验组
        int svideoGuideUserType = DKConfigHelper.getInt("sv_kadian_guide_user_type", 0);
        // A config value of 1 or 2 overrides the local group; any other value, including the
        // default 0, falls back to the stored random group.
        if (svideoGuideUserType == 1 || svideoGuideUserType == 2) {
        } else {
            svideoGuideUserType = getRandomShowGuide();
        }
        //1 - 实验组 2- 对比组
        StatisticsReporter.report("dk_beatpoint_newuser", String.valueOf(svideoGuideUserType));
        //实验组才需要进一步判断
        if (svideoGuideUserType == 1) {
            // Only group 1 can see the guide, and only until the persisted flag is set.
            shouldShow = !hasShownGuide();
        }

        return shouldShow;
    }

    public static void showNewUserGuide(final Activity activity, final View targetView, final GuideListener listener) {
        if (shouldShowGuide()) {
            // The flow is marked active and the guide recorded as shown before the overlay
            // appears, so it will not be offered again even if the user leaves mid-way.
            setShowingGuide(true);
            markGuideShown();
            StatisticsReporter.onEvent("dk_beatpoint_newuser_show");

            final GuideBuilder mBuilder = GuideBuilderFactory.createBuilder(activity);

            // Position is captured once, when the guide is created, and the tip layout uses that
            // snapshot.
            final int[] location = new int[2];
            targetView.getLocationOnScreen(location);

            HighLightOptions options = new HighLightOptions.Builder()
                    .setRelativeGuide(new RelativeGuide(R.layout.dk_guide_main_kadian_tips, Gravity.CENTER, 0) {
                        @Override
                        protected void onBindController(View view, final GuideController controller) {
                            RelativeLayout guide_tips_layout = (RelativeLayout) view.findViewById(R.id.guide_tips_layout);
                            RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) guide_tips_layout.getLayoutParams();
                            rl.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                            rl.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                            int marginLeft = location[0];
                            // Centres a 155.333dp tip under a wider target. For example, a 500px
                            // target at density 3 (tip about 466px wide) shifts the tip right by
                            // (500 - 466) / 2 = 17px. A narrower target keeps the tip aligned to
                            // its left edge.
                            if (targetView.getWidth() > ScreenUtils.dp2px(activity, 155.333F)) {
                                marginLeft += (targetView.getWidth() - ScreenUtils.dp2px(activity, 155.333F)) / 2;
                            }
                            // Places the tip 6dp below the target's bottom edge. Below KitKat, the
                            // status bar height is subtracted and 22dp is added.
                            int marginTop = location[1] + targetView.getHeight() + ScreenUtils.dp2px(activity, 6f);
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                                marginTop = marginTop - ScreenUtils.getStatusBarHeight(activity) + ScreenUtils.dp2px(activity, 22f);
                            }
                            rl.setMargins(marginLeft, marginTop, 0, 0);
                            guide_tips_layout.setLayoutParams(rl);

                            TextView guide_skip = (TextView) view.findViewById(R.id.guide_skip);
                            guide_skip.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (controller.isShowing()) {
                                        controller.dismiss();
                                    }
                                    // Skipping clears showingGuide, which stops all later steps
                                    // from appearing; it reports flow step 2.
                                    setShowingGuide(false);
                                    StatisticsReporter.report("dk_beatpoint_newuser_flow", "2");
                                }
                            });
                        }
                    })
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Tapping the highlight advances the flow: showingGuide stays true,
                            // the caller's action runs, and step 1 is reported.
                            mBuilder.getController().dismiss();
                            listener.onAction();
                            StatisticsReporter.report("dk_beatpoint_newuser_flow", "1");
                        }
                    })
                    .setOnShowListener(new GuideHighlightDrawer() {
                        @Override
                        public void draw(Canvas canvas, RectF rectF) {
                            // Draws a 2dp stroke with 4dp corner radii around the highlighted
                            // area.
                            Paint paint = new Paint();
                            paint.setColor(activity.getResources().getColor(R.color.dk_c_ffdd22));
                            paint.setStyle(Paint.Style.STROKE);
                            paint.setStrokeWidth(ScreenUtils.dp2px(activity, 2f));
                            canvas.drawRoundRect(rectF, ScreenUtils.dp2px(activity, 4f), ScreenUtils.dp2px(activity, 4f), paint);
                        }
                    })
                    .build();

            final GuidePage page = GuidePage.create().setEverywhereCancelable(false).addViewHighLight(targetView, HighLight.Shape.ROUND_RECTANGLE, ScreenUtils.dp2px(activity, 4f), 0, options);

            mBuilder.setTag("DuanKuGuide").setAutoDismiss(true).setPage(page).show();
        }
    }

    /**
     * Returns null when the flow is not active or this step was already shown; otherwise returns
     * the builder that was shown.
     */
    public static GuideBuilder showKadianGuide(final Activity activity, final View targetView, final GuideListener listener) {
        GuideBuilder mBuilder = null;
        if (showingGuide && !kadianGuideShown) {
            kadianGuideShown = true;

            mBuilder = GuideBuilderFactory.createBuilder(activity);

            final int[] location = new int[2];
            targetView.getLocationOnScreen(location);

            HighLightOptions options = new HighLightOptions.Builder()
                    .setRelativeGuide(new RelativeGuide(R.layout.dk_guide_kadian_tips, Gravity.CENTER, 0) {
                        @Override
                        protected void onBindController(View view, GuideController controller) {
                            RelativeLayout guide_tips_layout = (RelativeLayout) view.findViewById(R.id.guide_tips_layout);
                            RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) guide_tips_layout.getLayoutParams();
                            rl.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                            rl.addRule(RelativeLayout.CENTER_HORIZONTAL);
                            // Puts the tip's top 137dp above the target's bottom edge, centred
                            // horizontally; below KitKat, the status bar height is subtracted as
                            // well.
                            int marginTop = location[1] + targetView.getHeight() - ScreenUtils.dp2px(activity, 137f);
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                                marginTop = marginTop - ScreenUtils.getStatusBarHeight(activity);
                            }
                            rl.setMargins(0, marginTop, 0, 0);

                            guide_tips_layout.setLayoutParams(rl);
                        }
                    })
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Runs the caller's action and reports step 3 without dismissing here;
                            // any dismissal is left to the caller through the returned builder or
                            // to auto-dismiss.
                            listener.onAction();
                            StatisticsReporter.report("dk_beatpoint_newuser_flow", "3");
                        }
                    })
                    .build();

            final GuidePage page = GuidePage.create().setEverywhereCancelable(false).addViewHighLight(targetView, HighLight.Shape.ROUND_RECTANGLE, ScreenUtils.dp2px(activity, 10.5f), 0, options);

            mBuilder.setTag("DuanKuGuide").setAutoDismiss(true).setPage(page).show();
        }
        return mBuilder;
    }

    public static void showSelectMaterialTips(final Activity activity, final int rightCount, final GuideListener listener) {
        if (showingGuide && !selectMaterialTipsShown) {
            selectMaterialTipsShown = true;

            final GuideBuilder mBuilder = GuideBuilderFactory.createBuilder(activity);

            HighLightOptions options = new HighLightOptions.Builder()
                    .setRelativeGuide(new RelativeGuide(R.layout.dk_guide_select_material_tips, Gravity.CENTER, 0) {
                        @Override
                        protected void onBindController(View view, GuideController controller) {
                            RelativeLayout guide_tips_layout = (RelativeLayout) view.findViewById(R.id.guide_tips_layout);
                            RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) guide_tips_layout.getLayoutParams();
                            rl.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                            rl.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                            // The tip starts 3px left of the quarter-width mark and 109dp from the
                            // top, beside the highlighted rectangle.
                            rl.setMargins(ScreenUtils.getScreenWidth(activity) / 4 - 3, ScreenUtils.dp2px(activity, 109f), 0, 0);
                            guide_tips_layout.setLayoutParams(rl);

                            TextView textView = (TextView) view.findViewById(R.id.guide_tips);
                            // rightCount fills the format argument of the tips string.
                            textView.setText(activity.getResources().getString(R.string.dk_guide_select_material_tips, rightCount));
                        }
                    })
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Unlike the other steps, this one calls the listener before
                            // dismissing, and it reports no flow step.
                            listener.onAction();
                            mBuilder.getController().dismiss();
                        }
                    })
                    .build();

            // Highlights a fixed rectangle instead of a view: 30dp wide, ending at a quarter of
            // the screen width, from 109dp to 139dp down. On a 1080px screen at density 3 that is
            // x from 180 to 270 and y from 327 to 417. The alpha of 00 makes the background fully
            // transparent.
            final GuidePage page = GuidePage.create().addRectHighLight(new RectF(ScreenUtils.getScreenWidth(activity) / 4 - ScreenUtils.dp2px(activity, 30f), ScreenUtils.dp2px(activity, 109f), ScreenUtils.getScreenWidth(activity) / 4, ScreenUtils.dp2px(activity, 139f)), options)
                    .setBackgroundColor(Color.parseColor("#00ffffff")); //透明色

            mBuilder.setTag("DuanKuGuide").setAutoDismiss(true).setPage(page).show();
        }
    }

    public static void showSelectMaterialSureGuide(final Activity activity, final View targetView, final GuideListener listener) {
        if (showingGuide && !selectMaterialSureShown) {
            selectMaterialSureShown = true;
            final GuideBuilder mBuilder = GuideBuilderFactory.createBuilder(activity);

            HighLightOptions options = new HighLightOptions.Builder()
                    .setRelativeGuide(new RelativeGuide(R.layout.dk_guide_select_material_sure_tips, Gravity.CENTER, 0) {
                        @Override
                        protected void onBindController(View view, GuideController controller) {
                        }
                    })
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mBuilder.getController().dismiss();
                            listener.onAction();
                            StatisticsReporter.report("dk_beatpoint_newuser_flow", "7");
                        }
                    })
                    .build();

            final GuidePage page = GuidePage.create().setEverywhereCancelable(false).addViewHighLight(targetView, HighLight.Shape.ROUND_RECTANGLE, ScreenUtils.dp2px(activity, 15f), 0, options);

            mBuilder.setTag("DuanKuGuide").setAutoDismiss(true).setPage(page).show();

            // Step 6 is reported when the overlay is shown and step 7 when it is tapped.
            StatisticsReporter.report("dk_beatpoint_newuser_flow", "6");
        }
    }

    public static GuideBuilder showClickGuide(final Activity activity, final View targetView, final GuideListener listener) {
        GuideBuilder mBuilder = null;
        if (showingGuide && !clickGuideShown) {
            clickGuideShown = true;

            mBuilder = GuideBuilderFactory.createBuilder(activity);

            final int[] location = new int[2];
            targetView.getLocationOnScreen(location);

            // A final copy is needed because mBuilder is reassigned and so cannot be captured by
            // the click listener.
            final GuideBuilder builder = mBuilder;

            HighLightOptions options = new HighLightOptions.Builder()
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            builder.getController().dismiss();
                            listener.onAction();
                        }
                    })
                    .build();

            // Plain highlight with no tips layout and no flow report; returns null when the step
            // is skipped, as showKadianGuide does.
            final GuidePage page = GuidePage.create().setEverywhereCancelable(false).addViewHighLight(targetView, options);

            mBuilder.setTag("DuanKuGuide").setAutoDismiss(true).setPage(page).show();
        }
        return mBuilder;
    }

    public static void showVideoEditGuide(final Activity activity, final View targetView, final GuideListener listener) {
        if (showingGuide && !videoEditGuideShown) {
            videoEditGuideShown = true;

            final GuideBuilder mBuilder = GuideBuilderFactory.createBuilder(activity);

            HighLightOptions options = new HighLightOptions.Builder()
                    .setRelativeGuide(new RelativeGuide(R.layout.dk_guide_video_edit_tips, Gravity.CENTER, 0) {
                        @Override
                        protected void onBindController(View view, GuideController controller) {
                            View guide_tips_bg_arrow_up = view.findViewById(R.id.guide_tips_bg_arrow_up);
                            RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) guide_tips_bg_arrow_up.getLayoutParams();
                            // Sets the arrow 38dp from the right and 70dp from the top; below
                            // KitKat, the status bar height is subtracted from the top margin.
                            int marginRight = ScreenUtils.dp2px(activity, 38f);
                            int marginTop = ScreenUtils.dp2px(activity, 70f);
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                                marginTop = marginTop - ScreenUtils.getStatusBarHeight(activity);
                            }
                            rl.setMargins(0, marginTop, marginRight, 0);
                            guide_tips_bg_arrow_up.setLayoutParams(rl);
                        }
                    })
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mBuilder.getController().dismiss();
                            listener.onAction();

                            StatisticsReporter.report("dk_beatpoint_newuser_flow", "9");
                        }
                    })
                    .build();

            final GuidePage page = GuidePage.create().setEverywhereCancelable(false).addViewHighLight(targetView, HighLight.Shape.ROUND_RECTANGLE, ScreenUtils.dp2px(activity, 15f), 0, options);

            mBuilder.setTag("DuanKuGuide").setAutoDismiss(true).setPage(page).show();

            // Step 8 is reported when the overlay is shown and step 9 when it is tapped.
            StatisticsReporter.report("dk_beatpoint_newuser_flow", "8");
        }
    }

    public static void reportFlow4() {
        // Sends step 4 at most once, and only while the flow is active.
        if (showingGuide && !flow4Reported) {
            flow4Reported = true;
            StatisticsReporter.report("dk_beatpoint_newuser_flow", "4");
        }
    }

    /**
     * Called when the user taps a step's highlighted area.
     */
    public interface GuideListener {
        void onAction();
    }
}
