package com.zaltatro.jobs;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.badlogic.gdx.utils.GdxNativesLoader;
import com.google.gson.JsonObject;
import com.zaltatro.fanxing.modul.mainframe.newhomepage.SvNewCategoryAdapter;
import com.zaltatro.fanxing.modul.mainframe.newhomepage.SvNewCategoryPage;
import com.zaltatro.fanxing.modul.mainframe.newhomepage.SvTipsMvFragment;
import com.zaltatro.fanxing.shortvideo.musicmv.ui.MainMusicMVActivity;
import com.zaltatro.fanxing.shortvideo.search.ui.SVSearchActivity;
import com.zaltatro.fanxing.core.widget.FXInputEditText;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.common.SVFragContainerActivity;
import com.zaltatro.shortvideoapp.module.homepage.ui.HomePageFragment;
import com.zaltatro.shortvideoapp.module.homepage.ui.MainFrameActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import appserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J5: a beat card on the home tab opens the beat-sync tab with the server's beats; the tutorial
 * grid and the hot music MVs (past their first page) list what the server holds.
 */
@RunWith(RobolectricTestRunner.class)
public class J5HomeCategoryTest {

    @BeforeClass
    public static void startServer() {
        GdxNativesLoader.disableNativesLoading = true;
        ServerHost.start();
    }

    @Before
    public void setUp() {
        ServerHost.clearTapGuard();
    }

    @Test
    public void beatCardOpensItsBeatsAndTheTutorialAndHotMusicListsFill() {
        Store store = ServerHost.server().store();
        MainFrameActivity home = ServerHost.openHome();
        final RecyclerView rows = homeTabRows(home);
        int card = ((SvNewCategoryAdapter) rows.getAdapter()).getFirstPositionOfType(1);
        rows.scrollToPosition(card);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        ServerHost.tap(rows.findViewHolderForAdapterPosition(card).itemView);

        // The beat-sync tab lists the server's beats.
        Intent beatTab = shadowOf(home).getNextStartedActivity();
        final RecyclerView beats = ServerHost.find(Robolectric.buildActivity(SVFragContainerActivity.class, beatTab).setup().get()
                .getWindow().getDecorView(), RecyclerView.class);
        final List<String> beatNames = new ArrayList<String>();
        for (JsonObject beat : store.list("beats")) {
            beatNames.add(Store.str(beat.getAsJsonObject("audio"), "audio_name"));
        }
        ServerHost.waitFor("the beats " + beatNames, () -> ServerHost.listTexts(beats).containsAll(beatNames));

        // The tutorial grid, opened by its own entry.
        SvTipsMvFragment.start(home);
        final View tips = Robolectric.buildActivity(SVFragContainerActivity.class, shadowOf(home).getNextStartedActivity())
                .setup().get().getWindow().getDecorView();
        final List<String> teachers = new ArrayList<String>();
        for (JsonObject video : store.list("tutorials")) {
            teachers.add(Store.str(video, "nick_name"));
        }
        ServerHost.waitFor("the tutorials by " + teachers, () -> ServerHost.texts(tips).containsAll(teachers));

        // Hot music MVs: more songs than the 30 of a page, each with a video.
        final Set<String> songs = new HashSet<String>();
        for (int i = 1; i <= 32; i++) {
            JsonObject song = new JsonObject();
            song.addProperty("audio_id", 900 + i);
            song.addProperty("audio_name", "Hot song " + i);
            song.addProperty("hash", "h" + i);
            store.insert("songs", song);
            JsonObject video = new JsonObject();
            video.addProperty("id", "9" + i);
            video.addProperty("audio_id", String.valueOf(900 + i));
            store.insert("videos", video);
            songs.add("Hot song " + i);
        }
        MainMusicMVActivity mv = Robolectric.buildActivity(MainMusicMVActivity.class, MainMusicMVActivity.createIntent(home)).setup().get();
        final RecyclerView list = ServerHost.find(mv.getWindow().getDecorView(), RecyclerView.class);
        ServerHost.waitFor("the first page", () -> list.getAdapter().getItemCount() == 30);
        // Flinging to the end of the list loads the next page.
        list.smoothScrollToPosition(29);
        ServerHost.waitFor("all hot songs", () -> ServerHost.listTexts(list).containsAll(songs));
    }

