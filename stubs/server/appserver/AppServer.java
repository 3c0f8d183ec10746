package appserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the app's HTTP server (all its hosts in one): a small working replacement on
 * 127.0.0.1 that keeps its data in memory ({@link Store}, loaded from stubs/server/seed.json and
 * any extra seed files) and computes each answer from it. The app is pointed at it by its own
 * setting, the system property "fanxing.server" (ConfigKeys), which keeps only path and query of
 * every URL; wire format and endpoints: shared/server-endpoints.md.
 * <p>
 * How to add endpoints:
 * <ol>
 * <li>Write {@code appserver/routes/<Area>Routes.java} implementing {@link Routes}; in
 * {@code register} call {@code server.get(path, handler)}, {@code server.post(path, handler)} or
 * {@code server.handle(path, handler)} (any method) with the path the server sees, e.g.
 * {@code server.get(SV + "/video/recommend", req -> req.ok(req.hn(videos)))}. Doubled slashes
 * in request paths are collapsed before lookup.</li>
 * <li>Add one line {@code new appserver.routes.<Area>Routes(),} to {@link #ROUTES} below.</li>
 * <li>In the handler, read {@link Request#param}/{@link Request#intParam} (query, form, JSON body
 * and the Base64 p/p2/p3 fields merged), {@link Request#user()} (the logged-in user or null),
 * {@link Request#store()}; answer with {@link Request#ok}/{@link Request#fail} (envelope
 * {code,data,msg,times}), {@link Request#userOk}/{@link Request#userFail} (user center),
 * {@link Request#raw} (upload replies); page with {@link Request#hn}/{@link Request#cl}/
 * {@link Request#chn}/{@link Request#slice}.</li>
 * <li>Put the data in seed.json (one top-level key per collection, fields named as the app's Gson
 * entities read them; "{server}" in a string becomes this server's URL). Media named in the
 * "media" collection are made with ffmpeg and served at {server}/media/NAME; uploads go through
 * {@link #saveUpload} and are served at {server}/files/NAME.</li>
 * </ol>
 * A request with no route answers 404 and is logged as "no route", so a missing endpoint shows.
 */
public class AppServer {

    /** The areas of the server, one line each (full names, so adding one touches only this list). */
    static final Routes[] ROUTES = {
            new appserver.routes.ConfigRoutes(),
            new appserver.routes.HomeRoutes(),
            new appserver.routes.FeedRoutes(),
            new appserver.routes.CommentRoutes(),
            new appserver.routes.SongRoutes(),
            new appserver.routes.TopicRoutes(),
            new appserver.routes.BunchRoutes(),
            new appserver.routes.LoginRoutes(),
            new appserver.routes.UserRoutes(),
            new appserver.routes.SplashRoutes(),
            new appserver.routes.SearchRoutes(),
            new appserver.routes.PointsRoutes(),
            new appserver.routes.PublishRoutes(),
            new appserver.routes.UploadRoutes(),
            new appserver.routes.MontageRoutes(),
            new appserver.routes.MaterialRoutes(),
            new appserver.routes.SettingsRoutes(),
            new appserver.routes.PhotoRoutes(),
            new appserver.routes.MusicRoutes(),
            new appserver.routes.ShareRoutes(),
            new appserver.routes.MeRoutes(),
            new appserver.routes.MessageRoutes(),
            new appserver.routes.RecordEntryRoutes(),
            new appserver.routes.RecordDeviceRoutes(),
            new appserver.routes.CostarRoutes(),
            new appserver.routes.EffectRoutes(),
            new appserver.routes.DynamicResRoutes(),
            new appserver.routes.BeatRoutes(),
    };

    /** Path prefix of the short-video service ("sv/" in server-endpoints.md). */
    public static final String SV = "/mfx-shortvideo";
    /** Path prefix of the bunch-video service ("cc/"). */
    public static final String CC = "/shortvideo/chuanchuan";

    /** Handles one request. */
    public interface Handler {
        void handle(Request req) throws Exception;
    }

    private final HttpServer http;
    private final ExecutorService executor = Executors.newFixedThreadPool(4);
    private final Map<String, Handler> routes = new LinkedHashMap<String, Handler>();
    private final Map<String, Handler> prefixes = new LinkedHashMap<String, Handler>();
    private final AtomicInteger inFlight = new AtomicInteger();
    private final List<String> log = new ArrayList<String>();
    private final String url;
    private final Store store;
    private final File uploads;

    private AppServer(int port, String... extraSeedFiles) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        url = "http://127.0.0.1:" + http.getAddress().getPort();
        store = new Store(url);
        store.load(Store.seedFile());
        for (String extra : extraSeedFiles) {
            store.load(new File(extra));
        }
        uploads = java.nio.file.Files.createTempDirectory("appserver-files").toFile();
        final File media = Media.make(store.list("media"));
        prefix("/media/", req -> req.file(Media.find(media, req.path().substring("/media/".length()))));
        prefix("/files/", req -> req.file(Media.find(uploads, req.path().substring("/files/".length()))));
        for (Routes r : ROUTES) {
            r.register(this);
        }
        http.createContext("/", this::dispatch);
        http.setExecutor(executor);
    }

    /** Starts a server on 127.0.0.1:port (0 = a free port) with the seed and the given extra seed files. */
    public static AppServer start(int port, String... extraSeedFiles) {
        try {
            AppServer server = new AppServer(port, extraSeedFiles);
            server.http.start();
            System.out.println("[appserver] listening on " + server.url);
            return server;
        } catch (IOException e) {
            throw new IllegalStateException("appserver could not start", e);
        }
    }

    public String url() {
        return url;
    }

    public Store store() {
        return store;
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /** Requests being answered right now. */
    public int inFlight() {
        return inFlight.get();
    }

    /** "METHOD /path" of every request answered so far, in order. */
    public List<String> requests() {
        synchronized (log) {
            return new ArrayList<String>(log);
        }
    }

    /** Two areas answering one path would hide one of them: each path has one route. */
    private void add(String key, Handler handler) {
        if (routes.put(key, handler) != null) {
            throw new IllegalStateException("two routes for " + key);
        }
    }

    public void get(String path, Handler handler) {
        add("GET " + path, handler);
    }

    public void post(String path, Handler handler) {
        add("POST " + path, handler);
    }

    public void handle(String path, Handler handler) {
        add("* " + path, handler);
    }

    /** Every path starting with prefix. */
    public void prefix(String prefix, Handler handler) {
        prefixes.put(prefix, handler);
    }

    /** Keeps an uploaded file and returns the absolute URL it is served at. */
    public String saveUpload(String name, byte[] data) throws IOException {
        String safe = name.replaceAll("[^A-Za-z0-9._-]", "_");
        long id = store.nextId("files", "id");
        File file = new File(uploads, id + "_" + safe);
        java.nio.file.Files.write(file.toPath(), data);
        com.google.gson.JsonObject item = new com.google.gson.JsonObject();
        item.addProperty("id", id);
        item.addProperty("name", file.getName());
        item.addProperty("size", data.length);
        store.insert("files", item);
        return url + "/files/" + file.getName();
    }

    private Handler find(String method, String path) {
        Handler h = routes.get(method + " " + path);
        if (h == null && "HEAD".equals(method)) {
            h = routes.get("GET " + path);
        }
        if (h == null) {
            h = routes.get("* " + path);
        }
        if (h == null) {
            for (Map.Entry<String, Handler> e : prefixes.entrySet()) {
                if (path.startsWith(e.getKey())) {
                    return e.getValue();
                }
            }
        }
        return h;
    }

    private void dispatch(HttpExchange exchange) {
        inFlight.incrementAndGet();
        try {
            String method = exchange.getRequestMethod();
            String path = exchange.getRequestURI().getRawPath().replaceAll("/{2,}", "/");
            synchronized (log) {
                log.add(method + " " + path);
            }
            Request req = new Request(this, exchange, path);
            Handler h = find(method, path);
            try {
                if (h == null) {
                    System.out.println("[appserver] no route: " + method + " " + exchange.getRequestURI());
                    req.status(404, "no route: " + path);
                } else {
                    synchronized (store) {
                        h.handle(req);
                    }
                }
            } catch (Exception e) {
                System.out.println("[appserver] " + method + " " + path + " failed: " + e);
                e.printStackTrace(System.out);
                req.status(500, String.valueOf(e));
            }
        } catch (Exception e) {
            e.printStackTrace(System.out);
        } finally {
            exchange.close();
            inFlight.decrementAndGet();
        }
    }

    /** Runs the server on its own: {@code AppServer [port [extra-seed.json ...]]}, port 8080 by default. */
    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        start(port, Arrays.copyOfRange(args, Math.min(1, args.length), args.length));
    }
}
