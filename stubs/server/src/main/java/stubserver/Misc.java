// Backend stand-in handlers: staff-entered content (categories, home tabs, banners, phrases), device serials, push
// registration, feedback and reports; plus the documents built from the data file - the dynamic configuration
// and the localization feed - and the small web/share pages.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringJoiner;

import static stubserver.Api.*;

final class Misc {
    private Misc() {
    }

    static JsonObject data(Api a) {
        return a.data;
    }

    static String setting(Api a, String key) {
        return str(a.data.getAsJsonObject("settings"), key);
    }

    static long parseDay(String day) {
        try {
            return day == null ? 0 : new SimpleDateFormat("yyyy-MM-dd").parse(day).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    static void register(Api a) {
        Store s = a.store;

        a.on("hl.feed.workscategories", r -> arr(s.all("categories")));
        a.on("hl.feed.tabscategory", r -> arr(s.all("homeTabs")));
        a.on("hl.service.screenBanner", r -> arr(s.all("screenBanners")));
        a.on("hl.service.banner", r -> arr(s.all("banners")));
        a.on("hl.feed.love.words", r -> {
            JsonArray words = new JsonArray();
            for (JsonObject o : s.all("loveWords")) words.add(o.get("text"));
            r.extra = obj("list", words);
            return words;
        });
        a.on("hl.service.appserial", r -> {
            String serial = r.need("s");
            if (s.get("serials", serial) == null) s.put("serials", serial, obj("s", serial, "uid", r.viewerId(), "ctime", now()));
            return obj("random", 0, "continuous_use", 0, "works_accumulated", 0);
        });

        // The newest published app version (the last record of "appVersions"; none published: no newer version).
        a.on("hl.service.appversion", r -> {
            List<JsonObject> l = s.all("appVersions");
            return l.isEmpty() ? obj("newVer", "", "downloadUrl", "") : l.get(l.size() - 1);
        });
        a.on("hl.service.push.register", r -> {
            JsonObject d = device(a, r);
            return obj("atags", str(d, "atags"));
        });
        a.on("hl.service.push.bind", r -> {
            JsonObject d = device(a, r);
            d.addProperty("uid", "del".equals(r.s("action")) ? "" : r.meId());
            return obj("utags", str(d, "utags"));
        });
        a.on("hl.service.push.sync", r -> {
            JsonObject d = device(a, r);
            return obj("utags", str(d, "utags"), "atags", str(d, "atags"));
        });
        a.on("hl.service.push.tags", r -> {
            JsonObject d = device(a, r);
            if (r.p.containsKey("utags")) d.addProperty("utags", tagSet(str(d, "utags"), r.p.get("utags")));
            if (r.p.containsKey("atags")) d.addProperty("atags", r.p.get("atags"));
            return obj("utags", str(d, "utags"), "atags", str(d, "atags"));
        });

        a.on("hl.service.feedback", r -> report(a, r, "feedback", obj("contact", r.s("contact", ""), "device_info", r.s("device_info", ""))));
        a.on("hl.service.complaint", r -> report(a, r, "complaints", obj("work_id", a.work(r.need("work_id")).get("wid"))));
    }

    /** Every tag the device has known, as the app reads them: a tag the user turned off keeps a leading "-". */
    static String tagSet(String known, String on) {
        List<String> sent = Arrays.asList(on.split(","));
        Set<String> all = new LinkedHashSet<>();
        for (String t : (known + "," + on).split(",")) if (!t.isEmpty()) all.add(t.replaceFirst("^-", ""));
        StringJoiner tags = new StringJoiner(",");
        for (String t : all) tags.add(sent.contains(t) ? t : "-" + t);
        return tags.toString();
    }

    /** The push device named by regId (or, without one, the caller's device record), created on first use. */
    static JsonObject device(Api a, Api.Req r) {
        String regId = r.s("regId", "user:" + r.s("haloha_id", r.viewerId()));
        JsonObject d = a.store.get("devices", regId);
        if (d == null) {
            d = a.store.put("devices", regId, obj("regId", regId, "provider", r.s("provider", ""), "uid", r.viewerId(),
                    "utags", "recommended", "atags", "recommended"));
        }
        return d;
    }

    /** Stores feedback or a report and returns one upload slot per picture. */
    static JsonElement report(Api a, Api.Req r, String table, JsonObject extra) {
        String id = a.store.nextId();
        JsonObject rec = obj("id", id, "uid", r.viewerId(), "content", r.need("content"), "images", new JsonArray(), "ctime", now());
        for (Map.Entry<String, JsonElement> e : extra.entrySet()) rec.add(e.getKey(), e.getValue());
        a.store.put(table, id, rec);
        JsonArray slots = new JsonArray();
        for (int i = 0; i < r.i("img_count", 0); i++) slots.add(a.slot(r.viewerId(), table, id, table));
        return slots;
    }

    /** The abbreviations and every sub-category below them. */
    static Set<String> expand(Api a, Set<String> abbrs) {
        Set<String> out = new HashSet<>(abbrs);
        List<JsonObject> todo = new ArrayList<>(a.store.all("categories"));
        while (!todo.isEmpty()) {
            JsonObject c = todo.remove(0);
            JsonArray subs = c.has("subCate") ? c.getAsJsonArray("subCate") : new JsonArray();
            for (JsonElement e : subs) {
                if (out.contains(str(c, "categoryAbbr"))) out.add(str(e.getAsJsonObject(), "categoryAbbr"));
                todo.add(e.getAsJsonObject());
            }
        }
        return out;
    }

    // ---------------------------------------------------------------- documents

    /**
     * The dynamic configuration document: the base group "config" holds one option per call id (url = the id,
     * relative to hl.service.app; the data file's list calls also get a pageSize), the data file's options (urls
     * on this server) and hl.app.settings with the given version.
     */
    static JsonObject config(JsonObject data, Set<String> calls, String version) {
        JsonObject base = new JsonObject();
        JsonObject settings = data.getAsJsonObject("settings").deepCopy();
        settings.addProperty("version", version);
        Set<String> lists = new HashSet<>();
        for (JsonElement id : data.getAsJsonArray("lists")) lists.add(id.getAsString());
        for (String id : new java.util.TreeSet<>(calls))
            base.add(id, lists.contains(id) ? obj("enabled", true, "url", id, "params", obj("pageSize", str(settings, "pageSize")))
                    : obj("enabled", true, "url", id));
        JsonObject options = data.getAsJsonObject("options").deepCopy();
        for (Map.Entry<String, JsonElement> e : options.entrySet()) {
            JsonObject o = e.getValue().getAsJsonObject();
            if (!o.has("enabled")) o.addProperty("enabled", true);
            base.add(e.getKey(), o);
        }
        base.add("hl.app.settings", obj("enabled", true, "params", settings));
        return obj("config", base, "countries", new JsonObject(), "languages", new JsonObject(), "platforms", new JsonObject(),
                "redirects", obj("devices", new JsonArray(), "versions", new JsonArray()));
    }

    /** The localization texts as a Java .properties document. */
    static String properties(JsonObject texts) {
        StringBuilder sb = new StringBuilder("# Texts of the app, served by the backend stand-in (localization feed)\n");
        for (Map.Entry<String, JsonElement> e : texts.entrySet())
            sb.append(escape(e.getKey(), true)).append('=').append(escape(e.getValue().getAsString(), false)).append('\n');
        return sb.toString();
    }

    private static String escape(String s, boolean key) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\\') sb.append("\\\\");
            else if (c == '\n') sb.append("\\n");
            else if ((key && (c == '=' || c == ':' || c == ' ')) || (c == ' ' && i == 0) || c == '#' || c == '!') sb.append('\\').append(c);
            else if (c > 126) sb.append(String.format("\\u%04x", (int) c));
            else sb.append(c);
        }
        return sb.toString();
    }