    @Test
    public void exploreMoreOpensTheBeatLibraryItsCatalogsAndItsSearch() {
        // A catalog the server holds no songs in yet.
        JsonObject shelf = new JsonObject();
        shelf.addProperty("id", 5301);
        shelf.addProperty("name", "Quiet Shelf");
        shelf.addProperty("cover", ServerHost.server().url() + "/media/cover3.jpg");
        ServerHost.server().store().insert("catalogs", shelf);
        MainFrameActivity home = ServerHost.openHome();
        final RecyclerView rows = homeTabRows(home);
        // The catalog tab bar ends with 探索更多.
        int tabs = 0;
        while (rows.getAdapter().getItemViewType(tabs) != 5) {
            tabs++;
        }
        rows.scrollToPosition(tabs);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        ServerHost.tap(J27PublishTest.findText(rows.findViewHolderForAdapterPosition(tabs).itemView, "探索更多"));

        // The library lists the beat songs (not the MV templates) under the catalogs.
        SVFragContainerActivity library = Robolectric.buildActivity(SVFragContainerActivity.class,
                ServerHost.nextStarted(home, SVFragContainerActivity.class)).setup().get();
        final View shown = library.getWindow().getDecorView();
        ServerHost.waitFor("the beat songs and catalogs", () -> ServerHost.texts(shown)
                .containsAll(Arrays.asList("Summer Steps", "Night Train", "Dance", "Travel")));
        assertFalse(ServerHost.texts(shown).contains("Morning Run"));
        // All of them come on the first page, and no toast says there are no more.
        for (Toast toast : shadowOf(library.getApplication()).getShownToasts()) {
            assertFalse("没有更多数据了".equals(((TextView) toast.getView()).getText().toString()));
        }

        // A catalog lists its songs.
        ServerHost.tap(J27PublishTest.findText(shown, "Travel"));
        final View travel = Robolectric.buildActivity(SVFragContainerActivity.class,
                ServerHost.nextStarted(library, SVFragContainerActivity.class)).setup().get().getWindow().getDecorView();
        ServerHost.waitFor("Travel's songs", () -> ServerHost.texts(travel).contains("Night Train"));
        assertFalse(ServerHost.texts(travel).contains("Summer Steps"));

        // A catalog with no songs (along the catalog strip) says it is empty.
        ((RecyclerView) library.findViewById(R.id.rv)).scrollToPosition(2);
        ServerHost.waitFor("the strip's third catalog", () -> J27PublishTest.findText(shown, "Quiet Shelf") != null);
        ServerHost.tap(J27PublishTest.findText(shown, "Quiet Shelf"));
        final SVFragContainerActivity quiet = Robolectric.buildActivity(SVFragContainerActivity.class,
                ServerHost.nextStarted(library, SVFragContainerActivity.class)).setup().get();
        ServerHost.waitFor("the empty catalog's notice", () -> quiet.findViewById(R.id.no_data_view).isShown());
        assertTrue(ServerHost.texts(quiet.getWindow().getDecorView()).contains(quiet.getString(R.string.dk_common_list_is_empty)));

        // The search suggests a song while typing and finds it by a word of its name.
        ServerHost.tap(library.findViewById(R.id.fx_sv_song_choice_search));
        SVSearchActivity search = Robolectric.buildActivity(SVSearchActivity.class,
                ServerHost.nextStarted(library, SVSearchActivity.class)).setup().get();
        EditText keyword = ((FXInputEditText) search.findViewById(R.id.search_edit)).getEditText();
        ServerHost.type(keyword, "summ");
        final RecyclerView hints = (RecyclerView) search.findViewById(R.id.search_hint_recyclerview);
        ServerHost.waitFor("the suggestion", () -> ServerHost.listTexts(hints).contains("Summer Steps"));
        ServerHost.type(keyword, "steps");
        ServerHost.settle();
        keyword.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        final View results = search.findViewById(R.id.search_result_listview);
        ServerHost.waitFor("the song found", () -> ServerHost.texts(results).contains("Summer Steps"));
        assertFalse(ServerHost.texts(results).contains("Night Train"));
        // The keyboard's search key searches too; searching the same word again lists its song once.
        ServerHost.type(keyword, "night");
        keyword.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        ServerHost.waitFor("the song found by the search key", () -> ServerHost.texts(results).contains("Night Train"));
        keyword.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        ServerHost.settle();
        assertEquals(1, java.util.Collections.frequency(ServerHost.texts(results), "Night Train"));

        // A word that matches none shows the empty answer.
        ServerHost.type(keyword, "zzz");
        keyword.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        ServerHost.waitFor("the empty answer", () -> search.findViewById(R.id.no_data_view).isShown());
        assertTrue(ServerHost.texts(search.getWindow().getDecorView()).contains(search.getString(R.string.dk_search_result_empty_new_tip)));

        // A long press on a word of the history asks to delete it and searches nothing.
        ServerHost.type(keyword, "");
        ServerHost.waitFor("the history", () -> ServerHost.texts(hints).contains("night"));
        ServerHost.longPressDrag(J27PublishTest.findText(hints, "night"), 0, 0);
        assertEquals("", keyword.getText().toString());
    }

    /** The home tab's list (its catalog bar, cards and rows), once the server's rows are in it. */
    static RecyclerView homeTabRows(MainFrameActivity home) {
        SvNewCategoryPage page = null;
        for (Fragment f : ((HomePageFragment) home.getSupportFragmentManager().getFragments().get(0)).getChildFragmentManager().getFragments()) {
            if (f instanceof SvNewCategoryPage) {
                page = (SvNewCategoryPage) f;
            }
        }
        final RecyclerView rows = ServerHost.find(page.getView(), RecyclerView.class);
        ServerHost.waitFor("the home tab's rows", () -> rows.getAdapter().getItemCount() > 0);
        return rows;
    }
}
