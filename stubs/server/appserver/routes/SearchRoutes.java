package appserver.routes;

import appserver.AppServer;
import appserver.Request;
import appserver.Routes;
import appserver.Store;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Stand-in for the app server's global search: the hot words and topics, the hints while
 * typing (the unsigned tips service), and one search per kind over the store's videos, bunches,
 * songs, users and topics, each answering only the items whose names hold the keyword,
 * page by page.
 */
public class SearchRoutes implements Routes {

    @Override
    public void register(AppServer server) {
        // HotSearchRequest: {tags, topics} — the seed's hot words, and the topics with the most
        // participants first.
        server.get(AppServer.SV + "/search/hot", req -> {
            JsonArray tags = new JsonArray();
            for (JsonObject w : req.store().list("hot_words")) {
                tags.add(Store.str(w, "word"));
            }
            List<JsonObject> topics = new ArrayList<JsonObject>(req.store().list("topics"));
            topics.sort((a, b) -> Long.compare(num(b, "participants"), num(a, "participants")));
            JsonObject data = new JsonObject();
            data.add("tags", tags);
            data.add("topics", Store.copies(topics.subList(0, Math.min(6, topics.size()))));
            req.ok(data);
        });
        // SearchTypeRequest: type 2 topics, 3 videos, 4 users; kw, page, size -> {hasNext, list}.
        server.get(AppServer.SV + "/search", req -> {
            String kw = req.param("kw", "");
            int type = req.intParam("type", 3);
            if (type == 2) {
                req.ok(req.hn(matching(req, "topics", kw, "title", "mark")));
            } else if (type == 4) {
                List<JsonObject> users = new ArrayList<JsonObject>();
                for (JsonObject u : matching(req, "users", kw, "nickname")) {
                    users.add(searchUser(req.store(), u));
                }
                req.ok(req.hn(users));
            } else {
                req.ok(req.hn(matching(req, "videos", kw, "title", "nick_name", "song_name")));
            }
        });
        // AudioSearchRequest: keyword, offset, size -> {hasNext, list: [AudioEntity]}.
        server.get(AppServer.SV + "/audio/identity/search", req ->
                req.ok(req.hn(matching(req, "songs", req.param("keyword", ""), "audio_name", "author_name"))));
        // LvSearchRequest: keyword, offset, size -> {hasNext, list: [OpusInfo of a bunch video]}: the
        // bunches whose title, song, singer or author holds the keyword.
        server.get(AppServer.CC + "/lv/search", req -> {
            List<JsonObject> opuses = new ArrayList<JsonObject>();
            for (JsonObject bunch : req.store().list("bunches")) {
                JsonObject opus = BunchRoutes.asOpus(req, bunch);
                JsonObject audio = bunch.getAsJsonObject("audio");
                opus.addProperty("song_name", Store.str(audio, "songName"));
                opus.addProperty("singer", Store.str(audio, "authorName"));
                opuses.add(opus);
            }
            List<JsonObject> found = new ArrayList<JsonObject>();
            for (JsonObject opus : opuses) {
                if (!matching(opus, req.param("keyword", ""), "title", "song_name", "singer", "nick_name")) {
                    continue;
                }
                found.add(opus);
            }
            req.ok(req.hn(found));
        });
        // SearchTipRequest (tips.example, unsigned, no envelope): {data:[{RecordDatas:[{HintInfo}]}]},
        // at most MusicTipCount names of songs, videos, users and hot words that hold the keyword.
        server.get("/getSearchTip", req -> {
            String kw = req.param("keyword", "");
            Set<String> hints = new LinkedHashSet<String>();
            String[][] sources = {{"hot_words", "word"}, {"songs", "audio_name"}, {"videos", "title"}, {"users", "nickname"}};
            for (String[] source : sources) {
                for (JsonObject o : matching(req, source[0], kw, source[1])) {
                    hints.add(Store.str(o, source[1]));
                }
            }
            JsonArray records = new JsonArray();
            for (String hint : hints) {
                if (records.size() < req.intParam("MusicTipCount", 10)) {
                    JsonObject r = new JsonObject();
                    r.addProperty("HintInfo", hint);
                    records.add(r);
                }
            }
            JsonObject group = new JsonObject();
            group.add("RecordDatas", records);
            JsonArray data = new JsonArray();
            data.add(group);
            JsonObject answer = new JsonObject();
            answer.add("data", data);
            req.raw(200, answer);
        });
    }

    /** The items of kind whose fields hold the keyword (ignoring case); none for an empty keyword. */
    static List<JsonObject> matching(Request req, String kind, String keyword, String... fields) {
        List<JsonObject> found = new ArrayList<JsonObject>();
        for (JsonObject o : req.store().list(kind)) {
            if (matching(o, keyword, fields)) {
                found.add(o);
            }
        }
        return found;
    }

    /** Whether one of the item's fields holds the keyword (ignoring case); never for an empty keyword. */
    static boolean matching(JsonObject o, String keyword, String... fields) {
        String kw = keyword.trim().toLowerCase(Locale.ROOT);
        for (String f : fields) {
            if (!kw.isEmpty() && Store.str(o, f).toLowerCase(Locale.ROOT).contains(kw)) {
                return true;
            }
        }
        return false;
    }

    /** SearchUserEntity {img, user_id, nick_name, videos, kugou_id, fans} of a stored user. */
    static JsonObject searchUser(Store store, JsonObject user) {
        long id = num(user, "userid");
        JsonObject o = new JsonObject();
        o.addProperty("img", Store.str(user, "img"));
        o.addProperty("user_id", id);
        o.addProperty("kugou_id", id);
        o.addProperty("nick_name", Store.str(user, "nickname"));
        o.addProperty("videos", store.findAll("videos", "kugou_id", id).size());
        o.addProperty("fans", store.findAll("follows", "follow_kugou_id", id).size());
        return o;
    }

    static long num(JsonObject o, String field) {
        try {
            return Long.parseLong(Store.str(o, field));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
