package appserver.routes;

import appserver.AppServer;
import appserver.Request;
import appserver.Routes;
import appserver.Store;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Stand-in for the user center's account side (bound phone, password) and the app server's
 * profile updates and picture upload, answered from and written to the seed's "users". The
 * user-center calls name the account by "userid" and prove it by its token where the app sends
 * one; SMS codes are checked against the store's codes (wrong 20021, expired 20020). A password
 * change keeps the new MD5 in "pwd_md5" and ends the account's token. An uploaded picture is kept
 * with the server's files; the "/v2/bucket/name" address the app then saves as its avatar is
 * stored as the absolute address the file is served at.
 */
public class UserRoutes implements Routes {

    @Override
    public void register(AppServer server) {
        server.post("/v1/get_bind_status", req -> {
            JsonObject user = account(req);
            if (user != null) {
                JsonObject data = new JsonObject();
                data.addProperty("bindmobile", Store.str(user, "mobile").isEmpty() ? 0 : 1);
                req.userOk(data);
            }
        });
        server.post("/v1/get_login_mobile", req -> {
            JsonObject user = account(req);
            if (user != null) {
                JsonObject data = new JsonObject();
                data.addProperty("login_mobile", Store.str(user, "mobile"));
                req.userOk(data);
            }
        });
        server.post("/v1/get_pwd_status", req -> {
            JsonObject user = account(req);
            if (user != null) {
                // 0: the account has a password, 1: it has none yet (registered by SMS code).
                boolean has = !Store.str(user, "password").isEmpty()
                        || !(Store.str(user, "pwd_md5").isEmpty() || LoginRoutes.passwordMatches(user, LoginRoutes.md5("")));
                req.userOk(new com.google.gson.JsonPrimitive(has ? 0 : 1));
            }
        });
        server.post("/v2/bind_mobile", req -> {
            JsonObject user = req.store().find("users", "userid", req.longParam("userid", 0));
            String mobile = req.param("mobile", "");
            if (user == null) {
                req.userFail(30702, "账号不存在");
            } else if (!Store.str(user, "mobile").isEmpty()) {
                req.userFail(30799, "该账号已绑定手机号");
            } else if (!req.param("pwd", "").isEmpty() && !LoginRoutes.passwordMatches(user, req.param("pwd"))) {
                req.userFail(30730, "密码错误");
            } else {
                String check = LoginRoutes.useCode(req.store(), mobile, req.param("code", ""));
                if (check != null) {
                    LoginRoutes.codeFail(req, check);
                } else {
                    user.addProperty("mobile", mobile);
                    req.userOk(null);
                }
            }
        });
        server.post("/v1/change_mobile", req -> {
            JsonObject user = req.store().find("users", "userid", req.longParam("userid", 0));
            String oldMobile = req.param("old_mobile", "");
            String newMobile = req.param("new_mobile", "");
            if (user == null || !oldMobile.equals(Store.str(user, "mobile"))) {
                req.userFail(30734, "原手机号不正确");
                return;
            }
            String check = LoginRoutes.peekCode(req.store(), oldMobile, req.param("old_code", ""));
            if (check == null) {
                check = LoginRoutes.peekCode(req.store(), newMobile, req.param("new_code", ""));
            }
            if (check != null) {
                LoginRoutes.codeFail(req, check);
                return;
            }
            LoginRoutes.useCode(req.store(), oldMobile, req.param("old_code"));
            LoginRoutes.useCode(req.store(), newMobile, req.param("new_code"));
            user.addProperty("mobile", newMobile);
            req.userOk(null);
        });
        server.post("/v1/modify_pwd", req -> {
            JsonObject user = req.store().find("users", "userid", req.longParam("userid", 0));
            if (user == null || !LoginRoutes.passwordMatches(user, req.param("pwd", ""))) {
                req.userFail(30730, "原密码错误");
                return;
            }
            JsonObject packed = JsonParser.parseString(new String(Base64.getDecoder().decode(req.param("new_p", "")),
                    StandardCharsets.UTF_8)).getAsJsonObject();
            String newPwd = Store.str(packed, "new_pwd");
            if (newPwd.isEmpty()) {
                req.userFail(30731, "新密码不能为空");
                return;
            }
            user.remove("password");
            user.addProperty("pwd_md5", newPwd);
            user.addProperty("token", "");
            req.userOk(null);
        });

        // Profile edits on the app server; the user is the one whose token the request carries.
        server.post("/mfx/api_update_user_profile", req -> {
            JsonObject user = req.user();
            if (user == null) {
                req.fail(1100005, "登录已失效，请重新登录");
                return;
            }
            String nickname = req.param("nickName");
            if (nickname != null) {
                JsonObject other = req.store().find("users", "nickname", nickname);
                if (other != null && other != user) {
                    req.fail(1100012, "该昵称已被使用");
                    return;
                }
                user.addProperty("nickname", nickname);
            }
            String logo = req.param("userLogo");
            if (logo != null) {
                // "/v2/<bucket>/<name>" of an upload: the file is served at {server}/files/<name>.
                user.addProperty("img", logo.startsWith("/v2/")
                        ? req.server().url() + "/files/" + logo.substring(logo.lastIndexOf('/') + 1) : logo);
            }
            if (req.param("sex") != null) {
                user.addProperty("sex", req.intParam("sex", 0));
            }
            if (req.param("location") != null) {
                user.addProperty("location", req.param("location"));
            }
            req.ok(null);
        });
        server.post(AppServer.SV + "/user/sign/update", req -> {
            JsonObject user = req.user();
            if (user == null) {
                req.fail(1100005, "登录已失效，请重新登录");
                return;
            }
            user.addProperty("sign", req.param("userSign", ""));
            req.ok(null);
        });
        // The picture server: a multipart "file" into a bucket, for the user whose token it carries.
        server.post("/v2/stream_upload", req -> {
            JsonObject user = req.store().find("users", "userid", req.longParam("kugouId", 0));
            byte[] file = req.file("file");
            if (user == null || !Store.str(user, "token").equals(req.param("token", "")) || file == null || file.length == 0) {
                JsonObject o = new JsonObject();
                o.addProperty("status", 0);
                o.addProperty("error_code", user == null ? 20018 : 20001);
                o.addProperty("error_msg", "上传失败");
                req.raw(200, o);
                return;
            }
            String url = req.server().saveUpload(req.param("bucket", "pic") + "." + req.param("extendname", "jpg"), file);
            JsonObject data = new JsonObject();
            data.addProperty("filename", url.substring(url.lastIndexOf('/') + 1));
            JsonObject o = new JsonObject();
            o.addProperty("status", 1);
            o.add("data", data);
            req.raw(200, o);
        });
    }

    /** The account named by "userid" whose token the request carries; answers the failure itself. */
    private static JsonObject account(Request req) throws IOException {
        JsonObject user = req.store().find("users", "userid", req.longParam("userid", 0));
        if (user == null || Store.str(user, "token").isEmpty() || !Store.str(user, "token").equals(req.param("token", ""))) {
            req.userFail(20018, "登录已失效，请重新登录");
            return null;
        }
        return user;
    }
}
