package appserver.routes;

import appserver.AppServer;
import appserver.Request;
import appserver.Routes;
import appserver.Store;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * Stand-in for the user center's login side (login, SMS and image codes, register) and for the
 * app server's after-login user info, answered from the seed's "users" (userid is both the
 * account id and the app's user id; passwords are kept plain in "password" or as their MD5 in
 * "pwd_md5", the client sends the MD5). Rules: a wrong password answers 34182; three wrong
 * passwords in a row make the account ask for the image code (30701) until one login passes; a
 * user with "device_check" logs in by password only from a device ("mid") in its "devices", else
 * 30768 with its mobile, and the SMS login with auto=1 adds the device; a user with no mobile
 * must bind one in the password login (30798, then p2 mobile+code); a number with several
 * accounts answers 34175 with the list until one is chosen. SMS codes: wrong 20021, expired
 * 20020; image codes are kept in "captchas".
 */
public class LoginRoutes implements Routes {

    @Override
    public void register(AppServer server) {
        server.post("/v8/login_by_pwd", LoginRoutes::loginByPassword);
        server.post("/v6/login_by_verifycode", LoginRoutes::loginByCode);
        server.post("/v4/login_by_token", req -> {
            JsonObject user = req.store().find("users", "userid", req.longParam("userid", 0));
            String token = req.param("token", "");
            if (user == null || token.isEmpty() || !token.equals(Store.str(user, "token"))) {
                req.userFail(20018, "登录已失效，请重新登录");
            } else {
                req.userOk(loginData(user));
            }
        });
        server.post("/v5/login_by_openplat", req -> req.userFail(30703, "不支持该登录方式"));
        server.post("/v7/send_mobile_code", req -> {
            String mobile = req.param("mobile", "");
            if (!mobile.matches("1\\d{10}")) {
                req.userFail(20010, "请填写有效的手机号码");
                return;
            }
            req.store().sendCode(mobile);
            JsonObject data = new JsonObject();
            data.addProperty("count", 1);
            data.addProperty("businessid", req.intParam("businessid", 0));
            req.userOk(data);
        });
        server.post("/v1/check_mobile_code", req -> {
            String result = peekCode(req.store(), req.param("mobile", ""), req.param("code", ""));
            if (result == null) {
                req.userOk(null);
            } else {
                codeFail(req, result);
            }
        });
        server.post("/v1/check_mobile_registered", req -> {
            JsonObject data = new JsonObject();
            data.addProperty("isreg", req.store().find("users", "mobile", req.param("mobile", "")) != null ? 1 : 0);
            req.userOk(data);
        });
        server.get("/v2/get_img_code_ex", LoginRoutes::imageCode);
        server.post("/v2/reg_by_mobile_code", req -> {
            String mobile = req.param("mobile", "");
            String check = useCode(req.store(), mobile, req.param("code", ""));
            if (check != null) {
                codeFail(req, check);
            } else if (req.store().find("users", "mobile", mobile) != null) {
                req.userFail(20017, "该手机号已注册");
            } else {
                req.userOk(loginData(newUser(req, mobile, mobile)));
            }
        });
        server.post("/v1/reg_by_username", req -> {
            String name = unescape(req.param("username", ""));
            if (name.isEmpty() || req.store().find("users", "username", name) != null) {
                req.userFail(20017, "该账号已注册");
            } else {
                req.userOk(loginData(newUser(req, name, "")));
            }
        });

        // The app server's user info after every login.
        server.post("/mfx/user/login/userinfo", req -> {
            JsonObject user = req.store().find("users", "userid", req.longParam("kugouId", 0));
            if (user == null || !Store.str(user, "token").equals(req.param("token", ""))) {
                req.fail(1100005, "token已过期，请重新登录");
                return;
            }
            JsonObject data = new JsonObject();
            data.addProperty("userId", user.get("userid").getAsLong());
            data.addProperty("isNew", "1".equals(Store.str(user, "is_new")) ? 1 : 0);
            user.addProperty("is_new", 0);
            req.ok(data);
        });
        server.post("/mfx/mfx-user/user/getLoginUserInfo", req -> {
            JsonObject user = req.store().find("users", "userid", req.longParam("userId", 0));
            if (user == null) {
                req.fail(1100001, "用户不存在");
                return;
            }
            JsonObject data = new JsonObject();
            data.addProperty("userId", user.get("userid").getAsLong());
            data.addProperty("kugouId", user.get("userid").getAsLong());
            data.addProperty("userName", Store.str(user, "username"));
            data.addProperty("nickName", Store.str(user, "nickname"));
            data.addProperty("userLogo", Store.str(user, "img"));
            data.addProperty("userLogoM", Store.str(user, "img"));
            data.addProperty("sex", user.has("sex") ? user.get("sex").getAsInt() : 0);
            data.addProperty("location", Store.str(user, "location"));
            data.addProperty("fansCount", req.store().findAll("follows", "follow_kugou_id", user.get("userid")).size());
            data.addProperty("followCount", req.store().findAll("follows", "kugou_id", user.get("userid")).size());
            req.ok(data);
        });
        server.post("/mfx/mfx-user/user/getMfxLoginExtUserInfo", req -> {
            JsonObject user = req.store().find("users", "userid", req.longParam("userId", 0));
            if (user == null) {
                req.fail(1100001, "用户不存在");
                return;
            }
            JsonObject data = new JsonObject();
            data.addProperty("vip", user.has("vip_type") ? user.get("vip_type").getAsInt() : 0);
            data.addProperty("opusCount", req.store().findAll("videos", "kugou_id", user.get("userid")).size());
            req.ok(data);
        });
        server.post("/shortvideo/listen-focus/star/isStar", req -> {
            JsonArray list = new JsonArray();
            for (String id : req.param("kugouIdStr", "").split(",")) {
                JsonObject user = req.store().find("users", "userid", id.trim());
                if (user != null) {
                    JsonObject o = new JsonObject();
                    o.add("kugouId", user.get("userid"));
                    o.addProperty("isStar", "true".equals(Store.str(user, "is_star")));
                    list.add(o);
                }
            }
            req.ok(list);
        });
        server.post(AppServer.SV + "/ad/event/report", req -> {
            JsonObject event = new JsonObject();
            event.addProperty("type", req.param("type", ""));
            event.addProperty("pid", req.param("pid", ""));
            req.store().insert("ad_events", event);
            req.ok(null);
        });
        // The accounts of one number, as the app shows them in its multi-account choice.
        server.get("/mfx-user/cdn/user/getUserForMobileNumLogin", req -> {
            JsonArray list = new JsonArray();
            for (String id : req.param("kugouIds", "").split(",")) {
                JsonObject user = req.store().find("users", "userid", id.trim());
                if (user != null) {
                    JsonObject o = new JsonObject();
                    o.add("kugouId", user.get("userid"));
                    o.addProperty("nickName", Store.str(user, "nickname"));
                    o.addProperty("userLogo", Store.str(user, "img"));
                    list.add(o);
                }
            }
            req.ok(list);
        });
    }

