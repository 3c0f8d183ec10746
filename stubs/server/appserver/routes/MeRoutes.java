package appserver.routes;

import appserver.AppServer;
import appserver.Request;
import appserver.Routes;
import appserver.Store;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the app server's user pages: a user's home with its counts, works, montage
 * works (bunches), the videos the user liked, the likes and comments the user's videos received,
 * fans and followed users, and following / unfollowing. Follows are kept in "follows"
 * ({kugou_id: who follows, follow_kugou_id: whom, time in s}), likes of videos in "videoLikes"
 * ({video_id, user_id, time in s}); comments are CommentRoutes' "comments".
 */
public class MeRoutes implements Routes {

    @Override
    public void register(AppServer server) {
        // MineHomeRequest (kugouId, pid): the user's page; counts are strings, focus_status 1 when
        // the viewer follows the user.
        server.get(AppServer.SV + "/user/home", req -> {
            long id = req.longParam("kugouId", 0);
            JsonObject user = req.store().find("users", "userid", id);
            if (user == null) {
                req.fail(1110001, "用户不存在");
                return;
            }
            JsonObject home = new JsonObject();
            home.addProperty("kugou_id", id);
            home.addProperty("user_id", id);
            home.addProperty("nick_name", Store.str(user, "nickname"));
            home.addProperty("img", Store.str(user, "img"));
            home.addProperty("sign", Store.str(user, "sign"));
            home.addProperty("location", Store.str(user, "location"));
            home.addProperty("sex", "1".equals(Store.str(user, "sex")) ? "男" : "2".equals(Store.str(user, "sex")) ? "女" : "");
            home.addProperty("fans", String.valueOf(fans(req.store(), id).size()));
            home.addProperty("follows", String.valueOf(req.store().findAll("follows", "kugou_id", id).size()));
            home.addProperty("likes", String.valueOf(likesReceived(req.store(), id).size()));
            home.addProperty("comments", String.valueOf(commentsReceived(req.store(), id).size()));
            home.addProperty("opus", String.valueOf(req.store().findAll("videos", "kugou_id", id).size()));
            home.addProperty("lvs", String.valueOf(req.store().findAll("bunches", "kuougId", id).size()));
            home.addProperty("favorite", String.valueOf(liked(req.store(), id).size()));
            home.addProperty("focus_status", follows(req.store(), req.longParam("pid", 0), id) ? 1 : 0);
            req.ok(home);
        });
        // UserOpusProtocol (kugouId, page, pageSize): the user's videos.
        server.get(AppServer.SV + "/video/user/list", req ->
                req.ok(req.hn(req.store().findAll("videos", "kugou_id", req.longParam("kugouId", 0)))));
        // OpusListProtocol (kugouId, page, pageSize): the user's montage works, as list items.
        server.get(AppServer.SV + "/video/topic/list", req -> {
            List<JsonObject> works = new ArrayList<JsonObject>();
            for (JsonObject bunch : req.store().findAll("bunches", "kuougId", req.longParam("kugouId", 0))) {
                works.add(BunchRoutes.asOpus(req, bunch));
            }
            req.ok(req.hn(works));
        });
        // FavoriteVideoRequest (kugouId, page, size): the videos the user liked, newest like first.
        server.get(AppServer.SV + "/user/favorite/shortvideo", req ->
                req.ok(req.hn(liked(req.store(), req.longParam("kugouId", 0)))));
        // LikeListRequest (kugouId, page, size): who liked which of the user's videos, newest first.
        server.get(AppServer.SV + "/user/shortvideo/likes", req -> {
            MessageRoutes.readOnFirstPage(req, req.longParam("kugouId", 0), 1);
            List<JsonObject> rows = new ArrayList<JsonObject>();
            for (JsonObject like : likesReceived(req.store(), req.longParam("kugouId", 0))) {
                JsonObject video = req.store().find("videos", "id", Store.str(like, "video_id"));
                JsonObject liker = req.store().find("users", "userid", SearchRoutes.num(like, "user_id"));
                JsonObject row = new JsonObject();
                row.addProperty("video_id", Store.str(video, "id"));
                row.addProperty("title", Store.str(video, "title"));
                row.addProperty("cover", Store.str(video, "list_cover"));
                row.addProperty("kugou_id", SearchRoutes.num(liker, "userid"));
                row.addProperty("user_id", SearchRoutes.num(liker, "userid"));
                row.addProperty("nick_name", Store.str(liker, "nickname"));
                row.addProperty("img", Store.str(liker, "img"));
                row.addProperty("time", SearchRoutes.num(like, "time"));
                rows.add(row);
            }
            req.ok(req.hn(rows));
        });
        // FansFollowListRequest (kugouId, page, size, pid): {count, hasNext, list}; status 3 when
        // the viewer follows the row's user, 4 when both follow each other, else 0.
        server.get(AppServer.SV + "/user/status-fans", req -> {
            MessageRoutes.readOnFirstPage(req, req.longParam("kugouId", 0), 3);
            req.ok(req.chn(rows(req, fans(req.store(), req.longParam("kugouId", 0)), "kugou_id")));
        });
        server.get(AppServer.SV + "/user/status-follows", req ->
                req.ok(req.chn(rows(req, req.store().findAll("follows", "kugou_id", req.longParam("kugouId", 0)), "follow_kugou_id"))));
        // FollowProtocol (kugouId: whom, fromKugouId, token): the session's user follows or stops.
        server.post(AppServer.SV + "/user/follow/add", req -> follow(req, true));
        server.post(AppServer.SV + "/user/follow/cancel", req -> follow(req, false));
    }

