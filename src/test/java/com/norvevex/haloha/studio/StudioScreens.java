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

/** The studio area's steps through the app: a signed-in user on the Me tab, fragments, dialogs. */
abstract class StudioScreens extends AppTestBase {

    /** Registers a user, returns its id. */
    String user(String iden) throws IOException {
        return JsonParser.parseString(register(iden, "secret12")).getAsJsonObject()
                .getAsJsonObject("data").get("haloha_id").getAsString();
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
