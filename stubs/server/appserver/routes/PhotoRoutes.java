package appserver.routes;

import appserver.AppServer;
import appserver.Request;
import appserver.Routes;
import appserver.Store;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the app server's old photo album: each user's photos ("photos", newest first, the
 * pictures uploaded through /v2/stream_upload) and their comments ("photo_comments").
 */
public class PhotoRoutes implements Routes {

    @Override
    public void register(AppServer server) {
        // PhotoListProtocol (userId, page, pageSize): {count, list:[PhotoInfo]}.
        server.post("/mfx/photo/album/list", req -> {
            List<JsonObject> photos = new ArrayList<JsonObject>();
            for (JsonObject photo : req.store().findAll("photos", "userId", req.longParam("userId", 0))) {
                JsonObject item = Store.copy(photo);
                item.addProperty("discussCount", req.store().findAll("photo_comments", "photoId", photo.get("photoId")).size());
                photos.add(item);
            }
            req.ok(req.cl(photos));
        });
        // UploadPhotoProtocol (kugouId, token, photoName, url "/v2/<bucket>/<file>", size).
        server.post("/mfx/photo/album/add", req -> {
            JsonObject user = user(req);
            if (user == null) {
                return;
            }
            String url = req.param("url", "");
            if (url.startsWith("/v2/")) {
                url = req.server().url() + "/files/" + url.substring(url.lastIndexOf('/') + 1);
            }
            JsonObject photo = new JsonObject();
            photo.addProperty("photoId", req.store().nextId("photos", "photoId"));
            photo.add("userId", user.get("userid"));
            photo.addProperty("url", url);
            photo.addProperty("urlThumb", url);
            photo.addProperty("photoName", req.param("photoName", ""));
            req.store().insert("photos", photo, true);
            req.ok(Store.copy(photo));
        });
        // DeletePhotoProtocol (kugouId, token, photoId): only the owner's own photo.
        server.post("/mfx/photo/album/delete", req -> {
            JsonObject user = user(req);
            if (user == null) {
                return;
            }
            JsonObject photo = req.store().find("photos", "photoId", req.longParam("photoId", 0));
            if (photo == null || !photo.get("userId").equals(user.get("userid"))) {
                req.fail(1100030, "相片不存在");
                return;
            }
            req.store().list("photos").remove(photo);
            req.store().delete("photo_comments", "photoId", photo.get("photoId"));
            req.ok(null);
        });
        // PhotoCommentListProtocol (photoId, page, pageSize): {count, list:[PhotoCommentInfo]}.
        server.post("/mfx/photo/comment/list", req ->
                req.ok(req.cl(req.store().findAll("photo_comments", "photoId", req.longParam("photoId", 0)))));
        // SetCommentProtocol (photoId, content, kugouId, token): the new PhotoCommentInfo.
        server.post("/mfx/photo/comment/add", req -> {
            JsonObject user = user(req);
            if (user == null) {
                return;
            }
            JsonObject photo = req.store().find("photos", "photoId", req.longParam("photoId", 0));
            String content = req.param("content", "").trim();
            if (photo == null || content.isEmpty()) {
                req.fail(1100031, photo == null ? "相片不存在" : "评论内容不能为空");
                return;
            }
            JsonObject comment = new JsonObject();
            comment.addProperty("commentId", req.store().nextId("photo_comments", "commentId"));
            comment.add("photoId", photo.get("photoId"));
            comment.add("userId", user.get("userid"));
            comment.addProperty("nickName", Store.str(user, "nickname"));
            comment.addProperty("userLogo", Store.str(user, "img"));
            comment.addProperty("content", content);
            comment.addProperty("addTime", System.currentTimeMillis());
            req.store().insert("photo_comments", comment, true);
            req.ok(Store.copy(comment));
        });
    }

    /** The logged-in user the request names (kugouId and its token); answers the failure itself. */
    private static JsonObject user(Request req) throws IOException {
        JsonObject user = req.store().find("users", "userid", req.longParam("kugouId", 0));
        if (user == null || Store.str(user, "token").isEmpty() || !Store.str(user, "token").equals(req.param("token", ""))) {
            req.fail(1100005, "登录已失效，请重新登录");
            return null;
        }
        return user;
    }
}
