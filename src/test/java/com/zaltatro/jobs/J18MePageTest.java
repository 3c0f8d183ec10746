package com.zaltatro.jobs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.badlogic.gdx.utils.GdxNativesLoader;
import com.zaltatro.fanxing.core.common.base.PageRouter;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.common.SVFragContainerActivity;
import com.zaltatro.shortvideoapp.coremodule.login.SVMainLoginActivity;
import com.zaltatro.shortvideoapp.coremodule.aboutme.SVMineHomeNestScrollFragment;
import com.zaltatro.shortvideoapp.coremodule.aboutme.list.SVMineCommentListFragment;
import com.zaltatro.shortvideoapp.coremodule.aboutme.list.SVMineFasListFragment;
import com.zaltatro.shortvideoapp.coremodule.aboutme.list.SVMineFocusListFragment;
import com.zaltatro.shortvideoapp.coremodule.aboutme.list.SVMineLikeListFragment;
import com.zaltatro.shortvideoapp.module.homepage.ui.HomePageFragment;
import com.zaltatro.shortvideoapp.module.homepage.ui.MainFrameActivity;
import com.zaltatro.shortvideoapp.module.homepage.widget.FragmentTabBar;
import com.zaltatro.shortvideoapp.module.player.ui.PlayerActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import appserver.AppServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J18: logged out, a tap on the home screen's Me tab opens the login screen; right after the
 * login the tab shows the user's counts and the works, montage works
 * and liked-videos tabs from the server; the counts open the fans, following, likes and comments
 * lists, and following / unfollowing from a row changes the server's follows and the page's
 * counts; another user's page opens from a video's author.
 */
@RunWith(RobolectricTestRunner.class)
// A phone's screen (360x640dp): at the host's default 320x470dp the Me page's header and the home's
// tab bar leave none of the works list to drag.
@Config(qualifiers = "w360dp-h640dp")
public class J18MePageTest {

    private static AppServer server;

    @BeforeClass
    public static void startServer() {
        server = ServerHost.start();
    }

    @Before
    public void setUp() {
        GdxNativesLoader.disableNativesLoading = true;
        // Each test starts on a device nobody is logged in on (the host keeps the app's statics between tests).
        com.zaltatro.fanxing.core.common.session.UserSession.clear();
        ServerHost.clearTapGuard();
    }

