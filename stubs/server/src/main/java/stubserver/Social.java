// Backend stand-in handlers: follows and people lists, favourites and their folders, portfolios, comments and
// notifications.
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static stubserver.Api.*;

final class Social {
    private Social() {
    }

    static void register(Api a) {
        Store s = a.store;

        // ---------------------------------------------------------------- follows and people
        a.on("hl.service.user.follow", r -> {
            String me = r.meId(), target = r.need("follow_id");
            a.user(target);
            if ("del".equals(r.s("action"))) s.remove("follows", me + ">" + target);
            else if (!me.equals(target) && !a.follows(me, target))
                s.put("follows", me + ">" + target, obj("follower", me, "followee", target, "ctime", now()));
            return a.userView(a.user(target), me);
        });
        a.on("hl.feed.relation", r -> {
            String who = r.s("haloha_id", r.viewerId()), viewer = r.viewerId();
            boolean fans = "1".equals(r.s("r", "1"));
            List<JsonObject> l = s.all("follows", f -> who.equals(str(f, fans ? "followee" : "follower")));
            l.sort(newest("ctime"));
            List<JsonObject> users = new ArrayList<>();
            for (JsonObject f : l) users.add(a.user(str(f, fans ? "follower" : "followee")));
            if (fans && who.equals(viewer)) a.user(who).addProperty("_fansSeen", now());
            List<JsonObject> members = a.userViews(a.page(r, users), viewer);
            JsonObject paging = r.paging;
            List<JsonObject> joint = r.i("pn", 1) <= 1 && viewer != null ? suggestions(a, viewer) : new ArrayList<>();
            r.paging = paging;
            // All suggestions: the app lists three and links to the rest when there are more.
            return obj("members", arr(members), "joint", arr(joint),
                    "master", arr(new ArrayList<>()), "nearby", arr(new ArrayList<>()));
        });
        a.on("hl.feed.friends", r -> {
            String me = r.s("haloha_id", r.meId()), rel = r.s("r");
            List<JsonObject> users = s.all("users", u -> {
                String id = str(u, "haloha_id");
                if (rel == null) return a.follows(me, id) && a.follows(id, me);
                return "1".equals(rel) ? a.follows(id, me) : a.follows(me, id);
            });
            return arr(a.userViews(r.s("pn") == null ? users : a.page(r, users), r.viewerId()));
        });
        a.on("hl.feed.more.follower", r -> {
            String me = r.meId();
            List<JsonObject> users = s.all("users", u -> !me.equals(str(u, "haloha_id")) && !a.follows(me, str(u, "haloha_id")));
            users.sort(Comparator.comparingInt(u -> -followers(a, str(u, "haloha_id"))));
            return arr(a.userViews(a.page(r, users), me));
        });
        a.on("hl.feed.recommend.follower", r -> {
            String me = r.viewerId();
            List<JsonObject> users = "master".equals(r.c("type"))
                    ? s.all("users", u -> num(u, "icon") == 1 && !str(u, "haloha_id").equals(me))
                    : me == null ? new ArrayList<>() : suggestions(a, me);
            return arr(a.userViews(a.page(r, users), me));
        });
        a.on("hl.feed.community.list", r -> {
            List<JsonObject> users = s.all("users", u -> num(u, "icon") == 1 || !str(u, "studioId").isEmpty());
            users.sort(Comparator.comparingInt(u -> -followers(a, str(u, "haloha_id"))));
            return arr(a.userViews(a.page(r, users), r.viewerId()));
        });
        a.on("hl.service.like.users", r -> {
            String rid = r.need("rid"), type = "2".equals(r.s("type")) ? "work" : "spot";
            List<JsonObject> likes = s.all("likes", l -> rid.equals(str(l, "target")) && type.equals(str(l, "type")));
            likes.sort(newest("ctime"));
            List<JsonObject> users = new ArrayList<>();
            for (JsonObject l : likes) users.add(a.user(str(l, "user")));
            return arr(a.userViews(a.page(r, users), r.viewerId()));
        });

        // ---------------------------------------------------------------- favourites
        a.on("hl.service.profile.favorites", r -> favorite(a, r.meId(), r.s("action"), r.c("rid"), r.c("type"), r.c("cid"), r.c("cname")));
        a.on("hl.service.works.favorites", r -> favorite(a, r.meId(), r.s("action"), r.s("work_id"), r.s("type"), r.s("cid"), r.s("cname")));
        a.on("hl.service.find.favcate", r -> {
            String me = r.s("haloha_id", r.meId());
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject f : s.all("favcates", f -> me.equals(str(f, "haloha_id")))) out.add(folderView(a, f));
            return arr(r.s("pn") == null ? out : a.page(r, out));
        });
        a.on("hl.service.favcate.manager", r -> {
            String action = r.s("action", "add"), me = r.meId();
            if (r.s("pid") != null || r.s("pname") != null) {
                // The portfolio form (pid, pname, pdesc) goes to the portfolio manager.
                Map<String, String> p = new HashMap<>(r.p);
                p.put("content", obj("pid", r.s("pid"), "pname", r.s("pname"), "pdesc", r.s("pdesc")).toString());
                return a.handlers.get("hl.service.workcollection.manager").handle(a.new Req(r.id, p, r.token));
            }
            String cid = r.s("cid"), cname = r.s("cname");
            if ("add".equals(action)) return favorite(a, me, "add", null, null, null, cname);
            JsonObject f = folder(a, me, cid);
            if ("del".equals(action)) return favorite(a, me, "del", null, null, cid, null);
            if (cname != null) f.addProperty("cname", cname);
            return folderView(a, f);
        });
        a.on("hl.feed.favorites", r -> {
            String me = r.s("haloha_id", r.meId()), cid = r.s("cid");
            List<JsonObject> favs = s.all("favorites", f -> me.equals(str(f, "owner")) && (cid == null || cid.equals(str(f, "cid"))));
            favs.sort(newest("ctime"));
            List<JsonObject> works = new ArrayList<>();
            for (JsonObject f : favs) {
                JsonObject w = s.get("works", str(f, "rid"));
                if (w != null) works.add(w);
            }
            return arr(a.workViews(a.page(r, works), r.viewerId()));
        });

