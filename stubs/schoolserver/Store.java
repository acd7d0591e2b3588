// Stand-in for the school server's database: every table is kept in memory as gson JSON records,
// seeded from stubs/schoolserver/seed.json (file system, relative to the working directory; the
// classpath resource /schoolserver/seed.json when that file is absent).
package schoolserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Store {

    static final String SEED_FILE = "stubs/schoolserver/seed.json";

    /** All tables (users, schools, classes, members, students, parents, menus, ...). */
    static JsonObject db;
    /** Issued login tokens: token to User_ID. */
    static final Map<String, String> tokens = new HashMap<String, String>();
    /** SMS codes sent by RegisterSendCode: mobile to code. */
    static final Map<String, String> codes = new HashMap<String, String>();
    static final SecureRandom random = new SecureRandom();

    private Store() {
    }

    static synchronized void load() {
        try {
            Path file = Paths.get(SEED_FILE);
            Reader reader;
            if (Files.exists(file)) {
                reader = Files.newBufferedReader(file, StandardCharsets.UTF_8);
            } else {
                InputStream in = Store.class.getResourceAsStream("/schoolserver/seed.json");
                if (in == null) {
                    throw new IllegalStateException("seed.json not found: " + file.toAbsolutePath());
                }
                reader = new InputStreamReader(in, StandardCharsets.UTF_8);
            }
            try {
                db = JsonParser.parseReader(reader).getAsJsonObject();
            } finally {
                reader.close();
            }
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        tokens.clear();
        codes.clear();
    }

    // ---- tables ----

    static JsonArray table(String name) {
        JsonArray t = db.getAsJsonArray(name);
        if (t == null) {
            t = new JsonArray();
            db.add(name, t);
        }
        return t;
    }

    static List<JsonObject> where(String table, String key, String value) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonElement e : table(table)) {
            if (value != null && value.equals(text(e.getAsJsonObject(), key))) {
                out.add(e.getAsJsonObject());
            }
        }
        return out;
    }

    static JsonObject find(String table, String key, String value) {
        List<JsonObject> l = where(table, key, value);
        return l.isEmpty() ? null : l.get(0);
    }

    /** Next free numeric id of a table's key column, as a String. */
    static String newId(String table, String key) {
        long max = 0;
        for (JsonElement e : table(table)) {
            try {
                max = Math.max(max, Long.parseLong(text(e.getAsJsonObject(), key)));
            } catch (NumberFormatException ignored) {
            }
        }
        return String.valueOf(max + 1);
    }

    /** A record's value as a String; "" when absent or null. */
    static String text(JsonObject o, String key) {
        if (o == null) {
            return "";
        }
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    static long number(JsonObject o, String key) {
        try {
            return Long.parseLong(text(o, key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    // ---- users and tokens ----

    static JsonObject user(String id) {
        return find("users", "User_ID", id);
    }

    static JsonObject userByToken(String token) {
        return token == null || token.isEmpty() ? null : user(tokens.get(token));
    }

    static String issueToken(JsonObject user) {
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        tokens.put(sb.toString(), text(user, "User_ID"));
        return sb.toString();
    }

    static String newCode() {
        return String.format("%06d", random.nextInt(1000000));
    }

    // ---- unread marks read by the badge server ----

    /** Marks one unread item of kind key (a RedDot key such as "203") for each user. */
    static void dot(Iterable<String> userIds, String key) {
        long now = System.currentTimeMillis();
        for (String id : userIds) {
            JsonObject d = new JsonObject();
            d.addProperty("User_ID", id);
            d.addProperty("Key", key);
            d.addProperty("Time", now);
            table("reddots").add(d);
        }
    }

    /** Clears a user's unread items of kind key (the user has read them). */
    static void clearDots(String userId, String key) {
        JsonArray t = table("reddots");
        for (int i = t.size() - 1; i >= 0; i--) {
            JsonObject d = t.get(i).getAsJsonObject();
            if (userId.equals(text(d, "User_ID")) && key.equals(text(d, "Key"))) {
                t.remove(i);
            }
        }
    }
}
