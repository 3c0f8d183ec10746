package appserver.routes;

import appserver.AppServer;
import appserver.Request;
import appserver.Routes;
import appserver.Store;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;


/**
 * Stand-in for the app server's creation side: the record entry and publish checks, the upload
 * privilege and the appeals against a ban or a removed video, the local-upload switch, the
 * real-name state, the topic picker's lists and the final save of a published video
 * (SaveVideoProtocol), which puts the video at the head of the "videos" collection, so it shows
 * in the feed and in its author's works.
 */
public class PublishRoutes implements Routes {

    @Override
    public void register(AppServer server) {
        // RecordEntryProtocol: the entrance configuration {limit, forbid, bindMobile, ...}; forbid
        // for a user the server has banned from recording.
        server.get(AppServer.SV + "/video/record-entry", req -> {
            JsonObject data = fields(req.store().find("config", "name", "record_entry"));
            JsonObject user = req.user();
            if (user != null && flag(user, "banned")) {
                data.addProperty("forbid", 1);
            }
            req.ok(data);
        });
        // PublishCheckProtocol: the user's own state {recordable, entrance, open, active}; open 1
        // (the recorder offers upload instead, recording on this phone being in beta) only for a
        // user the seed flags record_beta.
        server.post(AppServer.SV + "/video/publish/check", req -> {
            JsonObject user = req.user();
            JsonObject data = new JsonObject();
            data.addProperty("recordable", user != null && !flag(user, "banned") ? 1 : 0);
            data.addProperty("entrance", 0);
            data.addProperty("open", user != null && flag(user, "record_beta") ? 1 : 0);
            data.addProperty("active", user != null
                    && !req.store().findAll("videos", "kugou_id", Store.str(user, "userid")).isEmpty() ? 1 : 0);
            req.ok(data);
        });
        // UploadPrivilegeProtocol: {forbidUpload, appealing, needWarn, msg}.
        server.get(AppServer.SV + "/video/upload/privilege", req -> {
            JsonObject user = req.user();
            if (user == null) {
                req.fail(1100001, "请先登录");
                return;
            }
            JsonObject data = new JsonObject();
            data.addProperty("forbidUpload", flag(user, "banned") ? 1 : 0);
            data.addProperty("appealing", 0);
            data.addProperty("needWarn", 0);
            data.addProperty("msg", "");
            req.ok(data);
        });
        // AppealStatusProtocol (userId, type 1 the upload ban or 2 a removed video, videoId,
        // oriVideoId): {appealed, forbidUpload, oriAppealResult}: whether the user sent that appeal
        // through the feedback form (SettingsRoutes' "complaint", or "video_complaint" of the
        // video), the ban above, and the video appeal's verdict (3 pending until one is kept on it).
        server.get(AppServer.SV + "/video/appeal", req -> {
            JsonObject user = req.user();
            if (user == null) {
                req.fail(1100001, "请先登录");
                return;
            }
            boolean video = req.intParam("type", 1) == 2;
            JsonObject appeal = null;
            for (JsonObject sent : req.store().findAll("feedbacks", "kugouId", Store.str(user, "userid"))) {
                if (Store.str(sent, "kind").equals(video ? "video_complaint" : "complaint")
                        && (!video || Store.str(sent, "videoId").equals(req.param("videoId", "")))) {
                    appeal = sent;
                }
            }
            JsonObject data = new JsonObject();
            data.addProperty("appealed", appeal != null ? 1 : 0);
            data.addProperty("forbidUpload", flag(user, "banned") ? 1 : 0);
            data.addProperty("oriAppealResult", appeal == null ? 0
                    : appeal.has("oriAppealResult") ? Store.num(appeal, "oriAppealResult") : 3);
            req.ok(data);
        });
        // LocalVideoProtocol: whether the local-video upload entry is open; its one caller
        // (AudioChoiceActivity) reads data as Boolean.valueOf, so data is true.
        server.get(AppServer.SV + "/video/local-upload/enable", req -> req.ok(true));
        // RealNameRequest: PlayStatusEntity {authenResult (1 = verified), authenMsg, authenToken}.
        server.post(AppServer.SV + "/realname/info", req -> {
            JsonObject user = req.user();
            if (user == null) {
                req.fail(1100001, "请先登录");
                return;
            }
            JsonObject data = new JsonObject();
            data.addProperty("authenResult", flag(user, "unverified") ? 0 : 1);
            data.addProperty("authenMsg", flag(user, "unverified") ? "请先完成实名认证" : "");
            data.addProperty("authenToken", Store.str(user, "token"));
            req.ok(data);
        });
        // TopicItemsRequest: the topics offered for a video with this song (audioId), a bare array.
        server.get("/mfx/topic/items", req -> req.ok(topics(req, null)));
        // TopicSearchRequest: the topics whose title holds kw.
        server.post("/mfx/api_topic_search", req -> req.ok(topics(req, req.param("kw", ""))));
        // SaveVideoProtocol: video_body {video{title, filename, gif, list_cover, audio_id, hash,
        // topic_id, duration, width, height, at_kugou_ids, ...}} → {id, title, status}.
        server.post(AppServer.SV + "/video/save/v2", req -> {
            JsonObject user = req.user();
            if (user == null) {
                req.fail(1100001, "请先登录");
                return;
            }
            JsonObject body = JsonParser.parseString(req.param("video_body", "{}")).getAsJsonObject();
            JsonObject video = body.has("video") && body.get("video").isJsonObject()
                    ? body.getAsJsonObject("video") : new JsonObject();
            String filename = Store.str(video, "filename");
            if (filename.isEmpty() || req.store().find("files", "link", filename) == null) {
                req.fail(1170001, "视频文件不存在");
                return;
            }
            req.ok(save(req, user, video));
        });
    }

