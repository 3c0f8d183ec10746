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
 * Stand-in for the app server's montage (bunch video) publishing: a new bunch id (SMLvIdRequest),
 * the publish of a bunch from its already saved segment videos (SMLvPublishRequest), which puts
 * it first in "bunches" (the bunch viewer's and the author's montage works), whether the one-piece
 * MV entry is open ("upload_big_entry" config) and the upload of an MV made in one piece
 * (MvPublishProtocol), kept with the videos.
 */
public class MontageRoutes implements Routes {

    @Override
    public void register(AppServer server) {
        // SMLvIdRequest: data is the new bunch id, kept as reserved until the bunch is published.
        server.get(AppServer.CC + "/lv/id", req -> {
            if (req.user() == null) {
                req.fail(1100001, "请先登录");
                return;
            }
            long id = Math.max(req.store().nextId("bunches", "longVideoId"), req.store().nextId("lvids", "lvid"));
            JsonObject reserved = new JsonObject();
            reserved.addProperty("lvid", String.valueOf(id));
            req.store().insert("lvids", reserved);
            req.ok(String.valueOf(id));
        });
        // SMLvPublishRequest: video_body {lvid, mixsongid, hash, items:[{seq, seq_duration,
        // video_id}]} of the user's saved videos or the server's materials → {status}.
        server.post(AppServer.CC + "/lv/publish", req -> {
            JsonObject user = req.user();
            if (user == null) {
                req.fail(1100001, "请先登录");
                return;
            }
            JsonObject body = JsonParser.parseString(req.param("video_body", "{}")).getAsJsonObject();
            String lvid = Store.str(body, "lvid");
            JsonArray items = body.has("items") && body.get("items").isJsonArray() ? body.getAsJsonArray("items") : new JsonArray();
            if (req.store().find("lvids", "lvid", lvid) == null || items.size() == 0) {
                req.fail(1170003, "串串视频不存在");
                return;
            }
            JsonArray videoIds = new JsonArray();
            JsonObject first = null;
            for (JsonElement item : items) {
                String videoId = Store.str(item.getAsJsonObject(), "video_id");
                JsonObject video = req.store().find("videos", "id", videoId);
                // A part is one of the user's saved videos or one of the server's materials.
                boolean material = video == null && req.store().find("materials", "videoId", videoId) != null;
                if (!material && (video == null || video.get("kugou_id").getAsLong() != user.get("userid").getAsLong())) {
                    req.fail(1170001, "视频不存在");
                    return;
                }
                first = first == null ? video : first;
                videoIds.add(videoId);
            }
            req.store().delete("lvids", "lvid", lvid);
            JsonObject bunch = new JsonObject();
            bunch.addProperty("longVideoId", lvid);
            bunch.addProperty("kuougId", user.get("userid").getAsLong());
            bunch.addProperty("title", Store.str(first, "title"));
            bunch.addProperty("views", 0);
            bunch.addProperty("likes", 0);
            bunch.addProperty("status", 1);
            bunch.add("audio", audio(req, Store.str(body, "hash")));
            bunch.add("video_ids", videoIds);
            req.store().insert("bunches", bunch, true);
            JsonObject data = new JsonObject();
            data.addProperty("status", 1);
            req.ok(data);
        });
        // UploadEntryRequest (POST, no parameters): whether the 做原创MV entry is open, true or
        // false ("upload_big_entry" config), read by Boolean.parseBoolean.
        server.post(AppServer.SV + "/video/upload/big/entry", req ->
                req.ok(req.store().find("config", "name", "upload_big_entry").get("enable")));
        // MvPublishProtocol: video_body {filename, gif, hash, mixsongid, duration, width, height}
        // of an uploaded MV file → {id, status}.
        server.post(AppServer.SV + "/video/upload/big", req -> {
            JsonObject user = req.user();
            if (user == null) {
                req.fail(1100001, "请先登录");
                return;
            }
            JsonObject body = JsonParser.parseString(req.param("video_body", "{}")).getAsJsonObject();
            String filename = Store.str(body, "filename");
            if (filename.isEmpty() || req.store().find("files", "link", filename) == null) {
                req.fail(1170001, "视频文件不存在");
                return;
            }
            JsonObject song = req.store().find("songs", "hash", Store.str(body, "hash"));
            JsonObject video = new JsonObject();
            video.addProperty("filename", filename);
            video.addProperty("gif", Store.str(body, "gif"));
            video.addProperty("list_cover", Store.str(body, "gif"));
            video.addProperty("hash", Store.str(body, "hash"));
            video.addProperty("audio_id", Store.str(song, "audio_id"));
            video.addProperty("song_name", Store.str(song, "audio_name"));
            for (String field : new String[]{"duration", "width", "height"}) {
                video.addProperty(field, body.has(field) ? body.get(field).getAsInt() : 0);
            }
            req.ok(PublishRoutes.save(req, user, video));
        });
    }

    /** The bunch's song as BunchVideo.audio, from the song of that hash. */
    private static JsonObject audio(Request req, String hash) {
        JsonObject song = req.store().find("songs", "hash", hash);
        JsonObject audio = new JsonObject();
        audio.addProperty("audioId", Store.str(song, "audio_id"));
        audio.addProperty("songName", Store.str(song, "audio_name"));
        audio.addProperty("authorName", Store.str(song, "author_name"));
        audio.addProperty("hash", hash);
        audio.addProperty("albumAudioId", Store.str(song, "album_audio_id"));
        audio.addProperty("songCover", Store.str(song, "cover"));
        return audio;
    }
}
