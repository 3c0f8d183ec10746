package appserver.routes;

import appserver.AppServer;
import appserver.Routes;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * Stand-in for the app server's answers around the record screens: whether short videos are open
 * on this device ("video_enable" config), its decode mode ("decode_mode" config, 2 is hardware),
 * the anchors a user follows (for push topics, from "follows") and the statistics posts, which are
 * taken and dropped.
 */
public class RecordDeviceRoutes implements Routes {

    @Override
    public void register(AppServer server) {
        // ShortVideoEnableRequest (model, version, platform): true or false, read by Boolean.valueOf.
        server.get(AppServer.SV + "/video/enable", req ->
                req.ok(req.store().find("config", "name", "video_enable").get("enable")));
        // DecodeModeRequest (model): {decodeMode}, 2 for hardware decoding.
        server.get(AppServer.SV + "/conf/video/decode-mode", req -> {
            JsonObject data = new JsonObject();
            data.add("decodeMode", req.store().find("config", "name", "decode_mode").get("decodeMode"));
            req.ok(data);
        });
        // UserInfoRequest (userId): the ids of the users the user follows, a bare array.
        server.handle("/mfx/api_user_info", req -> {
            JsonArray ids = new JsonArray();
            for (JsonObject f : req.store().findAll("follows", "kugou_id", req.longParam("userId", 0))) {
                ids.add(f.get("follow_kugou_id"));
            }
            req.ok(ids);
        });
        // The statistics reports (StatisticsReporter's batches): taken and dropped.
        server.handle("/fx_dbcenter/fx_kafka/dspp", req -> req.ok(new JsonObject()));
    }
}
