package appserver.routes;

import appserver.AppServer;
import appserver.Request;
import appserver.Routes;
import appserver.Store;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for the app server's music endpoints of the record page's "choose music": the hot
 * songs (SongRoutes' "songs"), the song catalogs ("audio_catalogs", each naming its songs by
 * audio_ids), the singer catalogs and singers ("singer_catalogs", "singers"), the user's
 * favourites ("audio_collects"), the keyword search, and for a chosen song its play address, its
 * lyric ("lyrics", by hash) and its accompaniment ("accompaniments").
 */
public class MusicRoutes implements Routes {

    @Override
    public void register(AppServer server) {
        // SongListProtocol: [AudioCatalog{id, name, ico, flag}] (flag 1 = the singer catalogs).
        server.get(AppServer.SV + "/audio/catalogs", req -> {
            JsonArray list = new JsonArray();
            for (JsonObject catalog : req.store().list("audio_catalogs")) {
                JsonObject item = Store.copy(catalog);
                item.remove("audio_ids");
                list.add(item);
            }
            req.ok(list);
        });
        // HotAudioProtocol (page, pageSize): {list:[AudioEntity], hasNext}.
        server.get(AppServer.SV + "/audio/hot", req -> req.ok(req.hn(req.store().list("songs"))));
        // SongPageProtocol (kugouId, token, page, pageSize): the user's favourites, newest first.
        server.get(AppServer.SV + "/audio/collect/list", req -> {
            JsonObject user = req.user();
            if (user == null) {
                req.fail(1100005, "登录已失效，请重新登录");
                return;
            }
            List<JsonObject> songs = new ArrayList<JsonObject>();
            for (JsonObject collect : req.store().findAll("audio_collects", "userid", user.get("userid"))) {
                addSong(req, songs, collect.get("audio_id"));
            }
            req.ok(req.hn(songs));
        });
        // CatalogSongProtocol (catalogId, page, pageSize): the catalog's songs.
        server.get(AppServer.SV + "/audio/catalog/audios", req ->
                req.ok(req.hn(songsOf(req, req.store().find("audio_catalogs", "id", req.longParam("catalogId", 0))))));
        // RankListProtocol: [SingerCatalogEntity{name, area_type, sex_type}].
        server.get(AppServer.SV + "/audio/singer/catalogs", req -> req.ok(Store.copies(req.store().list("singer_catalogs"))));
        // SingerListProtocol (areaType, sexType): the catalog's singers grouped by their group
        // title, [{title, singers:[{id, name, img}]}].
        server.get(AppServer.SV + "/audio/singers", req -> {
            Map<String, JsonArray> groups = new LinkedHashMap<String, JsonArray>();
            for (JsonObject singer : req.store().list("singers")) {
                if (Store.str(singer, "area_type").equals(req.param("areaType", ""))
                        && singer.get("sex_type").getAsInt() == req.intParam("sexType", 1)) {
                    JsonObject item = new JsonObject();
                    for (String field : new String[]{"id", "name", "img"}) {
                        item.add(field, singer.get(field));
                    }
                    String title = Store.str(singer, "group");
                    if (!groups.containsKey(title)) {
                        groups.put(title, new JsonArray());
                    }
                    groups.get(title).add(item);
                }
            }
            JsonArray list = new JsonArray();
            for (Map.Entry<String, JsonArray> e : groups.entrySet()) {
                JsonObject group = new JsonObject();
                group.addProperty("title", e.getKey());
                group.add("singers", e.getValue());
                list.add(group);
            }
            req.ok(list);
        });
        // SingerSongProtocol (singerId, page, pageSize): the singer's songs.
        server.get(AppServer.SV + "/audio/singer/audios", req ->
                req.ok(req.hn(songsOf(req, req.store().find("singers", "id", req.longParam("singerId", 0))))));
        // SearchKeywordRequest (its config key's default address; keyword, page, attach): the
        // songs whose name or singer holds the keyword, {list, hasNext, attach = next offset}.
        server.get("/mfx/api_search_keyword", req -> {
            String keyword = req.param("keyword", "").toLowerCase(Locale.ROOT);
            List<JsonObject> found = new ArrayList<JsonObject>();
            for (JsonObject song : req.store().list("songs")) {
                if (!keyword.isEmpty() && (Store.str(song, "audio_name").toLowerCase(Locale.ROOT).contains(keyword)
                        || Store.str(song, "author_name").toLowerCase(Locale.ROOT).contains(keyword))) {
                    found.add(song);
                }
            }
            JsonObject data = req.hn(found);
            data.addProperty("attach", req.offset() + req.pageSize());
            req.ok(data);
        });
        // AudioPlayProtocol (hash, audio_id): a song's or an accompaniment's play address,
        // {info: AudioEntity, play: {url:[...]}, is_part, is_replace}.
        server.get(AppServer.SV + "/audio/play", req -> {
            JsonObject audio = req.store().find("songs", "hash", req.param("hash", ""));
            if (audio == null) {
                audio = req.store().find("accompaniments", "hash", req.param("hash", ""));
            }
            if (audio == null) {
                req.fail(1170020, "歌曲不存在");
                return;
            }
            JsonArray urls = new JsonArray();
            urls.add(Store.str(audio, "filename"));
            JsonObject play = new JsonObject();
            play.add("url", urls);
            JsonObject data = new JsonObject();
            data.add("info", Store.copy(audio));
            data.add("play", play);
            data.addProperty("is_part", false);
            data.addProperty("is_replace", false);
            req.ok(data);
        });
        // LyricProtocol.fetchLyric (hash): {content, adjust}.
        server.get(AppServer.SV + "/audio/lyric", req -> {
            JsonObject lyric = req.store().find("lyrics", "hash", req.param("hash", ""));
            if (lyric == null) {
                req.fail(1170021, "暂无歌词");
                return;
            }
            JsonObject data = new JsonObject();
            data.add("content", lyric.get("content"));
            data.add("adjust", lyric.get("adjust"));
            req.ok(data);
        });
        // LyricProtocol.fetchAccompany (audioId): the song's AccompanyInfoEntity.
        server.get(AppServer.SV + "/audio/accompany", req -> {
            JsonObject accompany = req.store().find("accompaniments", "audio_id", req.param("audioId", ""));
            if (accompany == null) {
                req.fail(1170022, "暂无伴奏");
                return;
            }
            req.ok(Store.copy(accompany));
        });
    }

    /** The songs named by an item's audio_ids, in that order (none for a missing item). */
    private static List<JsonObject> songsOf(Request req, JsonObject item) {
        List<JsonObject> songs = new ArrayList<JsonObject>();
        if (item != null) {
            for (JsonElement id : item.getAsJsonArray("audio_ids")) {
                addSong(req, songs, id);
            }
        }
        return songs;
    }

    private static void addSong(Request req, List<JsonObject> songs, JsonElement audioId) {
        JsonObject song = req.store().find("songs", "audio_id", audioId.getAsString());
        if (song != null) {
            songs.add(song);
        }
    }
}
