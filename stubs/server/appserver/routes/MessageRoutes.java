package appserver.routes;

import appserver.AppServer;
import appserver.Request;
import appserver.Routes;
import appserver.Store;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the app server's message center. The messages are what other users did to
 * the user, read from the store: likes of the user's videos and new fans (MeRoutes), comments on
 * them and mentions in comments (CommentRoutes' "comments"), duets ("costars": {kugou_id, nick_name,
 * title, video_id, time}) and the assistant's notices ("assistant_msgs": {kugou_id, 0 for
 * everyone; id, msg_type, action_type, title, content, img, create_time, extra}). A kind counts as
 * unread from the time the user last read it ("msgReads": {kugouId, msg_type, time}): its read
 * request, or the first page of its list (readOnFirstPage).
 */
public class MessageRoutes implements Routes {

    @Override
    public void register(AppServer server) {
        // MessagePullRequest (pid): {likes, comments, focus, costar, zhushou, atme}, each
        // {count: unread, latest_time (s), items: the newest (see kind)}.
        server.post(AppServer.SV + "/msg/pull", req -> {
            long me = me(req);
            if (me == 0) {
                req.fail(1100005, "请先登录");
                return;
            }
            JsonObject data = new JsonObject();
            data.add("likes", kind(req.store(), me, 1, likes(req.store(), me)));
            data.add("comments", kind(req.store(), me, 2, comments(req.store(), me)));
            data.add("focus", kind(req.store(), me, 3, fans(req.store(), me)));
            data.add("costar", kind(req.store(), me, 4, costars(req.store(), me)));
            data.add("zhushou", kind(req.store(), me, 5, messages(assistant(req.store(), me), "create_time", null, "title")));
            List<Message> mentions = new ArrayList<Message>();
            for (JsonObject c : atMe(req.store(), me)) {
                mentions.add(new Message(seconds(c), Store.str(c, "user_name"), Store.str(c, "content"), "有好友在评论中@了你"));
            }
            data.add("atme", kind(req.store(), me, 8, mentions));
            req.ok(data);
        });
        // MessageReadRequest (pid, msg_type): the kind is read up to now.
        server.post(AppServer.SV + "/msg/read", req -> {
            long me = me(req);
            if (me == 0) {
                req.fail(1100005, "请先登录");
                return;
            }
            markRead(req.store(), me, req.intParam("msg_type", 0));
            req.ok(null);
        });
        // CommentListRequest (kugouId, page, size): {status:1, data:{all:{count, list}}} inside
        // the envelope's data, as the request unwraps it.
        server.post(AppServer.SV + "/msg/comment/list", req -> {
            readOnFirstPage(req, req.longParam("kugouId", 0), 2);
            JsonObject all = req.cl(MeRoutes.commentsReceived(req.store(), req.longParam("kugouId", 0)));
            JsonObject inner = new JsonObject();
            inner.add("all", all);
            JsonObject data = new JsonObject();
            data.addProperty("status", 1);
            data.add("data", inner);
            req.ok(data);
        });
        // AssistantMessageListRequest (page, size, pid): {hasNext, list}.
        server.get(AppServer.SV + "/msg/zhushou/list", req -> {
            readOnFirstPage(req, me(req), 5);
            req.ok(req.hn(assistant(req.store(), me(req))));
        });
        // CostarListRequest (page, size): {hasNext, list:[{nick_name, title, video_id, time}]}.
        server.post(AppServer.SV + "/msg/costar/list", req -> {
            readOnFirstPage(req, me(req), 4);
            req.ok(req.hn(costars(req.store(), me(req))));
        });
        // AtMeListRequest (page, size, pid): {hasNext, list:[{type 2, title, content, nick_name, img,
        // kugou_id, video_id, video_cover, time}]}: the comments that mention the user.
        server.post(AppServer.SV + "/msg/atme/list", req -> {
            readOnFirstPage(req, me(req), 8);
            List<JsonObject> rows = new ArrayList<JsonObject>();
            for (JsonObject c : atMe(req.store(), me(req))) {
                JsonObject video = req.store().find("videos", "id", Store.str(c, "video_id"));
                JsonObject row = new JsonObject();
                row.addProperty("type", 2);
                row.addProperty("title", Store.str(video, "title"));
                row.addProperty("content", Store.str(c, "content"));
                row.addProperty("nick_name", Store.str(c, "user_name"));
                row.addProperty("img", Store.str(c, "user_pic"));
                row.addProperty("kugou_id", SearchRoutes.num(c, "user_id"));
                row.addProperty("video_id", Store.str(c, "video_id"));
                row.addProperty("video_cover", Store.str(video, "list_cover"));
                row.addProperty("time", seconds(c));
                rows.add(row);
            }
            req.ok(req.hn(rows));
        });
    }

    /** The session's user (token or pid). */
    private static long me(Request req) {
        JsonObject user = req.user();
        return user == null ? 0 : SearchRoutes.num(user, "userid");
    }

    /** The kind (msg_type) is read by the user up to now. */
    private static void markRead(Store store, long me, int type) {
        for (JsonObject r : store.findAll("msgReads", "kugouId", me)) {
            if (SearchRoutes.num(r, "msg_type") == type) {
                store.list("msgReads").remove(r);
            }
        }
        JsonObject read = new JsonObject();
        read.addProperty("kugouId", me);
        read.addProperty("msg_type", type);
        read.addProperty("time", System.currentTimeMillis() / 1000);
        store.insert("msgReads", read);
    }

