package appserver.routes;

import appserver.AppServer;
import appserver.Routes;

import com.google.gson.JsonObject;

/**
 * Stand-in for the app server's song lookup before recording: the song (or a user's own sound) a
 * recording starts from, by its hash (the entrance checks themselves are PublishRoutes'); and
 * whether the recorder's beauty panel offers 美体 (the "meiti_entry" config).
 */
public class RecordEntryRoutes implements Routes {

    @Override
    public void register(AppServer server) {
        // AudioByHashProtocol (hash): the song, or a user's own sound (SongRoutes.userAudio).
        server.get(AppServer.SV + "/audio/info-by-hash", req -> {
            JsonObject song = req.store().find("songs", "hash", req.param("hash", ""));
            if (song == null) {
                song = SongRoutes.userAudio(req, "hash", req.param("hash", ""));
            }
            if (song == null) {
                req.fail(1, "歌曲不存在");
            } else {
                req.ok(song);
            }
        });
        // MeitiEntryProtocol (model, version, platform, cpu): {enable}, 1 shows the 美体 tab.
        server.get(AppServer.SV + "/record/meiti/entry", req -> {
            JsonObject data = new JsonObject();
            data.add("enable", req.store().find("config", "name", "meiti_entry").get("enable"));
            req.ok(data);
        });
    }
}
