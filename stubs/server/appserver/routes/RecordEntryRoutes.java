package appserver.routes;

import appserver.AppServer;
import appserver.Routes;
import appserver.Store;

import com.google.gson.JsonObject;

/**
 * Stand-in for the app server's checks before recording (the record entrance): whether the user may
 * record ("forbid" on a user bars it), and the song a recording starts from, by its hash.
 */
public class RecordEntryRoutes implements Routes {

    @Override
    public void register(AppServer server) {
        // PublishCheckProtocol: {recordable, entrance, open, active}; active once the user has
        // published.
        server.post(AppServer.SV + "/video/publish/check", req -> {
            JsonObject user = req.user();
            JsonObject data = new JsonObject();
            data.addProperty("recordable", Store.num(user, "forbid") == 1 ? 0 : 1);
            data.addProperty("entrance", 0);
            data.addProperty("open", 1);
            data.addProperty("active", user != null && !req.store().findAll("videos", "kugou_id", Store.num(user, "userid")).isEmpty() ? 1 : 0);
            req.ok(data);
        });
        // RecordEntryProtocol (model, version): {limit, forbid, bindMobile}.
        server.get(AppServer.SV + "/video/record-entry", req -> {
            JsonObject user = req.user();
            JsonObject data = new JsonObject();
            data.addProperty("limit", 0);
            data.addProperty("forbid", Store.num(user, "forbid"));
            data.addProperty("bindMobile", user != null && !Store.str(user, "mobile").isEmpty() ? 1 : 0);
            req.ok(data);
        });
        // AudioByHashProtocol (hash): the song.
        server.get(AppServer.SV + "/audio/info-by-hash", req -> {
            JsonObject song = req.store().find("songs", "hash", req.param("hash", ""));
            if (song == null) {
                req.fail(1, "歌曲不存在");
            } else {
                req.ok(song);
            }
        });
    }
}
