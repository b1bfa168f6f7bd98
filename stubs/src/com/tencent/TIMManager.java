// Stand-in for Tencent IM SDK 2.x (com.tencent, imsdk.jar from Tencent, not on Maven): the IM entry point.
// The IM service here is the backend replacement's chat calls (/im/conversations, /im/messages, /im/send, /im/read)
// on the host of the app's configured "hl.service.app" url. Login is the user's identifier (haloha_id) with the
// chat signature the server issued at sign-in. While logged in, a background thread polls the conversations
// every two seconds; messages not seen before reach the message listeners on the main thread (after login, the
// unread ones that came while away). Callbacks come later on the main thread, as from the real service.
package com.tencent;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.velrinix.engine.application.manager.ConfigurationManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps one login session at a time in fields guarded by the instance lock; each background step
 * captures the session counter and drops its result once the counter has moved on. Unlike the
 * Tencent SDK, which talks to Tencent's own service, this stub learns of new messages only by
 * polling over HTTP, carries only text, and stores the offline-push values without registering
 * anything for push.
 */
public class TIMManager {

    /** No IM service could be reached. */
    public static final int ERR_NO_SERVICE = 6200;
    /** The call needs a logged-in session. */
    public static final int ERR_NOT_LOGGED_IN = 6014;

    private static final long POLL_MILLIS = 2000;

    private static final TIMManager instance = new TIMManager();

    private final List<TIMMessageListener> messageListeners = new CopyOnWriteArrayList<>();
    private final Map<String, TIMConversation> conversations = new LinkedHashMap<>();
    /** Ids of the messages already handed to the app (received, sent or read at login). */
    private final Set<String> seen = new HashSet<>();
    private Context context;
    private TIMOfflinePushListener offlinePushListener;
    private TIMOfflinePushToken offlinePushToken;
    private TIMOfflinePushSettings offlinePushSettings;
    private String base;
    private String identifier;
    private String sig;
    /** Counts sessions; a poller or answer of an ended session is dropped. */
    private int session;

    public static TIMManager getInstance() {
        return instance;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
        synchronized (this) {
            endSession();
        }
        messageListeners.clear();
    }

