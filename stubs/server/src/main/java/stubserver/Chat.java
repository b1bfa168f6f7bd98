// Chat stand-in of the backend stand-in (the app's instant messaging is an outside service): messages between
// users kept in the store. Calls (form or query parameters; the caller is the token header's user, else "user"
// with the chat signature "sig" issued at its sign-in, as the app's IM client logs in):
//   /im/send?to=&text=          store a message          -> {code, data:{id, from, to, text, ctime, read}}
//   /im/conversations           peers, last message, unread count
//   /im/messages?peer=&since=   messages with a peer after since (ms), oldest first
//   /im/read?peer=              mark the peer's messages to the caller as read
package stubserver;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static stubserver.Api.*;

final class Chat {
    private Chat() {
    }

    static JsonObject handle(Api a, String op, Map<String, String> q, String token) {
        Store s = a.store;
        synchronized (s) {
            JsonObject t = s.get("tokens", token);
            String user = q.get("user"), sig = q.get("sig");
            String me = t != null ? str(t, "uid")
                    : user != null && sig != null && !s.all("tokens", x -> user.equals(str(x, "uid")) && sig.equals(str(x, "sig"))).isEmpty() ? user : null;
            if (me == null || s.get("users", me) == null) return obj("code", SIGN_IN);
            String peer = q.get("peer");
            Object data;
            if ("send".equals(op)) {
                String to = q.get("to"), id = s.nextId();
                if (to == null || s.get("users", to) == null) return obj("code", NO_USER);
                data = s.put("messages", id, obj("id", id, "from", me, "to", to, "text", q.getOrDefault("text", ""), "ctime", now(), "read", false));
            } else if ("conversations".equals(op)) {
                Map<String, JsonObject> convs = new LinkedHashMap<>();
                for (JsonObject m : s.all("messages", m -> me.equals(str(m, "from")) || me.equals(str(m, "to")))) {
                    String other = me.equals(str(m, "from")) ? str(m, "to") : str(m, "from");
                    JsonObject c = convs.computeIfAbsent(other, k -> obj("peer", k, "nickname", str(s.get("users", k), "nickname"), "unread", 0));
                    c.add("last", m);
                    if (me.equals(str(m, "to")) && !m.get("read").getAsBoolean()) c.addProperty("unread", num(c, "unread") + 1);
                }
                List<JsonObject> l = new ArrayList<>(convs.values());
                l.sort((x, y) -> Long.compare(num(y.getAsJsonObject("last"), "ctime"), num(x.getAsJsonObject("last"), "ctime")));
                data = arr(l);
            } else if ("messages".equals(op)) {
                long since = Long.parseLong(q.getOrDefault("since", "0"));
                data = arr(s.all("messages", m -> num(m, "ctime") > since && between(m, me, peer)));
            } else if ("read".equals(op)) {
                List<JsonObject> l = s.all("messages", m -> me.equals(str(m, "to")) && str(m, "from").equals(peer));
                l.forEach(m -> m.addProperty("read", true));
                data = obj("read", l.size());
            } else {
                return obj("code", UNKNOWN_CALL);
            }
            s.save();
            return obj("code", "0", "data", data);
        }
    }

    private static boolean between(JsonObject m, String a, String b) {
        return (a.equals(str(m, "from")) && str(m, "to").equals(b)) || (a.equals(str(m, "to")) && str(m, "from").equals(b));
    }
}
