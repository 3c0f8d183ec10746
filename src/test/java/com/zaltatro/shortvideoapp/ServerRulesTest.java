package com.zaltatro.shortvideoapp;

import com.google.gson.JsonObject;
import com.zaltatro.fanxing.core.protocol.BaseProtocol;
import com.zaltatro.fanxing.core.protocol.account.LoginApi;
import com.zaltatro.fanxing.shortvideo.protocol.RecommendVideoProtocol;
import com.zaltatro.jobs.ServerHost;
import com.zaltatro.shortvideo.common.util.Md5Utils;
import com.zaltatro.shortvideoapp.module.player.entity.OpusInfo;

import com.badlogic.gdx.utils.GdxNativesLoader;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import appserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The server replacement's own rules, through the app's requests: a wrong password is refused
 * with the code the login screen handles, the right one logs in; a second page of the feed
 * continues the first.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerRulesTest {

    @BeforeClass
    public static void startServer() {
        GdxNativesLoader.disableNativesLoading = true;
        ServerHost.start();
    }

    @Test
    public void wrongPasswordIsRefusedAndTheSecondPageContinuesTheFirst() {
        JsonObject user = ServerHost.server().store().list("users").get(0);
        final List<Object> login = new ArrayList<Object>();
        LoginApi.LoginCallback callback = new LoginApi.LoginCallback() {
            @Override
            public void onLoginSuccess(int accountId, String token, String username) {
                login.add(accountId);
            }

            @Override
            public void onLoginFailure(Integer errorCode, String errorMsg, String errorTag) {
                login.add(errorCode);
            }
        };
        LoginApi api = new LoginApi(RuntimeEnvironment.getApplication());
        api.loginByPassword(Store.str(user, "username"), Md5Utils.md5("not-" + Store.str(user, "password")), "", "", "", "", callback);
        ServerHost.waitFor("the refused login", () -> login.size() == 1);
        assertEquals(34182, login.get(0));
        api.loginByPassword(Store.str(user, "username"), Md5Utils.md5(Store.str(user, "password")), "", "", "", "", callback);
        ServerHost.waitFor("the login", () -> login.size() == 2);
        assertEquals(user.get("userid").getAsInt(), login.get(1));

        final List<OpusInfo> feed = new ArrayList<OpusInfo>();
        final List<Boolean> hasNext = new ArrayList<Boolean>();
        for (int page = 1; page <= 2; page++) {
            new RecommendVideoProtocol(RuntimeEnvironment.getApplication()).loadPage(true, page, 2,
                    new BaseProtocol.HasNextListHandler<OpusInfo>() {
                        @Override
                        public void onHasNextList(boolean more, List<OpusInfo> list) {
                            hasNext.add(more);
                            feed.addAll(list);
                        }

                        @Override
                        public void onFail(Integer errorCode, String errorMessage) {
                            hasNext.add(null);
                        }

                        @Override
                        public void onNetworkError() {
                            hasNext.add(null);
                        }
                    });
            final int pages = page;
            ServerHost.waitFor("page " + page + " of the feed", () -> hasNext.size() == pages);
        }
        List<JsonObject> videos = ServerHost.server().store().list("videos");
        assertTrue(hasNext.get(0));
        assertFalse(hasNext.get(1));
        assertEquals(videos.size(), feed.size());
        for (int i = 0; i < videos.size(); i++) {
            assertEquals(Store.str(videos.get(i), "id"), feed.get(i).id);
        }
    }
}
