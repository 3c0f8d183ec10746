package appserver.routes;

import appserver.AppServer;
import appserver.Request;
import appserver.Routes;
import appserver.Store;

import com.google.gson.JsonObject;

import java.io.IOException;

/**
 * Stand-in for the app server's settings endpoints: the update check against the newest of the
 * seed's "versions", and the feedback, complaints and video reports the user sends, kept in the
 * "feedbacks" and "reports" collections, with the pictures uploaded for them.
 */
public class SettingsRoutes implements Routes {

    @Override
    public void register(AppServer server) {
        // UpgradeRequest (version = the app's version code): {} when the app is current, else the
        // newest version's {newVersion, forceUpdate, setupFile, description}.
        server.get(AppServer.SV + "/conf/version/upgrade", req -> {
            JsonObject newest = null;
            for (JsonObject v : req.store().list("versions")) {
                if (newest == null || v.get("newVersion").getAsInt() > newest.get("newVersion").getAsInt()) {
                    newest = v;
                }
            }
            if (newest == null || newest.get("newVersion").getAsInt() <= req.intParam("version", 0)) {
                req.ok(new JsonObject());
            } else {
                req.ok(Store.copy(newest));
            }
        });
        // FeedbackProtocol, FeedbackSubmitter: kugouId (0 for a guest), content, contact, imgs, type.
        server.post(AppServer.SV + "/feedback/submit", req -> keep(req, "feedbacks", "feedback"));
        server.post(AppServer.SV + "/feedback/complaint", req -> keep(req, "feedbacks", "complaint"));
        server.post(AppServer.SV + "/feedback/video/complaint", req -> keep(req, "feedbacks", "video_complaint"));
        // PhotoUploader: a picture (multipart "file") of feedback or a report, sent with kugouId and
        // token (a guest's kugouId is 0); kept and served at {server}/files/NAME, answered as {url}.
        server.post(AppServer.SV + "/feedback/image/upload", req -> {
            byte[] file = req.file("file");
            JsonObject user = req.store().find("users", "userid", req.longParam("kugouId", 0));
            if (req.longParam("kugouId", 0) != 0 && (user == null || !Store.str(user, "token").equals(req.param("token", "")))) {
                req.fail(Request.NOT_LOGGED_IN, "请先登录");
            } else if (file == null || file.length == 0) {
                req.fail(1100021, "请选择图片");
            } else {
                JsonObject data = new JsonObject();
                data.addProperty("url", req.server().saveUpload(req.param("file.filename", "feedback.jpg"), file));
                req.ok(data);
            }
        });
        // ReportProtocol: kugouId, videoId, content, imgs, type (2-5 a reason, 6 a photo or user).
        server.post(AppServer.SV + "/video/report", req -> keep(req, "reports", "report"));
    }

    /** Keeps what was sent (its text is required) and answers with the new item's id. */
    private static void keep(Request req, String kind, String what) throws IOException {
        if (req.param("content", "").trim().isEmpty()) {
            req.fail(1100020, "请填写内容");
            return;
        }
        JsonObject item = new JsonObject();
        item.addProperty("id", req.store().nextId(kind, "id"));
        item.addProperty("kind", what);
        for (String field : new String[]{"kugouId", "videoId", "originVideoId", "content", "contact", "imgs", "type"}) {
            if (req.param(field) != null) {
                item.addProperty(field, req.param(field));
            }
        }
        req.store().insert(kind, item);
        JsonObject data = new JsonObject();
        data.addProperty("id", item.get("id").getAsLong());
        req.ok(data);
    }
}
