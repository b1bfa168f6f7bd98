// Backend stand-in handlers: studios - applying for one (by coins or invitations), showing and editing it, and
// its four item lists (slides, master works, "mien" posts, service menu), which are stored as works.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import static stubserver.Api.*;

final class Studios {
    private Studios() {
    }

    static final String[] EDITABLE = {"sname", "introduce", "psignature", "qq", "wx", "tags", "theme"};

    static void register(Api a) {
        Store s = a.store;

        a.on("hl.service.check.apply", r -> {
            JsonObject u = r.me(), req = Misc.data(a).getAsJsonObject("studioApply");
            return obj("need_invite", num(req, "need_invite"), "need_hcoin", num(req, "need_hcoin"),
                    "your_invite", invited(a, str(u, "haloha_id")), "your_hcoin", num(u, "hcoin"), "invite_code", str(u, "invite_code"));
        });
        a.on("hl.service.apply.studio", r -> {
            JsonObject u = r.me(), req = Misc.data(a).getAsJsonObject("studioApply");
            String me = str(u, "haloha_id");
            if (!str(u, "studioId").isEmpty()) return studio(a, str(u, "studioId"));
            if ("2".equals(r.s("type"))) {
                if (invited(a, me) < num(req, "need_invite")) throw new ApiError(NOT_QUALIFIED);
            } else a.credit(me, -num(req, "need_hcoin"), "studio_apply", "");
            String sid = s.nextId();
            long start = now();
            JsonObject st = s.put("studios", sid, obj("studioId", sid, "haloha_id", me, "sname", str(u, "nickname"),
                    "psignature", str(u, "psignature"), "introduce", "", "slogo", str(u, "avatar"), "theme", "", "tags", "",
                    "cellphone", str(u, "cellphone"), "email", str(u, "email"), "wx", "", "qq", "",
                    "startDate", Coins.day(start), "endDate", Coins.day(start + num(req, "days") * 86_400_000L), "broswers", "0", "status", "open"));
            u.addProperty("studioId", sid);
            return st;
        });
        a.on("hl.feed.studio.show", r -> {
            JsonObject st = s.get("studios", r.need("sid"));
            if (st == null || "closed".equals(str(st, "status"))) throw new ApiError(STUDIO_CLOSED);
            if ("review".equals(str(st, "status"))) throw new ApiError(STUDIO_REVIEW);
            if (Misc.parseDay(str(st, "endDate")) + 86_400_000L < now()) throw new ApiError(STUDIO_EXPIRED);
            JsonObject v = st.deepCopy();
            String me = r.viewerId();
            v.addProperty("favorites_flag", me != null && s.get("favorites", me + ":" + str(st, "studioId")) != null ? 1 : 0);
            v.add("slideshow", arr(a.workViews(items(a, str(st, "studioId"), "slide"), me)));
            return v;
        });
        a.on("hl.service.studio.manager", r -> {
            JsonObject st = own(a, r);
            for (String k : EDITABLE) if (r.c(k) != null) st.addProperty(k, cleared(r.c(k)));
            for (String k : new String[]{"email", "cellphone"}) {
                if (r.c(k) == null) continue;
                Accounts.checkCode(a, r.c(k), r.c("vcode"));
                st.addProperty(k, r.c(k));
            }
            return st;
        });
        a.on("hl.service.upload.resource", r -> {
            JsonObject st = s.get("studios", r.s("iden", str(r.me(), "studioId")));
            if (st == null || !str(st, "haloha_id").equals(r.meId())) throw new ApiError(NOT_OWNER);
            return a.slot(r.meId(), "slogo", str(st, "studioId"), "studio");
        });
        a.on("hl.service.studio.slideshowmgr", r -> {
            if (!"add".equals(r.s("action", "list"))) return manage(a, r, "slide");
            JsonObject st = own(a, r);
            JsonElement content = com.google.gson.JsonParser.parseString(r.s("content", "[]"));
            int max = Integer.parseInt(Misc.setting(a, "maxSlideShow"));
            if (items(a, str(st, "studioId"), "slide").size() + content.getAsJsonArray().size() > max) throw new ApiError(BAD_REQUEST);
            JsonArray signs = new JsonArray();
            for (JsonElement e : content.getAsJsonArray()) {
                JsonObject o = e.getAsJsonObject();
                String type = o.has("wtype") ? str(o, "wtype") : str(o, "works_type");
                signs.add(Works.sign(item(a, st, "slide", type, "video".equals(type) ? 2 : 1, "video".equals(type) ? "3" : "0")));
            }
            return signs;
        });
        for (String[] l : new String[][]{{"hl.service.studio.masterworksmgr", "master"}, {"hl.service.studio.miensmgr", "mien"},
                {"hl.service.studio.servicemgr", "service"}}) {
            a.on(l[0], r -> {
                if (!"add".equals(r.s("action"))) return manage(a, r, l[1]);
                JsonObject st = own(a, r);
                String ttype = r.s("ttype", r.c("ttype")), type = r.c("works_type") == null ? "image" : r.c("works_type");
                int count = "4".equals(ttype) ? 0 : Integer.parseInt(r.c("count") == null ? "1" : r.c("count"));
                JsonObject w = item(a, st, l[1], type, count, "4".equals(ttype) ? "2" : "video".equals(type) ? "3" : "0");
                w.addProperty("ttype", ttype);
                w.addProperty("wtitle", r.c("wtitle") == null ? "" : r.c("wtitle"));
                w.addProperty("wdesc", r.c("wdesc") == null ? "" : r.c("wdesc"));
                return Works.sign(w);
            });
        }
        a.on("hl.feed.studio.masterworks.show", r -> arr(a.workViews(a.page(r, items(a, r.need("sid"), "master")), r.viewerId())));
        a.on("hl.feed.studio.mienshow", r -> arr(a.workViews(items(a, r.need("sid"), "mien"), r.viewerId())));
        a.on("hl.feed.studio.service.show", r -> arr(a.workViews(items(a, r.need("sid"), "service"), r.viewerId())));
    }

