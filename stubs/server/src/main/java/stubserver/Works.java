// Backend stand-in handlers: works (publish, upload completion, edit, delete, feeds, search), spotlights, likes,
// block-chain records and the recommend list.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static stubserver.Api.*;

/**
 * Registers handlers for work-related API calls on an Api; each reads request fields and reads or
 * changes JSON records in the shared Store tables such as works, likes, spotlights, guards, chain
 * and notifications. Publishing builds a work with one upload slot per file through newWork and
 * answers with sign(); the owner's later worksuploaded call runs uploaded(), which marks the work
 * completed and, for chainType "2", stores one SHA-256 record over the stored files and the wid.
 * Most feeds keep visible works, sort them newest-first by ptime and page them through workViews.
 * Because List.sort is stable, the recommended feeds sort twice so that recommended works come
 * first and stay newest-first within each group. Likes are keyed "type:target:user", so a repeated
 * like by the same user finds the existing record and adds nothing.
 */
final class Works {
    private Works() {
    }

    static void register(Api a) {
        Store s = a.store;

        a.on("hl.service.publishworks", r -> {
            String uid = r.meId();
            // A block-chain work costs the 1000 HB that the app announces; too few is NO_COINS.
            if ("2".equals(r.s("chainType"))) a.credit(uid, -1000, "chain", "");
            JsonObject w = newWork(a, uid, r.s("works_type", "image"), r.i("count", 1), null);
            w.addProperty("wdesc", r.s("desc", ""));
            w.addProperty("tags", r.s("tags", ""));
            w.addProperty("cid", r.s("cid", ""));
            w.addProperty("pid", r.s("pid", "none"));
            w.addProperty("area", r.s("area", ""));
            w.addProperty("ispublic", r.s("ispublic", "1"));
            w.addProperty("refer", r.s("refer", "1"));
            w.addProperty("chainType", r.s("chainType", "1"));
            return sign(w);
        });
        a.on("hl.service.worksuploaded", r -> {
            JsonObject w = a.work(r.need("work_id"));
            if (!str(w, "haloha_id").equals(r.meId())) throw new ApiError(NOT_OWNER);
            uploaded(a, w);
            return obj("wid", str(w, "wid"), "status", str(w, "status"));
        });
        a.on("hl.service.works.delete", r -> {
            JsonObject w = a.work(r.need("work_id"));
            if (!str(w, "haloha_id").equals(r.meId())) throw new ApiError(NOT_OWNER);
            delete(a, str(w, "wid"));
            return new JsonObject();
        });
        a.on("hl.service.worksdesc.update", r -> {
            JsonObject w = a.work(r.need("work_id"));
            if (!str(w, "haloha_id").equals(r.meId())) throw new ApiError(NOT_OWNER);
            if (r.s("desc") != null) w.addProperty("wdesc", cleared(r.s("desc")));
            if (r.s("tags") != null) w.addProperty("tags", cleared(r.s("tags")));
            return a.workView(w, r.meId());
        });
        a.on("hl.feed.works.detail", r -> a.workView(a.work(r.need("work_id")), r.viewerId()));
        a.on("hl.service.works.browser", r -> {
            JsonObject w = a.work(r.need("work_id"));
            w.addProperty("broswers", num(w, "broswers") + 1);
            return obj("wid", str(w, "wid"), "broswers", num(w, "broswers"));
        });
        a.on("hl.feed.works.list", r -> {
            String cg = r.c("cg");
            List<JsonObject> l = s.all("works", Api::visible);
            if (cg == null || csv(cg).contains("recommend")) {
                l.sort(newest("ptime"));
                l.sort(BY_RECOMMEND);
                // The staff's spotlights and profile articles head the recommended feed.
                List<JsonObject> curated = new ArrayList<>();
                for (JsonObject sp : s.all("spotlights")) curated.add(spotView(a, sp, r.viewerId()));
                curated.addAll(s.all("works", w -> "profile".equals(str(w, "busiType"))));
                l.addAll(0, curated);
            } else {
                Set<String> abbrs = Misc.expand(a, csv(cg));
                l.removeIf(w -> !abbrs.contains("all") && !abbrs.contains(str(w, "cid")));
                l.sort(newest("ptime"));
            }
            return arr(a.workViews(a.page(r, l), r.viewerId()));
        });
        a.on("hl.feed.selection", r -> recommended(a, r, null));
        a.on("hl.feed.recommends", r -> recommended(a, r, r.s("cg")));
        a.on("hl.feed.related.works", r -> {
            JsonObject w = a.work(r.need("work_id"));
            List<JsonObject> l = s.all("works", x -> visible(x) && x != w && (str(x, "haloha_id").equals(str(w, "haloha_id"))
                    || str(x, "cid").equals(str(w, "cid"))));
            l.sort(newest("ptime"));
            return arr(a.workViews(a.page(r, l), r.viewerId()));
        });
        a.on("hl.feed.follow.works", r -> {
            String me = r.meId();
            List<JsonObject> l = s.all("works", w -> visible(w) && a.follows(me, str(w, "haloha_id")));
            l.sort(newest("ptime"));
            return arr(a.workViews(a.cursor(r, l, "ptime"), me));
        });
        a.on("hl.service.myworks", r -> {
            String me = r.meId(), cid = r.s("cid");
            return ownWorks(a, r, w -> me.equals(str(w, "haloha_id")) && str(w, "busiType") == null && inCid(w, cid));
        });
        a.on("hl.feed.person.workslist", r -> {
            String fid = r.need("fid"), cid = r.s("cid");
            return ownWorks(a, r, w -> fid.equals(str(w, "haloha_id")) && visible(w) && inCid(w, cid));
        });
        a.on("hl.feed.event.list", r -> ownWorks(a, r, w -> visible(w) && "3".equals(str(w, "chainType"))));
        a.on("hl.feed.search", r -> {
            String type = r.c("type") == null ? "works" : r.c("type"), kw = r.s("keywords", "").toLowerCase();
            if ("all".equals(type)) {
                JsonObject out = new JsonObject();
                for (String t : new String[]{"works", "studio", "person"}) {
                    List<JsonObject> l = search(a, t, kw, r.viewerId());
                    out.add(t, obj("list", arr(a.page(r, l)), "paging", r.paging));
                }
                return out;
            }
            return arr(a.page(r, search(a, type, kw, r.viewerId())));
        });
        a.on("hl.feed.spotlights", r -> {
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject sp : s.all("spotlights")) l.add(spotView(a, sp, r.viewerId()));
            return arr(a.page(r, l));
        });
        a.on("hl.feed.spotworks", r -> {
            JsonObject sp = s.get("spotlights", r.need("spot_id"));
            if (sp == null) throw new ApiError(NO_ITEM);
            Set<String> tags = csv(str(sp, "tags"));
            List<JsonObject> l = s.all("works", w -> visible(w) && !java.util.Collections.disjoint(tags, csv(str(w, "tags"))));
            l.sort(newest("ptime"));
            return arr(a.workViews(a.page(r, l), r.viewerId()));
        });
        a.on("hl.service.spot.browser", r -> {
            JsonObject sp = s.get("spotlights", r.need("sid"));
            if (sp == null) throw new ApiError(NO_ITEM);
            sp.addProperty("broswers", num(sp, "broswers") + 1);
            return spotView(a, sp, r.viewerId());
        });
        a.on("hl.service.profile.browser", r -> {
            if ("8".equals(r.s("type"))) {
                JsonObject st = Studios.studio(a, r.need("rid"));
                st.addProperty("broswers", String.valueOf(num(st, "broswers") + 1));
                return st;
            }
            JsonObject w = a.work(r.need("rid"));
            w.addProperty("broswers", num(w, "broswers") + 1);
            return obj("wid", str(w, "wid"), "broswers", num(w, "broswers"));
        });
        a.on("hl.feed.work.coin.rank.list", r -> {
            long since = now() - Coins.period(r.s("type", "w"));
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject w : s.all("works", Api::visible)) {
                long sum = 0;
                for (JsonObject g : s.all("guards", g -> str(w, "wid").equals(str(g, "wid")) && num(g, "ctime") >= since)) sum += num(g, "price");
                if (sum > 0) {
                    JsonObject v = a.workView(w, r.viewerId());
                    v.addProperty("guardHb", sum);
                    l.add(v);
                }
            }
            l.sort((x, y) -> Long.compare(num(y, "guardHb"), num(x, "guardHb")));
            return arr(a.page(r, l));
        });
        a.on("hl.feed.chain.info", r -> {
            JsonObject c = s.get("chain", r.need("workId"));
            if (c == null) throw new ApiError(NO_CHAIN);
            return c;
        });
        a.on("hl.service.recom.list", r -> {
            JsonObject u = r.me();
            String me = str(u, "haloha_id");
            JsonObject q = Misc.data(a).getAsJsonObject("recommendQuota");
            List<String> chosen = new ArrayList<>(csv(str(u, "_recom")));
            List<JsonObject> l = s.all("works", w -> (me.equals(str(w, "haloha_id")) || chosen.contains(str(w, "wid"))) && visible(w));
            l.sort(newest("ptime"));
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject w : l) {
                JsonObject v = a.workView(w, me);
                v.addProperty("recommend_flag", "life".equals(str(w, "cid")) ? 2 : 1);
                v.addProperty("recommend", chosen.contains(str(w, "wid")));
                out.add(v);
            }
            r.additional = obj("show_count", q.get("show_count"), "hatu_max", q.get("hatu_max"), "show_days", q.get("show_days"),
                    "expired_date", new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date(now() + num(q, "show_days") * 86_400_000L)));
            return arr(out);
        });
        a.on("hl.service.recom.save", r -> {
            JsonObject u = r.me();
            List<String> wids = new ArrayList<>(csv(r.s("wids")));
            Set<String> kept = csv(str(u, "_recom")), touched = new HashSet<>(kept);
            touched.addAll(wids);
            if ("1".equals(r.s("type"))) kept.removeAll(wids);
            else kept = new HashSet<>(wids);
            // The list may hold any user's works (the staff recommend others' works); type 1 withdraws the listed ones.
            for (String wid : touched) {
                JsonObject w = s.get("works", wid);
                if (w != null) w.addProperty("recommend", kept.contains(wid));
            }
            u.addProperty("_recom", String.join(",", kept));
            return new JsonObject();
        });
        a.on("hl.service.works.likes", r -> {
            JsonObject w = a.work(r.need("work_id"));
            String me = r.meId();
            if (like(a, "work", str(w, "wid"), me, "yes".equals(r.s("type"))))
                a.notifyUser(str(w, "haloha_id"), 1, me, str(w, "wid"), "", null);
            JsonObject v = a.workView(w, me);
            return obj("wid", str(w, "wid"), "likes", v.get("likes"), "likes_flag", v.get("likes_flag"));
        });
        a.on("hl.service.profile.likes", r -> {
            String me = r.meId(), rid = r.need("rid"), type = "1".equals(r.s("type")) ? "spot" : "work";
            if (s.get("1".equals(r.s("type")) ? "spotlights" : "works", rid) == null) throw new ApiError(NO_ITEM);
            like(a, type, rid, me, "yes".equals(r.s("action")));
            return obj("sid", rid, "likes", a.count("likes", l -> rid.equals(str(l, "target")) && type.equals(str(l, "type"))),
                    "likes_flag", s.get("likes", type + ":" + rid + ":" + me) != null ? 1 : 0);
        });
    }

    /** A new work (or studio item) with one file slot per file: for a video, slot 0 is the cover and the last the video. */
    static JsonObject newWork(Api a, String uid, String type, int count, String studioId) {
        String wid = a.store.nextId();
        JsonObject w = obj("wid", wid, "haloha_id", uid, "works_type", type, "wtitle", "", "wdesc", "", "tags", "",
                "cid", "", "pid", "none", "ispublic", "1", "status", "none", "chainType", "1", "ptime", now(),
                "broswers", 0, "shares", 0, "guardHb", 0, "recommend", false, "_deadline", now() + 2 * 3600_000L);
        JsonArray imgs = new JsonArray(), keys = new JsonArray();
        for (int i = 0; i < count; i++) {
            JsonObject slot = a.slot(uid, "work", wid, studioId == null ? "works" : "studio");
            keys.add(slot);
            boolean video = "video".equals(type) && i == count - 1 && count > 1;
            if (video) w.addProperty("videoId", str(slot, "key"));
            else imgs.add(obj("key", str(slot, "key"), "ratio", "1:1", "status", "", "type", "image"));
        }
        w.add("imgs", imgs);
        w.add("_keys", keys);
        if (count == 0) w.addProperty("status", "completed");
        return a.store.put("works", wid, w);
    }

    /**
     * The SubmitWorkSign for a new work: its id and the upload keys with their tokens. No "imageCount": the app's
     * sign counts its finished uploads in that field from 0.
     */
    static JsonObject sign(JsonObject w) {
        return obj("wid", str(w, "wid"), "keys", w.get("_keys"),
                "cid", str(w, "cid"), "expire", num(w, "_deadline"), "createTime", num(w, "ptime"), "ptime", num(w, "ptime"),
                "status", str(w, "status"), "wtype", str(w, "works_type"));
    }

    /** All files are in: the work is finished; a block-chain work gets its record. */
    static void uploaded(Api a, JsonObject w) {
        for (JsonElement e : w.getAsJsonArray("imgs")) e.getAsJsonObject().addProperty("status", "uploaded");
        if (!"completed".equals(str(w, "status"))) w.addProperty("_completedAt", now());
        w.addProperty("status", "completed");
        if ("2".equals(str(w, "chainType")) && a.store.get("chain", str(w, "wid")) == null) {
            try {
                MessageDigest md = MessageDigest.getInstance("SHA-256");
                for (JsonElement e : w.get("_keys").getAsJsonArray()) {
                    byte[] b = a.store.file(str(e.getAsJsonObject(), "key"));
                    if (b != null) md.update(b);
                }
                md.update(str(w, "wid").getBytes(StandardCharsets.UTF_8));
                StringBuilder dna = new StringBuilder();
                for (byte b : md.digest()) dna.append(String.format("%02x", b));
                a.store.put("chain", str(w, "wid"), obj("halohaDna", dna.toString(), "blockHeight", a.store.table("chain").size() + 1,
                        "blockConfirmation", 1, "url", a.base + "/share/work?wid=" + str(w, "wid")));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Removes a work with its likes, favourites, comments and messages. */
    static void delete(Api a, String wid) {
        Store s = a.store;
        s.remove("works", wid);
        for (String t : new String[]{"likes", "favorites", "comments"})
            s.table(t).values().removeIf(o -> wid.equals(str(o, "target")) || wid.equals(str(o, "rid")) || wid.equals(str(o, "work_id")));
        for (JsonObject n : s.all("notifications", n -> wid.equals(str(n, "wid")))) n.addProperty("wid", "");
    }

    /** Works the owners put on their recommend list first. */
    static final java.util.Comparator<JsonObject> BY_RECOMMEND =
            (x, y) -> Boolean.compare(y.get("recommend").getAsBoolean(), x.get("recommend").getAsBoolean());

    static boolean inCid(JsonObject w, String cid) {
        return cid == null || ("life".equals(cid) == "life".equals(str(w, "cid")));
    }

    static JsonElement ownWorks(Api a, Api.Req r, java.util.function.Predicate<JsonObject> f) {
        List<JsonObject> l = a.store.all("works", f);
        l.sort(newest("ptime"));
        return arr(a.workViews(a.page(r, l), r.viewerId()));
    }

    static JsonElement recommended(Api a, Api.Req r, String cg) {
        Set<String> abbrs = cg == null ? null : Misc.expand(a, csv(cg));
        List<JsonObject> l = a.store.all("works", w -> visible(w) && (abbrs == null || abbrs.contains("all")
                || abbrs.contains("recommend") || abbrs.contains(str(w, "cid"))));
        l.sort(newest("ptime"));
        l.sort(BY_RECOMMEND);
        return arr(a.workViews(a.page(r, l), r.viewerId()));
    }

    /** Sets or clears a like; true when a new like was added. */
    static boolean like(Api a, String type, String target, String uid, boolean yes) {
        String id = type + ":" + target + ":" + uid;
        boolean had = a.store.get("likes", id) != null;
        if (yes && !had) a.store.put("likes", id, obj("type", type, "target", target, "user", uid, "ctime", now()));
        if (!yes) a.store.remove("likes", id);
        return yes && !had;
    }

    static JsonObject spotView(Api a, JsonObject sp, String viewer) {
        String sid = str(sp, "sid");
        JsonObject v = sp.deepCopy();
        v.addProperty("busiType", "spotlight");
        v.addProperty("wid", sid);
        v.addProperty("works_type", "image");
        v.addProperty("likes", a.count("likes", l -> sid.equals(str(l, "target")) && "spot".equals(str(l, "type"))));
        v.addProperty("likes_flag", a.store.get("likes", "spot:" + sid + ":" + viewer) != null ? 1 : 0);
        v.addProperty("broswers", num(sp, "broswers"));
        return v;
    }

    /** Substring search: works by text and tags, studios by name and introduction, users by nickname or id. */
    static List<JsonObject> search(Api a, String type, String kw, String viewer) {
        List<JsonObject> out = new ArrayList<>();
        if ("person".equals(type)) {
            for (JsonObject u : a.store.all("users", u -> (str(u, "nickname") + " " + str(u, "haloha_id")).toLowerCase().contains(kw)))
                out.add(a.userView(u, viewer));
        } else if ("studio".equals(type)) {
            for (JsonObject st : a.store.all("studios", st -> (str(st, "sname") + " " + str(st, "introduce")).toLowerCase().contains(kw))) {
                JsonObject u = a.store.get("users", str(st, "haloha_id"));
                out.add(obj("busiType", "studio", "studioId", str(st, "studioId"), "haloha_id", str(st, "haloha_id"),
                        "nickname", str(st, "sname"), "avatar", str(st, "slogo"), "wdesc", str(st, "introduce"),
                        "psignature", str(u, "psignature"), "imgs", new JsonArray()));
            }
        } else {
            List<JsonObject> l = a.store.all("works", w -> visible(w)
                    && (str(w, "wdesc") + " " + str(w, "wtitle") + " " + str(w, "tags")).toLowerCase().contains(kw));
            l.sort(newest("ptime"));
            out.addAll(a.workViews(l, viewer));
        }
        return out;
    }
}
