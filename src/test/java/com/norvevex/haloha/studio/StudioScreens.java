package com.norvevex.haloha.studio;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.PopupMenu;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.norvevex.haloha.AppTestBase;
import com.norvevex.haloha.R;
import com.norvevex.haloha.ui.activity.MainActivity;
import com.norvevex.haloha.ui.activity.MediaPickActivity;
import com.norvevex.haloha.ui.activity.StudioActivity;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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
        return request(server, "/api/" + id, token, keysAndValues);
    }

    /** The owner signed in, on the Me tab, opens the studio. */
    StudioActivity openOwnStudio(String iden) {
        MainActivity main = signedInOnMe(iden);
        main.findViewById(R.id.rl_studio).performClick();
        StudioActivity studio = follow(main, StudioActivity.class);
        idleUntil(() -> studio.data != null);
        return studio;
    }

    /** A small PNG in the device's picture folder, where the gallery finds it; storage access granted. */
    static void placePicture(String name) throws IOException {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        dir.mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** In a screen whose photo grid ends with the add cell: picks the first picture of the gallery. */
    static void pickFirstPicture(Activity screen, RecyclerView photos) {
        photos.getChildAt(photos.getChildCount() - 1).performClick();
        MediaPickActivity pick = follow(screen, MediaPickActivity.class);
        idleUntil(() -> ((RecyclerView) pick.findViewById(R.id.rv_media_list)).getChildCount() > 0);
        ((RecyclerView) pick.findViewById(R.id.rv_media_list)).getChildAt(0).findViewById(R.id.fl_check).performClick();
        shadowOf(pick).clickMenuItem(R.id.action_submit);
        assertTrue(pick.isFinishing());
        shadowOf(screen).receiveResult(pick.getIntent(), shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
        idle(300);
    }

    /** Long-presses a row and picks an entry of the popup menu it opens. */
    static void popup(View row, int itemId) {
        row.performLongClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(itemId));
        idle(100);
    }

    /** The first row of a list that shows this text. */
    static View row(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + text);
    }

    JsonObject only(String table, String key, String value) {
        List<JsonObject> l = server.store().all(table, o -> o.has(key) && value.equals(o.get(key).getAsString()));
        assertEquals(1, l.size());
        return l.get(0);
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

    /** Presses the positive button of the alert dialog shown last (a loading dialog may have come after it). */
    static void confirm() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            Dialog dialog = shown.get(i);
            if (dialog instanceof android.support.v7.app.AlertDialog && dialog.isShowing()) {
                ((android.support.v7.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                idle(100);
                return;
            } else if (dialog instanceof android.app.AlertDialog && dialog.isShowing()) {
                ((android.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                idle(100);
                return;
            }
        }
        throw new AssertionError("no alert dialog");
    }
}
