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
 * Stand-in for the app server's bunch (long) video service: the "bunches" collection
 * ({longVideoId, kuougId, views, likes, title, audio:{audioId, songName, authorName, hash,
 * albumAudioId, songCover}, video_ids}) answered as BunchVideo with its short videos (from
 * "videos", each as long as its media), its song's file (from "songs") and its author (from
 * "users"); views reported, likes of its segments, deleting one's own. Likes of segments are
 * kept in "bunchLikes" ({lvid, video_id, user_id}).
 */
public class BunchRoutes implements Routes {

    @Override
    public void register(AppServer server) {
        // InfoListRequest: {hasNext, list:[BunchVideo]}, newest first.
        server.get(AppServer.CC + "/longVideo/play/infoList", req -> {
            List<JsonObject> all = new ArrayList<JsonObject>();
            for (JsonObject bunch : req.store().list("bunches")) {
                all.add(full(req, bunch));
            }
            req.ok(req.hn(all));
        });
        // PlayCdnRequest (lvid): BunchVideo; a deleted one fails with 1170002.
        server.get(AppServer.CC + "/longVideo/play/cdn", req -> {
            JsonObject bunch = req.store().find("bunches", "longVideoId", req.param("lvid", ""));
            if (bunch == null) {
                req.fail(1170002, "视频已删除");
                return;
            }
            req.ok(full(req, bunch));
        });
        // ReportViewEventRequest (lvid): one more view.
        server.post(AppServer.CC + "/longVideo/play/reportViewEvent", req -> {
            JsonObject bunch = req.store().find("bunches", "longVideoId", req.param("lvid", ""));
            if (bunch != null) {
                bunch.addProperty("views", bunch.get("views").getAsInt() + 1);
            }
            req.ok(null);
        });
        // DeleteLongVideoRequest (lvid): only its author may delete it.
        server.post(AppServer.CC + "/lv/delete", req -> {
            JsonObject user = req.user();
            JsonObject bunch = req.store().find("bunches", "longVideoId", req.param("lvid", ""));
            if (user == null || bunch == null) {
                req.fail(1170002, user == null ? "请先登录" : "视频已删除");
            } else if (!Store.str(user, "userid").equals(Store.str(bunch, "kuougId"))) {
                req.fail(1170011, "只能删除自己的视频");
            } else {
                req.store().list("bunches").remove(bunch);
                req.ok(null);
            }
        });
        // LikeVideoRequest.likeBunchVideo (lvid, video_id, status 1 like / 0 unlike): the bunch's
        // likes follow its segments' likes.
        server.post(AppServer.SV + "/longvideo/like", req -> {
            JsonObject user = req.user();
            JsonObject bunch = req.store().find("bunches", "longVideoId", req.param("lvid", ""));
            if (user == null || bunch == null) {
                req.fail(user == null ? 1100005 : 1170002, user == null ? "请先登录" : "视频已删除");
                return;
            }
            JsonObject like = null;
            for (JsonObject l : req.store().findAll("bunchLikes", "lvid", Store.str(bunch, "longVideoId"))) {
                if (Store.str(l, "video_id").equals(req.param("video_id", ""))
                        && Store.str(l, "user_id").equals(Store.str(user, "userid"))) {
                    like = l;
                }
            }
            boolean want = "1".equals(req.param("status"));
            if (want && like == null) {
                like = new JsonObject();
                like.addProperty("lvid", Store.str(bunch, "longVideoId"));
                like.addProperty("video_id", req.param("video_id", ""));
                like.addProperty("user_id", Store.str(user, "userid"));
                req.store().insert("bunchLikes", like);
                bunch.addProperty("likes", bunch.get("likes").getAsInt() + 1);
            } else if (!want && like != null) {
                req.store().list("bunchLikes").remove(like);
                bunch.addProperty("likes", Math.max(0, bunch.get("likes").getAsInt() - 1));
            }
            JsonObject data = new JsonObject();
            data.addProperty("likes", bunch.get("likes").getAsInt());
            req.ok(data);
        });
    }

    /** The bunch as BunchVideo: its short videos in order and its author. */
    static JsonObject full(Request req, JsonObject bunch) {
        JsonObject out = Store.copy(bunch);
        out.remove("video_ids");
        JsonArray shorts = new JsonArray();
        for (JsonObject video : shorts(req, bunch)) {
            JsonObject copy = Store.copy(video);
            copy.addProperty("lvid", Store.str(bunch, "longVideoId"));
            // A part lasts as long as its video, when the media store has it.
            JsonObject media = req.store().find("media", "name", Store.str(video, "link").replaceAll(".*/", ""));
            if (!copy.has("seqDuration") && media != null && media.has("seconds")) {
                copy.addProperty("seqDuration", media.get("seconds").getAsLong() * 1000);
            }
            shorts.add(copy);
        }
        out.add("shortVideoList", shorts);
        // The song the parts play over, which the viewer may play: its file and length.
        JsonObject audio = out.getAsJsonObject("audio");
        JsonObject song = audio == null ? null : req.store().find("songs", "audio_id", Store.str(audio, "audioId"));
        if (song != null) {
            JsonObject play = new JsonObject();
            JsonArray url = new JsonArray();
            url.add(Store.str(song, "filename"));
            play.add("url", url);
            play.addProperty("timeLength", Long.parseLong(Store.str(song, "duration")) * 1000);
            audio.add("playInfo", play);
            audio.addProperty("hasAccess", 1);
        }
        JsonObject user = req.store().find("users", "userid", bunch.get("kuougId").getAsLong());
        JsonObject author = new JsonObject();
        author.addProperty("kugouId", bunch.get("kuougId").getAsLong());
        author.addProperty("nickName", Store.str(user, "nickname"));
        author.addProperty("headImageIcon", Store.str(user, "img"));
        out.add("longVideoAuthor", author);
        return out;
    }

    /** The bunch as a list item (OpusInfo): lvid, its author, and its segments' covers. */
    static JsonObject asOpus(Request req, JsonObject bunch) {
        JsonObject full = full(req, bunch);
        JsonObject author = full.getAsJsonObject("longVideoAuthor");
        JsonObject opus = new JsonObject();
        opus.addProperty("id", Store.str(bunch, "longVideoId"));
        opus.addProperty("lvid", Store.str(bunch, "longVideoId"));
        opus.addProperty("title", Store.str(bunch, "title"));
        opus.addProperty("kugou_id", author.get("kugouId").getAsLong());
        opus.addProperty("nick_name", Store.str(author, "nickName"));
        opus.addProperty("img", Store.str(author, "headImageIcon"));
        opus.addProperty("likes", bunch.get("likes").getAsInt());
        opus.addProperty("views", bunch.get("views").getAsInt());
        JsonArray covers = new JsonArray();
        for (JsonElement v : full.getAsJsonArray("shortVideoList")) {
            covers.add(Store.str(v.getAsJsonObject(), "list_cover"));
        }
        opus.add("covers", covers);
        if (covers.size() > 0) {
            opus.addProperty("list_cover", covers.get(0).getAsString());
            opus.addProperty("cover", covers.get(0).getAsString());
        }
        return opus;
    }

    private static List<JsonObject> shorts(Request req, JsonObject bunch) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonElement id : bunch.getAsJsonArray("video_ids")) {
            JsonObject video = req.store().find("videos", "id", id.getAsString());
            if (video != null) {
                out.add(video);
            }
        }
        return out;
    }
}