        // ---------------------------------------------------------------- portfolios
        a.on("hl.service.workcollection.manager", r -> {
            String action = r.s("action", "list");
            if ("list".equals(action)) {
                String who = r.s("haloha_id", r.meId());
                return arr(portfolios(a, who, who.equals(r.viewerId())));
            }
            String me = r.meId();
            if ("seq".equals(action)) {
                int i = 0;
                for (String pid : r.c("pids") == null ? new String[0] : r.c("pids").split(",")) {
                    JsonObject p = s.get("portfolios", pid.trim());
                    if (p != null && me.equals(str(p, "haloha_id"))) p.addProperty("_seq", i++);
                }
                return arr(portfolios(a, me, true));
            }
            JsonObject p;
            if ("add".equals(action)) {
                String pid = s.nextId();
                p = s.put("portfolios", pid, obj("pid", pid, "haloha_id", me, "pname", "", "pdesc", "", "cover", "",
                        "ispublic", 1, "_seq", s.table("portfolios").size()));
            } else {
                p = s.get("portfolios", r.c("pid"));
                if (p == null) throw new ApiError(NO_ITEM);
                if (!me.equals(str(p, "haloha_id"))) throw new ApiError(NOT_OWNER);
            }
            if ("del".equals(action)) {
                s.remove("portfolios", str(p, "pid"));
                for (JsonObject w : s.all("works", w -> str(p, "pid").equals(str(w, "pid")))) w.addProperty("pid", "none");
                return p;
            }
            for (String k : new String[]{"pname", "pdesc", "cover", "ispublic"}) if (r.c(k) != null) p.addProperty(k, cleared(r.c(k)));
            JsonObject v = p.deepCopy();
            if ("1".equals(r.c("count"))) {
                JsonObject slot = a.slot(me, "portfolio", str(p, "pid"), "portfolio");
                v.add("key", slot.get("key"));
                v.add("sig", slot.get("sig"));
            }
            return v;
        });
        a.on("hl.service.workcollection.find", r -> arr(portfolios(a, r.need("haloha_id"), r.need("haloha_id").equals(r.viewerId()))));
        a.on("hl.service.collection.worksmgr", r -> {
            String me = r.meId(), action = r.s("action");
            if ("seq".equals(action)) {
                int i = 0;
                for (String wid : r.c("wids") == null ? new String[0] : r.c("wids").split(",")) {
                    JsonObject w = s.get("works", wid.trim());
                    if (w != null && me.equals(str(w, "haloha_id"))) w.addProperty("_pseq", i++);
                }
                return new JsonObject();
            }
            JsonObject w = a.work(r.c("wid"));
            if (!me.equals(str(w, "haloha_id"))) throw new ApiError(NOT_OWNER);
            if ("del".equals(action)) w.addProperty("pid", "none");
            else {
                String to = r.c("to");
                if (to != null && !"none".equals(to) && s.get("portfolios", to) == null) throw new ApiError(NO_ITEM);
                w.addProperty("pid", to == null ? "none" : to);
                if ("true".equals(r.c("republish"))) w.addProperty("ispublic", "1");
            }
            return obj("pid", str(w, "pid"), "work_id", str(w, "wid"));
        });
        a.on("hl.feed.pc.works", r -> {
            String who = r.s("haloha_id", r.viewerId()), pid = r.s("pid");
            boolean own = who != null && who.equals(r.viewerId());
            List<JsonObject> l = s.all("works", w -> who != null && who.equals(str(w, "haloha_id")) && !"none".equals(str(w, "pid"))
                    && (pid == null || pid.equals(str(w, "pid"))) && (own ? str(w, "busiType") == null : visible(w)));
            l.sort(Comparator.comparingLong(w -> w.has("_pseq") ? num(w, "_pseq") : -num(w, "ptime")));
            return arr(a.workViews(a.page(r, l), r.viewerId()));
        });

