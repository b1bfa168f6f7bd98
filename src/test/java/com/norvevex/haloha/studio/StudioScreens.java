package com.norvevex.haloha.studio;

import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.norvevex.haloha.AppTestBase;
import com.norvevex.haloha.R;
import com.norvevex.haloha.ui.activity.MainActivity;

import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/** The studio area's steps through the app: a signed-in user on the Me tab, fragments, dialogs. */
abstract class StudioScreens extends AppTestBase {

    /** Registers a user, returns its id. */
    String user(String iden) throws IOException {
        JsonObject data = JsonParser.parseString(register(iden, "secret12")).getAsJsonObject().getAsJsonObject("data");
        token = data.get("token").getAsString();
        return data.get("haloha_id").getAsString();
    }

    /** Token of the last user made by user() or studioOwner(). */
    String token;

    /** A user with a studio, applied for with coins the backend credited; returns the studio id. */
    String studioOwner(String iden) throws IOException {
        String id = user(iden);
        record("users", id).addProperty("hcoin", 100);
        return JsonParser.parseString(as("hl.service.apply.studio", "type", "1")).getAsJsonObject()
                .getAsJsonObject("data").get("studioId").getAsString();
    }

    /** Calls the backend as the last registered user (another device of that user). */
    String as(String id, String... keysAndValues) throws IOException {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(keysAndValues[i]).append('=')
                    .append(URLEncoder.encode(keysAndValues[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "/api/" + id).openConnection();
        c.setRequestProperty("token", token);
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** The app started, the user signed in through its screen, on the Me tab. */
    MainActivity signedInOnMe(String iden) {
        MainActivity main = startApp();
        signIn(iden, "secret12");
        main.findViewById(R.id.tab_person).performClick();
        idle(300);
        return main;
    }

    JsonObject record(String table, String id) {
        return server.store().get(table, id);
    }

    @SuppressWarnings("unchecked")
    static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return (T) f;
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** Presses the positive button of the alert dialog shown last. */
    static void confirm() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog instanceof android.support.v7.app.AlertDialog) {
            ((android.support.v7.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        } else {
            ((android.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        idle(100);
    }
}
