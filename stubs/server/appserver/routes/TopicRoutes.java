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
 * its videos (from "videos", listed in video_ids) 30 a page; whether its author may edit it.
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
        // TopicCreateCheckRequest (pid): {allow_create} for a logged-in user with a topic.
        server.get(AppServer.SV + "/topic/is-allow-create", req -> {
            JsonObject data = new JsonObject();
            data.addProperty("allow_create", req.user() != null
                    && req.store().find("topics", "kugou_id", req.user().get("userid").getAsLong()) != null);
            req.ok(data);
        });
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