    static JsonObject studio(Api a, String sid) {
        JsonObject st = a.store.get("studios", sid);
        if (st == null) throw new ApiError(STUDIO_CLOSED);
        return st;
    }

    /** The caller's own studio named by sid (or the caller's studio when sid is absent). */
    static JsonObject own(Api a, Api.Req r) {
        JsonObject st = studio(a, r.s("sid", str(r.me(), "studioId")));
        if (!str(st, "haloha_id").equals(r.meId())) throw new ApiError(NOT_OWNER);
        return st;
    }

    /** Users who gave this user's invite code. */
    static int invited(Api a, String uid) {
        return a.count("users", u -> uid.equals(str(u, "_invitedBy")));
    }

    static JsonObject item(Api a, JsonObject st, String list, String type, int count, String itemType) {
        JsonObject w = Works.newWork(a, str(st, "haloha_id"), type, count, str(st, "studioId"));
        w.addProperty("busiType", "studio");
        w.addProperty("sid", str(st, "studioId"));
        w.addProperty("cid", str(w, "wid"));
        w.addProperty("type", Integer.parseInt(itemType));
        w.addProperty("_list", list);
        w.addProperty("_seq", now());
        return w;
    }

    static List<JsonObject> items(Api a, String sid, String list) {
        List<JsonObject> l = a.store.all("works", w -> sid.equals(str(w, "sid")) && list.equals(str(w, "_list")));
        l.sort(Comparator.comparingLong(w -> num(w, "_seq")));
        return l;
    }

    /** list / del / seq / update of one item list; answers the list (update: the item). */
    static JsonElement manage(Api a, Api.Req r, String list) {
        JsonObject st = "list".equals(r.s("action", "list")) ? studio(a, r.need("sid")) : own(a, r);
        String sid = str(st, "studioId"), action = r.s("action", "list");
        if ("del".equals(action)) {
            JsonObject w = a.store.get("works", r.c("cid"));
            if (w == null || !sid.equals(str(w, "sid"))) throw new ApiError(NO_ITEM);
            Works.delete(a, str(w, "wid"));
        } else if ("seq".equals(action)) {
            long i = 0;
            for (String cid : (r.c("cids") == null ? "" : r.c("cids")).split(",")) {
                JsonObject w = a.store.get("works", cid.trim());
                if (w != null && sid.equals(str(w, "sid"))) w.addProperty("_seq", i++);
            }
        } else if ("update".equals(action)) {
            JsonObject w = a.store.get("works", r.c("cid"));
            if (w == null || !sid.equals(str(w, "sid"))) throw new ApiError(NO_ITEM);
            for (String k : new String[]{"wtitle", "wdesc"}) if (r.c(k) != null) w.addProperty(k, cleared(r.c(k)));
            return a.workView(w, r.viewerId());
        }
        return arr(a.workViews(new ArrayList<>(items(a, sid, list)), r.viewerId()));
    }
}
