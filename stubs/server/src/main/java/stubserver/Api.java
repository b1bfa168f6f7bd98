// Dispatcher of the backend stand-in's /api/<id> calls: reads the form or query parameters and the token
// header, runs the handler registered for the id and wraps its answer in the app's envelope
// {"code":"0","data":...,"paging":...,"additional":...}. Also holds the helpers the handler groups share
// (sessions, record views relative to the caller, paging, upload slots, notifications, coins).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class Api {
    /** A business error: answered with HTTP 200 and this code (every code has a text in the localization feed). */
    static class ApiError extends RuntimeException {
        final String code;

        ApiError(String code) {
            super(code);
            this.code = code;
        }
    }

    static final String BAD_REQUEST = "3001", SIGN_IN = "3002", WRONG_PASSWORD = "3003", ACCOUNT_EXISTS = "3004",
            BAD_CODE = "3005", NO_USER = "3006", NO_WORK = "3007", NOT_OWNER = "3008", NO_COINS = "3009",
            UNKNOWN_CALL = "3010", BAD_INVITE = "3011", INVITE_SET = "3012", NO_GOODS = "3013",
            NOT_QUALIFIED = "3014", NO_ITEM = "3015", NO_CHAIN = "2014", STUDIO_REVIEW = "2300",
            STUDIO_EXPIRED = "2310", STUDIO_CLOSED = "2320";

    interface Handler {
        JsonElement handle(Req r);
    }

    /** One call: its parameters, caller and the paging/additional parts of the answer. */
    class Req {
        final String id;
        final Map<String, String> p;
        final String token;
        JsonObject paging;
        JsonElement additional;
        /** Further top-level members of the answer. */
        JsonObject extra;
        private JsonObject content;

        Req(String id, Map<String, String> p, String token) {
            this.id = id;
            this.p = p;
            this.token = token;
        }

        String s(String k) {
            String v = p.get(k);
            return v == null || v.isEmpty() ? null : v;
        }

        String s(String k, String def) {
            String v = s(k);
            return v == null ? def : v;
        }

        String need(String k) {
            String v = s(k);
            if (v == null) throw new ApiError(BAD_REQUEST);
            return v;
        }

        int i(String k, int def) {
            try {
                return Integer.parseInt(s(k, String.valueOf(def)).trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }

        /** The JSON object sent in the form field "content" (empty if absent). */
        JsonObject c() {
            if (content == null) {
                String raw = s("content");
                JsonElement e = raw == null ? null : JsonParser.parseString(raw);
                content = e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
            }
            return content;
        }

        String c(String k) {
            JsonElement e = c().get(k);
            return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
        }

        /** The signed-in caller, or null. */
        JsonObject viewer() {
            JsonObject t = store.get("tokens", token);
            return t == null ? null : store.get("users", str(t, "uid"));
        }

        JsonObject me() {
            JsonObject u = viewer();
            if (u == null) throw new ApiError(SIGN_IN);
            return u;
        }

        String meId() {
            return str(me(), "haloha_id");
        }

        String viewerId() {
            JsonObject u = viewer();
            return u == null ? null : str(u, "haloha_id");
        }
    }

    final Store store;
    final String base;
    /** The data file (settings, options, texts and the staff-entered content). */
    final JsonObject data;
    final Map<String, Handler> handlers = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private final byte[] uploadSecret = new byte[20];

    Api(Store store, String base, JsonObject data) {
        this.store = store;
        this.base = base;
        this.data = data;
        random.nextBytes(uploadSecret);
        Accounts.register(this);
        Works.register(this);
        Social.register(this);
        Coins.register(this);
        Studios.register(this);
        Misc.register(this);
    }

    void on(String id, Handler h) {
        handlers.put(id, h);
    }

    /** Runs one call and returns the envelope. Calls are serialised on the store. */
    JsonObject call(String id, Map<String, String> params, String token) {
        Handler h = handlers.get(id);
        Req r = new Req(id, params, token);
        synchronized (store) {
            try {
                if (h == null) throw new ApiError(UNKNOWN_CALL);
                JsonObject out = obj("code", "0", "data", clean(h.handle(r)), "paging", r.paging, "additional", r.additional);
                if (r.extra != null) r.extra.entrySet().forEach(e -> out.add(e.getKey(), e.getValue()));
                store.save();
                return out;
            } catch (ApiError e) {
                return obj("code", e.code);
            } catch (RuntimeException e) {
                // Malformed input (a number or JSON that does not parse) is a business error too.
                e.printStackTrace();
                return obj("code", BAD_REQUEST);
            }
        }
    }

    /** Deep copy without the private fields (names starting with '_'). */
    static JsonElement clean(JsonElement e) {
        if (e == null) return JsonNull.INSTANCE;
        if (e.isJsonObject()) {
            JsonObject o = new JsonObject();
            for (Map.Entry<String, JsonElement> en : e.getAsJsonObject().entrySet())
                if (!en.getKey().startsWith("_")) o.add(en.getKey(), clean(en.getValue()));
            return o;
        }
        if (e.isJsonArray()) {
            JsonArray a = new JsonArray();
            for (JsonElement x : e.getAsJsonArray()) a.add(clean(x));
            return a;
        }
        return e;
    }

    // ---------------------------------------------------------------- small helpers

    static String str(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    static long num(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        try {
            return e == null || e.isJsonNull() ? 0 : e.getAsLong();
        } catch (NumberFormatException ex) {
            return 0;
        }
    }

    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            if (v instanceof JsonElement) o.add((String) kv[i], (JsonElement) v);
            else if (v instanceof Number) o.addProperty((String) kv[i], (Number) v);
            else if (v instanceof Boolean) o.addProperty((String) kv[i], (Boolean) v);
            else if (v != null) o.addProperty((String) kv[i], v.toString());
        }
        return o;
    }

    static JsonArray arr(List<? extends JsonElement> list) {
        JsonArray a = new JsonArray();
        list.forEach(a::add);
        return a;
    }

    static Set<String> csv(String s) {
        Set<String> out = new HashSet<>();
        if (s != null) for (String x : s.split(",")) if (!x.trim().isEmpty()) out.add(x.trim());
        return out;
    }

    /** "(empty)" clears a field in update calls. */
    static String cleared(String v) {
        return "(empty)".equals(v) ? "" : v;
    }

    static long now() {
        return System.currentTimeMillis();
    }

    String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    int randomInt(int bound) {
        return random.nextInt(bound);
    }

    // ---------------------------------------------------------------- paging

    /** Page-number paging: pn (1-based) and ps; current echoes pn, next = pn+1 while items remain, else 0. */
    List<JsonObject> page(Req r, List<JsonObject> all) {
        int ps = Math.max(1, r.i("ps", 15)), pn = Math.max(1, r.i("pn", 1));
        int from = Math.min(all.size(), (pn - 1) * ps), to = Math.min(all.size(), from + ps);
        int pages = (all.size() + ps - 1) / ps;
        r.paging = obj("current", pn, "ps", ps, "count", all.size(), "total", all.size(), "pages", pages,
                "next", to < all.size() ? pn + 1 : 0, "currtime", 0);
        return new ArrayList<>(all.subList(from, to));
    }

    /** Cursor paging over items sorted newest first by timeField: t (0 = newest) and c; next = last item's time. */
    List<JsonObject> cursor(Req r, List<JsonObject> all, String timeField) {
        long t = Long.parseLong(r.s("t", "0"));
        int c = Math.max(1, r.i("c", 15));
        List<JsonObject> older = new ArrayList<>();
        for (JsonObject o : all) if (t == 0 || num(o, timeField) < t) older.add(o);
        List<JsonObject> out = new ArrayList<>(older.subList(0, Math.min(c, older.size())));
        long next = older.size() > c ? num(out.get(out.size() - 1), timeField) : 0;
        r.paging = obj("current", 1, "ps", c, "count", older.size(), "total", all.size(), "pages", 1,
                "next", next, "currtime", t);
        return out;
    }

    static Comparator<JsonObject> newest(String field) {
        return (a, b) -> Long.compare(num(b, field), num(a, field));
    }

    // ---------------------------------------------------------------- users

    JsonObject user(String id) {
        JsonObject u = store.get("users", id);
        if (u == null) throw new ApiError(NO_USER);
        return u;
    }

    boolean follows(String a, String b) {
        return a != null && store.get("follows", a + ">" + b) != null;
    }

    /** 0 none, 1 viewer follows them, 2 they follow the viewer, 3 mutual. */
    int relation(String viewer, String target) {
        return (follows(viewer, target) ? 1 : 0) + (follows(target, viewer) ? 2 : 0);
    }

    /** Public profile with counters, relation and the viewer's private remark. */
    JsonObject userView(JsonObject u, String viewer) {
        JsonObject v = u.deepCopy();
        String id = str(u, "haloha_id");
        v.addProperty("fans", store.all("follows", f -> id.equals(str(f, "followee"))).size());
        v.addProperty("follows", store.all("follows", f -> id.equals(str(f, "follower"))).size());
        v.addProperty("favorites", store.all("favorites", f -> id.equals(str(f, "owner"))).size());
        v.addProperty("following", relation(viewer, id));
        v.addProperty("ratio", Misc.setting(this, "ratio"));
        JsonObject remark = store.get("remarks", viewer + ">" + id);
        v.addProperty("rname", remark == null ? "" : str(remark, "rname"));
        v.addProperty("rdesc", remark == null ? "" : str(remark, "rdesc"));
        if (!id.equals(viewer)) {
            for (String k : new String[]{"iden", "email", "cellphone", "thirdparty", "hcoin", "token", "sig", "invite_code"}) v.remove(k);
        }
        return v;
    }

    List<JsonObject> userViews(List<JsonObject> users, String viewer) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject u : users) out.add(userView(u, viewer));
        return out;
    }

    // ---------------------------------------------------------------- works

    JsonObject work(String wid) {
        JsonObject w = store.get("works", wid);
        if (w == null) throw new ApiError(NO_WORK);
        return w;
    }

    int count(String table, Predicate<JsonObject> f) {
        return store.all(table, f).size();
    }

    /** A work with its author, counters, four newest comments (a fourth brings the "more" link) and the viewer's like/favourite/follow flags. */
    JsonObject workView(JsonObject w, String viewer) {
        JsonObject v = w.deepCopy();
        String wid = str(w, "wid"), owner = str(w, "haloha_id");
        JsonObject u = store.get("users", owner);
        if (u != null) for (String k : new String[]{"nickname", "avatar", "psignature", "icon", "hage", "studioId"}) v.add(k, u.get(k));
        v.addProperty("following", relation(viewer, owner));
        v.addProperty("expire", "none".equals(str(w, "status")) && num(w, "_deadline") < now() ? 1 : 0);
        String likeType = "spotlight".equals(str(w, "busiType")) ? "spot" : "work";
        v.addProperty("likes", count("likes", l -> wid.equals(str(l, "target")) && likeType.equals(str(l, "type"))));
        v.addProperty("likes_flag", store.get("likes", likeType + ":" + wid + ":" + viewer) != null ? 1 : 0);
        v.addProperty("favorites", count("favorites", f -> wid.equals(str(f, "rid"))));
        v.addProperty("favorites_flag", viewer != null && !store.all("favorites",
                f -> wid.equals(str(f, "rid")) && viewer.equals(str(f, "owner"))).isEmpty() ? 1 : 0);
        List<JsonObject> comments = comments(wid);
        v.addProperty("comments", comments.size());
        v.add("top_three", arr(commentViews(comments.subList(0, Math.min(4, comments.size())))));
        return v;
    }

    List<JsonObject> workViews(List<JsonObject> works, String viewer) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject w : works) out.add(workView(w, viewer));
        return out;
    }

    /** Works that everybody may see: finished and public. */
    static boolean visible(JsonObject w) {
        return "completed".equals(str(w, "status")) && !"2".equals(str(w, "ispublic")) && str(w, "busiType") == null;
    }

    List<JsonObject> comments(String target) {
        List<JsonObject> l = store.all("comments", c -> target.equals(str(c, "work_id")));
        l.sort(newest("ctime"));
        return l;
    }

    JsonObject commentView(JsonObject c) {
        JsonObject v = c.deepCopy();
        JsonObject u = store.get("users", str(c, "haloha_id"));
        v.addProperty("nickname", str(u, "nickname"));
        v.addProperty("avatar", str(u, "avatar"));
        JsonObject to = store.get("users", str(c, "to_hid"));
        if (to != null) v.addProperty("to_nickname", str(to, "nickname"));
        return v;
    }

    List<JsonObject> commentViews(List<JsonObject> l) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject c : l) out.add(commentView(c));
        return out;
    }

    // ---------------------------------------------------------------- uploads

    /**
     * Issues an upload slot: a fresh key and a Qiniu-style token "AK:SIGN:<urlsafe-b64 policy>" whose policy
     * names the key (scope) and a deadline. Purpose and ref tell the upload handler what the file completes.
     */
    JsonObject slot(String owner, String purpose, String ref, String prefix) {
        String key = prefix + "/" + store.nextId() + "-" + randomHex(4);
        long deadline = now() / 1000 + 2 * 3600;
        String policy = b64(obj("scope", "haloha:" + key, "deadline", deadline).toString().getBytes(StandardCharsets.UTF_8));
        // The signature uses a secret drawn anew at each start and the fixed access key "local",
        // not a Qiniu account key, so tokens handed out before a restart no longer pass
        // checkToken.
        String sig = "local:" + b64(hmac(policy)) + ":" + policy;
        store.put("uploads", key, obj("key", key, "owner", owner, "purpose", purpose, "ref", ref,
                "deadline", deadline, "received", false));
        return obj("key", key, "sig", sig);
    }

    /** The key a valid, unexpired upload token grants, or null. */
    String checkToken(String token) {
        String[] parts = token == null ? new String[0] : token.split(":");
        if (parts.length != 3 || !b64(hmac(parts[2])).equals(parts[1])) return null;
        JsonObject policy = JsonParser.parseString(new String(Base64.getUrlDecoder().decode(parts[2]), StandardCharsets.UTF_8)).getAsJsonObject();
        if (num(policy, "deadline") < now() / 1000) return null;
        String scope = str(policy, "scope");
        return scope.startsWith("haloha:") ? scope.substring(7) : null;
    }

    private byte[] hmac(String s) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(uploadSecret, "HmacSHA1"));
            return mac.doFinal(s.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String b64(byte[] b) {
        return Base64.getUrlEncoder().encodeToString(b);
    }

    // ---------------------------------------------------------------- notifications and coins

    /** A message for the recipient's list: status 1 like, 2 comment, 3 reply (the app shows 3 as a reply to to_hid). Nothing is sent to oneself. */
    void notifyUser(String recipient, int status, String actor, String wid, String content, JsonObject comment) {
        if (recipient == null || recipient.equals(actor)) return;
        String id = store.nextId();
        JsonObject w = store.get("works", wid);
        JsonArray imgs = w == null || !w.has("imgs") ? new JsonArray() : w.getAsJsonArray("imgs");
        JsonObject n = obj("id", id, "_recipient", recipient, "_read", false, "status", status, "haloha_id", actor,
                "wid", wid, "wimg", imgs.size() > 0 ? str(imgs.get(0).getAsJsonObject(), "key") : "",
                "content", content, "ctime", now());
        if (comment != null) for (String k : new String[]{"key", "parent_key", "to_hid"}) n.add(k, comment.get(k));
        store.put("notifications", id, n);
    }

    /** Adds (or with a negative delta takes) coins and writes the ledger; too few coins is an error. */
    void credit(String uid, long delta, String reason, String ref) {
        JsonObject u = user(uid);
        long balance = num(u, "hcoin") + delta;
        if (balance < 0) throw new ApiError(NO_COINS);
        u.addProperty("hcoin", balance);
        String id = store.nextId();
        store.put("ledger", id, obj("id", id, "uid", uid, "delta", delta, "reason", reason, "ref", ref, "ctime", now()));
    }
}
