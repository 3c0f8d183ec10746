package appserver.routes;

import appserver.AppServer;
import appserver.Request;
import appserver.Routes;
import appserver.Store;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the app server's topic page: a topic of the "topics" collection ({id, title, mark,
 * cover, participants, link, kugou_id, audio_ids, video_ids}) with its songs (from "songs") and
 * its videos (from "videos", listed in video_ids) 30 a page; whether a user may create topics (and its
 * author edit it), and a topic created or edited.
 */
public class TopicRoutes implements Routes {

    private static final int PAGE = 30;

    @Override
    public void register(AppServer server) {
        // TopicDetailRequest (id): {id, title, mark, cover, link, participants, kugou_id, user_id,
        // audios:[AudioEntity], videos:{hasNext, list}} with the first page.
        server.get(AppServer.SV + "/topic/detail", req -> {
            JsonObject topic = req.store().find("topics", "id", req.param("id", ""));
            if (topic == null) {
                req.fail(1170007, "话题不存在");
                return;
            }
            JsonObject data = Store.copy(topic);
            data.remove("audio_ids");
            data.remove("video_ids");
            List<JsonObject> videos = videos(req, topic);
            data.addProperty("user_id", topic.get("kugou_id").getAsLong());
            JsonArray audios = new JsonArray();
            for (JsonElement id : topic.getAsJsonArray("audio_ids")) {
                JsonObject song = req.store().find("songs", "audio_id", id.getAsString());
                if (song != null) {
                    audios.add(Store.copy(song));
                }
            }
            data.add("audios", audios);
            data.add("videos", page(req, videos, 1));
            req.ok(data);
        });
        // TopicDetailVideosRequest (id, page): {hasNext, list}.
        server.get(AppServer.SV + "/topic/detail/videos", req -> {
            JsonObject topic = req.store().find("topics", "id", req.param("id", ""));
            if (topic == null) {
                req.fail(1170007, "话题不存在");
                return;
            }
            req.ok(page(req, videos(req, topic), Math.max(1, req.intParam("page", 1))));
        });
        // TopicCreateCheckRequest (pid): {allow_create} for a logged-in user the seed doesn't bar
        // ("topic_banned": 1).
        server.get(AppServer.SV + "/topic/is-allow-create", req -> {
            JsonObject data = new JsonObject();
            data.addProperty("allow_create", allowed(req.user()));
            req.ok(data);
        });
        // TopicSaveRequest (id when editing, title, mark): stores the new topic under the user, or
        // the user's own topic changed; {id}.
        server.post(AppServer.SV + "/topic/save", req -> {
            JsonObject user = req.loggedIn();
            if (user == null) {
                return;
            }
            JsonObject topic = req.param("id") == null ? null : req.store().find("topics", "id", req.param("id"));
            if (!allowed(user) || req.param("id") != null
                    && (topic == null || Store.num(topic, "kugou_id") != Store.num(user, "userid"))) {
                req.fail(1170008, "暂时不能创建话题");
                return;
            }
            if (topic == null) {
                topic = new JsonObject();
                topic.addProperty("id", String.valueOf(req.store().nextId("topics", "id")));
                topic.addProperty("cover", "");
                topic.addProperty("participants", 0);
                topic.addProperty("link", "");
                topic.addProperty("kugou_id", Store.num(user, "userid"));
                topic.add("audio_ids", new JsonArray());
                topic.add("video_ids", new JsonArray());
                req.store().insert("topics", topic);
            }
            topic.addProperty("title", req.param("title", ""));
            topic.addProperty("mark", req.param("mark", ""));
            JsonObject data = new JsonObject();
            data.addProperty("id", Store.str(topic, "id"));
            req.ok(data);
        });
    }

    private static boolean allowed(JsonObject user) {
        return user != null && Store.num(user, "topic_banned") != 1;
    }

    /** The topic's videos still in the store, each marked with the topic. */
    private static List<JsonObject> videos(Request req, JsonObject topic) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonElement id : topic.getAsJsonArray("video_ids")) {
            JsonObject video = req.store().find("videos", "id", id.getAsString());
            if (video != null) {
                JsonObject copy = Store.copy(video);
                copy.addProperty("topic_id", Store.str(topic, "id"));
                copy.addProperty("topic_title", Store.str(topic, "title"));
                out.add(copy);
            }
        }
        return out;
    }

    private static JsonObject page(Request req, List<JsonObject> all, int page) {
        int from = Math.min(all.size(), (page - 1) * PAGE);
        int to = Math.min(all.size(), from + PAGE);
        JsonObject o = new JsonObject();
        o.addProperty("hasNext", to < all.size());
        o.add("list", Request.GSON.toJsonTree(all.subList(from, to)));
        return o;
    }
}
