// Backend stand-in handlers: coins (HB) - daily bonuses, ranks, guarding works, sharing - plus the shop (goods,
// orders), recharge and exchange orders and the event list. Payment itself is an outside service: recharge
// orders stay unpaid.
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static stubserver.Api.*;

final class Coins {
    private Coins() {
    }

    static long period(String type) {
        return ("d".equals(type) ? 1 : "m".equals(type) ? 30 : 7) * 86_400_000L;
    }

    static void register(Api a) {
        Store s = a.store;

        a.on("hl.service.hbbonus", r -> {
            JsonObject u = r.me(), b = Misc.data(a).getAsJsonObject("bonus");
            String me = str(u, "haloha_id"), today = day(now()), yesterday = day(now() - 86_400_000L);
            int sync = r.i("sync", 3), random = 0, cont = 0, works = 0;
            if ((sync & 1) != 0 && !today.equals(str(u, "_randomDay"))) {
                random = 1 + a.randomInt((int) num(b, "randomMax"));
                u.addProperty("_randomDay", today);
                a.credit(me, random, "bonus_random", today);
            }
            if ((sync & 2) != 0 && !today.equals(str(u, "_useDay"))) {
                long days = yesterday.equals(str(u, "_useDay")) ? num(u, "_useDays") + 1 : 1;
                cont = (int) (Math.min(days, num(b, "continuousDaysMax")) * num(b, "continuousPerDay"));
                u.addProperty("_useDay", today);
                u.addProperty("_useDays", days);
                a.credit(me, cont, "bonus_continuous", today);
            }
            if ((sync & 4) != 0) {
                long since = num(u, "_worksSynced");
                int n = a.count("works", w -> me.equals(str(w, "haloha_id")) && num(w, "_completedAt") > since);
                works = (int) (n * num(b, "perWork"));
                u.addProperty("_worksSynced", now());
                if (works > 0) a.credit(me, works, "bonus_works", String.valueOf(n));
            }
            return obj("random", random, "continuous_use", cont, "works_accumulated", works);
        });
        a.on("hl.service.hbrank", r -> rank(a, r, s.all("users"), u -> num(u, "hcoin")));
        a.on("hl.service.hbfriendrank", r -> {
            String me = r.meId();
            return rank(a, r, s.all("users", u -> me.equals(str(u, "haloha_id")) || a.follows(me, str(u, "haloha_id"))), u -> num(u, "hcoin"));
        });
        a.on("hl.service.hbperiodrank", r -> {
            Map<String, Long> sums = sums(a, "ledger", "uid", "delta", r.s("type", "w"));
            List<JsonObject> l = ranked(a, sums);
            return arr(l.subList(0, Math.min(l.size(), r.i("ps", 15))));
        });
        a.on("hl.service.guard.rank", r -> {
            Map<String, Long> sums = sums(a, "guards", "uid", "price", r.s("type", "w"));
            return rank(a, r, s.all("users", u -> sums.containsKey(str(u, "haloha_id")) || str(u, "haloha_id").equals(r.viewerId())),
                    u -> sums.getOrDefault(str(u, "haloha_id"), 0L));
        });
        a.on("hl.feed.work.guard", r -> {
            String me = r.meId();
            JsonObject w = a.work(r.need("work_id"));
            long price = Long.parseLong(r.need("price"));
            if (price <= 0) throw new ApiError(BAD_REQUEST);
            a.credit(me, -price, "guard_out", str(w, "wid"));
            a.credit(str(w, "haloha_id"), price, "guard_in", str(w, "wid"));
            w.addProperty("guardHb", num(w, "guardHb") + price);
            String id = s.nextId();
            s.put("guards", id, obj("id", id, "uid", me, "wid", str(w, "wid"), "price", price, "ctime", now()));
            return obj("members", arr(new ArrayList<>()));
        });
        a.on("hl.feed.guard.list", r -> {
            String me = r.s("haloha_id", r.meId());
            List<JsonObject> l = s.all("works", w -> s.all("guards", g -> me.equals(str(g, "uid")) && str(w, "wid").equals(str(g, "wid"))).size() > 0);
            l.sort(newest("ptime"));
            return arr(a.workViews(a.page(r, l), r.viewerId()));
        });
        a.on("hl.feed.guard.user.list", r -> {
            String wid = r.need("work_id");
            Map<String, Long> sums = new LinkedHashMap<>();
            for (JsonObject g : s.all("guards", g -> wid.equals(str(g, "wid")))) sums.merge(str(g, "uid"), num(g, "price"), Long::sum);
            List<JsonObject> users = new ArrayList<>();
            sums.entrySet().stream().sorted((x, y) -> Long.compare(y.getValue(), x.getValue())).forEach(e -> users.add(a.user(e.getKey())));
            return arr(a.userViews(a.page(r, users), r.viewerId()));
        });
        a.on("hl.service.share.coin", r -> {
            JsonObject target = s.get("works", r.s("work_id", ""));
            if (target == null) target = s.get("studios", r.s("sid", ""));
            if (target == null) target = s.get("portfolios", r.s("pid", ""));
            if (target != null) target.addProperty("shares", num(target, "shares") + 1);
            return new JsonObject();
        });
        a.on("hl.service.recharge.hb", r -> {
            String id = s.nextId();
            s.put("recharges", id, obj("id", id, "uid", r.meId(), "hcoin", r.need("hcoin"), "amount", r.need("amount"),
                    "channel", r.s("pay_channel", "1"), "status", "unpaid", "ctime", now()));
            return obj("appid", "", "partnerid", "", "prepayid", id, "package", "", "noncestr", a.randomHex(8),
                    "timestamp", String.valueOf(now() / 1000), "sign", "", "order_info", "");
        });
        a.on("hl.service.recharge.list", r -> obj("discounts", arr(s.all("discounts")), "items", arr(s.all("rechargeItems"))));
        a.on("hl.service.exchange.hb", r -> {
            String me = r.meId();
            long hb = Long.parseLong(r.need("HCurrency"));
            a.credit(me, -hb, "exchange", r.s("wallet", ""));
            String id = s.nextId();
            s.put("exchanges", id, obj("id", id, "uid", me, "hb", hb, "jewels", r.s("HDrill", ""), "wallet", r.s("wallet", ""), "ctime", now()));
            return obj("prepayid", id);
        });
        a.on("hl.app.goods.list", r -> arr(a.page(r, s.all("goods"))));
        a.on("hl.feed.submit.order", r -> {
            String me = r.meId();
            JsonObject g = s.get("goods", r.need("goodsId"));
            if (g == null) throw new ApiError(NO_GOODS);
            int n = Math.max(1, r.i("num", 1));
            long total = num(g, "price") * n;
            String id = s.nextId();
            a.credit(me, -total, "order", id);
            String image = g.getAsJsonArray("images").size() > 0 ? g.getAsJsonArray("images").get(0).getAsString() : "";
            return s.put("orders", id, obj("orderId", id, "_uid", me, "goodsId", str(g, "goodsId"), "title", str(g, "title"),
                    "num", n, "goodsPrice", num(g, "price"), "price", total, "imageUrl", image, "name", r.s("name", ""),
                    "mobile", r.s("mobile", ""), "address", r.s("address", ""), "waybill", "",
                    "createTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()), "_ctime", now()));
        });
        a.on("hl.feed.order.list", r -> arr(a.page(r, orders(a, r.meId()))));
        a.on("hl.feed.order.detail", r -> {
            List<JsonObject> l = orders(a, r.meId());
            if (l.isEmpty()) throw new ApiError(NO_ITEM);
            return l.get(0);
        });
        a.on("hl.feed.activity.list", r -> {
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject e : s.all("activities")) {
                JsonObject v = e.deepCopy();
                v.addProperty("endTime", Misc.parseDay(str(e, "end")));
                l.add(v);
            }
            return arr(a.page(r, l));
        });
    }

    static String day(long ms) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(ms));
    }

    static List<JsonObject> orders(Api a, String me) {
        List<JsonObject> l = a.store.all("orders", o -> me.equals(str(o, "_uid")));
        l.sort(newest("_ctime"));
        return l;
    }

    /** Per-user sums of a positive amount field over the period (d, w, m). */
    static Map<String, Long> sums(Api a, String table, String userField, String amountField, String type) {
        long since = now() - period(type);
        Map<String, Long> sums = new LinkedHashMap<>();
        for (JsonObject o : a.store.all(table, o -> num(o, "ctime") >= since && num(o, amountField) > 0))
            sums.merge(str(o, userField), num(o, amountField), Long::sum);
        return sums;
    }

    static List<JsonObject> ranked(Api a, Map<String, Long> sums) {
        List<JsonObject> users = a.store.all("users", u -> sums.containsKey(str(u, "haloha_id")));
        users.sort((x, y) -> Long.compare(sums.get(str(y, "haloha_id")), sums.get(str(x, "haloha_id"))));
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject u : users) out.add(coins(u, out.size() + 1, sums.get(str(u, "haloha_id"))));
        return out;
    }

    static JsonObject coins(JsonObject u, int rank, long hcoin) {
        return obj("rank", rank, "hcoin", hcoin, "avatar", str(u, "avatar"), "nickname", str(u, "nickname"),
                "psignature", str(u, "psignature"), "haloha_id", str(u, "haloha_id"));
    }

    /** CoinRankData: a page of ranks and the caller's own entry. */
    static JsonElement rank(Api a, Api.Req r, List<JsonObject> users, java.util.function.ToLongFunction<JsonObject> value) {
        users.sort((x, y) -> Long.compare(value.applyAsLong(y), value.applyAsLong(x)));
        List<JsonObject> ranks = new ArrayList<>();
        JsonObject self = null;
        String me = r.viewerId();
        for (JsonObject u : users) {
            JsonObject c = coins(u, ranks.size() + 1, value.applyAsLong(u));
            ranks.add(c);
            if (str(u, "haloha_id").equals(me)) self = c;
        }
        return obj("self", self, "ranks", arr(a.page(r, ranks)));
    }
}