    private static void loginByPassword(Request req) throws IOException {
        Store store = req.store();
        String name = unescape(req.param("username", ""));
        JsonObject user = store.find("users", "username", name);
        if (user == null && !name.isEmpty()) {
            user = store.find("users", "mobile", name);
        }
        if (user == null) {
            req.userFail(30702, "账号不存在");
            return;
        }
        if (user.has("fails") && user.get("fails").getAsInt() >= 3) {
            String key = req.param("verifykey", "");
            JsonObject captcha = key.isEmpty() ? null : store.find("captchas", "verifykey", key);
            if (req.param("verifycode", "").isEmpty()) {
                req.userFail(30701, "请输入验证码");
                return;
            }
            if (captcha == null || !Store.str(captcha, "code").equalsIgnoreCase(req.param("verifycode"))) {
                store.delete("captchas", "verifykey", key);
                req.userFail(20021, "验证码错误");
                return;
            }
            store.delete("captchas", "verifykey", key);
        }
        if (!passwordMatches(user, req.param("pwd", ""))) {
            user.addProperty("fails", user.has("fails") ? user.get("fails").getAsInt() + 1 : 1);
            req.userFail(34182, "密码错误");
            return;
        }
        if (Store.str(user, "mobile").isEmpty()) {
            String mobile = req.param("mobile", "");
            if (mobile.isEmpty()) {
                req.userFail(30798, "请先绑定手机号");
                return;
            }
            String check = useCode(store, mobile, req.param("code", ""));
            if (check != null) {
                codeFail(req, check);
                return;
            }
            user.addProperty("mobile", mobile);
        }
        if ("true".equals(Store.str(user, "device_check")) && !knowsDevice(user, req.param("mid", ""))) {
            JsonObject data = new JsonObject();
            data.addProperty("mobile", Store.str(user, "mobile"));
            JsonObject o = new JsonObject();
            o.addProperty("status", 0);
            o.addProperty("error_code", 30768);
            o.addProperty("error_msg", "新设备登录，请验证手机号");
            o.addProperty("data", data.toString());
            req.raw(200, o);
            return;
        }
        user.addProperty("fails", 0);
        req.userOk(loginData(freshToken(store, user)));
    }