    /**
     * The server's own rule: the user fetching the first page of a kind's list of her own (owner)
     * has read that kind; the app sends its read request only for a list of more pages.
     */
    static void readOnFirstPage(Request req, long owner, int type) {
        long me = me(req);
        if (me != 0 && me == owner && req.offset() == 0) {
            markRead(req.store(), me, type);
        }
    }

    /** One message: when (s) and the MsgContentEntity the message center shows. */
    private static final class Message {
        final long time;
        final JsonObject content = new JsonObject();

        Message(long time, String nick, String text, String title) {
            this.time = time;
            content.addProperty("msg_id", time);
            content.addProperty("nick_name", nick);
            content.addProperty("content", text);
            content.addProperty("title", title);
        }
    }

    /**
     * The kind's unread count, newest time and newest items: five for likes and fans (the app lists
     * their names), the newest one for the others (the app shows only that one).
     */
    private static JsonObject kind(Store store, long me, int type, List<Message> messages) {
        long read = 0;
        for (JsonObject r : store.findAll("msgReads", "kugouId", me)) {
            if (SearchRoutes.num(r, "msg_type") == type) {
                read = SearchRoutes.num(r, "time");
            }
        }
        messages.sort((a, b) -> Long.compare(b.time, a.time));
        JsonObject kind = new JsonObject();
        JsonArray items = new JsonArray();
        int unread = 0;
        for (Message m : messages) {
            unread += m.time > read ? 1 : 0;
            if (items.size() < (type == 1 || type == 3 ? 5 : 1)) {
                m.content.addProperty("type", type);
                items.add(m.content);
            }
        }
        kind.addProperty("count", unread);
        kind.addProperty("latest_time", messages.isEmpty() ? 0 : messages.get(0).time);
        kind.add("items", items);
        return kind;
    }

    private static List<Message> likes(Store store, long me) {
        List<Message> list = new ArrayList<Message>();
        for (JsonObject like : MeRoutes.likesReceived(store, me)) {
            JsonObject liker = store.find("users", "userid", SearchRoutes.num(like, "user_id"));
            JsonObject video = store.find("videos", "id", Store.str(like, "video_id"));
            list.add(new Message(SearchRoutes.num(like, "time"), Store.str(liker, "nickname"), "赞了你的作品", Store.str(video, "title")));
        }
        return list;
    }

    private static List<Message> comments(Store store, long me) {
        List<Message> list = new ArrayList<Message>();
        for (JsonObject c : MeRoutes.commentsReceived(store, me)) {
            list.add(new Message(seconds(c), Store.str(c, "user_name"), Store.str(c, "content"), ""));
        }
        return list;
    }

    private static List<Message> fans(Store store, long me) {
        List<Message> list = new ArrayList<Message>();
        for (JsonObject f : MeRoutes.fans(store, me)) {
            JsonObject fan = store.find("users", "userid", SearchRoutes.num(f, "kugou_id"));
            list.add(new Message(SearchRoutes.num(f, "time"), Store.str(fan, "nickname"), "关注了你", ""));
        }
        return list;
    }

    private static List<Message> costars(Store store, long me) {
        List<Message> list = new ArrayList<Message>();
        for (JsonObject c : store.findAll("costars", "kugou_id", me)) {
            list.add(new Message(SearchRoutes.num(c, "time"), Store.str(c, "nick_name"), "", Store.str(c, "title")));
        }
        return list;
    }

    private static List<JsonObject> assistant(Store store, long me) {
        List<JsonObject> found = new ArrayList<JsonObject>();
        for (JsonObject m : store.list("assistant_msgs")) {
            long to = SearchRoutes.num(m, "kugou_id");
            if (to == 0 || to == me) {
                found.add(m);
            }
        }
        found.sort((a, b) -> Long.compare(SearchRoutes.num(b, "create_time"), SearchRoutes.num(a, "create_time")));
        return found;
    }

    private static List<Message> messages(List<JsonObject> items, String time, String nick, String title) {
        List<Message> list = new ArrayList<Message>();
        for (JsonObject o : items) {
            list.add(new Message(SearchRoutes.num(o, time), nick == null ? "" : Store.str(o, nick), Store.str(o, "content"), Store.str(o, title)));
        }
        return list;
    }

    /** The comments that mention the user, newest first. */
    private static List<JsonObject> atMe(Store store, long me) {
        List<JsonObject> found = new ArrayList<JsonObject>();
        for (JsonObject c : store.list("comments")) {
            JsonElement mentions = c.get("mAtUserList");
            if (mentions != null && mentions.isJsonArray()) {
                for (JsonElement m : mentions.getAsJsonArray()) {
                    if (m.isJsonObject() && SearchRoutes.num(m.getAsJsonObject(), "kugou_id") == me) {
                        found.add(c);
                        break;
                    }
                }
            }
        }
        return found;
    }

    /** A comment's addtime ("yyyy-MM-dd HH:mm:ss") in seconds. */
    static long seconds(JsonObject comment) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(Store.str(comment, "addtime")).getTime() / 1000;
        } catch (ParseException e) {
            return 0;
        }
    }
}
