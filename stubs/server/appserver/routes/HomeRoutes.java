package appserver.routes;

import appserver.AppServer;
import appserver.Routes;
import appserver.Store;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the app server's home (category) tab: sv/v2/index from the "banners", "beats"
 * (beatType 1 = beat cards, 2 = MV templates) and "catalogs" collections; the beat-sync tab a card
 * opens (the beats, a song's beat and its segments from "songs"), the tutorial videos
 * ("tutorials"), the hot songs with their video counts and whether a device can make beat videos.
 */
public class HomeRoutes implements Routes {

    @Override
    public void register(AppServer server) {
        // CategoryPageProtocol (page, size): {banner, kadian, templatelist, catalogs}; the beat
        // cards are paged, the rest come whole.
        server.get(AppServer.SV + "/v2/index", req -> {
            Store store = req.store();
            JsonObject data = new JsonObject();
            data.add("banner", Store.copies(store.list("banners")));
            data.add("kadian", Store.copies(req.slice(store.findAll("beats", "beatType", 1))));
            data.add("templatelist", Store.copies(store.findAll("beats", "beatType", 2)));
            data.add("catalogs", Store.copies(store.list("catalogs")));
            req.ok(data);
        });
        // SvTipsMvFragment (offset, size): the tutorial videos, a bare array.
        server.get(AppServer.SV + "/ketang/videos", req -> req.ok(Store.copies(req.slice(req.store().list("tutorials")))));
        // MusicMVListProtocol (page, size): songs used by videos, most used first:
        // {count, hasNext, list:[{cover, hash, audio_id, song_name, videos}]}.
        server.get(AppServer.SV + "/video/audio/hot", req -> {
            List<JsonObject> hot = new ArrayList<JsonObject>();
            for (JsonObject song : req.store().list("songs")) {
                int videos = req.store().findAll("videos", "audio_id", Store.str(song, "audio_id")).size();
                if (videos > 0) {
                    JsonObject item = new JsonObject();
                    item.add("cover", song.get("cover"));
                    item.add("hash", song.get("hash"));
                    item.add("audio_id", song.get("audio_id"));
                    item.add("song_name", song.get("audio_name"));
                    item.addProperty("videos", videos);
                    hot.add(item);
                }
            }
            Collections.sort(hot, (a, b) -> b.get("videos").getAsInt() - a.get("videos").getAsInt());
            req.ok(req.chn(hot));
        });
        // KadianTabProtocol: every beat card and template, a bare array.
        server.get(AppServer.SV + "/kadian/tab/list", req -> req.ok(Store.copies(req.store().list("beats"))));
        // RecordPlayProtocol (hash, album_audio_id, audio_id): the beat card of that song and the
        // song's (or a user's own sound's) file, {kadian, play:{url:[]}, can_use}; a song with no
        // beat card cannot be used.
        server.get(AppServer.SV + "/kadian/record/play", req -> {
            JsonObject data = new JsonObject();
            JsonObject song = req.store().find("songs", "hash", req.param("hash", ""));
            JsonObject beat = null;
            for (JsonObject b : req.store().list("beats")) {
                if (song != null && Store.str(b.getAsJsonObject("audio"), "hash").equals(Store.str(song, "hash"))) {
                    beat = b;
                    break;
                }
            }
            // A user's own sound holds its beat card, whose audio names the sound by its
            // user_audio_id (the app asks sv/audio/user-audio for the file) and gives its
            // song_name as the card's audio_name.
            JsonObject own = req.store().find("user_audios", "hash", req.param("hash", ""));
            if (beat == null && own != null && own.has("kadian")) {
                song = own;
                beat = Store.copy(own.getAsJsonObject("kadian"));
                JsonObject audio = SongRoutes.asAudio(own);
                audio.remove("filename");
                audio.addProperty("audio_name", Store.str(own, "song_name"));
                beat.add("audio", audio);
            }
            data.addProperty("can_use", beat != null);
            if (beat != null) {
                data.add("kadian", Store.copy(beat));
                JsonObject play = new JsonObject();
                JsonArray urls = new JsonArray();
                urls.add(song.get("filename"));
                play.add("url", urls);
                data.add("play", play);
            }
            req.ok(data);
        });
        // DeviceCheckRequest (os_version, memory in MB, model): {enable}, a device with less
        // memory than the "kadian_device" config's min_memory cannot make beat videos.
        server.get(AppServer.SV + "/kadian/device/check", req -> {
            JsonObject data = new JsonObject();
            data.addProperty("enable", req.longParam("memory", 0)
                    >= req.store().find("config", "name", "kadian_device").get("min_memory").getAsLong());
            req.ok(data);
        });
        // AudioSegmentRequest (album_audio_id, hash): the song's segments, a bare array.
        server.get(AppServer.SV + "/audio/segements", req -> {
            JsonObject song = req.store().find("songs", "hash", req.param("hash", ""));
            req.ok(song != null && song.has("segments") ? song.get("segments") : new JsonArray());
        });
    }
}
