package com.zaltatro.jobs;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.badlogic.gdx.utils.GdxNativesLoader;
import com.google.gson.JsonObject;
import com.zaltatro.fanxing.core.widget.FXInputEditText;
import com.zaltatro.fanxing.shortvideo.search.ui.SVSearchNewActivity;
import com.zaltatro.fanxing.shortvideo.search.ui.SVSearchResultFragment;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.common.SVFragContainerActivity;
import com.zaltatro.shortvideoapp.module.homepage.ui.HomePageFragment;
import com.zaltatro.shortvideoapp.module.homepage.ui.MainFrameActivity;
import com.zaltatro.shortvideoapp.module.homepage.widget.FragmentTabBar;
import com.zaltatro.shortvideoapp.module.player.ui.PlayerActivity;
import com.zaltatro.shortvideoapp.module.topiccollection.ui.TopicCollectionActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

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
 * J10: the global search page shows the hot words and topics, hints while typing, and for a
 * keyword the matching videos (paged), bunch videos, songs and users; the keyword goes into the
 * history, results open their pages, and an empty keyword gets the page's own answer.
 */
@RunWith(RobolectricTestRunner.class)
public class J10SearchTest {

    private static AppServer server;

    @BeforeClass
    public static void startServer() {
        server = ServerHost.start();
    }

    @Before
    public void setUp() {
        GdxNativesLoader.disableNativesLoading = true;
        // 31 matching videos make two pages of the video tab (30 a page); the rest do not match.
        for (int i = 1; i <= 31; i++) {
            server.store().insert("videos", item("id", "71" + i, "title", "Dance lesson " + i, "kugou_id", 1001,
                    "nick_name", "Lin Dancer", "link", server.url() + "/media/v1.mp4"));
        }
        server.store().insert("videos", item("id", "7199", "title", "Quiet morning", "kugou_id", 1002, "nick_name", "Mei Sings"));
        server.store().insert("songs", item("audio_id", 551, "audio_name", "Dance Floor", "author_name", "DJ Wu", "hash", "h551"));
        server.store().insert("songs", item("audio_id", 552, "audio_name", "Quiet Lake", "author_name", "Mei Sings", "hash", "h552"));
    }

    @Test
    public void hotWordsHintsResultsHistoryAndOpening() throws Exception {
        // The search icon on the home screen's top bar opens the page.
        MainFrameActivity home = ServerHost.openHome();
        LoginHost.login(home, "lin", "lin-pass-1");
        HomePageFragment homePage = (HomePageFragment) home.getSupportFragmentManager().getFragments().get(0);
        ServerHost.tap(((FragmentTabBar) homePage.getView().findViewById(R.id.homepage_tabbar)).getChildAt(3));
        shadowOf(Looper.getMainLooper()).idle();
        ServerHost.tap(home.findViewById(R.id.dk_primary_top_tabbar_right_iv));
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(SVSearchNewActivity.class.getName(), open.getComponent().getClassName());
        final SVSearchNewActivity page = Robolectric.buildActivity(SVSearchNewActivity.class, open).setup().get();
        // The page's hint panel lies over the result tabs (whose lists use the same ids).
        ViewGroup body = (ViewGroup) page.findViewById(R.id.dk_id_search_result_layout).getParent();
        final View hintLayout = body.getChildAt(body.getChildCount() - 1);
        assertEquals(R.id.dk_id_search_hint_layout, hintLayout.getId());
        final RecyclerView panel = (RecyclerView) hintLayout.findViewById(R.id.search_hint_recyclerview);
        until("hot words", () -> texts(panel).contains("street food"));
        // Hot words in the seed's order, hot topics by participants.
        assertEquals(Arrays.asList("热门搜索", "dance", "night train", "street food", "热门话题", "Dance challenge", "Cooking at home", "Night walks"),
                texts(panel));

        // A hot topic opens its topic page.
        clickText(panel, "Night walks");
        Intent topic = shadowOf(page).getNextStartedActivity();
        assertEquals(TopicCollectionActivity.class.getName(), topic.getComponent().getClassName());
        assertEquals("302", topic.getStringExtra(TopicCollectionActivity.KEY_TOPIC_ID));

        // Typing shows the hints that hold the text, at most 10.
        EditText edit = ((FXInputEditText) page.findViewById(R.id.search_edit)).getEditText();
        ServerHost.type(edit, "dan");
        until("hints", () -> texts(panel).contains("Dance Floor"));
        assertEquals(10, panel.getAdapter().getItemCount());
        for (String hint : texts(panel)) {
            assertTrue(hint, hint.toLowerCase().contains("dan"));
        }

        // Picking a hint searches it in every tab: videos, bunch videos, music, users.
        clickText(panel, "dance");
        assertEquals("dance", edit.getText().toString());
        final List<SVSearchResultFragment> tabs = tabs(page);
        assertEquals(Arrays.asList("短视频", "串串", "音乐", "用户"),
                Arrays.asList(tabs.get(0).getTitle(), tabs.get(1).getTitle(), tabs.get(2).getTitle(), tabs.get(3).getTitle()));
        until("results", () -> count(tabs.get(0)) == 30 && count(tabs.get(3)) == 1);
        until("bunch and music results", () -> count(tabs.get(1)) > 0 && count(tabs.get(2)) > 0);
        ServerHost.settle();
        assertEquals(View.GONE, hintLayout.getVisibility());
        // Only what holds the keyword: every video shown, the bunch and the song, and one user.
        for (int i = 0; i < 30; i += 7) {
            assertTrue(texts(row(tabs.get(0), i)).toString(), texts(row(tabs.get(0), i)).toString().toLowerCase().contains("dance"));
        }
        assertEquals(1, count(tabs.get(1)));
        assertTrue(texts(row(tabs.get(1), 0)).containsAll(Arrays.asList("Lin Dancer", "Summer Steps")));
        List<String> songs = new ArrayList<String>();
        for (int i = 0; i < count(tabs.get(2)); i++) {
            songs.add(texts(row(tabs.get(2), i)).toString());
            assertTrue(songs.toString(), songs.get(i).toLowerCase().contains("dance"));
        }
        assertTrue(songs.toString(), songs.toString().contains("Dance Floor"));
        int works = server.store().findAll("videos", "kugou_id", 1001).size();
        assertEquals(Arrays.asList("Lin Dancer", "粉丝 " + server.store().findAll("follows", "follow_kugou_id", 1001).size(),
                works + "个作品"), texts(row(tabs.get(3), 0)));

        // Scrolling to the end of the videos loads the next page: all of Lin's videos, no other.
        row(tabs.get(0), 0);
        list(tabs.get(0)).smoothScrollToPosition(29);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        until("page 2", () -> count(tabs.get(0)) == works);

        // The keyword went into the history, which the panel shows again after cancelling.
        assertEquals("[\"dance\"]", page.getSharedPreferences("sv_search_history", 0).getString("history", null));
        ServerHost.tap(page.findViewById(R.id.cancel_btn));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, hintLayout.getVisibility());
        assertEquals(Arrays.asList("搜索历史", "dance"), texts(panel).subList(0, 2));

