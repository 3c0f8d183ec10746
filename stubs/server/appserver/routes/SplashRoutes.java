package appserver.routes;

import appserver.AppServer;
import appserver.Routes;
import appserver.Store;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the app server's launch splash ads: the "splashes" collection, those whose
 * start_time/end_time window (seconds, 0 = open) holds now.
 */
public class SplashRoutes implements Routes {

    @Override
    public void register(AppServer server) {
        // SplashImageProtocol (width, height): {list:[SvSplashImageEntity]}; the app downloads img.
        server.get(AppServer.SV + "/splash/list", req -> {
            long now = System.currentTimeMillis() / 1000;
            List<JsonObject> valid = new ArrayList<JsonObject>();
            for (JsonObject splash : req.store().list("splashes")) {
                long start = splash.get("start_time").getAsLong();
                long end = splash.get("end_time").getAsLong();
                if (start <= now && (end <= 0 || now <= end)) {
                    valid.add(splash);
                }
            }
            JsonObject data = new JsonObject();
            data.add("list", Store.copies(valid));
            req.ok(data);
        });
    }
}