    private static void loginByCode(Request req) throws IOException {
        Store store = req.store();
        String mobile = req.param("mobile", "");
        String code = req.param("code", "");
        String check = peekCode(store, mobile, code);
        if (check != null) {
            codeFail(req, check);
            return;
        }
        List<JsonObject> accounts = store.findAll("users", "mobile", mobile);
        if (accounts.isEmpty()) {
            req.userFail(30702, "该手机号未注册");
            return;
        }
        JsonObject user = accounts.get(0);
        long chosen = req.longParam("userid", 0);
        if (accounts.size() > 1) {
            user = chosen > 0 ? store.find("users", "userid", chosen) : null;
            if (user == null || !mobile.equals(Store.str(user, "mobile"))) {
                JsonArray list = new JsonArray();
                for (JsonObject a : accounts) {
                    JsonObject o = new JsonObject();
                    o.add("userid", a.get("userid"));
                    o.addProperty("username", Store.str(a, "username"));
                    o.addProperty("nickname", Store.str(a, "nickname"));
                    o.addProperty("pic", Store.str(a, "img"));
                    list.add(o);
                }
                JsonObject data = new JsonObject();
                data.add("info_list", list);
                JsonObject o = new JsonObject();
                o.addProperty("status", 0);
                o.addProperty("error_code", 34175);
                o.addProperty("error_msg", "该手机号绑定了多个账号");
                o.addProperty("data", data.toString());
                req.raw(200, o);
                return;
            }
        }
        useCode(store, mobile, code);
        if (req.intParam("auto", 0) == 1 && !knowsDevice(user, req.param("mid", ""))) {
            JsonArray devices = user.has("devices") ? user.getAsJsonArray("devices") : new JsonArray();
            devices.add(new JsonPrimitive(req.param("mid", "")));
            user.add("devices", devices);
        }
        req.userOk(loginData(freshToken(store, user)));
    }

    /** GET the image code: a new key and its picture (Base64 PNG); the code is kept with the key. */
    private static void imageCode(Request req) throws IOException {
        String chars = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        StringBuilder code = new StringBuilder();
        String token = req.store().newToken();
        for (int i = 0; i < 4; i++) {
            code.append(chars.charAt(Math.abs(token.charAt(i * 2) * 31 + token.charAt(i * 2 + 1)) % chars.length()));
        }
        String key = req.store().newToken();
        JsonObject captcha = new JsonObject();
        captcha.addProperty("verifykey", key);
        captcha.addProperty("code", code.toString());
        req.store().insert("captchas", captcha);
        System.out.println("[appserver] image code " + key + ": " + code);
        BufferedImage image = new BufferedImage(120, 48, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 120, 48);
        g.setColor(Color.BLACK);
        g.setFont(new Font(Font.MONOSPACED, Font.BOLD, 28));
        g.drawString(code.toString(), 14, 34);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        JsonObject data = new JsonObject();
        data.addProperty("verifykey", key);
        data.addProperty("verifycode", Base64.getEncoder().encodeToString(png.toByteArray()));
        data.addProperty("url", "");
        req.userOk(data);
    }

