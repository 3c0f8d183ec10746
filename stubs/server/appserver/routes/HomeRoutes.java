package appserver.routes;

import appserver.AppServer;
import appserver.Routes;
import appserver.Store;

import com.google.gson.JsonObject;

/**
 * Stand-in for the app server's home (category) tab: sv/v2/index from the "banners", "beats"
 * (beatType 1 = beat cards, 2 = MV templates) and "catalogs" collections.
 */
public class HomeRoutes implements Routes {

    @Override
    public void register(AppServer server) {
        // CategoryPageProtocol (page, size): {banner, kadian, templatelist, catalogs}; the beat
        // cards are paged, the rest come whole.
        server.get(AppServer.SV + "/v2/index", req -> {
            Store store = req.store();
            JsonObject data = new JsonObject();
            data.add("banner", Store.copies(store.list("banners")));
            data.add("kadian", Store.copies(req.slice(store.findAll("beats", "beatType", 1))));
            data.add("templatelist", Store.copies(store.findAll("beats", "beatType", 2)));
            data.add("catalogs", Store.copies(store.list("catalogs")));
            req.ok(data);
        });
    }
}
