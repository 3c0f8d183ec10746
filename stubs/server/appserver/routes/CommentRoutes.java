package appserver.routes;

import appserver.AppServer;
import appserver.Request;
import appserver.Routes;
import appserver.Store;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Stand-in for the app server's comment service (CommentApi and its neighbours): the comments of
 * a video newest first, page by page, with each one's likes for the viewer; posting, replying,
 * liking and deleting one's own, which change what the next list shows and the video's comment
 * count; the blacklist check made before a comment or like is sent. Collections: "comments"
 * ({id, video_id, special_child_id, content, addtime, user_id, user_name, user_pic, pid, puser,
 * pcontent, mAtUserList}), "commentLikes" ({comment_id, user_id}), "blacklist" ({user_pid,
 * target_pid}).
 */
public class CommentRoutes implements Routes {

    private static final String BASE = AppServer.SV + "/comment/";
    /** AtUserEditText puts the mentions after this mark, as a JSON list. */
    private static final String AT_MARK = "#at#";

    @Override
    public void register(AppServer server) {
        server.get(BASE + "count", req -> {
            JsonObject data = new JsonObject();
            data.addProperty("count", commentsOf(req, req.param("video_id", "")).size());
            req.ok(data);
        });
        // {hasNext, total, list:[SVComment]}.
        server.get(BASE + "list", req -> {
            List<JsonObject> all = commentsOf(req, req.param("video_id", ""));
            JsonObject data = req.hn(shown(req, all));
            data.addProperty("total", all.size());
            req.ok(data);
        });
        server.get(BASE + "detail", req -> {
            JsonObject comment = req.store().find("comments", "id", req.param("comment_id", ""));
            JsonObject data = new JsonObject();
            if (comment != null) {
                data.add("oneComment", shown(req, comment));
            }
            req.ok(data);
        });
        server.post(BASE + "add", req -> {
            JsonObject video = req.store().find("videos", "id", req.param("video_id", ""));
            add(req, video, null);
        });
        server.post(BASE + "reply", req -> {
            JsonObject parent = req.store().find("comments", "id", req.param("comment_id", ""));
            JsonObject video = parent == null ? null
                    : req.store().find("videos", "id", Store.str(parent, "video_id"));
            add(req, video, parent);
        });
        // Likes or, when the viewer already likes it, unlikes: {status, err_code, islike, msg}.
        server.post(BASE + "like", req -> {
            JsonObject user = req.user();
            JsonObject comment = req.store().find("comments", "id", req.param("comment_id", ""));
            if (user == null || comment == null) {
                req.ok(status(0, user == null ? "请先登录" : "评论不存在"));
                return;
            }
            boolean liked = likedBy(req, comment, user);
            if (liked) {
                req.store().list("commentLikes").remove(like(req, comment, user));
            } else {
                JsonObject like = new JsonObject();
                like.addProperty("comment_id", Store.str(comment, "id"));
                like.addProperty("user_id", user.get("userid").getAsLong());
                req.store().insert("commentLikes", like);
            }
            JsonObject data = status(1, liked ? "取消点赞" : "点赞成功");
            data.addProperty("err_code", 0);
            data.addProperty("islike", liked ? 0 : 1);
            req.ok(data);
        });
        // Only the comment's author or the video's owner may delete it.
        server.post(BASE + "delete", req -> {
            JsonObject user = req.user();
            JsonObject comment = req.store().find("comments", "id", req.param("comment_id", ""));
            if (user == null || comment == null) {
                req.fail(1170010, user == null ? "请先登录" : "评论不存在");
                return;
            }
            JsonObject video = req.store().find("videos", "id", Store.str(comment, "video_id"));
            String uid = Store.str(user, "userid");
            if (!uid.equals(Store.str(comment, "user_id")) && !uid.equals(Store.str(video, "kugou_id"))) {
                req.fail(1170011, "不能删除别人的评论");
                return;
            }
            req.store().list("comments").remove(comment);
            req.store().delete("commentLikes", "comment_id", Store.str(comment, "id"));
            countInto(req, video);
            req.ok(status(1, "删除成功"));
        });
        // CommentSender: a sent comment reported to the video service.
        server.post(AppServer.SV + "/video/commentReport", req -> req.ok(status(1, "")));
        // BlacklistRequest: {exist} tells whether the video's owner has blocked the viewer.
        server.get(AppServer.SV + "/user/blacklist/exist", req -> {
            JsonObject data = new JsonObject();
            data.addProperty("exist", blocked(req, req.param("target_pid", ""), req.param("user_pid", "")) != null);
            req.ok(data);
        });
        // Blocks another_pid for the logged-in user, or lifts it when cancel is 1.
        server.post(AppServer.SV + "/user/blacklist/add", req -> {
            JsonObject user = req.user();
            if (user == null) {
                req.fail(1100005, "请先登录");
                return;
            }
            String me = Store.str(user, "userid");
            String other = req.param("another_pid", "");
            JsonObject entry = blocked(req, me, other);
            if ("1".equals(req.param("cancel"))) {
                req.store().list("blacklist").remove(entry);
            } else if (entry == null) {
                entry = new JsonObject();
                entry.addProperty("user_pid", me);
                entry.addProperty("target_pid", other);
                req.store().insert("blacklist", entry);
            }
            req.ok(status(1, ""));
        });
    }

