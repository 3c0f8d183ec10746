package appserver.routes;

import appserver.AppServer;
import appserver.Routes;
import appserver.Store;

import com.google.gson.JsonObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Stand-in for the user center's password login: the "users" collection holds each user's
 * password; the app sends its MD5 in p2.pwd.
 */
public class PasswordLoginRoutes implements Routes {

    /** The user center's "wrong password" code (AccountNumberLoginFragment shows its dialog for it). */
    static final int WRONG_PASSWORD = 34182;

    @Override
    public void register(AppServer server) {
        // LoginApi.loginByPassword: username (account name or mobile) and p2 {pwd} ->
        // {userid, token, username, nickname, sex, vip_type}; each login gets a new token.
        server.post("/v8/login_by_pwd", req -> {
            String name = req.param("username", "");
            JsonObject user = req.store().find("users", "username", name);
            if (user == null) {
                user = req.store().find("users", "mobile", name);
            }
            if (user == null || !md5(Store.str(user, "password")).equalsIgnoreCase(req.param("pwd", ""))) {
                req.userFail(WRONG_PASSWORD, "账号或密码错误");
                return;
            }
            user.addProperty("token", req.store().newToken());
            JsonObject data = new JsonObject();
            for (String field : new String[]{"userid", "token", "username", "nickname", "sex", "vip_type"}) {
                data.add(field, user.get(field));
            }
            req.userOk(data);
        });
    }

    static String md5(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        return String.format("%032x", new BigInteger(1, digest));
    }
}
