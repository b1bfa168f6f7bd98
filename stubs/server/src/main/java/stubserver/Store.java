// In-memory store of the backend stand-in: named tables of JSON records (users, tokens, works, comments, ...)
// plus the uploaded files. Staff-entered content (categories, banners, goods, ...) is loaded into the same
// tables from the data file. Optionally saved to <dir>/store.json and <dir>/files/ after every change.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

public class Store {
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    /** table name -> (record id -> record); records keep insertion order. */
    private Map<String, LinkedHashMap<String, JsonObject>> tables = new LinkedHashMap<>();
    private long seq = 100000;
    private final Map<String, byte[]> files = new HashMap<>();
    /** Last verification code "sent" to each phone number or e-mail address. */
    private final Map<String, String> lastCodes = new HashMap<>();
    private final Path dir;

    Store(Path dir) {
        this.dir = dir;
        if (dir != null && Files.exists(dir.resolve("store.json"))) {
            try {
                JsonObject saved = GSON.fromJson(Files.readString(dir.resolve("store.json")), JsonObject.class);
                seq = saved.get("seq").getAsLong();
                tables = GSON.fromJson(saved.get("tables"),
                        new TypeToken<LinkedHashMap<String, LinkedHashMap<String, JsonObject>>>() {}.getType());
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public synchronized LinkedHashMap<String, JsonObject> table(String name) {
        return tables.computeIfAbsent(name, k -> new LinkedHashMap<>());
    }

    public synchronized JsonObject get(String table, String id) {
        return id == null ? null : table(table).get(id);
    }

    public synchronized JsonObject put(String table, String id, JsonObject record) {
        table(table).put(id, record);
        return record;
    }

    public synchronized JsonObject remove(String table, String id) {
        return table(table).remove(id);
    }

    /** Records of a table that match, in insertion order. */
    public synchronized List<JsonObject> all(String table, Predicate<JsonObject> filter) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : table(table).values()) if (filter.test(o)) out.add(o);
        return out;
    }

    public synchronized List<JsonObject> all(String table) {
        return all(table, o -> true);
    }

    public synchronized String nextId() {
        return String.valueOf(++seq);
    }

    /** Fills the staff-entered tables from the data file (it wins over a saved store): each array becomes a table keyed by idField. */
    synchronized void seed(JsonObject data) {
        String[][] seeds = {{"categories", "categoryAbbr"}, {"homeTabs", "categoryAbbr"}, {"banners", "title"},
                {"screenBanners", "imageUrl"}, {"activities", "title"}, {"spotlights", "sid"}, {"goods", "goodsId"},
                {"loveWords", null}, {"discounts", "name"}, {"rechargeItems", "name"}};
        for (String[] s : seeds) {
            table(s[0]).clear();
            int i = 0;
            for (JsonElement e : data.getAsJsonArray(s[0])) {
                JsonObject o = e.isJsonObject() ? e.getAsJsonObject() : wrap(e);
                put(s[0], s[1] == null ? String.valueOf(i) : o.get(s[1]).getAsString(), o);
                i++;
            }
        }
        // Profile articles are works of the staff (busiType "profile"), kept in the works table.
        for (JsonElement e : data.getAsJsonArray("profiles")) put("works", e.getAsJsonObject().get("wid").getAsString(), e.getAsJsonObject().deepCopy());
        // Staff accounts (the ids the app names for staff jobs) are users too; a saved store keeps its copy.
        for (JsonElement e : data.getAsJsonArray("staff")) table("users").putIfAbsent(e.getAsJsonObject().get("haloha_id").getAsString(), e.getAsJsonObject().deepCopy());
        JsonObject texts = new JsonObject();
        for (Map.Entry<String, JsonElement> e : data.getAsJsonObject("localization").entrySet()) texts.add(e.getKey(), e.getValue());
        put("localization", "default", texts);
    }

    private static JsonObject wrap(JsonElement e) {
        JsonObject o = new JsonObject();
        o.add("text", e);
        return o;
    }

    public synchronized void putFile(String key, byte[] bytes) {
        files.put(key, bytes);
        if (dir != null) {
            try {
                Path p = dir.resolve("files").resolve(key.replace("..", "_"));
                Files.createDirectories(p.getParent());
                Files.write(p, bytes);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public synchronized byte[] file(String key) {
        byte[] b = files.get(key);
        if (b == null && dir != null) {
            Path p = dir.resolve("files").resolve(key.replace("..", "_"));
            try {
                if (Files.isRegularFile(p)) b = Files.readAllBytes(p);
            } catch (IOException ignored) {
            }
        }
        return b;
    }

    synchronized void codeSent(String iden, String code) {
        lastCodes.put(iden, code);
    }

    /** The last verification code sent to this phone number or e-mail address, or null. */
    public synchronized String lastCode(String iden) {
        return lastCodes.get(iden);
    }

    /** Writes the store to <dir>/store.json when persistence is on. */
    synchronized void save() {
        if (dir == null) return;
        JsonObject out = new JsonObject();
        out.addProperty("seq", seq);
        out.add("tables", GSON.toJsonTree(tables));
        try {
            Files.createDirectories(dir);
            Files.write(dir.resolve("store.json"), GSON.toJson(out).getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
