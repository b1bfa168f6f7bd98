package com.norvevex.haloha.account;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.norvevex.haloha.AppTestBase;
import com.norvevex.haloha.R;
import com.norvevex.haloha.ui.activity.LoginActivity;
import com.norvevex.haloha.ui.activity.MainActivity;
import com.velrinix.engine.application.manager.ConfigurationManager.NLConfigurations.NLLocalization;

import com.velrinix.common.volley.NLVolley;

import org.junit.After;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

/** The account area's steps through the app: a signed-in user on the Me tab, fragments, dialogs, form fields. */
abstract class AccountScreens extends AppTestBase {

    /** Requests still on their way when a test ends would answer into the next test's app. */
    @After
    public void dropPendingRequests() {
        NLVolley.getRequestQueue().cancelAll(request -> true);
        idle(50);
    }

    /** A user registered on the server, the app started and signed in through its screen, on the Me tab. */
    MainActivity signedInOnMe(String iden, String password) throws IOException {
        register(iden, password);
        MainActivity main = startApp();
        signIn(iden, password);
        main.findViewById(R.id.tab_person).performClick();
        idle(500);
        return main;
    }

    /** The app from its start to its sign-in screen, as a guest tapping the Me tab. */
    static LoginActivity openLogin() {
        MainActivity main = startApp();
        main.findViewById(R.id.tab_person).performClick();
        return follow(main, LoginActivity.class);
    }

    @SuppressWarnings("unchecked")
    static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f) && f.isVisible()) {
                return (T) f;
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String l10n(String key) {
        return NLLocalization.getString(key);
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Types the account on a verification-code page, asks for a code and types the one the server sends. */
    void enterCode(Activity page, String iden) {
        String before = server.lastCode(iden);
        type(page, R.id.et_cellphone, iden);
        page.findViewById(R.id.tv_get_code).performClick();
        idleUntil(() -> server.lastCode(iden) != null && !server.lastCode(iden).equals(before));
        type(page, R.id.et_code, server.lastCode(iden));
    }

    /** Turns the main looper until this message has been shown. */
    static void awaitToast(String message) {
        long end = System.currentTimeMillis() + 10_000;
        while (!message.equals(toast())) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("expected message <" + message + "> but the last was <" + toast() + ">");
            }
            idle(20);
        }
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

    /** The user record the server holds for this login. */
    com.google.gson.JsonObject user(String iden) {
        return server.store().all("users", u -> u.has("iden") && !u.get("iden").isJsonNull()
                && iden.equals(u.get("iden").getAsString())).get(0);
    }

    String field(String iden, String name) {
        com.google.gson.JsonElement e = user(iden).get(name);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }
}
