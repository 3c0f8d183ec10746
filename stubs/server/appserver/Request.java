package appserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the app server's view of one request: the params of every family merged, the
 * logged-in user, paging, and the answers in the three wire families the app parses.
 */
public class Request {

    public static final Gson GSON = new Gson();

    private final AppServer server;
    private final HttpExchange exchange;
    private final String path;
    private final Map<String, String> params = new LinkedHashMap<String, String>();
    private final Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
    private byte[] body = new byte[0];

    Request(AppServer server, HttpExchange exchange, String path) throws IOException {
        this.server = server;
        this.exchange = exchange;
        this.path = path;
        parseForm(exchange.getRequestURI().getRawQuery());
        body = readAll(exchange.getRequestBody());
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        String text = new String(body, StandardCharsets.UTF_8).trim();
        if (type.startsWith("multipart/")) {
            parseMultipart(type.substring(type.indexOf("boundary=") + 9).replace("\"", ""));
        } else if (text.startsWith("{")) {
            mergeJson(JsonParser.parseString(text).getAsJsonObject());
            for (String secret : new String[]{"p", "p2", "p3"}) {
                // The user center packs its secret fields as Base64(JSON) in p, p2 or p3.
                String packed = params.get(secret);
                if (packed != null && !packed.isEmpty()) {
                    try {
                        mergeJson(JsonParser.parseString(new String(Base64.getDecoder().decode(packed),
                                StandardCharsets.UTF_8)).getAsJsonObject());
                    } catch (RuntimeException notPacked) {
                        // a plain value of that name
                    }
                }
            }
        } else if (type.startsWith("application/x-www-form-urlencoded")) {
            parseForm(text);
        }
    }

    public AppServer server() {
        return server;
    }

    public Store store() {
        return server.store();
    }

    public String method() {
        return exchange.getRequestMethod();
    }

    /** The path with doubled slashes collapsed, without the query. */
    public String path() {
        return path;
    }

    public String header(String name) {
        return exchange.getRequestHeaders().getFirst(name);
    }

    public byte[] body() {
        return body;
    }

    /** A file part of a multipart body, or null. */
    public byte[] file(String field) {
        return files.get(field);
    }

    public Map<String, String> params() {
        return params;
    }

    /** A param from the query, the form or JSON body, or p/p2/p3; null when absent. */
    public String param(String name) {
        return params.get(name);
    }

    public String param(String name, String def) {
        String v = params.get(name);
        return v == null || v.isEmpty() ? def : v;
    }

