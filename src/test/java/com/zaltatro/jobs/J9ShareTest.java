package com.zaltatro.jobs;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.badlogic.gdx.utils.GdxNativesLoader;
import com.google.gson.JsonObject;
import com.zaltatro.fanxing.core.common.base.PageRouter;
import com.zaltatro.fanxing.core.common.share.ShareEvent;
import com.zaltatro.shortvideoapp.R;
import com.zaltatro.shortvideoapp.module.player.entity.OpusInfo;
import com.zaltatro.shortvideoapp.module.player.ui.PlayerActivity;
import com.zaltatro.shortvideoapp.module.player.ui.PlayerFragment;
import com.zaltatro.shortvideoapp.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.modelbase.BaseResp;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J9: the share button of a video opens the share sheet with its channels and asks the server for
 * a short link, which "copy link" copies; WeChat, which is not
 * installed here, answers with the app's not-installed message and nothing is shared; the WeChat
 * callback screen reports a cancelled share and closes.
 */
@RunWith(RobolectricTestRunner.class)
public class J9ShareTest {

    private final List<ShareEvent> shareEvents = Collections.synchronizedList(new ArrayList<ShareEvent>());

    @BeforeClass
    public static void startServer() {
        ServerHost.start();
    }

    @Before
    public void setUp() {
        GdxNativesLoader.disableNativesLoading = true;
        ServerHost.clearTapGuard();
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    public void onEvent(ShareEvent event) {
        shareEvents.add(event);
    }

    @Test
    public void videoShareSheetListsChannelsAndWeChatSaysNotInstalled() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File cover = new File(app.getCacheDir(), "j9cover.png");
        FileOutputStream out = new FileOutputStream(cover);
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        OpusInfo opus = new OpusInfo();
        opus.id = "v9";
        opus.title = "hello";
        opus.nick_name = "maker";
        opus.kugou_id = 99;
        opus.list_cover = "file://" + cover.getAbsolutePath();
        opus.cover = opus.list_cover;

        Activity list = Robolectric.buildActivity(Activity.class).setup().get();
        LoginHost.login(list, "lin", "lin-pass-1");
        PageRouter.openPlayer(list, null, Collections.singletonList(opus));
        Intent open = shadowOf(list).getNextStartedActivity();
        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, open).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        PlayerFragment page = findPlayerFragment(player.getSupportFragmentManager());
        assertNotNull(page);

        ServerHost.tap(page.getView().findViewById(R.id.fx_svp_share_iv));
        shadowOf(Looper.getMainLooper()).idle();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        ViewGroup grid = (ViewGroup) sheet.findViewById(R.id.gridlayout);
        List<String> channels = new ArrayList<>();
        View wechat = null;
        for (int i = 0; i < grid.getChildCount(); i++) {
            View cell = grid.getChildAt(i);
            String text = ((TextView) cell.findViewById(R.id.share_text)).getText().toString();
            channels.add(text);
            if ("微信好友".equals(text)) {
                wechat = cell;
            }
        }
        assertTrue(channels.toString(), channels.size() >= 6);
        assertNotNull(channels.toString(), wechat);

        // The share asked the server for a short link; "copy link" copies that one.
        ServerHost.waitFor("the short link", () -> ServerHost.server().store().find("short_links", "id", 1) != null);
        ServerHost.settle();
        JsonObject link = ServerHost.server().store().find("short_links", "id", 1);
        assertTrue(link.get("url").getAsString().contains("videoId=v9"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        ServerHost.tap(grid.getChildAt(channels.indexOf("复制链接")));
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(ServerHost.server().url() + "/s/" + link.get("code").getAsString(),
                clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        ServerHost.tap(page.getView().findViewById(R.id.fx_svp_share_iv));
        grid = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.gridlayout);
        ServerHost.tap(grid.getChildAt(channels.indexOf("微信好友")));
        String notInstalled = app.getString(R.string.fx_share_thirdshare_wechat_error_not_installed);
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end && !notInstalled.equals(latestToastText())) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // The app's toast is a plain TextView with the message.
        assertEquals(notInstalled, latestToastText());
        assertEquals(2, shareEvents.size());
        assertEquals(0, shareEvents.get(0).status);
        assertEquals(3, shareEvents.get(1).status);
    }

    @Test
    public void weChatShareCallbackReportsCancelAndCloses() {
        // WeChat opens its callback screen through the manifest entry with its command extra.
        Intent fromWeChat = new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class)
                .putExtra("_wxapi_command_type", 2);
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, fromWeChat).setup().get();
        // The stand-in SDK hands the activity no response, so it is given the one WeChat sends
        // when the user backs out of a share.
        BaseResp cancelled = new BaseResp() {
            @Override
            public int getType() {
                return 2;
            }
        };
        cancelled.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        entry.onResp(cancelled);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(entry.getString(R.string.fx_share_cancel), latestToastText());
        assertEquals(1, shareEvents.size());
        assertEquals(2, shareEvents.get(0).status);
        assertTrue(entry.isFinishing());
    }

    private static String latestToastText() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) {
            return null;
        }
        // The app's own toasts carry their text in a TextView; the system's keep it themselves.
        return toast.getView() == null ? ShadowToast.getTextOfLatestToast() : ((TextView) toast.getView()).getText().toString();
    }

    private static PlayerFragment findPlayerFragment(FragmentManager fm) {
        for (Fragment f : fm.getFragments()) {
            if (f instanceof PlayerFragment && f.getView() != null && f.getUserVisibleHint()) {
                return (PlayerFragment) f;
            }
            PlayerFragment inner = findPlayerFragment(f.getChildFragmentManager());
            if (inner != null) {
                return inner;
            }
        }
        return null;
    }
}
