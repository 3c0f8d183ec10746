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
import java.util.Set;

/**
 * Stand-in for the app server's beat library (BeatListFragment, its search, the editor's 配乐
 * panel): the beat songs ("beats" of beatType 1), the catalogs ("catalogs", a beat's cid naming
 * its catalog), and the songs whose name or singer holds a keyword.
 */
public class BeatRoutes implements Routes {

    @Override
    public void register(AppServer server) {
        // RecommendRequest (offset, size; the editor's panel adds type or is_tab):
        // BeatListEntity {count, hasNext, list:[BeatEntity]}.
        server.get(AppServer.SV + "/kadian/recommend/audios", req -> req.ok(req.chn(songs(req))));
        server.get(AppServer.SV + "/kadian/recommend/general", req -> req.ok(req.chn(songs(req))));
        // ModuleCatalogRequest (module): [CatalogEntity{id, name, cover}].
        server.get(AppServer.SV + "/kadian/catalogs", req -> req.ok(Store.copies(req.store().list("catalogs"))));
        // CatalogAudioRequest (id, offset, size): the catalog's beat songs, as above.
        server.get(AppServer.SV + "/kadian/catalog/audios", req -> {
            List<JsonObject> found = new ArrayList<JsonObject>();
            for (JsonObject beat : songs(req)) {
                if (Store.num(beat, "cid") == req.longParam("id", 0)) {
                    found.add(beat);
                }
            }
            req.ok(req.chn(found));
        });
        // KadianSearchRequest (keyword, offset, size): the beat songs whose name or singer holds
        // the keyword, as above; none for a word that matches nothing.
        server.get(AppServer.SV + "/kadian/search", req -> req.ok(req.chn(matching(req))));
        // KadianAutocompleteRequest (keyword): the names of those songs, a bare array of strings.
        server.get(AppServer.SV + "/kadian/autocomplete", req -> {
            Set<String> names = new LinkedHashSet<String>();
            for (JsonObject beat : matching(req)) {
                names.add(Store.str(beat.getAsJsonObject("audio"), "audio_name"));
            }
            JsonArray list = new JsonArray();
            for (String name : names) {
                list.add(name);
            }
            req.ok(list);
        });
    }

    /** The beat songs (not the MV templates). */
    private static List<JsonObject> songs(Request req) {
        return req.store().findAll("beats", "beatType", 1);
    }

    private static List<JsonObject> matching(Request req) {
        List<JsonObject> found = new ArrayList<JsonObject>();
        for (JsonObject beat : songs(req)) {
            if (SearchRoutes.matching(beat.getAsJsonObject("audio"), req.param("keyword", ""), "audio_name", "author_name")) {
                found.add(beat);
            }
        }
        return found;
    }
}