        // ---------------------------------------------------------------- comments
        a.on("hl.service.comments.find", r -> arr(a.commentViews(a.page(r, a.comments(r.need("work_id"))))));
        a.on("hl.service.profile.findcomments", r -> arr(a.commentViews(a.page(r, a.comments(r.need("rid"))))));
        a.on("hl.service.comments.manager", r -> comment(a, r, r.need("work_id")));
        a.on("hl.service.profile.comments", r -> comment(a, r, r.need("rid")));

        // ---------------------------------------------------------------- notifications
        a.on("hl.feed.fetch.notification", r -> {
            JsonObject u = r.me();
            String me = str(u, "haloha_id");
            long fansSeen = num(u, "_fansSeen");
            int lc = a.count("notifications", n -> me.equals(str(n, "_recipient")) && !n.get("_read").getAsBoolean()
                    && num(n, "status") >= 1 && num(n, "status") <= 3);
            int other = a.count("notifications", n -> me.equals(str(n, "_recipient")) && !n.get("_read").getAsBoolean()) - lc;
            return obj("fcount", a.count("follows", f -> me.equals(str(f, "followee")) && num(f, "ctime") > fansSeen),
                    "lccount", lc, "ncount", other, "fans", followers(a, me), "hcoin", num(u, "hcoin"), "studioId", str(u, "studioId"));
        });
        a.on("hl.feed.find.notification", r -> {
            String me = r.meId();
            List<JsonObject> l = s.all("notifications", n -> me.equals(str(n, "_recipient")));
            l.sort(newest("ctime"));
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject n : a.cursor(r, l, "ctime")) {
                n.addProperty("_read", true);
                JsonObject v = n.deepCopy(), actor = s.get("users", str(n, "haloha_id")), to = s.get("users", str(n, "to_hid"));
                for (String k : new String[]{"nickname", "avatar", "psignature"}) v.addProperty(k, str(actor, k));
                if (to != null) v.addProperty("to_nickname", str(to, "nickname"));
                out.add(v);
            }
            return arr(out);
        });
    }

    static int followers(Api a, String id) {
        return a.count("follows", f -> id.equals(str(f, "followee")));
    }

    /** People the user may know: followed by the people the user follows, not yet followed. */
    static List<JsonObject> suggestions(Api a, String me) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject u : a.store.all("users")) {
            String id = str(u, "haloha_id");
            if (id.equals(me) || a.follows(me, id)) continue;
            if (!a.store.all("follows", f -> id.equals(str(f, "followee")) && a.follows(me, str(f, "follower"))).isEmpty()) out.add(u);
        }
        return out;
    }

    static JsonObject folder(Api a, String me, String cid) {
        JsonObject f = a.store.get("favcates", cid);
        if (f == null) throw new ApiError(NO_ITEM);
        if (!me.equals(str(f, "haloha_id"))) throw new ApiError(NOT_OWNER);
        return f;
    }

    static JsonObject folderView(Api a, JsonObject f) {
        JsonObject v = f.deepCopy();
        v.addProperty("favorites", a.count("favorites", x -> str(f, "cid").equals(str(x, "cid"))));
        return v;
    }

    /**
     * With rid: adds or removes the favourite (into folder cid if given). Without rid: "add" with a name makes a
     * folder, "del" with cid removes one. Returns the state as a WorkCollection.
     */
    static JsonElement favorite(Api a, String me, String action, String rid, String type, String cid, String cname) {
        Store s = a.store;
        boolean add = !"del".equals(action);
        if (rid == null) {
            if (add) {
                if (cname == null) throw new ApiError(BAD_REQUEST);
                String id = s.nextId();
                return folderView(a, s.put("favcates", id, obj("cid", id, "cname", cname, "haloha_id", me, "ispublic", 1)));
            }
            JsonObject f = folder(a, me, cid);
            s.remove("favcates", cid);
            s.table("favorites").values().removeIf(x -> cid.equals(str(x, "cid")));
            return folderView(a, f);
        }
        if (cid != null) folder(a, me, cid);
        String id = me + ":" + rid;
        if (add) s.put("favorites", id, obj("owner", me, "rid", rid, "type", type == null ? "4" : type, "cid", cid, "ctime", now()));
        else s.remove("favorites", id);
        return obj("work_id", rid, "cid", cid, "cname", cname, "favorites_flag", add ? 1 : 0,
                "favorites", a.count("favorites", x -> rid.equals(str(x, "rid"))), "ispublic", 1);
    }

    static List<JsonObject> portfolios(Api a, String who, boolean own) {
        List<JsonObject> l = a.store.all("portfolios", p -> who.equals(str(p, "haloha_id")) && (own || num(p, "ispublic") != 2));
        l.sort(Comparator.comparingLong(p -> num(p, "_seq")));
        return l;
    }

    /** Adds or deletes a comment on a work or profile post; the work owner, or the replied-to user, gets a message. */
    static JsonElement comment(Api a, Api.Req r, String target) {
        String me = r.meId();
        JsonObject w = a.store.get("works", target);
        if ("del".equals(r.s("action"))) {
            String key = r.need("key");
            JsonObject c = a.store.get("comments", key);
            if (c == null) throw new ApiError(NO_ITEM);
            if (!me.equals(str(c, "haloha_id")) && (w == null || !me.equals(str(w, "haloha_id")))) throw new ApiError(NOT_OWNER);
            a.store.remove("comments", key);
            JsonObject v = a.commentView(c);
            v.addProperty("count", a.comments(target).size());
            return v;
        }
        if (w == null) throw new ApiError(NO_WORK);
        String key = a.store.nextId();
        JsonObject c = a.store.put("comments", key, obj("key", key, "work_id", target, "haloha_id", me,
                "content", r.need("comments"), "ctime", now(), "to_hid", r.s("to_hid", ""), "parent_key", r.s("parent_key", "")));
        Set<String> told = new java.util.HashSet<>();
        for (String to : new String[]{r.s("to_hid"), str(w, "haloha_id")})
            if (to != null && told.add(to)) a.notifyUser(to, str(c, "to_hid").isEmpty() ? 2 : 3, me, target, str(c, "content"), c);
        JsonObject v = a.commentView(c);
        v.addProperty("count", a.comments(target).size());
        return v;
    }
}
