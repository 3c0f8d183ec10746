package appserver.routes;

import appserver.AppServer;
import appserver.Routes;
import appserver.Store;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * Stand-in for the app server's duet ("合演") data: for a video of the store, the song it uses and
 * the videos a duet records beside (here the video itself, the target of index 1), as
 * CostarRequest reads them into SVMultiShowData.
 */
public class CostarRoutes implements Routes {

    @Override
    public void register(AppServer server) {
        // CostarRequest.fetchCostar (video_id): {audio, videos:[{video_id, video_index, link, ...}]}.
        server.post(AppServer.SV + "/video/get-costar", req -> {
            JsonObject video = req.store().find("videos", "id", req.param("video_id", ""));
            if (video == null) {
                // One of the codes the app reads as "the author allows no duet".
                req.fail(1170004, "视频不存在");
                return;
            }
            JsonObject target = new JsonObject();
            target.addProperty("video_id", Store.str(video, "id"));
            target.addProperty("video_index", 1);
            target.addProperty("link", Store.str(video, "link"));
            target.addProperty("cover", Store.str(video, "cover"));
            target.addProperty("kugou_id", Store.num(video, "kugou_id"));
            target.addProperty("nick_name", Store.str(video, "nick_name"));
            // SVMultiShowVideoEntity.MODE_TARGET: a video recorded beside, not the new take.
            target.addProperty("mode", 1);
            JsonArray videos = new JsonArray();
            videos.add(target);
            JsonObject data = new JsonObject();
            JsonObject song = req.store().find("songs", "hash", Store.str(video, "hash"));
            if (song != null) {
                JsonObject audio = Store.copy(song);
                // The duet is recorded as long as the video beside it plays.
                String link = Store.str(video, "link");
                JsonObject media = req.store().find("media", "name", link.substring(link.lastIndexOf('/') + 1));
                if (media != null && media.has("seconds")) {
                    audio.addProperty("playDurationMs", media.get("seconds").getAsInt() * 1000);
                }
                data.add("audio", audio);
            }
            data.add("videos", videos);
            req.ok(data);
        });
    }
}
