package appserver;

/**
 * Stand-in for one area of the app's HTTP server: registers that area's endpoints on the server
 * (see the note at the top of {@link AppServer}).
 */
public interface Routes {
    void register(AppServer server);
}
