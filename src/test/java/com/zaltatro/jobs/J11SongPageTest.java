package com.zaltatro.jobs;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.badlogic.gdx.utils.GdxNativesLoader;
import com.google.gson.JsonObject;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.module.audiocollection.adapter.MusicMontageAdapter;
import com.zaltatro.shortvideoapp.module.audiocollection.adapter.OpusGridAdapter;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioEntity;
import com.zaltatro.shortvideoapp.module.audiocollection.ui.AudioCollectionActivity;
import com.zaltatro.shortvideoapp.module.audiocollection.ui.AudioHotListFragment;
import com.zaltatro.shortvideoapp.module.audiocollection.ui.AudioMontageListFragment;
import com.zaltatro.shortvideoapp.module.homepage.ui.HomePageFragment;
import com.zaltatro.shortvideoapp.module.homepage.ui.MainFrameActivity;
import com.zaltatro.shortvideoapp.module.homepage.widget.FragmentTabBar;
import com.zaltatro.shortvideoapp.module.player.entity.OpusInfo;
import com.zaltatro.shortvideoapp.module.player.ui.PlayerFragment;
import com.zaltatro.shortvideoapp.module.record.recordopt.FxShortVideoRecorderActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import appserver.Store;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J11: the song of the first video of home's 推荐 feed, on a 16:9 phone (360x640dp, where the feed
 * lies under the tab bar), opens the song page, which shows the song and how many
 * videos use it and, in its hot tab, the videos made with it ranked by likes; "shoot the same" asks for the sound and opens
 * the recorder with it; a tap on the song's 串串 tab lists the bunch videos set to it, newest first.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class J11SongPageTest {

    @BeforeClass
    public static void startServer() {
        ServerHost.start();
    }

    @Before
    public void setUp() {
        GdxNativesLoader.disableNativesLoading = true;
        ServerHost.withoutRenderThread();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        LoginHost.login(Robolectric.buildActivity(Activity.class).setup().get(), "lin", "lin-pass-1");
    }

    @Test
    public void songOfAVideoOpensItsPageWithHotVideosAndShootTheSame() {
        // The server also holds a video of the test's own made with the song, liked most.
        JsonObject mine = Store.copy(ServerHost.server().store().find("videos", "id", "703"));
        mine.addProperty("id", "704");
        mine.addProperty("likes", 30);
        ServerHost.server().store().insert("videos", mine);
        // and a bunch video of its own set to the song, the newest.
        JsonObject bunch = Store.copy(ServerHost.server().store().find("bunches", "longVideoId", "801"));
        bunch.addProperty("longVideoId", "803");
        ServerHost.server().store().insert("bunches", bunch, true);
        // The song's disc on the first video of home's 推荐 feed, on a 16:9 phone.
        MainFrameActivity home = ServerHost.openHome();
        HomePageFragment homePage = (HomePageFragment) home.getSupportFragmentManager().getFragments().get(0);
        ServerHost.tap(((FragmentTabBar) homePage.getView().findViewById(R.id.homepage_tabbar)).getChildAt(3));
        ServerHost.waitFor("the first video", () -> find(home.getSupportFragmentManager(), PlayerFragment.class) != null
                && ServerHost.texts(find(home.getSupportFragmentManager(), PlayerFragment.class).getView()).contains("@Lin Dancer"));
        ServerHost.settle();
        PlayerFragment page = find(home.getSupportFragmentManager(), PlayerFragment.class);
        ServerHost.tap(page.getView().findViewById(R.id.fx_svp_album_main_layout));
        Intent open = ServerHost.nextStarted(home, AudioCollectionActivity.class);

        AudioCollectionActivity song = Robolectric.buildActivity(AudioCollectionActivity.class, open).setup().get();
        View root = song.getWindow().getDecorView();
        ServerHost.waitFor("the song's count and hot videos", () -> findText(root, "3人使用") != null && videos(song, AudioHotListFragment.class) > 0);
        assertNotNull(findText(root, "Summer Steps"));
        // The header counts the videos made with the song, the test's one too.
        assertNotNull(findText(root, "3人使用"));

        // The hot tab is the first, shown as the page opens.
        AudioHotListFragment hot = find(song.getSupportFragmentManager(), AudioHotListFragment.class);
        RecyclerView grid = (RecyclerView) hot.getView().findViewById(R.id.recyclerview);
        List<String> ids = new ArrayList<>();
        for (OpusInfo o : ((OpusGridAdapter) grid.getAdapter()).getData()) {
            ids.add(o.id);
        }
        assertEquals("[704, 701, 703]", ids.toString());
        assertTrue(findText(root, song.getString(R.string.fx_music_sv_hot_tab)).isSelected());

        // "Shoot the same": the sound is asked for and the recorder opens with it.
        ServerHost.tap(song.findViewById(R.id.fx_video_record_start));
        ServerHost.waitFor("the recorder", () -> shadowOf(song).peekNextStartedActivity() != null);
        Intent record = shadowOf(song).getNextStartedActivity();
        assertEquals(FxShortVideoRecorderActivity.class.getName(), record.getComponent().getClassName());
        AudioEntity sound = record.getParcelableExtra("key_video_audio_info");
        assertEquals(501, sound.audio_id);
        assertEquals(ServerHost.server().url() + "/media/song1.mp3", sound.filename);

        // The song's other tab, 串串, lists the bunch videos set to it, newest first.
        ServerHost.tap(findText(root, song.getString(R.string.fx_main_tab_multi_player)));
        ServerHost.waitFor("the bunch videos", () -> videos(song, AudioMontageListFragment.class) > 0);
        AudioMontageListFragment bunches = find(song.getSupportFragmentManager(), AudioMontageListFragment.class);
        RecyclerView bunchGrid = (RecyclerView) bunches.getView().findViewById(R.id.recyclerview);
        List<String> lvids = new ArrayList<>();
        for (OpusInfo o : ((MusicMontageAdapter) bunchGrid.getAdapter()).getData()) {
            lvids.add(o.lvid);
        }
        assertEquals("[803, 801]", lvids.toString());
    }

    /** The videos that the grid of the shown tab of the type holds, or 0 before it has any. */
    private static int videos(AudioCollectionActivity song, Class<? extends Fragment> type) {
        Fragment tab = find(song.getSupportFragmentManager(), type);
        RecyclerView.Adapter grid = tab == null ? null : ((RecyclerView) tab.getView().findViewById(R.id.recyclerview)).getAdapter();
        List<OpusInfo> data = grid instanceof OpusGridAdapter ? ((OpusGridAdapter) grid).getData()
                : grid instanceof MusicMontageAdapter ? ((MusicMontageAdapter) grid).getData() : null;
        return data == null ? 0 : data.size();
    }

    private static <T extends Fragment> T find(FragmentManager fm, Class<T> type) {
        for (Fragment f : fm.getFragments()) {
            if (type.isInstance(f) && f.getView() != null && f.getUserVisibleHint()) {
                return type.cast(f);
            }
            T inner = find(f.getChildFragmentManager(), type);
            if (inner != null) {
                return inner;
            }
        }
        return null;
    }

    private static View findText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