    @Test
    public void countsTabsListsFollowFromARowAndAnotherUsersPage() throws Exception {
        MainFrameActivity home = Robolectric.buildActivity(MainFrameActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainFrameActivity.class)).setup().get();
        HomePageFragment homePage = LoginHost.fragment(home, HomePageFragment.class);
        final FragmentTabBar tabBar = (FragmentTabBar) homePage.getView().findViewById(R.id.homepage_tabbar);
        ServerHost.tap(tabBar.getChildAt(4));
        final SVMineHomeNestScrollFragment me = child(homePage, SVMineHomeNestScrollFragment.class);
        // Logged out, the page asks to log in, and a tap on its fans count opens the login screen.
        until(() -> texts(me.getView()).contains("立即登录"));
        // The drafts ask for the storage permission this start has not given; the person declines.
        ServerHost.waitFor("the storage prompt", () -> ServerHost.dialogOver(me.getView()) != null);
        ServerHost.answer(me.getView(), "取消");
        ServerHost.tap(me.getView().findViewById(R.id.sv_mine_fans));
        ShadowActivity.IntentForResult toLogin = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(1002, toLogin.requestCode);
        SVMainLoginActivity login = LoginHost.showLogin(toLogin.intent).get();
        LoginHost.submitPassword(LoginHost.accountTab(login), "lin", "lin-pass-1");
        LoginHost.waitForLogin("lin");
        assertTrue(login.isFinishing());
        shadowOf(home).receiveResult(toLogin.intent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        // Right after the login, without leaving the page, it shows Lin's counts, and the tap on the
        // fans count goes on to her fans.
        until(() -> texts(me.getView()).contains("Lin Dancer") && count(me, R.id.sv_mine_fans).equals("2"));
        assertTrue(texts(me.getView()).toString(), !texts(me.getView()).contains("立即登录"));
        Intent fansPage = shadowOf(home).getNextStartedActivity();
        assertNotNull(fansPage);

        // Lin's counts (fans Mei and Yun, follows Mei, the likes and comments others gave her
        // videos) and tabs.
        assertEquals(Arrays.asList("2", "1", onLinsVideos("videoLikes"), onLinsVideos("comments")), Arrays.asList(count(me, R.id.sv_mine_fans),
                count(me, R.id.sv_mine_focus), count(me, R.id.sv_mine_likes), count(me, R.id.sv_mine_comments)));
        List<String> page = texts(me.getView());
        assertTrue(page.toString(), page.containsAll(Arrays.asList("签名: Dancing every day", "短视频", "串串作品", "我喜欢的")));
        assertEquals(Arrays.asList("短视频", "2", "串串作品", "1", "我喜欢的", "1"),
                page.subList(page.indexOf("短视频"), page.indexOf("短视频") + 6));
        // The works tab shows her two videos; the others her bunch and the video she liked.
        final ViewPager tabs = (ViewPager) me.getView().findViewById(R.id.sv_view_pager);
        until(() -> rows(tabs, 0) == 2);
        tapTab(me, "串串作品");
        until(() -> rows(tabs, 1) == 1);
        tapTab(me, "我喜欢的");
        until(() -> rows(tabs, 2) == 1);

        // Fans: follow Yun back from her row; the server keeps it and the row says so.
        SVFragContainerActivity fans = Robolectric.buildActivity(SVFragContainerActivity.class, fansPage).setup().get();
        LoginHost.fragment(fans, SVMineFasListFragment.class);
        final RecyclerView fanRows = list(fans);
        until(() -> texts(fanRows).containsAll(Arrays.asList("总粉丝数 2", "Yun Draws", "Mei Sings")));
        assertEquals("互相关注", followButton(fanRows, "Mei Sings").getText().toString());
        LoginHost.click(followButton(fanRows, "Yun Draws"));
        until(() -> MeFollows.of(server, 1001).contains(1003L) && "互相关注".equals(followButton(fanRows, "Yun Draws").getText().toString()));
        // Back on the Me tab (after another tab), it counts two followed users.
        backToMe(tabBar);
        until(() -> count(me, R.id.sv_mine_focus).equals("2"));

        // Following: stop following Mei from her row; the server and the count follow.
        SVFragContainerActivity following = open(home, me, R.id.sv_mine_focus, SVMineFocusListFragment.class);
        final RecyclerView followRows = list(following);
        until(() -> texts(followRows).containsAll(Arrays.asList("总关注数 2", "Yun Draws", "Mei Sings")));
        LoginHost.click(followButton(followRows, "Mei Sings"));
        until(() -> !MeFollows.of(server, 1001).contains(1002L) && "关注".equals(followButton(followRows, "Mei Sings").getText().toString()));
        backToMe(tabBar);
        until(() -> count(me, R.id.sv_mine_focus).equals("1"));

        // Likes and comments received open their lists.
        SVFragContainerActivity likes = open(home, me, R.id.sv_mine_likes, SVMineLikeListFragment.class);
        until(() -> texts(list(likes)).containsAll(Arrays.asList("Mei Sings", "Yun Draws")));
        open(home, me, R.id.sv_mine_comments, SVMineCommentListFragment.class);

        // A video's author opens that user's page: Mei's, whom Lin no longer follows; following her
        // there counts at once on her page and on the server.
        PageRouter.openUserHome(home, 1002);
        SVFragContainerActivity mei = Robolectric.buildActivity(SVFragContainerActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        final SVMineHomeNestScrollFragment meiPage = LoginHost.fragment(mei, SVMineHomeNestScrollFragment.class);
        until(() -> texts(meiPage.getView()).contains("Mei Sings") && count(meiPage, R.id.sv_mine_fans).equals("0"));
        TextView focus = (TextView) meiPage.getView().findViewById(R.id.focus_tv);
        LoginHost.click(focus);
        until(() -> MeFollows.of(server, 1001).contains(1002L));

        // One of her works opens in the player, whose menu deletes it: the server no longer has it.
        tapTab(me, "短视频");
        RecyclerView works = findList(((Fragment) tabs.getAdapter().instantiateItem(tabs, 0)).getView());
        int works0 = server.store().findAll("videos", "kugou_id", 1001).size();
        int row = 0;
        while (Arrays.asList(0, 1, 3, 4, 100).contains(works.getAdapter().getItemViewType(row))) {
            row++;
        }
        // The works lie below the header: a finger drags the page up first.
        drag(works, -300);
        LoginHost.click(works.findViewHolderForAdapterPosition(row).itemView);
        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View menu = player.getWindow().getDecorView().findViewById(R.id.fx_user_operation);
        assertEquals(View.VISIBLE, menu.getVisibility());
        LoginHost.click(menu);
        LoginHost.click(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView());
        LoginHost.click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        until(() -> server.store().findAll("videos", "kugou_id", 1001).size() == works0 - 1);
    }

    @Test
    public void aWorkTappedAboveTheListsFooterOpensItself() throws Exception {
        // Tao has seven works: more than the six of a short first page, so his list ends in its footer.
        for (int i = 1; i <= 7; i++) {
            com.google.gson.JsonObject work = appserver.Store.copy(server.store().find("videos", "id", "705"));
            work.addProperty("id", "704" + i);
            work.addProperty("kugou_id", 1004);
            work.addProperty("user_id", 1004);
            server.store().insert("videos", work);
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        LoginHost.login(Robolectric.buildActivity(Activity.class).setup().get(), "tao", "tao-pass-4");
        MainFrameActivity home = Robolectric.buildActivity(MainFrameActivity.class).setup().get();
        HomePageFragment homePage = LoginHost.fragment(home, HomePageFragment.class);
        ServerHost.tap(((FragmentTabBar) homePage.getView().findViewById(R.id.homepage_tabbar)).getChildAt(4));
        SVMineHomeNestScrollFragment me = child(homePage, SVMineHomeNestScrollFragment.class);
        final ViewPager tabs = (ViewPager) me.getView().findViewById(R.id.sv_view_pager);
        until(() -> rows(tabs, 0) == 7);
        RecyclerView works = findList(((Fragment) tabs.getAdapter().instantiateItem(tabs, 0)).getView());
        assertEquals(1, works.getAdapter().getItemViewType(works.getAdapter().getItemCount() - 1));
        // The person taps his second work; the player opens at it.
        drag(works, -300);
        LoginHost.click(works.findViewHolderForAdapterPosition(1).itemView);
        assertEquals(1, shadowOf(home).getNextStartedActivity().getIntExtra("key.position", -1));
    }

    /** A finger drag by dy pixels from the top of a view (inside the window), as a person scrolls. */
    private static void drag(View view, int dy) {
        View window = view.getRootView();
        int[] at = new int[2];
        view.getLocationInWindow(at);
        long t = android.os.SystemClock.uptimeMillis();
        float x = at[0] + view.getWidth() / 2f;
        float y = Math.min(at[1] + 10, window.getHeight() - 5);
        window.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 20; i++) {
            window.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + i * 20, android.view.MotionEvent.ACTION_MOVE, x, y + dy * i / 20f, 0));
        }
        // The finger rests before it lifts, so the page does not fling on.
        for (int i = 1; i <= 5; i++) {
            window.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 400 + i * 100, android.view.MotionEvent.ACTION_MOVE, x, y + dy, 0));
        }
        window.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 1000, android.view.MotionEvent.ACTION_UP, x, y + dy, 0));
        LoginHost.frames(window);
    }

    /** A finger tap on the title of the page's tab in its tab strip. */
    private static void tapTab(Fragment page, String title) {
        for (View tab : page.getView().findViewById(R.id.sv_tab).getTouchables()) {
            TextView name = (TextView) tab.findViewById(R.id.tab_title_tv);
            if (name != null && title.equals(name.getText().toString())) {
                ServerHost.tap(name);
                return;
            }
        }
        throw new AssertionError("no tab " + title);
    }

    /** Goes to another tab of the home screen and back to Me (pausing the home would stop its animation host). */
    private static void backToMe(FragmentTabBar tabBar) {
        LoginHost.click(tabBar.getChildAt(1));
        LoginHost.click(tabBar.getChildAt(4));
    }

    /** How many items of kind others gave Lin's (1001) videos, as the server keeps them. */
    private static String onLinsVideos(String kind) {
        int n = 0;
        for (com.google.gson.JsonObject o : server.store().list(kind)) {
            com.google.gson.JsonObject video = server.store().find("videos", "id", o.get("video_id").getAsString());
            n += video != null && video.get("kugou_id").getAsLong() == 1001 && o.get("user_id").getAsLong() != 1001 ? 1 : 0;
        }
        return String.valueOf(n);
    }

    /** Whom a user follows, as the server keeps it. */
    static final class MeFollows {
        static List<Long> of(AppServer server, long user) {
            List<Long> ids = new ArrayList<Long>();
            for (com.google.gson.JsonObject f : server.store().findAll("follows", "kugou_id", user)) {
                ids.add(f.get("follow_kugou_id").getAsLong());
            }
            return ids;
        }
    }

    private static <T extends Fragment> T child(Fragment parent, Class<T> type) {
        for (Fragment f : parent.getChildFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** The number a count of the header shows. */
    private static String count(Fragment page, int id) {
        return ((TextView) page.getView().findViewById(id).findViewById(R.id.content_tv)).getText().toString();
    }

    /** Rows the tab's list holds. */
    private static int rows(ViewPager tabs, int tab) {
        View page = ((Fragment) tabs.getAdapter().instantiateItem(tabs, tab)).getView();
        RecyclerView list = page == null ? null : findList(page);
        return list == null || list.getAdapter() == null ? -1 : list.getAdapter().getItemCount() - extraRows(list);
    }

    private static int extraRows(RecyclerView list) {
        RecyclerView.Adapter a = list.getAdapter();
        return a instanceof com.zaltatro.fanxing.core.common.base.HolderAdapter
                ? a.getItemCount() - ((com.zaltatro.fanxing.core.common.base.HolderAdapter) a).getItems().size() : 0;
    }

    private static RecyclerView findList(View v) {
        if (v instanceof RecyclerView) {
            return (RecyclerView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                RecyclerView found = findList(((ViewGroup) v).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps a count of the header and opens the list page it starts. */
    private static SVFragContainerActivity open(Activity home, Fragment page, int count, Class<? extends Fragment> type) {
        LoginHost.click(page.getView().findViewById(count));
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertNotNull(intent);
        SVFragContainerActivity list = Robolectric.buildActivity(SVFragContainerActivity.class, intent).setup().get();
        assertEquals(type, LoginHost.fragment(list, type).getClass());
        return list;
    }

    private static RecyclerView list(Activity page) {
        return (RecyclerView) page.findViewById(R.id.recyclerview);
    }

    /** The follow button of the row of the named user. */
    private static TextView followButton(RecyclerView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (texts(row).contains(name)) {
                return (TextView) row.findViewById(R.id.focus_tv);
            }
        }
        throw new AssertionError("no row of " + name + " in " + texts(list));
    }

    private static void until(java.util.function.BooleanSupplier condition) {
        ServerHost.waitFor("the Me pages", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return condition.getAsBoolean();
        });
    }

    private static List<String> texts(View v) {
        List<String> out = new ArrayList<String>();
        collect(v, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v == null || v.getVisibility() != View.VISIBLE) {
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
}
