package appserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the app server's database: in-memory collections of JSON objects by kind (users,
 * videos, songs, topics, comments, likes, follows, messages, points, photos, files, codes, ...),
 * loaded from seed files. Items carry the field names the app's Gson entities read, so handlers
 * answer with them. The server runs each handler holding this object's lock.
 */
public class Store {

    private final Map<String, List<JsonObject>> collections = new LinkedHashMap<String, List<JsonObject>>();
    private final String serverUrl;
    private final SecureRandom random = new SecureRandom();

    Store(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    /** stubs/server/seed.json: the system property appserver.seed, else found from the working folder up. */
    static File seedFile() {
        String named = System.getProperty("appserver.seed");
        if (named != null) {
            return new File(named);
        }
        for (File dir = new File("").getAbsoluteFile(); dir != null; dir = dir.getParentFile()) {
            File seed = new File(dir, "stubs/server/seed.json");
            if (seed.isFile()) {
                return seed;
            }
        }
        throw new IllegalStateException("stubs/server/seed.json not found");
    }

    /** Adds the items of a seed file: {"kind": [items], ...}; "{server}" in strings becomes the server's URL. */
    public synchronized void load(File seed) throws IOException {
        String text = new String(Files.readAllBytes(seed.toPath()), StandardCharsets.UTF_8);
        JsonObject root = JsonParser.parseString(text.replace("{server}", serverUrl)).getAsJsonObject();
        for (Map.Entry<String, JsonElement> e : root.entrySet()) {
            List<JsonObject> list = list(e.getKey());
            for (JsonElement item : e.getValue().getAsJsonArray()) {
                list.add(item.getAsJsonObject());
            }
        }
    }

    /** The live list of a kind (created empty when new). */
    public synchronized List<JsonObject> list(String kind) {
        List<JsonObject> list = collections.get(kind);
        if (list == null) {
            list = new ArrayList<JsonObject>();
            collections.put(kind, list);
        }
        return list;
    }

    /** The first item whose field equals value (compared as text), or null. */
    public synchronized JsonObject find(String kind, String field, Object value) {
        for (JsonObject o : list(kind)) {
            if (matches(o, field, value)) {
                return o;
            }
        }
        return null;
    }

    /** Every item whose field equals value, in order. */
    public synchronized List<JsonObject> findAll(String kind, String field, Object value) {
        List<JsonObject> found = new ArrayList<JsonObject>();
        for (JsonObject o : list(kind)) {
            if (matches(o, field, value)) {
                found.add(o);
            }
        }
        return found;
    }

    /** Adds an item (first in the list when first is true, as newest-first lists want it). */
    public synchronized JsonObject insert(String kind, JsonObject item, boolean first) {
        if (first) {
            list(kind).add(0, item);
        } else {
            list(kind).add(item);
        }
        return item;
    }

    public synchronized JsonObject insert(String kind, JsonObject item) {
        return insert(kind, item, false);
    }

    /** Copies the fields of changes into item. */
    public synchronized JsonObject update(JsonObject item, JsonObject changes) {
        for (Map.Entry<String, JsonElement> e : changes.entrySet()) {
            item.add(e.getKey(), e.getValue());
        }
        return item;
    }

    /** Removes the items whose field equals value; returns how many. */
    public synchronized int delete(String kind, String field, Object value) {
        List<JsonObject> found = findAll(kind, field, value);
        list(kind).removeAll(found);
        return found.size();
    }

    /** One more than the largest numeric value of field among the items of kind (1 when none). */
    public synchronized long nextId(String kind, String field) {
        long max = 0;
        for (JsonObject o : list(kind)) {
            try {
                max = Math.max(max, Long.parseLong(o.get(field).getAsString()));
            } catch (RuntimeException notNumeric) {
                // skipped
            }
        }
        return max + 1;
    }

    /** A new random token. */
    public synchronized String newToken() {
        return Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
    }

    /**
     * Stand-in for the SMS service: keeps a fresh 6-digit code for the number (valid 5 minutes,
     * replacing an older one) and prints it to the log.
     */
    public synchronized String sendCode(String mobile) {
        String code = String.valueOf(100000 + random.nextInt(900000));
        delete("codes", "mobile", mobile);
        JsonObject item = new JsonObject();
        item.addProperty("mobile", mobile);
        item.addProperty("code", code);
        item.addProperty("expires", System.currentTimeMillis() + 5 * 60 * 1000);
        insert("codes", item);
        System.out.println("[appserver] SMS to " + mobile + ": code " + code);
        return code;
    }

    /** The code last sent to the number, or null. */
    public synchronized String lastCode(String mobile) {
        JsonObject item = find("codes", "mobile", mobile);
        return item == null ? null : item.get("code").getAsString();
    }

    /** "ok" (the code is used up), "expired" or "wrong". */
    public synchronized String checkCode(String mobile, String code) {
        JsonObject item = find("codes", "mobile", mobile);
        if (item == null || !item.get("code").getAsString().equals(code)) {
            return "wrong";
        }
        if (item.get("expires").getAsLong() < System.currentTimeMillis()) {
            return "expired";
        }
        list("codes").remove(item);
        return "ok";
    }

    /** The string value of a field, "" when absent. */
    public static String str(JsonObject o, String field) {
        JsonElement e = o == null ? null : o.get(field);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    /** The numeric value of a field, 0 when absent. */
    public static long num(JsonObject o, String field) {
        JsonElement e = o == null ? null : o.get(field);
        return e == null || !e.isJsonPrimitive() ? 0 : e.getAsLong();
    }

    /** A deep copy (answers that change fields per request change the copy). */
    public static JsonObject copy(JsonObject o) {
        return o.deepCopy();
    }

    /** Copies of the items, as a JSON array. */
    public static JsonArray copies(List<JsonObject> items) {
        JsonArray a = new JsonArray();
        for (JsonObject o : items) {
            a.add(o.deepCopy());
        }
        return a;
    }

    private static boolean matches(JsonObject o, String field, Object value) {
        JsonElement e = o.get(field);
        if (e == null || !e.isJsonPrimitive()) {
            return false;
        }
        JsonPrimitive p = e.getAsJsonPrimitive();
        String want = String.valueOf(value);
        if (p.isNumber() && value instanceof Number) {
            return p.getAsBigDecimal().compareTo(new java.math.BigDecimal(want)) == 0;
        }
        return p.getAsString().equals(want);
    }
}
