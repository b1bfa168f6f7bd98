// Backend stand-in handlers: accounts, sessions, verification codes and profiles (hl.service.register, login, ...).
package stubserver;

import com.google.gson.JsonObject;

import static stubserver.Api.*;

final class Accounts {
    private Accounts() {
    }

    static final String[] PROFILE_FIELDS = {"nickname", "psignature", "introduce", "equipment", "occupation",
            "graduation", "gender", "birthday", "area", "fav_cates"};

    static void register(Api a) {
        Store s = a.store;

        // The SMS / e-mail gateway is an outside service: the code is printed and kept for tests.
        a.on("hl.service.security.code", r -> {
            String iden = r.need("iden"), code = String.format("%06d", a.randomInt(1000000));
            s.put("codes", iden, obj("iden", iden, "type", r.s("type", ""), "code", code, "expires", now() + 10 * 60_000));
            s.codeSent(iden, code);
            System.out.println("[gateway] verification code for " + iden + " (" + r.s("type", "") + "): " + code);
            return new JsonObject();
        });
        a.on("hl.service.register", r -> {
            String iden = r.need("iden"), password = r.need("password");
            if (byIden(a, iden) != null) throw new ApiError(ACCOUNT_EXISTS);
            checkCode(a, iden, r.s("vcode"));
            JsonObject u = newUser(a, iden, password);
            invitedBy(a, u, r.s("icode"));
            return session(a, u);
        });
        a.on("hl.service.login", r -> {
            JsonObject u;
            if (r.s("come_from") != null) {
                // Third-party sign-in: the token check with the provider is an outside service.
                String from = r.need("come_from"), uid = r.need("thirdparty_uid");
                u = s.all("users", x -> uid.equals(str(x.getAsJsonObject("_tp"), from))).stream().findFirst().orElse(null);
                if (u == null) {
                    u = newUser(a, null, null);
                    u.addProperty("nickname", r.s("nickname", str(u, "nickname")));
                    u.addProperty("avatar", r.s("avatar", ""));
                    u.addProperty("gender", r.s("gender", "n"));
                    u.getAsJsonObject("_tp").addProperty(from, uid);
                    u.addProperty("thirdparty", from);
                    invitedBy(a, u, r.s("icode"));
                }
            } else {
                String iden = r.s("iden", r.s("haloha_no"));
                u = iden == null ? null : byIden(a, iden);
                if (u == null && iden != null) u = s.get("users", iden);
                if (u == null || !r.need("password").equals(str(u, "_password"))) throw new ApiError(WRONG_PASSWORD);
            }
            return session(a, u);
        });
        a.on("hl.service.forgotpassword", r -> {
            JsonObject u = byIden(a, r.need("iden"));
            if (u == null) throw new ApiError(NO_USER);
            checkCode(a, r.need("iden"), r.s("vcode"));
            u.addProperty("_password", r.need("password"));
            return a.userView(u, str(u, "haloha_id"));
        });
        a.on("hl.service.changepasswd", r -> {
            JsonObject u = r.me();
            if (!r.need("old_password").equals(str(u, "_password"))) throw new ApiError(WRONG_PASSWORD);
            u.addProperty("_password", r.need("new_password"));
            return session(a, u);
        });
        a.on("hl.service.bind", r -> {
            JsonObject u = r.me();
            String iden = r.need("iden");
            checkCode(a, iden, r.s("vcode"));
            JsonObject other = byIden(a, iden);
            if (other != null && other != u) throw new ApiError(ACCOUNT_EXISTS);
            u.addProperty("iden", iden);
            u.addProperty(iden.contains("@") ? "email" : "cellphone", iden);
            if (r.s("password") != null) u.addProperty("_password", r.s("password"));
            return a.userView(u, str(u, "haloha_id"));
        });
        a.on("hl.service.contact", r -> {
            JsonObject u = r.me();
            String field = r.s("email") != null ? "email" : "cellphone";
            checkCode(a, r.need(field), r.s("vcode"));
            u.addProperty(field, r.need(field));
            return a.userView(u, str(u, "haloha_id"));
        });
        a.on("hl.service.bindthirdparty", r -> {
            JsonObject u = r.me(), tp = u.getAsJsonObject("_tp");
            String from = r.need("from");
            if ("del".equals(r.s("action"))) tp.remove(from);
            else tp.addProperty(from, r.need("iden"));
            u.addProperty("thirdparty", String.join(",", tp.keySet()));
            return a.userView(u, str(u, "haloha_id"));
        });
        a.on("hl.service.checkToken", r -> {
            if (r.viewer() == null) throw new ApiError("expired");
            return new JsonObject();
        });
        a.on("hl.service.finduser", r -> a.userView(a.user(r.need("haloha_id")), r.viewerId()));
        a.on("hl.feed.statistics", r -> a.userView(a.user(r.s("haloha_id", r.meId())), r.viewerId()));
        a.on("hl.service.userinfoupdate", r -> {
            JsonObject u = r.me();
            for (String f : PROFILE_FIELDS) if (r.p.containsKey(f)) u.addProperty(f, cleared(r.p.get(f)));
            return a.userView(u, str(u, "haloha_id"));
        });
        a.on("hl.service.uploadavatar", r -> a.slot(r.meId(), "avatar", r.meId(), "avatar"));
        a.on("hl.service.uploadimage", r -> a.slot(r.meId(), "cover", r.meId(), "cover"));
        a.on("hl.service.invite.code", r -> {
            JsonObject u = r.me();
            if (str(u, "_invitedBy") != null) throw new ApiError(INVITE_SET);
            invitedBy(a, u, r.need("invite_hid"));
            if (str(u, "_invitedBy") == null) throw new ApiError(BAD_INVITE);
            return new JsonObject();
        });
        a.on("hl.service.remarkuser", r -> {
            String fid = r.need("fid");
            a.user(fid);
            JsonObject rm = obj("rname", cleared(r.s("rname", "")), "rdesc", cleared(r.s("rdesc", "")));
            s.put("remarks", r.meId() + ">" + fid, rm);
            return rm;
        });
    }