    /** The new video, first in "videos", with the fields the feed's OpusInfo reads. */
    static JsonObject save(Request req, JsonObject user, JsonObject video) {
        String cover = Store.str(video, "list_cover").isEmpty() ? Store.str(video, "gif") : Store.str(video, "list_cover");
        JsonObject item = new JsonObject();
        item.addProperty("id", String.valueOf(req.store().nextId("videos", "id")));
        item.addProperty("title", Store.str(video, "title"));
        item.addProperty("link", Store.str(video, "filename"));
        item.addProperty("cover", cover);
        item.addProperty("list_cover", cover);
        item.addProperty("gif", Store.str(video, "gif_cover"));
        item.addProperty("kugou_id", user.get("userid").getAsLong());
        item.addProperty("nick_name", Store.str(user, "nickname"));
        item.addProperty("img", Store.str(user, "img"));
        item.addProperty("likes", 0);
        item.addProperty("views", 0);
        item.addProperty("commentCount", 0);
        item.addProperty("audio_id", Store.str(video, "audio_id"));
        item.addProperty("hash", Store.str(video, "hash"));
        item.addProperty("song_name", Store.str(video, "song_name"));
        item.addProperty("topic_id", Store.str(video, "topic_id"));
        item.addProperty("duration", video.has("duration") ? video.get("duration").getAsInt() : 0);
        item.addProperty("width", video.has("width") ? video.get("width").getAsInt() : 0);
        item.addProperty("height", video.has("height") ? video.get("height").getAsInt() : 0);
        item.addProperty("at_kugou_ids", Store.str(video, "at_kugou_ids"));
        item.addProperty("addtime", System.currentTimeMillis() / 1000);
        req.store().insert("videos", item, true);
        JsonObject data = new JsonObject();
        data.addProperty("id", Store.str(item, "id"));
        data.addProperty("title", Store.str(item, "title"));
        data.addProperty("status", 1);
        return data;
    }

    /**
     * Topics open to the song (no songs bound, or this one among their audio_ids), optionally by
     * title, each with its bound songs as audios [{audio_id, hash}].
     */
    private static JsonArray topics(Request req, String kw) {
        String audioId = String.valueOf(req.intParam("audioId", 0));
        JsonArray found = new JsonArray();
        for (JsonObject topic : req.store().list("topics")) {
            JsonArray ids = topic.has("audio_ids") ? topic.getAsJsonArray("audio_ids") : new JsonArray();
            boolean open = ids.size() == 0 || "0".equals(audioId);
            JsonArray audios = new JsonArray();
            for (JsonElement id : ids) {
                open |= id.getAsString().equals(audioId);
                JsonObject audio = new JsonObject();
                audio.addProperty("audio_id", id.getAsInt());
                audio.addProperty("hash", Store.str(req.store().find("songs", "audio_id", id.getAsString()), "hash"));
                audios.add(audio);
            }
            if (open && (kw == null || Store.str(topic, "title").contains(kw))) {
                JsonObject item = Store.copy(topic);
                item.remove("audio_ids");
                item.remove("video_ids");
                item.add("audios", audios);
                found.add(item);
            }
        }
        return found;
    }

    private static boolean flag(JsonObject o, String field) {
        return o.has(field) && o.get(field).getAsInt() == 1;
    }

    private static JsonObject fields(JsonObject item) {
        JsonObject data = item == null ? new JsonObject() : Store.copy(item);
        data.remove("name");
        return data;
    }
}