    /** A small HTML page: the data file's text pages (/web/...) or a shared item from the store (/share/...). */
    static String page(Api a, String path, Map<String, String> q) {
        String title, body;
        if (path.startsWith("/web/") && a.data.getAsJsonObject("pages").has(path.substring(5))) {
            JsonObject pg = a.data.getAsJsonObject("pages").getAsJsonObject(path.substring(5));
            title = str(pg, "title");
            body = str(pg, "text");
        } else {
            String id = q.getOrDefault("wid", q.getOrDefault("sid", q.getOrDefault("pid", q.getOrDefault("hid", q.get("halohaId")))));
            JsonObject o = null;
            for (String t : new String[]{"works", "studios", "spotlights", "portfolios", "users"}) if (o == null && id != null) o = a.store.get(t, id);
            if (o == null) return null;
            title = firstOf(o, "wtitle", "sname", "stitle", "pname", "nickname", "wdesc");
            body = firstOf(o, "wdesc", "introduce", "sdesc", "pdesc", "psignature");
            if (o.has("imgs")) for (JsonElement e : o.getAsJsonArray("imgs"))
                body += "<p><img width=\"100%\" src=\"" + a.base + "/files/" + str(e.getAsJsonObject(), "key") + "\"></p>";
        }
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>"
                + title + "</title></head><body><h3>" + title + "</h3><div>" + body + "</div></body></html>";
    }

    private static String firstOf(JsonObject o, String... keys) {
        for (String k : keys) if (str(o, k) != null && !str(o, k).isEmpty()) return str(o, k);
        return "";
    }
}
