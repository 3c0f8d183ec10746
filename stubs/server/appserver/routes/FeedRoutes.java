package appserver.routes;

import appserver.AppServer;
import appserver.Request;
import appserver.Routes;
import appserver.Store;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the app server's video feed: the "videos" collection (newest first), likes
 * ("videoLikes": {video_id, user_id, time}), follows ("follows": {kugou_id, follow_kugou_id}, followed and unfollowed through MeRoutes), topics ("topics", videos by topic_id),
 * short links ("shorturls", served at /s/CODE) and the users to recommend.
 */
public class FeedRoutes implements Routes {

    /** The code PlayerFragment shows for a video that is gone. */
    static final int VIDEO_DELETED = 1170002;

    @Override
    public void register(AppServer server) {
        String sv = AppServer.SV;
        // RecommendVideoProtocol (page, size): {hasNext, list:[OpusInfo]}.
        server.get(sv + "/video/recommend", req -> req.ok(req.hn(req.store().list("videos"))));
        // PlayCdnRequest (video_id): the video, or the "deleted" code.
        server.get(sv + "/video/playCdn", req -> {
            JsonObject video = req.store().find("videos", "id", req.param("video_id", ""));
            if (video == null) {
                req.fail(VIDEO_DELETED, "视频已被删除");
            } else {
                req.ok(video);
            }
        });
        // DailyVideoProtocol (size): the day's videos, a bare array [OpusInfo].
        server.get(sv + "/video/daily", req -> req.ok(Store.copies(req.slice(req.store().list("videos")))));
        // DownloadVideoRequest (video_id): the link to save the video with (the same file here).
        server.get(sv + "/video/markLink", req -> {
            JsonObject video = req.store().find("videos", "id", req.param("video_id", ""));
            if (video == null) {
                req.fail(VIDEO_DELETED, "视频已被删除");
            } else {
                req.ok(video.get("link"));
            }
        });
        // CheckLikedRequest (video_id, kugou_id): "true" or "false".
        server.get(sv + "/video/isLiked", req -> req.ok(liked(req, req.longParam("kugou_id", 0), req.param("video_id", "")) != null));
        // LikeVideoRequest (video_id, status 1/0): the like is kept and the video's count follows.
        server.post(sv + "/video/like", req -> {
            JsonObject user = req.loggedIn();
            JsonObject video = user == null ? null : req.store().find("videos", "id", req.param("video_id", ""));
            if (user == null) {
                return;
            }
            if (video == null) {
                req.fail(VIDEO_DELETED, "视频已被删除");
                return;
            }
            long userId = user.get("userid").getAsLong();
            JsonObject like = liked(req, userId, Store.str(video, "id"));
            boolean want = req.intParam("status", 1) == 1;
            if (want && like == null) {
                JsonObject item = new JsonObject();
                item.addProperty("video_id", Store.str(video, "id"));
                item.addProperty("user_id", userId);
                item.addProperty("time", System.currentTimeMillis() / 1000);
                req.store().insert("videoLikes", item);
                video.addProperty("likes", Store.num(video, "likes") + 1);
            } else if (!want && like != null) {
                req.store().list("videoLikes").remove(like);
                video.addProperty("likes", Math.max(0, Store.num(video, "likes") - 1));
            }
            req.ok("");
        });
        // AnonymousLikeProtocol (video_id, device): counts a like from a logged-out viewer once.
        server.post(sv + "/video/anonymousLike", req -> {
            JsonObject video = req.store().find("videos", "id", req.param("video_id", ""));
            if (video == null) {
                req.fail(VIDEO_DELETED, "视频已被删除");
                return;
            }
            String device = req.param("device", "");
            boolean counted = false;
            for (JsonObject like : req.store().findAll("anonymousLikes", "video_id", Store.str(video, "id"))) {
                counted |= Store.str(like, "device").equals(device);
            }
            if (!counted) {
                JsonObject item = new JsonObject();
                item.addProperty("video_id", Store.str(video, "id"));
                item.addProperty("device", device);
                req.store().insert("anonymousLikes", item);
                video.addProperty("likes", Store.num(video, "likes") + 1);
            }
            req.ok("");
        });
        // ViewReportRequest (video_id, duration, type): one more view.
        server.post(sv + "/video/view", req -> {
            JsonObject video = req.store().find("videos", "id", req.param("video_id", ""));
            if (video != null) {
                video.addProperty("views", Store.num(video, "views") + 1);
            }
            req.ok("");
        });
        // DeleteOpusRequest (list: [{type, id}]): the author's own videos only.
        server.post(sv + "/video/delete", req -> {
            JsonObject user = req.loggedIn();
            if (user == null) {
                return;
            }
            for (JsonElement e : JsonParser.parseString(req.param("list", "[]")).getAsJsonArray()) {
                JsonObject video = req.store().find("videos", "id", Store.str(e.getAsJsonObject(), "id"));
                if (video == null || Store.num(video, "kugou_id") != Store.num(user, "userid")) {
                    req.fail(1, "只能删除自己的作品");
                    return;
                }
                req.store().list("videos").remove(video);
            }
            req.ok("");
        });
        // CostarEntryRequest (kugou_id): duets are open to logged-in users, {enable}.
        server.get(sv + "/costar/entry", req -> {
            JsonObject data = new JsonObject();
            data.addProperty("enable", req.user() != null ? 1 : 0);
            req.ok(data);
        });
        // FollowInfoProtocol (kugouId): {isFollow}.
        server.post(sv + "/user/follow/info", req -> {
            JsonObject user = req.user();
            JsonObject data = new JsonObject();
            data.addProperty("isFollow", user != null && follow(req, user, req.longParam("kugouId", 0)) != null ? 1 : 0);
            req.ok(data);
        });
        // FocusVideoV2Request (page): the followed authors' videos, {hasNext, list:[{video, comments}]}.
        server.post(sv + "/video/focus/v2", req -> {
            JsonObject user = req.loggedIn();
            if (user == null) {
                return;
            }
            List<JsonObject> items = new ArrayList<JsonObject>();
            for (JsonObject video : followedVideos(req, user)) {
                JsonObject item = new JsonObject();
                item.add("video", Store.copy(video));
                item.add("comments", new JsonArray());
                items.add(item);
            }
            user.addProperty("focus_seen", items.size());
            req.ok(req.hn(items));
        });
        // HasNewFocusProtocol: how many followed videos came since the follow tab was last read.
        server.post(sv + "/video/focus/has-new", req -> {
            JsonObject user = req.loggedIn();
            if (user == null) {
                return;
            }
            int seen = user.has("focus_seen") ? user.get("focus_seen").getAsInt() : 0;
            int count = Math.max(0, followedVideos(req, user).size() - seen);
            JsonObject data = new JsonObject();
            data.addProperty("count", count);
            data.addProperty("hasNew", count > 0);
            req.ok(data);
        });
        // RecommendUserRequest (page, size): users the viewer does not follow yet.
        server.post(sv + "/user/recommend", req -> {
            JsonObject me = req.user();
            List<JsonObject> users = new ArrayList<JsonObject>();
            for (JsonObject u : req.store().list("users")) {
                long id = u.get("userid").getAsLong();
                if ((me == null || (id != me.get("userid").getAsLong() && follow(req, me, id) == null))) {
                    JsonObject item = new JsonObject();
                    item.addProperty("user_id", id);
                    item.add("nick_name", u.get("nickname"));
                    item.add("img", u.get("img"));
                    item.add("sign", u.get("sign"));
                    item.addProperty("is_follow", 0);
                    users.add(item);
                }
            }
            req.ok(req.hn(users));
        });
        // TopicListRequest (page): {hasNext, list:[{id, title, mark, participants, videos}]}.
        server.get(sv + "/topic/list/page", req -> {
            List<JsonObject> topics = new ArrayList<JsonObject>();
            for (JsonObject topic : req.store().list("topics")) {
                JsonObject item = Store.copy(topic);
                item.add("videos", Store.copies(req.store().findAll("videos", "topic_id", Store.str(topic, "id"))));
                topics.add(item);
            }
            req.ok(req.hn(topics));
        });
    }

    private static JsonObject liked(Request req, Object user, String videoId) {
        for (JsonObject like : req.store().findAll("videoLikes", "video_id", videoId)) {
            if (Store.str(like, "user_id").equals(String.valueOf(user))) {
                return like;
            }
        }
        return null;
    }

    private static JsonObject follow(Request req, JsonObject user, long to) {
        for (JsonObject f : req.store().findAll("follows", "kugou_id", user.get("userid").getAsLong())) {
            if (f.get("follow_kugou_id").getAsLong() == to) {
                return f;
            }
        }
        return null;
    }

    private static List<JsonObject> followedVideos(Request req, JsonObject user) {
        List<JsonObject> videos = new ArrayList<JsonObject>();
        for (JsonObject video : req.store().list("videos")) {
            if (video.has("kugou_id") && follow(req, user, video.get("kugou_id").getAsLong()) != null) {
                videos.add(video);
            }
        }
        return videos;
    }
}