    static JsonObject byIden(Api a, String iden) {
        return a.store.all("users", u -> iden.equals(str(u, "iden"))).stream().findFirst().orElse(null);
    }

    /** The code must be the last one sent to this address and still valid; it is used up. */
    static void checkCode(Api a, String iden, String vcode) {
        JsonObject c = a.store.get("codes", iden);
        if (c == null || vcode == null || !vcode.equals(str(c, "code")) || num(c, "expires") < now()) throw new ApiError(BAD_CODE);
        a.store.remove("codes", iden);
    }

    static JsonObject newUser(Api a, String iden, String password) {
        String id = a.store.nextId();
        JsonObject u = obj("haloha_id", id, "iden", iden, "nickname", "user" + id, "avatar", "", "cover", "",
                "gender", "n", "birthday", "", "area", "", "psignature", "", "introduce", "", "occupation", "",
                "graduation", "", "equipment", "", "fav_cates", "", "email", iden != null && iden.contains("@") ? iden : "",
                "cellphone", iden != null && !iden.contains("@") ? iden : "", "thirdparty", "", "studioId", "",
                "hcoin", 0, "icon", 0, "hage", now(), "invite_code", Long.toString(Long.parseLong(id) * 37 + 11, 36).toUpperCase(),
                "_password", password, "_tp", new JsonObject());
        return a.store.put("users", id, u);
    }

    /** Records who invited the user (by invite code or haloha id) and rewards the inviter; self and unknown inviters are ignored. */
    static void invitedBy(Api a, JsonObject u, String code) {
        if (code == null) return;
        JsonObject inviter = a.store.all("users", x -> code.equalsIgnoreCase(str(x, "invite_code")) || code.equals(str(x, "haloha_id")))
                .stream().findFirst().orElse(null);
        if (inviter == null || inviter == u) return;
        u.addProperty("_invitedBy", str(inviter, "haloha_id"));
        a.credit(str(inviter, "haloha_id"), num(a.data.getAsJsonObject("bonus"), "perInvite"), "invite", str(u, "haloha_id"));
    }

    /** Issues a new token (and chat signature) for the user and returns the full own profile with them. */
    static JsonObject session(Api a, JsonObject u) {
        String token = a.randomHex(16), id = str(u, "haloha_id"), sig = a.randomHex(12);
        a.store.put("tokens", token, obj("token", token, "uid", id, "sig", sig, "ctime", now()));
        JsonObject v = a.userView(u, id);
        v.addProperty("token", token);
        v.addProperty("sig", sig);
        return v;
    }
}
