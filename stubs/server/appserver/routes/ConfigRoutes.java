package appserver.routes;

import appserver.AppServer;
import appserver.Request;
import appserver.Routes;
import appserver.Store;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the app server's config endpoints, answered from the seed's "config" collection
 * (one item per endpoint, by "name"): the URL config (ConfigUpdater), the start config
 * (ConfigHelper), the key-value switches (DKConfigHelper) and the push config (PushConfigHelper).
 */
public class ConfigRoutes implements Routes {

    @Override
    public void register(AppServer server) {
        // ConfigRequest: data {lastid, config}; config is the hex of the key/value JSON, which the
        // app XORs with a key of zeros. A client that has this lastid gets no config again.
        server.get("/mfx/api_config", req -> {
            JsonObject item = item(req, "api_config");
            long lastid = item.get("lastid").getAsLong();
            JsonObject data = new JsonObject();
            data.addProperty("lastid", lastid);
            data.addProperty("config", req.longParam("lastid", 0) >= lastid ? ""
                    : hex(item.get("config").toString().getBytes(StandardCharsets.UTF_8)));
            req.ok(data);
        });
        // StartConfigProtocol: {modify_time, service_base_url, pic_bss_base_url, hot_fix_bugs, ...}.
        server.post("/mfx/appconfig/startConfig", req -> req.ok(fields(item(req, "startConfig"))));
        // KvConfigProtocol: the switches as one object.
        server.post("/mfx/shortvideo/config/kv", req -> req.ok(fields(item(req, "kv"))));
        // PushConfigProtocol: {pushType, keepType}.
        server.get("/cdn/mfx-shortvideo/push/config", req -> req.ok(fields(item(req, "push"))));
    }

    private static JsonObject item(Request req, String name) {
        return req.store().find("config", "name", name);
    }

    private static JsonObject fields(JsonObject item) {
        JsonObject data = Store.copy(item);
        data.remove("name");
        return data;
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