    private static void add(Request req, JsonObject video, JsonObject parent) throws Exception {
        JsonObject user = req.user();
        String content = req.param("content", "");
        String mentions = null;
        int mark = content.indexOf(AT_MARK);
        if (mark >= 0) {
            mentions = content.substring(mark + AT_MARK.length());
            content = content.substring(0, mark);
        }
        if (user == null) {
            req.ok(status(0, "请先登录"));
            return;
        }
        if (video == null) {
            req.ok(status(0, "视频不存在"));
            return;
        }
        if (content.trim().isEmpty()) {
            req.ok(status(0, "评论内容不能为空"));
            return;
        }
        JsonObject comment = new JsonObject();
        comment.addProperty("id", String.valueOf(req.store().nextId("comments", "id")));
        comment.addProperty("video_id", Store.str(video, "id"));
        comment.addProperty("special_child_id", Store.str(video, "id"));
        comment.addProperty("content", content);
        comment.addProperty("addtime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        comment.addProperty("user_id", user.get("userid").getAsLong());
        comment.addProperty("user_name", Store.str(user, "nickname"));
        comment.addProperty("user_pic", Store.str(user, "img"));
        comment.addProperty("pid", parent == null ? 0 : Long.parseLong(Store.str(parent, "id")));
        comment.addProperty("puser", parent == null ? "" : Store.str(parent, "user_name"));
        comment.addProperty("pcontent", parent == null ? "" : Store.str(parent, "content"));
        if (mentions != null) {
            comment.add("mAtUserList", JsonParser.parseString(mentions).getAsJsonArray());
        }
        req.store().insert("comments", comment, true);
        countInto(req, video);
        JsonObject data = status(1, parent == null ? "评论成功" : "回复成功");
        data.addProperty("id", Store.str(comment, "id"));
        req.ok(data);
    }

    private static JsonObject status(int status, String msg) {
        JsonObject data = new JsonObject();
        data.addProperty("status", status);
        data.addProperty("msg", msg);
        return data;
    }

    private static List<JsonObject> commentsOf(Request req, String videoId) {
        return req.store().findAll("comments", "video_id", videoId);
    }

    /** The video's commentCount follows its comments, so the feed and player show it. */
    private static void countInto(Request req, JsonObject video) {
        if (video != null) {
            video.addProperty("commentCount", commentsOf(req, Store.str(video, "id")).size());
        }
    }

    /** The viewer: the logged-in user, else the one named by kugou_id. */
    private static JsonObject viewer(Request req) {
        JsonObject user = req.user();
        return user != null ? user : req.store().find("users", "userid", req.longParam("kugou_id", 0));
    }

    private static List<JsonObject> shown(Request req, List<JsonObject> comments) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject c : comments) {
            out.add(shown(req, c));
        }
        return out;
    }

    /** A copy with like {count, haslike} for the viewer. */
    private static JsonObject shown(Request req, JsonObject comment) {
        JsonObject copy = Store.copy(comment);
        JsonObject like = new JsonObject();
        like.addProperty("count", req.store().findAll("commentLikes", "comment_id", Store.str(comment, "id")).size());
        JsonObject viewer = viewer(req);
        like.addProperty("haslike", viewer != null && likedBy(req, comment, viewer));
        copy.add("like", like);
        if (!copy.has("mAtUserList")) {
            copy.add("mAtUserList", new JsonArray());
        }
        return copy;
    }

    private static JsonObject like(Request req, JsonObject comment, JsonObject user) {
        for (JsonObject l : req.store().findAll("commentLikes", "comment_id", Store.str(comment, "id"))) {
            if (Store.str(l, "user_id").equals(Store.str(user, "userid"))) {
                return l;
            }
        }
        return null;
    }

    private static boolean likedBy(Request req, JsonObject comment, JsonObject user) {
        return like(req, comment, user) != null;
    }

    private static JsonObject blocked(Request req, String owner, String target) {
        for (JsonObject b : req.store().findAll("blacklist", "user_pid", owner)) {
            if (Store.str(b, "target_pid").equals(target)) {
                return b;
            }
        }
        return null;
    }
}
