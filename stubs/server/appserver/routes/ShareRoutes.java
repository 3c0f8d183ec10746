package appserver.routes;

import appserver.AppServer;
import appserver.Routes;
import appserver.Store;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the app server's share-link shortener: a long share link gets a short one
 * ({server}/s/CODE, the same code each time for the same link, kept in "short_links"), and the
 * short link leads to the long one.
 */
public class ShareRoutes implements Routes {

    @Override
    public void register(AppServer server) {
        // ClientShareProtocol (url): {shortUrl}.
        server.post(AppServer.SV + "/share/shorturl", req -> {
            String url = req.param("url", "");
            if (url.isEmpty()) {
                req.fail(1100040, "链接不能为空");
                return;
            }
            JsonObject link = req.store().find("short_links", "url", url);
            if (link == null) {
                link = new JsonObject();
                link.addProperty("code", Long.toString(req.store().nextId("short_links", "id") + 1000, 36));
                link.addProperty("id", req.store().nextId("short_links", "id"));
                link.addProperty("url", url);
                req.store().insert("short_links", link);
            }
            JsonObject data = new JsonObject();
            data.addProperty("shortUrl", req.server().url() + "/s/" + Store.str(link, "code"));
            req.ok(data);
        });
        // A short link opens a page that goes on to its long link.
        server.prefix("/s/", req -> {
            JsonObject link = req.store().find("short_links", "code", req.path().substring("/s/".length()));
            if (link == null) {
                req.status(404, "no such link");
                return;
            }
            String url = Store.str(link, "url").replace("&", "&amp;").replace("\"", "&quot;");
            req.send(200, "text/html; charset=utf-8", ("<meta http-equiv=\"refresh\" content=\"0;url=" + url + "\">")
                    .getBytes(StandardCharsets.UTF_8));
        });
    }
}
