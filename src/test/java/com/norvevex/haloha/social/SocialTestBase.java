package com.norvevex.haloha.social;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.norvevex.haloha.AppTestBase;
import com.norvevex.haloha.R;
import com.norvevex.haloha.ui.activity.MainActivity;
import com.roughike.bottombar.BottomBar;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertTrue;

/** People of the social tests: other users act through their own sessions on the backend, as other devices would. */
abstract class SocialTestBase extends AppTestBase {

    /** A user registered on the backend: its id and its session (token, chat signature). */
    static final class User {
        final String iden, id, token, sig, nickname;

        User(String iden, JsonObject data) {
            this.iden = iden;
            id = data.get("haloha_id").getAsString();
            token = data.get("token").getAsString();
            sig = data.get("sig").getAsString();
            nickname = data.get("nickname").getAsString();
        }
    }

    User user(String iden) throws IOException {
        JsonObject answer = JsonParser.parseString(register(iden, "secret1")).getAsJsonObject();
        return new User(iden, answer.getAsJsonObject("data"));
    }

    /** A call of the backend made by this user's other device; the answer's data must say success. */
    JsonObject as(User user, String id, String... keysAndValues) throws IOException {
        JsonObject answer = JsonParser.parseString(request("/api/" + id, user.token, keysAndValues)).getAsJsonObject();
        assertTrue(answer.toString(), "0".equals(answer.get("code").getAsString()));
        return answer;
    }

    /** A chat message this user sends from its other device. */
    void chat(User from, User to, String text) throws IOException {
        request("/im/send", null, "user", from.id, "sig", from.sig, "to", to.id, "text", text);
    }

    private String request(String path, String token, String... keysAndValues) throws IOException {
        return request(server, path, token, keysAndValues);
    }

    /** The app started, signed in as this user, started again as the signed-in host would be. */
    static MainActivity signedIn(User user) {
        startApp();
        signIn(user.iden, "secret1");
        return startApp();
    }

    /** The rows a list view shows, each as its adapter makes it. */
    static View listRow(ListView list, String text) {
        final View[] found = new View[1];
        idleUntil(() -> {
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                View row = list.getAdapter().getView(i, null, list);
                if (texts(row).contains(text)) {
                    found[0] = row;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** Taps the list view's row that shows this text. */
    static void tapRow(ListView list, String text) {
        View row = listRow(list, text);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (texts(list.getAdapter().getView(i, null, list)).contains(text)) {
                list.performItemClick(row, i, list.getAdapter().getItemId(i));
                return;
            }
        }
    }

    /** Presses the positive button of the dialog on screen. */
    static void confirm() {
        ((android.support.v7.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
    }

    static void tab(MainActivity main, int position) {
        ((BottomBar) main.findViewById(R.id.bottomBar)).selectTabAtPosition(position);
        idle(300);
    }

    /** The fragment a single-fragment host shows. */
    @SuppressWarnings("unchecked")
    static <T extends Fragment> T fragment(Activity host, Class<T> type) {
        for (Fragment f : ((android.support.v4.app.FragmentActivity) host).getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return (T) f;
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** Lays the list out and waits until a row shows this text; that row's view. */
    static View row(final RecyclerView list, final String text) {
        final View[] found = new View[1];
        idleUntil(() -> {
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 4000);
            for (int i = 0; i < list.getChildCount(); i++) {
                if (texts(list.getChildAt(i)).contains(text)) {
                    found[0] = list.getChildAt(i);
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** The first view with this id under the row. */
    static View in(View row, int id) {
        View v = row.findViewById(id);
        assertTrue("no view " + id, v != null);
        return v;
    }

    static boolean shows(View root, String text) {
        return texts(root).contains(text);
    }

    static boolean containsText(ViewGroup root, String part) {
        for (String t : texts(root)) {
            if (t.contains(part)) {
                return true;
            }
        }
        return false;
    }
}
