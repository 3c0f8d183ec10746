package appserver.routes;

import appserver.AppServer;
import appserver.Request;
import appserver.Routes;
import appserver.Store;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the app server's song page and record-sound endpoints: the videos made with a song
 * ("videos" whose audio_id is the song's) by likes or newest first, the bunch (long) videos set to
 * it (BunchRoutes' "bunches"), and the sound to record with, from the "songs" collection and
 * the users' own sounds ("user_audios").
 */
public class SongRoutes implements Routes {

    @Override
    public void register(AppServer server) {
        // AudioCollectionRequest (audio_id, sort 1 = newest else by likes, page, size):
        // {audio: AudioEntity, videos: {hasNext, list}}.
        server.get(AppServer.SV + "/video/audio-collection", req -> {
            String audioId = req.param("audio_id", "");
            JsonObject song = req.store().find("songs", "audio_id", audioId);
            List<JsonObject> videos = req.store().findAll("videos", "audio_id", audioId);
            if (!"1".equals(req.param("sort"))) {
                videos.sort((a, b) -> Long.compare(b.get("likes").getAsLong(), a.get("likes").getAsLong()));
            }
            JsonObject data = new JsonObject();
            if (song != null) {
                JsonObject audio = Store.copy(song);
                audio.addProperty("videos", videos.size());
                audio.addProperty("use_users", videos.size());
                data.add("audio", audio);
            }
            data.add("videos", req.hn(videos));
            req.ok(data);
        });
        // AudioCollectionPageRequest (audio_id, offset, size): the song's bunch videos as
        // {count, hasNext, list:[OpusInfo with lvid and the covers of its short videos]}.
        server.get(AppServer.CC + "/lv/audio-collection", req -> {
            List<JsonObject> items = new ArrayList<JsonObject>();
            for (JsonObject bunch : req.store().list("bunches")) {
                if (req.param("audio_id", "").equals(Store.str(bunch.getAsJsonObject("audio"), "audioId"))) {
                    items.add(BunchRoutes.asOpus(req, bunch));
                }
            }
            req.ok(req.chn(items));
        });
        // AudioRecordPlayProtocol (hash, audio_id): {info: AudioEntity, play: {url:[...]},
        // is_part, is_replace}; a song not in the store fails.
        server.get(AppServer.SV + "/audio/record/play", req -> {
            JsonObject song = req.store().find("songs", "audio_id", req.param("audio_id", ""));
            if (song == null) {
                song = req.store().find("songs", "hash", req.param("hash", ""));
            }
            if (song == null) {
                req.fail(1170020, "歌曲不存在");
                return;
            }
            JsonObject play = new JsonObject();
            JsonArray urls = new JsonArray();
            urls.add(Store.str(song, "filename"));
            play.add("url", urls);
            JsonObject data = new JsonObject();
            data.add("info", Store.copy(song));
            data.add("play", play);
            data.addProperty("is_part", false);
            data.addProperty("is_replace", false);
            req.ok(data);
        });
        // UserAudioProtocol (userAudioId): the user's own sound as an AudioEntity, {user_audio_id,
        // hash, song_name, nick_name, img, filename}; an unknown one fails.
        server.get(AppServer.SV + "/audio/user-audio", req -> {
            JsonObject audio = userAudio(req, "user_audio_id", req.param("userAudioId", ""));
            if (audio == null) {
                req.fail(1170020, "歌曲不存在");
            } else {
                req.ok(audio);
            }
        });
    }

    /**
     * A user's own sound ("user_audios", a video names it by user_audio_id) as an AudioEntity,
     * without the beat card it holds ("kadian", HomeRoutes'); null when there is none.
     */
    static JsonObject userAudio(Request req, String field, String value) {
        return asAudio(req.store().find("user_audios", field, value));
    }

    /** A copy of a user's own sound without its beat card; null for none. */
    static JsonObject asAudio(JsonObject own) {
        if (own == null) {
            return null;
        }
        JsonObject audio = Store.copy(own);
        audio.remove("kadian");
        return audio;
    }
}