    /** The login reply: {userid, token, username, nickname, sex, vip_type}. */
    static JsonObject loginData(JsonObject user) {
        JsonObject data = new JsonObject();
        data.add("userid", user.get("userid"));
        data.addProperty("token", Store.str(user, "token"));
        data.addProperty("username", Store.str(user, "username"));
        data.addProperty("nickname", Store.str(user, "nickname"));
        data.addProperty("sex", user.has("sex") ? user.get("sex").getAsInt() : 0);
        data.addProperty("vip_type", user.has("vip_type") ? user.get("vip_type").getAsInt() : 0);
        return data;
    }

    private static JsonObject freshToken(Store store, JsonObject user) {
        user.addProperty("token", store.newToken());
        return user;
    }

    private static JsonObject newUser(Request req, String username, String mobile) {
        Store store = req.store();
        JsonObject user = new JsonObject();
        long id = store.nextId("users", "userid");
        user.addProperty("userid", id);
        user.addProperty("username", username);
        user.addProperty("pwd_md5", req.param("pwd", ""));
        user.addProperty("mobile", mobile);
        user.addProperty("token", store.newToken());
        String nickname = unescape(req.param("nickname", ""));
        user.addProperty("nickname", nickname.isEmpty() ? "用户" + id : nickname);
        user.addProperty("sex", Math.max(0, req.intParam("sex", 0)));
        user.addProperty("vip_type", 0);
        user.addProperty("img", "");
        user.addProperty("sign", "");
        user.addProperty("is_new", 1);
        return store.insert("users", user);
    }

    /** Whether md5 (the client's MD5 of the password) is this user's password. */
    static boolean passwordMatches(JsonObject user, String md5) {
        if (md5.isEmpty()) {
            return false;
        }
        String plain = Store.str(user, "password");
        return md5.equalsIgnoreCase(Store.str(user, "pwd_md5")) || (!plain.isEmpty() && md5.equalsIgnoreCase(md5(plain)));
    }

    /** Checks an SMS code without using it up: null when right, else "wrong" or "expired". */
    static String peekCode(Store store, String mobile, String code) {
        JsonObject item = store.find("codes", "mobile", mobile);
        if (item == null || code.isEmpty() || !Store.str(item, "code").equals(code)) {
            return "wrong";
        }
        return item.get("expires").getAsLong() < System.currentTimeMillis() ? "expired" : null;
    }

    /** Checks an SMS code and uses it up when right: null when right, else "wrong" or "expired". */
    static String useCode(Store store, String mobile, String code) {
        String result = store.checkCode(mobile, code);
        return "ok".equals(result) ? null : result;
    }

    static void codeFail(Request req, String result) throws IOException {
        if ("expired".equals(result)) {
            req.userFail(20020, "验证码已过期，请重新获取");
        } else {
            req.userFail(20021, "验证码错误");
        }
    }

    private static boolean knowsDevice(JsonObject user, String mid) {
        if (user.has("devices")) {
            for (com.google.gson.JsonElement d : user.getAsJsonArray("devices")) {
                if (d.getAsString().equals(mid)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Undoes the client's \\uXXXX escapes of non-ASCII names. */
    static String unescape(String s) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            if (s.startsWith("\\u", i) && i + 6 <= s.length()) {
                sb.append((char) Integer.parseInt(s.substring(i + 2, i + 6), 16));
                i += 5;
            } else {
                sb.append(s.charAt(i));
            }
        }
        return sb.toString();
    }

    static String md5(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
