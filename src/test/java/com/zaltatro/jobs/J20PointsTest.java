package com.zaltatro.jobs;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.badlogic.gdx.utils.GdxNativesLoader;
import com.zaltatro.fanxing.badge.manager.BadgeManager;
import com.zaltatro.fanxing.core.common.base.config.DKConfigHelper;
import com.zaltatro.fanxing.core.common.session.UserSession;
import com.zaltatro.fanxing.splash.ui.SplashActivity;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.common.SVFragContainerActivity;
import com.zaltatro.shortvideoapp.module.points.SvRewardPointsFragment;
import com.zaltatro.shortvideoapp.module.points.costpoints.SvCostPointsFragment;
import com.zaltatro.shortvideoapp.module.points.detail.SvPointsListDetailFragment;
import com.zaltatro.shortvideoapp.module.points.earnpoints.SvEarnPointsFragment;
import com.zaltatro.shortvideoapp.privacy.PrivacyDialog;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import appserver.AppServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J20: the reward points page shows the user's points, the check-in week and the earning tasks
 * from the server; a check-in counts once a day (a second one gets the server's refusal as the
 * page's toast), a missed day is made up for points, and the title bar opens the points history.
 */
@RunWith(RobolectricTestRunner.class)
public class J20PointsTest {

    private static AppServer server;

    @BeforeClass
    public static void startServer() {
        server = ServerHost.start();
        // The server's switch for the points badge on the Me tab is on.
        server.store().find("config", "name", "kv").addProperty("integralConf_warnedFlagEnable", true);
    }

    @Before
    public void setUp() {
        GdxNativesLoader.disableNativesLoading = true;
        // The seed's user 1001 (30 points earned for a first video) logs in.
        LoginHost.login(Robolectric.buildActivity(Activity.class).setup().get(), "lin", "lin-pass-1");
    }

    @Test
    public void checkInOnceMakeUpAMissedDayAndSeeTasksAndHistory() throws Exception {
        SVFragContainerActivity page = open();
        assertEquals("30", text(page, R.id.sv_point_count_tv));
        assertEquals("已连续签到0天", text(page, R.id.sv_point_sign_day_count_tv));
        // Today is the middle of the week shown, worth 10; the three days before are missed.
        assertEquals("10", text(page, R.id.sv_point_sign_point_num_tv));
        final RecyclerView days = (RecyclerView) page.findViewById(R.id.sv_point_sign_day_rv);
        assertEquals(7, days.getAdapter().getItemCount());
        assertEquals(textsOf(row(days, 2)).toString(), "补签", textsOf(row(days, 2)).get(1));
        assertEquals("今天", textsOf(row(days, 3)).get(0));
        assertEquals("+10", textsOf(row(days, 3)).get(1));

        // The earn tab lists the tasks; only the first video's is done.
        List<String> tasks = textsOf(earnPage(page).getView());
        assertTrue(tasks.toString(), tasks.containsAll(java.util.Arrays.asList("每日任务", "每日签到", "赚 5", "其他任务", "已领取", "赚 10")));

        // Two quick taps on the check-in button: the first counts, the second is refused.
        View signButton = page.findViewById(R.id.sv_sign_rl);
        ServerHost.tap(signButton);
        ServerHost.tap(signButton);
        until(() -> ShadowToast.shownToastCount() >= 2);
        assertTrue(toasts().toString(), toasts().containsAll(java.util.Arrays.asList("签到成功！", "今天已经签到过了")));
        assertEquals("40", text(page, R.id.sv_point_count_tv));
        assertEquals("已连续签到1天", text(page, R.id.sv_point_sign_day_count_tv));
        assertEquals(View.VISIBLE, page.findViewById(R.id.sv_point_signed_tv).getVisibility());
        assertEquals(1, server.store().findAll("checkins", "date", LocalDate.now().toString()).size());

        // Yesterday is made up: 20 points spent, its 10 earned, and the streak is two days.
        ServerHost.tap(row(days, 2));
        Dialog makeUp = ShadowDialog.getLatestDialog();
        assertEquals("补签需花 20积分", ((TextView) makeUp.findViewById(R.id.sv_title)).getText().toString());
        ServerHost.tap(makeUp.findViewById(R.id.sv_ok));
        until(() -> toasts().contains("补签成功！"));
        assertEquals("30", text(page, R.id.sv_point_count_tv));
        assertEquals("已连续签到2天", text(page, R.id.sv_point_sign_day_count_tv));

        // Opened again, the page shows what the server kept: today signed, the daily task done.
        page.finish();
        SVFragContainerActivity again = open();
        assertEquals("30", text(again, R.id.sv_point_count_tv));
        assertEquals("已连续签到2天", text(again, R.id.sv_point_sign_day_count_tv));
        assertEquals(View.VISIBLE, again.findViewById(R.id.sv_point_signed_tv).getVisibility());
        assertEquals(View.GONE, again.findViewById(R.id.sv_sign_rl).getVisibility());
        assertTrue(textsOf(earnPage(again).getView()).toString(), !textsOf(earnPage(again).getView()).contains("赚 5"));

        // The title bar's 积分明细 opens the points history.
        clickText(again.getWindow().getDecorView(), "积分明细");
        Intent history = shadowOf(again).getNextStartedActivity();
        SVFragContainerActivity detail = Robolectric.buildActivity(SVFragContainerActivity.class, history).setup().get();
        boolean shown = false;
        for (Fragment f : detail.getSupportFragmentManager().getFragments()) {
            shown |= f instanceof SvPointsListDetailFragment;
        }
        assertTrue(shown);
    }

    @Test
    public void pointsBadgeShowsWithTheServerSwitchOn() {
        // Logged in, the switch on and no works visit today: the Me tab's points badge is shown.
        ServerHost.waitFor("the server's switches", () -> DKConfigHelper.getBoolean("integralConf_warnedFlagEnable", false));
        BadgeManager.getInstance().refreshPointGarden();
        assertTrue(BadgeManager.getInstance().containsKey("point_garden"));
    }

    @Test
    public void turnedPageStillClosesWithoutTheSlide() {
        // The page is turned (rebuilt from its saved state); closed, it still skips the slide-out as it asks.
        Activity me = Robolectric.buildActivity(Activity.class).setup().get();
        SvRewardPointsFragment.start(me, new Bundle());
        org.robolectric.android.controller.ActivityController<SVFragContainerActivity> page =
                Robolectric.buildActivity(SVFragContainerActivity.class, shadowOf(me).getNextStartedActivity()).setup();
        page.recreate();
        page.get().finish();
        assertTrue(shadowOf(page.get()).getPendingTransitionEnterAnimationResourceId() != R.anim.fx_slide_right_in);
    }

    /** Opens the page as the Me page's points entry does, and waits for the server's data. */
    private static SVFragContainerActivity open() {
        Activity me = Robolectric.buildActivity(Activity.class).setup().get();
        Bundle bundle = new Bundle();
        bundle.putInt("point_from_key", 1);
        SvRewardPointsFragment.start(me, bundle);
        Intent intent = shadowOf(me).getNextStartedActivity();
        final SVFragContainerActivity page = Robolectric.buildActivity(SVFragContainerActivity.class, intent).setup().get();
        until(() -> page.findViewById(R.id.sv_sticky_layout).getVisibility() == View.VISIBLE && earnPage(page) != null
                && earnPage(page).getView() != null && textsOf(earnPage(page).getView()).contains("每日签到"));
        return page;
    }

    private static SvEarnPointsFragment earnPage(SVFragContainerActivity page) {
        return tab(page, SvEarnPointsFragment.class);
    }

    private static <T extends Fragment> T tab(SVFragContainerActivity page, Class<T> type) {
        for (Fragment f : page.getSupportFragmentManager().getFragments()) {
            for (Fragment child : f.getChildFragmentManager().getFragments()) {
                if (type.isInstance(child)) {
                    return type.cast(child);
                }
            }
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        return null;
    }

    private static void until(java.util.function.BooleanSupplier condition) {
        ServerHost.waitFor("the points page", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return condition.getAsBoolean();
        });
    }

    private static List<String> toasts() {
        List<String> texts = new ArrayList<String>();
        for (Toast t : shadowOf(android.app.Application.class.cast(org.robolectric.RuntimeEnvironment.getApplication())).getShownToasts()) {
            texts.add(((TextView) t.getView()).getText().toString());
        }
        return texts;
    }

    private static String text(Activity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    private static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("row " + position, holder);
        return holder.itemView;
    }

    private static void clickText(View root, String text) {
        View v = find(root, text);
        assertNotNull(text, v);
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        ServerHost.tap(v);
    }

    private static View find(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static List<String> textsOf(View v) {
        List<String> out = new ArrayList<String>();
        collect(v, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && !(v instanceof EditText) && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    @Test
    public void checkedInTodayShowsSignedInTheWeekRow() throws Exception {
        // Another user (seed's 1002) checks in; today's day row turns signed at once.
        LoginHost.login(Robolectric.buildActivity(Activity.class).setup().get(), "mei", "mei-pass-2");
        SVFragContainerActivity page = open();
        RecyclerView days = (RecyclerView) page.findViewById(R.id.sv_point_sign_day_rv);
        assertTrue(textsOf(row(days, 3)).toString(), textsOf(row(days, 3)).contains("+10"));
        ServerHost.tap(page.findViewById(R.id.sv_sign_rl));
        until(() -> toasts().contains("签到成功！"));
        assertEquals("[今天]", textsOf(row(days, 3)).toString());
    }

    @Test
    @Config(qualifiers = "w360dp-h760dp")
    public void lotteryWeighsThePointsTheServerGave() {
        // lin has 30 points, short of the lottery's 200: the spend tab (on a tall phone, where its
        // first card shows) refuses it and tells the 30.
        SVFragContainerActivity page = open();
        View spend = tab(page, SvCostPointsFragment.class).getView();
        ServerHost.tap(row((RecyclerView) spend.findViewById(R.id.sv_rv), 0));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("积分不足，无法参与抽奖", ((TextView) dialog.findViewById(R.id.sv_dlg_title)).getText().toString());
        assertEquals("当前 30积分", ((TextView) dialog.findViewById(R.id.sv_dlg_msg)).getText().toString());
    }

    @Test
    @Config(qualifiers = "w360dp-h760dp")
    public void unboundUserExchangingVipIsAskedToBindFirst() {
        // ning (2000 points) had her phone unbound at the user center; the next start logs her in
        // with the saved token. Confirming a VIP card's exchange asks her to bind a phone first, no code.
        com.google.gson.JsonObject ning = new com.google.gson.JsonObject();
        ning.addProperty("userid", 1009);
        ning.addProperty("username", "ning");
        ning.addProperty("password", "ning-pass-9");
        ning.addProperty("mobile", "13800000009");
        ning.addProperty("nickname", "Ning");
        ning = server.store().insert("users", ning);
        com.google.gson.JsonObject earned = new com.google.gson.JsonObject();
        earned.addProperty("kugouId", 1009);
        earned.addProperty("integral", 2000);
        server.store().insert("points_records", earned);
        LoginHost.login(Robolectric.buildActivity(Activity.class).setup().get(), "ning", "ning-pass-9");
        ning.addProperty("mobile", "");
        UserSession.clear();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        if (!PrivacyDialog.isAgreed(false)) {
            ServerHost.tap(ShadowDialog.getLatestDialog().findViewById(R.id.privacy_notice_dialog_agree));
        }
        ServerHost.waitFor("the token login", () -> UserSession.isLoggedIn() && UserSession.getBindStatus() >= 0);
        SVFragContainerActivity page = open();
        View vipCard = row((RecyclerView) tab(page, SvCostPointsFragment.class).getView().findViewById(R.id.sv_rv), 1);
        ServerHost.tap(row((RecyclerView) vipCard.findViewById(R.id.recyclerview), 1));
        assertEquals("确定兑换", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.sv_dlg_confirm)).getText().toString());
        ServerHost.tap(ShadowDialog.getLatestDialog().findViewById(R.id.sv_dlg_confirm));
        assertEquals("为保护你的账号安全，请先绑定手机号再兑换", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.sv_dlg_msg)).getText().toString());
    }
}