    /**
     * sdkAppId is ignored here, while the Tencent SDK uses it to pick the app on its service.
     */
    public void login(int sdkAppId, TIMUser user, final String userSig, final TIMCallBack callBack) {
        final String id = user.getIdentifier();
        final int current;
        synchronized (this) {
            if (id != null && id.equals(identifier) && userSig != null && userSig.equals(sig)) {
                succeed(callBack);
                return;
            }
            endSession();
            current = ++session;
            try {
                URL app = new URL(ConfigurationManager.NLConfigurations.getUrl("hl.service.app"));
                base = app.getProtocol() + "://" + app.getAuthority() + "/im/";
            } catch (IOException | RuntimeException e) {
                fail(callBack, ERR_NO_SERVICE, "IM service not configured");
                return;
            }
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONArray list = call(base, id, userSig, "conversations").getJSONArray("data");
                    synchronized (TIMManager.this) {
                        if (current != session) {
                            return;
                        }
                        identifier = id;
                        sig = userSig;
                    }
                    sync(current, list, true);
                    succeed(callBack);
                    poll(current);
                } catch (ImError e) {
                    fail(callBack, e.code, e.getMessage());
                } catch (JSONException e) {
                    fail(callBack, ERR_NO_SERVICE, "bad answer: " + e.getMessage());
                }
            }
        }, "im-login").start();
    }

    public void logout(TIMCallBack callBack) {
        boolean was;
        synchronized (this) {
            was = identifier != null;
            endSession();
        }
        if (was) {
            succeed(callBack);
        } else {
            fail(callBack, ERR_NOT_LOGGED_IN, "not logged in");
        }
    }

    /** The identifier of the logged-in user, or null. */
    public synchronized String getLoginUser() {
        return identifier;
    }

    /** The conversation with a peer (a user id for C2C, a group id for Group). */
    public synchronized TIMConversation getConversation(TIMConversationType type, String peer) {
        // Group and other types get a fresh object that no poll ever updates, so group
        // conversations never receive messages here, unlike the Tencent SDK, which delivers group
        // messages.
        if (type != TIMConversationType.C2C) {
            return new TIMConversation(type, peer);
        }
        TIMConversation conversation = conversations.get(peer);
        if (conversation == null) {
            conversation = new TIMConversation(type, peer);
            conversations.put(peer, conversation);
        }
        return conversation;
    }

    /** The logged-in user's conversations that hold messages. */
    public synchronized List<TIMConversation> getConversationList() {
        List<TIMConversation> list = new ArrayList<>();
        for (TIMConversation conversation : conversations.values()) {
            if (conversation.getLastMsg() != null) {
                list.add(conversation);
            }
        }
        return list;
    }

    public void addMessageListener(TIMMessageListener listener) {
        if (listener != null && !messageListeners.contains(listener)) {
            messageListeners.add(listener);
        }
    }

    public void removeMessageListener(TIMMessageListener listener) {
        messageListeners.remove(listener);
    }

    /**
     * The listener is only stored and never called, so no offline push notification ever reaches
     * the app, unlike the Tencent SDK.
     */
    public void setOfflinePushListener(TIMOfflinePushListener listener) {
        offlinePushListener = listener;
    }

    /**
     * The token is only stored, and the call succeeds whenever someone is logged in; the Tencent
     * SDK sends the token to its service for offline push.
     */
    public void setOfflinePushToken(TIMOfflinePushToken token, TIMCallBack callBack) {
        offlinePushToken = token;
        if (getLoginUser() == null) {
            fail(callBack, ERR_NOT_LOGGED_IN, "not logged in");
        } else {
            succeed(callBack);
        }
    }

    public void configOfflinePushSettings(TIMOfflinePushSettings settings) {
        offlinePushSettings = settings;
    }

    private void endSession() {
        session++;
        identifier = null;
        sig = null;
        conversations.clear();
        seen.clear();
    }

    /** Polls the conversations until the session ends; an unreachable service is tried again later. */
    private void poll(int current) {
        while (true) {
            try {
                Thread.sleep(POLL_MILLIS);
            } catch (InterruptedException e) {
                return;
            }
            String b, id, s;
            synchronized (this) {
                if (current != session) {
                    return;
                }
                b = base;
                id = identifier;
                s = sig;
            }
            try {
                sync(current, call(b, id, s, "conversations").getJSONArray("data"), false);
            } catch (ImError | JSONException e) {
                // The next round tries again.
            }
        }
    }

    /**
     * Takes the server's conversation list: unread counts and last messages; the messages of a conversation whose
     * last message is new are fetched, and those not seen before go to the listeners. At login only the unread
     * ones go on.
     */
    private void sync(int current, JSONArray list, boolean login) throws ImError {
        final List<TIMMessage> fresh = new ArrayList<>();
        try {
            for (int i = 0; i < list.length(); i++) {
                JSONObject c = list.getJSONObject(i);
                String peer = c.getString("peer");
                String nickname = c.optString("nickname", "");
                JSONObject last = c.getJSONObject("last");
                TIMConversation conversation;
                boolean known;
                long since;
                String b, id, s;
                synchronized (this) {
                    if (current != session) {
                        return;
                    }
                    conversation = getConversation(TIMConversationType.C2C, peer);
                    conversation.update(c.getLong("unread"), message(last, nickname));
                    known = seen.contains(last.getString("id"));
                    since = conversation.since;
                    b = base;
                    id = identifier;
                    s = sig;
                }
                if (known) {
                    continue;
                }
                JSONArray messages = call(b, id, s, "messages", "peer", peer, "since", String.valueOf(Math.max(0, since - 1)))
                        .getJSONArray("data");
                synchronized (this) {
                    if (current != session) {
                        return;
                    }
                    for (int j = 0; j < messages.length(); j++) {
                        JSONObject m = messages.getJSONObject(j);
                        conversation.since = Math.max(conversation.since, m.getLong("ctime"));
                        if (seen.add(m.getString("id"))
                                && (!login || (identifier.equals(m.getString("to")) && !m.getBoolean("read")))) {
                            fresh.add(message(m, nickname));
                        }
                    }
                }
            }
        } catch (JSONException e) {
            throw new ImError(ERR_NO_SERVICE, "bad answer: " + e.getMessage());
        }
        if (fresh.isEmpty()) {
            return;
        }
        main().post(new Runnable() {
            @Override
            public void run() {
                synchronized (TIMManager.this) {
                    if (current != session) {
                        return;
                    }
                }
                for (TIMMessageListener listener : messageListeners) {
                    if (listener.onNewMessages(fresh)) {
                        break;
                    }
                }
            }
        });
    }

    /** A message of the server's form; the peer's nickname names its sender when the peer sent it. */
    synchronized TIMMessage message(JSONObject m, String nickname) throws JSONException {
        String from = m.getString("from");
        boolean self = from.equals(identifier);
        String peer = self ? m.getString("to") : from;
        TIMMessage message = new TIMMessage(getConversation(TIMConversationType.C2C, peer), from,
                new TIMUserProfile(from, self ? "" : nickname, "", ""), self,
                TIMGroupReceiveMessageOpt.ReceiveAndNotify, m.getLong("ctime") / 1000);
        message.msgId = m.getString("id");
        TIMTextElem text = new TIMTextElem();
        text.setText(m.optString("text", ""));
        // Each message built here holds one text element, so images, sounds and the other element
        // types the Tencent SDK delivers never appear.
        message.addElement(text);
        return message;
    }

    /** Sends a text message to a peer; the stored message comes back as sent. */
    void send(final TIMConversation conversation, final TIMMessage message, final TIMValueCallBack<TIMMessage> callBack) {
        final String b, id, s;
        final int current;
        synchronized (this) {
            b = base;
            id = identifier;
            s = sig;
            current = session;
        }
        if (id == null) {
            fail(callBack, ERR_NOT_LOGGED_IN, "not logged in");
            return;
        }
        StringBuilder text = new StringBuilder();
        // Only text elements are sent, joined into one string; any other element is dropped, while
        // the Tencent SDK sends every element of the message.
        for (int i = 0; i < message.getElementCount(); i++) {
            if (message.getElement(i) instanceof TIMTextElem) {
                text.append(((TIMTextElem) message.getElement(i)).getText());
            }
        }
        final String body = text.toString();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject m = call(b, id, s, "send", "to", conversation.getPeer(), "text", body).getJSONObject("data");
                    final TIMMessage sent;
                    synchronized (TIMManager.this) {
                        if (current != session) {
                            throw new ImError(ERR_NOT_LOGGED_IN, "not logged in");
                        }
                        seen.add(m.getString("id"));
                        conversation.since = Math.max(conversation.since, m.getLong("ctime"));
                        sent = message(m, "");
                        conversation.update(conversation.getUnreadMessageNum(), sent);
                    }
                    main().post(new Runnable() {
                        @Override
                        public void run() {
                            if (callBack != null) {
                                callBack.onSuccess(sent);
                            }
                        }
                    });
                } catch (ImError e) {
                    fail(callBack, e.code, e.getMessage());
                } catch (JSONException e) {
                    fail(callBack, ERR_NO_SERVICE, "bad answer: " + e.getMessage());
                }
            }
        }, "im-send").start();
    }

    /** The messages with a peer, oldest first. */
    void history(final TIMConversation conversation, final int count, final TIMValueCallBack<List<TIMMessage>> callBack) {
        final String b, id, s;
        synchronized (this) {
            b = base;
            id = identifier;
            s = sig;
        }
        if (id == null) {
            fail(callBack, ERR_NOT_LOGGED_IN, "not logged in");
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONArray messages = call(b, id, s, "messages", "peer", conversation.getPeer(), "since", "0").getJSONArray("data");
                    final List<TIMMessage> list = new ArrayList<>();
                    for (int i = Math.max(0, messages.length() - count); i < messages.length(); i++) {
                        list.add(message(messages.getJSONObject(i), ""));
                    }
                    main().post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onSuccess(list);
                        }
                    });
                } catch (ImError e) {
                    fail(callBack, e.code, e.getMessage());
                } catch (JSONException e) {
                    fail(callBack, ERR_NO_SERVICE, "bad answer: " + e.getMessage());
                }
            }
        }, "im-history").start();
    }

    /** Marks the peer's messages to me read on the server. */
    void read(final TIMConversation conversation) {
        final String b, id, s;
        synchronized (this) {
            b = base;
            id = identifier;
            s = sig;
        }
        if (id == null) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    call(b, id, s, "read", "peer", conversation.getPeer());
                } catch (ImError e) {
                    // Read again next time the conversation is opened.
                }
            }
        }, "im-read").start();
    }

    /** POSTs a form to one of the chat calls and returns the answer; a code other than "0" is an error. */
    private static JSONObject call(String base, String user, String sig, String op, String... params) throws ImError {
        try {
            StringBuilder form = new StringBuilder("user=").append(URLEncoder.encode(user, "UTF-8"))
                    .append("&sig=").append(URLEncoder.encode(sig == null ? "" : sig, "UTF-8"));
            for (int i = 0; i + 1 < params.length; i += 2) {
                form.append('&').append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(base + op).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.toString().getBytes(StandardCharsets.UTF_8));
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    bytes.write(buffer, 0, n);
                }
            } finally {
                connection.disconnect();
            }
            JSONObject answer = new JSONObject(new String(bytes.toByteArray(), StandardCharsets.UTF_8));
            String code = answer.optString("code");
            if (!"0".equals(code)) {
                int number;
                try {
                    number = Integer.parseInt(code);
                } catch (NumberFormatException e) {
                    number = ERR_NO_SERVICE;
                }
                throw new ImError(number, "IM call " + op + " refused: " + code);
            }
            return answer;
        } catch (IOException | JSONException e) {
            throw new ImError(ERR_NO_SERVICE, "IM service not reachable: " + e.getMessage());
        }
    }

    private static Handler main() {
        return new Handler(Looper.getMainLooper());
    }

    static void succeed(final TIMCallBack callBack) {
        if (callBack == null) {
            return;
        }
        main().post(new Runnable() {
            @Override
            public void run() {
                callBack.onSuccess();
            }
        });
    }

    static void fail(final TIMCallBack callBack, final int code, final String desc) {
        if (callBack == null) {
            return;
        }
        main().post(new Runnable() {
            @Override
            public void run() {
                callBack.onError(code, desc);
            }
        });
    }

    static void fail(final TIMValueCallBack<?> callBack, final int code, final String desc) {
        if (callBack == null) {
            return;
        }
        main().post(new Runnable() {
            @Override
            public void run() {
                callBack.onError(code, desc);
            }
        });
    }

    /** A failed IM call: its code and description. */
    private static final class ImError extends Exception {
        final int code;

        ImError(int code, String desc) {
            super(desc);
            this.code = code;
        }
    }
}
