package appserver.routes;

import appserver.AppServer;
import appserver.Request;
import appserver.Routes;
import appserver.Store;

import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for the app server's file upload service: the upload authorization (AuthRequest), the
 * multipart video upload (MultipartInitiator, UploadManager's parts and complete) and the single
 * picture upload (covers). Every upload request must carry, in its Authorization header, an
 * authorization handed out for that file name; finished files are kept with
 * {@link AppServer#saveUpload} and answered with the URL they are served at.
 */
public class UploadRoutes implements Routes {

    /** upload_id → the parts received so far, by part number. */
    private final Map<Long, TreeMap<Integer, byte[]>> parts = new HashMap<Long, TreeMap<Integer, byte[]>>();

    @Override
    public void register(AppServer server) {
        // AuthRequest (filename, type 1 video/audio, 2 picture): data {auth} for the logged-in user.
        server.post(AppServer.SV + "/upload/auth", req -> {
            JsonObject user = req.user();
            String filename = req.param("filename", "");
            if (user == null) {
                req.fail(1100001, "请先登录");
                return;
            }
            if (filename.isEmpty()) {
                req.fail(100002, "缺少文件名");
                return;
            }
            JsonObject auth = new JsonObject();
            auth.addProperty("auth", req.store().newToken());
            auth.addProperty("filename", filename);
            auth.addProperty("type", req.intParam("type", 1));
            auth.addProperty("userid", Store.str(user, "userid"));
            req.store().insert("auths", auth);
            JsonObject data = new JsonObject();
            data.addProperty("auth", Store.str(auth, "auth"));
            req.ok(data);
        });
        // MultipartInitiator (sent as a POST with the query): {error_code, data{upload_id,
        // external_host, xbssfilename}}; a file of that name kept before is not sent again
        // (xbssfilename is its address).
        server.handle("/multipart/initiate", req -> {
            String filename = req.param("filename", "");
            if (!authorized(req, filename)) {
                return;
            }
            JsonObject data = new JsonObject();
            long uploadId = req.store().nextId("multiparts", "upload_id");
            JsonObject upload = new JsonObject();
            upload.addProperty("upload_id", uploadId);
            upload.addProperty("filename", filename);
            req.store().insert("multiparts", upload);
            parts.put(uploadId, new TreeMap<Integer, byte[]>());
            data.addProperty("upload_id", String.valueOf(uploadId));
            data.addProperty("external_host", "media-upload.example");
            JsonObject kept = req.store().find("files", "upload_name", filename);
            data.addProperty("xbssfilename", kept == null ? "" : Store.str(kept, "link"));
            req.raw(200, answer(0, data));
        });
        // One part of a multipart upload, the raw bytes as the body.
        server.post("/multipart/upload", req -> {
            TreeMap<Integer, byte[]> received = parts.get(req.longParam("upload_id", -1));
            if (!authorized(req, req.param("filename", ""))) {
                return;
            }
            if (received == null) {
                req.raw(404, answer(40004, null));
                return;
            }
            received.put(req.intParam("partnumber", 0), req.body());
            req.raw(200, answer(0, null));
        });
        // Joins the parts once all partnumber of them are in and the md5 matches: {data{link}}.
        server.handle("/multipart/complete", req -> {
            long uploadId = req.longParam("upload_id", -1);
            String filename = req.param("filename", "");
            TreeMap<Integer, byte[]> received = parts.get(uploadId);
            if (!authorized(req, filename)) {
                return;
            }
            int count = req.intParam("partnumber", 0);
            if (received == null || received.size() != count || received.firstKey() != 1 || received.lastKey() != count) {
                req.raw(200, answer(40005, null));
                return;
            }
            ByteArrayOutputStream whole = new ByteArrayOutputStream();
            for (byte[] part : received.values()) {
                whole.write(part);
            }
            byte[] bytes = whole.toByteArray();
            if (!md5(bytes).equalsIgnoreCase(req.param("md5", ""))) {
                req.raw(200, answer(40006, null));
                return;
            }
            parts.remove(uploadId);
            req.raw(200, answer(0, link(req, filename, bytes)));
        });
        // A picture in one piece (covers): filename and extendname in the query, the bytes as body.
        server.post("/upload", req -> {
            String filename = req.param("filename", "");
            if (!authorized(req, filename)) {
                return;
            }
            if (req.body().length == 0) {
                req.raw(200, answer(40007, null));
                return;
            }
            req.raw(200, answer(0, link(req, filename, req.body())));
        });
    }

    /** True when the Authorization header is one handed out for this file name; else answers 401. */
    private static boolean authorized(Request req, String filename) throws java.io.IOException {
        JsonObject auth = req.store().find("auths", "auth", String.valueOf(req.header("Authorization")));
        if (auth != null && Store.str(auth, "filename").equals(filename)) {
            return true;
        }
        req.raw(401, answer(40001, null));
        return false;
    }

    /** Keeps the file and answers {link}. */
    private static JsonObject link(Request req, String filename, byte[] bytes) throws java.io.IOException {
        String url = req.server().saveUpload(filename, bytes);
        JsonObject file = req.store().list("files").get(req.store().list("files").size() - 1);
        file.addProperty("upload_name", filename);
        file.addProperty("link", url);
        JsonObject data = new JsonObject();
        data.addProperty("link", url);
        return data;
    }

    private static JsonObject answer(int errorCode, JsonObject data) {
        JsonObject o = new JsonObject();
        o.addProperty("error_code", errorCode);
        if (data != null) {
            o.add("data", data);
        }
        return o;
    }

    private static String md5(byte[] bytes) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