    public long longParam(String name, long def) {
        try {
            return Long.parseLong(param(name, String.valueOf(def)).trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public int intParam(String name, int def) {
        return (int) longParam(name, def);
    }

    /**
     * The logged-in user: the user whose token the request carries ("token", also inside p/p3), or,
     * for a request that carries no token (the signed GETs), the user whose id is "pid".
     */
    public JsonObject user() {
        String token = param("token");
        if (token != null && !token.isEmpty()) {
            return store().find("users", "token", token);
        }
        long pid = longParam("pid", 0);
        return pid > 0 ? store().find("users", "userid", pid) : null;
    }

    /** The server's "not logged in" code (ErrorCodeChecker.CODE_NOT_LOGGED_IN). */
    public static final int NOT_LOGGED_IN = 1100001;

    /** The logged-in user; when there is none, answers "not logged in" and returns null. */
    public JsonObject loggedIn() throws IOException {
        JsonObject user = user();
        if (user == null) {
            fail(NOT_LOGGED_IN, "请先登录");
        }
        return user;
    }

    // ---- paging: pages start at 1; size from size, pageSize or pagesize; or offset + size ----

    public int pageSize() {
        return intParam("size", intParam("pageSize", intParam("pagesize", 20)));
    }

    public int offset() {
        if (param("offset") != null) {
            return Math.max(0, intParam("offset", 0));
        }
        return (Math.max(1, intParam("page", 1)) - 1) * pageSize();
    }

    /** The requested page of all. */
    public <T> List<T> slice(List<T> all) {
        int from = Math.min(offset(), all.size());
        return new ArrayList<T>(all.subList(from, Math.min(all.size(), from + pageSize())));
    }

    public boolean hasNext(List<?> all) {
        return offset() + pageSize() < all.size();
    }

    /** {hasNext, list} of the requested page. */
    public JsonObject hn(List<?> all) {
        JsonObject o = new JsonObject();
        o.addProperty("hasNext", hasNext(all));
        o.add("list", GSON.toJsonTree(slice(all)));
        return o;
    }

    /** {count, list} of the requested page; count is the whole list's size. */
    public JsonObject cl(List<?> all) {
        JsonObject o = new JsonObject();
        o.addProperty("count", all.size());
        o.add("list", GSON.toJsonTree(slice(all)));
        return o;
    }

    /** {count, hasNext, list} of the requested page. */
    public JsonObject chn(List<?> all) {
        JsonObject o = cl(all);
        o.addProperty("hasNext", hasNext(all));
        return o;
    }

    // ---- answers ----

    /** BaseProtocol success: {code:0, data, msg:"", times}. */
    public void ok(Object data) throws IOException {
        JsonObject o = new JsonObject();
        o.addProperty("code", 0);
        o.add("data", data == null ? JsonNull.INSTANCE : GSON.toJsonTree(data));
        o.addProperty("msg", "");
        o.addProperty("times", System.currentTimeMillis());
        raw(200, o);
    }

    /** BaseProtocol failure: {code, data:"", msg}. */
    public void fail(int code, String msg) throws IOException {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("data", "");
        o.addProperty("msg", msg);
        o.addProperty("times", System.currentTimeMillis());
        raw(200, o);
    }

    /** User-center success: {status:1, error_code:0, data}. */
    public void userOk(Object data) throws IOException {
        JsonObject o = new JsonObject();
        o.addProperty("status", 1);
        o.addProperty("error_code", 0);
        o.add("data", data == null ? new JsonObject() : GSON.toJsonTree(data));
        raw(200, o);
    }

    /** User-center failure: {status:0, error_code, error_msg}. */
    public void userFail(int errorCode, String errorMsg) throws IOException {
        JsonObject o = new JsonObject();
        o.addProperty("status", 0);
        o.addProperty("error_code", errorCode);
        o.addProperty("error_msg", errorMsg);
        raw(200, o);
    }

    /** Raw JSON with no envelope (the upload family). */
    public void raw(int status, JsonElement json) throws IOException {
        send(status, "application/json; charset=utf-8", GSON.toJson(json).getBytes(StandardCharsets.UTF_8));
    }

    /** A redirect (302) to url. */
    public void redirect(String url) throws IOException {
        exchange.getResponseHeaders().set("Location", url);
        send(302, "text/plain; charset=utf-8", url.getBytes(StandardCharsets.UTF_8));
    }

    public void status(int status, String text) throws IOException {
        send(status, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    public void send(int status, String type, byte[] data) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equals(method());
        exchange.sendResponseHeaders(status, head ? -1 : (data.length == 0 ? -1 : data.length));
        if (!head && data.length > 0) {
            OutputStream out = exchange.getResponseBody();
            out.write(data);
            out.close();
        }
    }

    /** A file, whole (200) or the byte range asked for (206); 404 when it is missing. */
    public void file(File f) throws IOException {
        if (f == null || !f.isFile()) {
            status(404, "no file: " + path);
            return;
        }
        long length = f.length();
        long start = 0;
        long end = length - 1;
        String range = header("Range");
        int status = 200;
        if (range != null && range.startsWith("bytes=")) {
            String[] se = range.substring(6).split("-", -1);
            if (!se[0].isEmpty()) {
                start = Long.parseLong(se[0].trim());
                if (se.length > 1 && !se[1].trim().isEmpty()) {
                    end = Math.min(end, Long.parseLong(se[1].trim()));
                }
            } else if (se.length > 1) {
                start = Math.max(0, length - Long.parseLong(se[1].trim()));
            }
            if (start >= length) {
                exchange.getResponseHeaders().set("Content-Range", "bytes */" + length);
                status(416, "range");
                return;
            }
            status = 206;
            exchange.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + length);
        }
        byte[] data = new byte[(int) (end - start + 1)];
        RandomAccessFile in = new RandomAccessFile(f, "r");
        try {
            in.seek(start);
            in.readFully(data);
        } finally {
            in.close();
        }
        exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
        send(status, Media.type(f.getName()), data);
    }

    // ---- parsing ----

    private void mergeJson(JsonObject json) {
        for (Map.Entry<String, JsonElement> e : json.entrySet()) {
            JsonElement v = e.getValue();
            params.put(e.getKey(), v.isJsonNull() ? "" : v.isJsonPrimitive() ? v.getAsString() : v.toString());
        }
    }

    private void parseForm(String form) throws IOException {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
    }

    private void parseMultipart(String boundary) {
        byte[] sep = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, sep, 0);
        while (pos >= 0) {
            int headStart = pos + sep.length + 2;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headStart);
            int next = indexOf(body, sep, headStart);
            if (headEnd < 0 || next < 0) {
                return;
            }
            String head = new String(body, headStart, headEnd - headStart, StandardCharsets.UTF_8);
            byte[] content = java.util.Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, next - 2));
            String name = between(head, "name=\"", "\"");
            if (name != null) {
                if (head.contains("filename=")) {
                    files.put(name, content);
                    params.put(name + ".filename", between(head, "filename=\"", "\""));
                } else {
                    params.put(name, new String(content, StandardCharsets.UTF_8));
                }
            }
            pos = next;
        }
    }

    private static String between(String s, String a, String b) {
        int i = s.indexOf(a);
        if (i < 0) {
            return null;
        }
        int j = s.indexOf(b, i + a.length());
        return j < 0 ? null : s.substring(i + a.length(), j);
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