        // Searching again closes the panel; results open their pages: a video the player, a user that user's page.
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        until("results again", () -> hintLayout.getVisibility() == View.GONE && count(tabs.get(0)) == 30 && count(tabs.get(3)) == 1);
        clickText(row(tabs.get(0), 1), texts(row(tabs.get(0), 1)).get(0));
        Intent player = shadowOf(page).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals(1, player.getIntExtra("key.position", -1));
        assertEquals(124, player.getIntExtra("key.from", 0));
        clickText(page.findViewById(R.id.dk_sv_search_tab), "用户");
        settlePager((ViewPager) page.findViewById(R.id.dk_sv_search_view_pager));
        clickText(row(tabs.get(3), 0), "Lin Dancer");
        Intent user = shadowOf(page).getNextStartedActivity();
        assertEquals(SVFragContainerActivity.class.getName(), user.getComponent().getClassName());

        // An empty keyword is not searched: the page says to type one.
        int requests = server.requests().size();
        ServerHost.type(edit, "   ");
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.fx_search_empty_tips), 
                ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
        ServerHost.settle();
        for (String r : server.requests().subList(requests, server.requests().size())) {
            assertTrue(r, !r.contains("/search"));
        }
    }

    /** Gives the pager frames to scroll to its page (the host draws no frames of its own). */
    private static void settlePager(ViewPager pager) {
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            pager.computeScroll();
        }
    }

    /** Waits for the condition while the page draws frames (lists lay out their rows on a frame). */
    private static void until(String what, java.util.function.BooleanSupplier condition) {
        ServerHost.waitFor(what, () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return condition.getAsBoolean();
        });
    }

    private static JsonObject item(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            if (kv[i + 1] instanceof Number) {
                o.addProperty((String) kv[i], (Number) kv[i + 1]);
            } else {
                o.addProperty((String) kv[i], (String) kv[i + 1]);
            }
        }
        return o;
    }

    private static List<SVSearchResultFragment> tabs(SVSearchNewActivity page) {
        List<SVSearchResultFragment> tabs = new ArrayList<SVSearchResultFragment>();
        for (Fragment f : page.getSupportFragmentManager().getFragments()) {
            if (f instanceof SVSearchResultFragment) {
                tabs.add((SVSearchResultFragment) f);
            }
        }
        return tabs;
    }

    private static RecyclerView list(SVSearchResultFragment tab) {
        return (RecyclerView) tab.getView().findViewById(R.id.recyclerview);
    }

    private static int count(SVSearchResultFragment tab) {
        RecyclerView.Adapter a = list(tab).getAdapter();
        return a == null ? 0 : a.getItemCount();
    }

    /** The row at position as the list binds it. */
    private static View row(SVSearchResultFragment tab, int position) {
        RecyclerView rv = list(tab);
        rv.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        RecyclerView.ViewHolder holder = rv.findViewHolderForAdapterPosition(position);
        assertNotNull("row " + position, holder);
        return holder.itemView;
    }

    private static void clickText(View root, String text) {
        View v = find(root, text);
        assertNotNull(text, v);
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

    /** The visible texts under v, in order (edit boxes left out). */
    static List<String> texts(View v) {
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
}