    private static void follow(Request req, boolean on) throws Exception {
        JsonObject me = req.user();
        long target = req.longParam("kugouId", 0);
        if (me == null) {
            req.fail(1100005, "请先登录");
            return;
        }
        long id = SearchRoutes.num(me, "userid");
        if (req.store().find("users", "userid", target) == null || target == id) {
            req.fail(1110002, "不能关注该用户");
            return;
        }
        List<JsonObject> mine = new ArrayList<JsonObject>();
        for (JsonObject f : req.store().findAll("follows", "kugou_id", id)) {
            if (SearchRoutes.num(f, "follow_kugou_id") == target) {
                mine.add(f);
            }
        }
        if (on && mine.isEmpty()) {
            JsonObject f = new JsonObject();
            f.addProperty("kugou_id", id);
            f.addProperty("follow_kugou_id", target);
            f.addProperty("time", System.currentTimeMillis() / 1000);
            req.store().insert("follows", f, true);
        } else if (!on) {
            req.store().list("follows").removeAll(mine);
        }
        req.ok(null);
    }

    /** The users of the follow rows (the one in field), as fans / follows list rows for the viewer. */
    private static List<JsonObject> rows(Request req, List<JsonObject> follows, String field) {
        long viewer = req.longParam("pid", 0);
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (JsonObject f : follows) {
            long id = SearchRoutes.num(f, field);
            JsonObject user = req.store().find("users", "userid", id);
            JsonObject row = new JsonObject();
            row.addProperty("kugou_id", id);
            row.addProperty("user_id", id);
            row.addProperty("nick_name", Store.str(user, "nickname"));
            row.addProperty("img", Store.str(user, "img"));
            row.addProperty("sign", Store.str(user, "sign"));
            row.addProperty("time", SearchRoutes.num(f, "time"));
            boolean following = follows(req.store(), viewer, id);
            row.addProperty("isFollow", following ? 1 : 0);
            row.addProperty("status", following ? (follows(req.store(), id, viewer) ? 4 : 3) : 0);
            rows.add(row);
        }
        return rows;
    }

    static boolean follows(Store store, long from, long to) {
        for (JsonObject f : store.findAll("follows", "kugou_id", from)) {
            if (SearchRoutes.num(f, "follow_kugou_id") == to) {
                return true;
            }
        }
        return false;
    }

    static List<JsonObject> fans(Store store, long id) {
        return store.findAll("follows", "follow_kugou_id", id);
    }

    /** The likes others gave the user's videos, newest first. */
    static List<JsonObject> likesReceived(Store store, long id) {
        List<JsonObject> found = new ArrayList<JsonObject>();
        for (JsonObject like : store.list("videoLikes")) {
            JsonObject video = store.find("videos", "id", Store.str(like, "video_id"));
            if (video != null && SearchRoutes.num(video, "kugou_id") == id && SearchRoutes.num(like, "user_id") != id) {
                found.add(like);
            }
        }
        found.sort((a, b) -> Long.compare(SearchRoutes.num(b, "time"), SearchRoutes.num(a, "time")));
        return found;
    }

    /** The comments others wrote on the user's videos, newest first. */
    static List<JsonObject> commentsReceived(Store store, long id) {
        List<JsonObject> found = new ArrayList<JsonObject>();
        for (JsonObject c : store.list("comments")) {
            JsonObject video = store.find("videos", "id", Store.str(c, "video_id"));
            if (video != null && SearchRoutes.num(video, "kugou_id") == id && SearchRoutes.num(c, "user_id") != id) {
                found.add(c);
            }
        }
        found.sort((a, b) -> Store.str(b, "addtime").compareTo(Store.str(a, "addtime")));
        return found;
    }

    /** The videos the user liked, newest like first. */
    static List<JsonObject> liked(Store store, long id) {
        List<JsonObject> likes = store.findAll("videoLikes", "user_id", id);
        likes.sort((a, b) -> Long.compare(SearchRoutes.num(b, "time"), SearchRoutes.num(a, "time")));
        List<JsonObject> videos = new ArrayList<JsonObject>();
        for (JsonObject like : likes) {
            JsonObject video = store.find("videos", "id", Store.str(like, "video_id"));
            if (video != null) {
                videos.add(video);
            }
        }
        return videos;
    }
}
