package appserver.routes;

import appserver.AppServer;
import appserver.Routes;

/**
 * Stand-in for the app server's video feed: the recommend list from the "videos" collection
 * (newest first, as saved videos are put at its head).
 */
public class FeedRoutes implements Routes {

    @Override
    public void register(AppServer server) {
        // RecommendVideoProtocol (page, size): {hasNext, list:[OpusInfo]}.
        server.get(AppServer.SV + "/video/recommend", req -> req.ok(req.hn(req.store().list("videos"))));
    }
}
