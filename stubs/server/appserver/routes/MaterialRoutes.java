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
 * Stand-in for the app server's montage materials (the material screen of a song's montage): the
 * recommended catalogs (CatalogRequest, each catalog with its materials at least minDuration ms
 * long), one catalog's page (CatalogDetailRequest), the user's own and liked materials
 * (MyOpusRequest, MyLikeRequest), whether picked materials may still be used (MaterialCheckRequest)
 * and the current copies of a draft's materials (BatchQueryRequest); the picker's search over the
 * materials' titles (SearchRequest, with hot words and hints). Materials are the store's
 * "materials" (VideoMaterialEntity fields; kugou_id is the author), catalogs its
 * "material_catalogs" {catalogId, catalogName, video_ids}.
 */
public class MaterialRoutes implements Routes {

    @Override
    public void register(AppServer server) {
        // CatalogRequest (mixsongid, minDuration, bpm): {catalogList:[{catalogId, catalogName, list}]}.
        server.get(AppServer.CC + "/material/catalog", req -> {
            long min = req.longParam("minDuration", 0);
            JsonArray catalogs = new JsonArray();
            for (JsonObject catalog : req.store().list("material_catalogs")) {
                List<JsonObject> list = inCatalog(req, catalog, min);
                if (!list.isEmpty()) {
                    JsonObject c = new JsonObject();
                    c.add("catalogId", catalog.get("catalogId"));
                    c.add("catalogName", catalog.get("catalogName"));
                    c.add("list", Store.copies(list));
                    catalogs.add(c);
                }
            }
            JsonObject data = new JsonObject();
            data.add("catalogList", catalogs);
            req.ok(data);
        });
        // CatalogDetailRequest (catalogId, page, minDuration): {hasNext, list} of that catalog.
        server.handle(AppServer.CC + "/material/catalog/detail", req -> {
            JsonObject catalog = req.store().find("material_catalogs", "catalogId", req.intParam("catalogId", 0));
            req.ok(req.hn(catalog == null ? new ArrayList<JsonObject>() : inCatalog(req, catalog, req.longParam("minDuration", 0))));
        });
        // MyOpusRequest (pid, page): {hasNext, list} of the user's own materials.
        server.handle(AppServer.CC + "/material/my/opus", req ->
                req.ok(req.hn(req.store().findAll("materials", "kugou_id", req.longParam("pid", 0)))));
        // MyLikeRequest (pid, page): {hasNext, list} of the materials the user liked ("liked_by").
        server.handle(AppServer.CC + "/material/my/like", req -> {
            List<JsonObject> liked = new ArrayList<JsonObject>();
            for (JsonObject m : req.store().list("materials")) {
                for (com.google.gson.JsonElement user : m.has("liked_by") ? m.getAsJsonArray("liked_by") : new JsonArray()) {
                    if (user.getAsLong() == req.longParam("pid", 0)) {
                        liked.add(m);
                    }
                }
            }
            req.ok(req.hn(liked));
        });
        // MaterialCheckRequest (videoIds "a,b"): {list:[{videoId, canUse}]}, usable while the store has it.
        server.get(AppServer.CC + "/material/check", req -> {
            JsonArray list = new JsonArray();
            for (String id : req.param("videoIds", "").split(",")) {
                if (!id.isEmpty()) {
                    JsonObject item = new JsonObject();
                    item.addProperty("videoId", id);
                    item.addProperty("canUse", req.store().find("materials", "videoId", id) != null);
                    list.add(item);
                }
            }
            JsonObject data = new JsonObject();
            data.add("list", list);
            req.ok(data);
        });
        // SearchRequest (kw, page, minDuration): {hasNext, list} of the materials whose title holds kw.
        server.get(AppServer.CC + "/material/search", req -> {
            List<JsonObject> found = new ArrayList<JsonObject>();
            for (JsonObject m : SearchRoutes.matching(req, "materials", req.param("kw", ""), "title")) {
                if (Store.num(m, "duration") >= req.longParam("minDuration", 0)) {
                    found.add(m);
                }
            }
            req.ok(req.hn(found));
        });
        // MaterialHotRequest: {keywords}, the materials' titles.
        server.get(AppServer.CC + "/material/search/hot", req -> {
            JsonObject data = new JsonObject();
            data.add("keywords", titles(req.store().list("materials")));
            req.ok(data);
        });
        // MaterialAutocompleteRequest (kw): {searchWords}, the titles that hold kw.
        server.get(AppServer.CC + "/material/search/autocomplete", req -> {
            JsonObject data = new JsonObject();
            data.add("searchWords", titles(SearchRoutes.matching(req, "materials", req.param("kw", ""), "title")));
            req.ok(data);
        });
        // BatchQueryRequest (videoIds "a,b"): {count, list} of those the store still has.
        server.get(AppServer.CC + "/material/query/batch", req -> {
            List<JsonObject> found = new ArrayList<JsonObject>();
            for (String id : req.param("videoIds", "").split(",")) {
                JsonObject m = id.isEmpty() ? null : req.store().find("materials", "videoId", id);
                if (m != null) {
                    found.add(m);
                }
            }
            JsonObject data = new JsonObject();
            data.addProperty("count", found.size());
            data.add("list", Store.copies(found));
            req.ok(data);
        });
    }

    /** The materials' titles, each once, in their order. */
    private static JsonArray titles(List<JsonObject> materials) {
        JsonArray titles = new JsonArray();
        for (JsonObject m : materials) {
            if (!titles.contains(m.get("title"))) {
                titles.add(m.get("title"));
            }
        }
        return titles;
    }

    /** The catalog's materials at least min ms long, in its order. */
    private static List<JsonObject> inCatalog(Request req, JsonObject catalog, long min) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (com.google.gson.JsonElement id : catalog.getAsJsonArray("video_ids")) {
            JsonObject m = req.store().find("materials", "videoId", id.getAsString());
            if (m != null && Store.num(m, "duration") >= min) {
                list.add(m);
            }
        }
        return list;
    }
}
