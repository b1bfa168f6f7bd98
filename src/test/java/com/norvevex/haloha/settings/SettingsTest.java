/*
 * Tests the settings screens end to end against the backend reached through `server`. Most tests
 * go through `settings`, which registers a fresh identity, signs in and opens the settings
 * fragment from the person tab. The tests then click rows and check the toasts, the values kept in
 * ShareDataManager and UpgradeManager, and the records and files the backend store holds. Each
 * test uses its own identity, so no two register the same one. `cancelRequests` empties the shared
 * Volley queue after every test.
 */
package com.norvevex.haloha.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.norvevex.haloha.AppTestBase;
import com.norvevex.haloha.R;
import com.norvevex.haloha.ui.activity.MainActivity;
import com.norvevex.haloha.ui.activity.SecondActivity;
import com.norvevex.haloha.ui.activity.WebViewActivity;
import com.norvevex.haloha.ui.fragment.SettingFragment;
import com.norvevex.haloha.application.manager.ShareDataManager;
import com.norvevex.haloha.application.manager.UpgradeManager;
import com.norvevex.haloha.ui.activity.MediaPickActivity;
import com.tangxiaolv.telegramgallery.Utils.MediaController;
import com.velrinix.common.volley.NLVolley;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Settings: feedback with an image, watermark position, About and the upgrade check, in-app web pages. */
public class SettingsTest extends AppTestBase {

    /**
     * Registers, starts the app and signs in before opening settings, because the settings action
     * is reached only from the person tab of a started MainActivity; the idle after each click
     * lets the new screen settle before the next lookup.
     */
    private MainActivity settings(String iden) throws Exception {
        register(iden, "secret12");
        MainActivity main = startApp();
        signIn(iden, "secret12");
        main.findViewById(R.id.tab_person).performClick();
        idle(300);
        // The settings entry is triggered by clicking the menu item's action view, not by clicking
        // the menu item itself.
        main.getToolbar().getMenu().findItem(R.id.action_setting).getActionView().performClick();
        idle(300);
        return main;
    }

    /** Requests still under way when a test ends are not delivered into the next one. */
    @After
    public void cancelRequests() {
        // The predicate accepts every request, so the whole shared queue is cancelled, not just
        // requests with a tag.
        NLVolley.getRequestQueue().cancelAll(request -> true);
    }

    /**
     * Returns the first SettingFragment the support fragment manager holds, or throws
     * AssertionError so that a missing screen fails here rather than as a NullPointerException
     * later.
     */
    private static SettingFragment settingFragment(MainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof SettingFragment) return (SettingFragment) f;
        }
        throw new AssertionError("no settings");
    }

    @Test
    public void feedbackWithImage() throws Exception {
        MainActivity main = settings("13900000001");
        View setting = settingFragment(main).getView();
        setting.findViewById(R.id.tv_setting_feedback).performClick();
        SecondActivity feedback = follow(main, SecondActivity.class);
        // Submitting before any text is written must only toast; the empty "feedback" collection
        // shows that nothing reached the backend.
        feedback.findViewById(R.id.bt_submit).performClick();
        assertEquals("Please write your feedback", ShadowToast.getTextOfLatestToast());
        assertTrue(server.store().all("feedback").isEmpty());
        ((EditText) feedback.findViewById(R.id.et_feed_back)).setText("The upload button is hard to find");
        ((EditText) feedback.findViewById(R.id.et_contact)).setText("me@example.com");
        // The photo grid is measured and laid out by hand (1080 by 400) so that adapter position 0
        // has a view holder; an unlaid RecyclerView returns null from
        // findViewHolderForAdapterPosition.
        android.support.v7.widget.RecyclerView rv = feedback.findViewById(R.id.rv_photos);
        rv.measure(0, 0);
        rv.layout(0, 0, 1080, 400);
        // Storage and camera permissions are granted before the photo slot is tapped; the test
        // then expects the media picker to be started for a result.
        shadowOf(feedback.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.CAMERA);
        rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.rl_photo).performClick();
        idle(100);
        // The peek leaves the request in place, and the same intent is handed back to
        // receiveResult below so the result is matched to this request.
        Intent pick = shadowOf(feedback).peekNextStartedActivityForResult().intent;
        assertEquals(MediaPickActivity.class.getName(), pick.getComponent().getClassName());
        // A real 8 by 8 JPEG is written to the cache directory so the upload has bytes to send;
        // its length is compared with the stored upload at the end.
        File img = new File(feedback.getCacheDir(), "shot.jpg");
        android.graphics.Bitmap b = android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(img)) { b.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out); }
        ArrayList<MediaController.PhotoEntry> picked = new ArrayList<>();
        // Only the path argument matters to the test: it points the picked entry at the file just
        // written.
        picked.add(new MediaController.PhotoEntry(0, 1, 0, img.getPath(), 0, false));
        // The picker's answer is built as extras: "mediaType" set to "PHOTOS" and the picked
        // entries under "MEDIA_ENTITY".
        shadowOf(feedback).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("mediaType", "PHOTOS").putParcelableArrayListExtra("MEDIA_ENTITY", picked));
        idle(100);
        feedback.findViewById(R.id.bt_submit).performClick();
        // Waits until the feedback screen finishes, then expects the thank-you toast and one
        // stored record with the content, contact and image key.
        idleUntil(feedback::isFinishing);
        assertEquals("Thank you for your feedback", ShadowToast.getTextOfLatestToast());
        JsonObject sent = server.store().all("feedback").get(0);
        assertEquals("The upload button is hard to find", sent.get("content").getAsString());
        assertEquals("me@example.com", sent.get("contact").getAsString());
        // the picked image went up through the upload SDK to the slot the backend issued
        String key = sent.getAsJsonArray("images").get(0).getAsString();
        // The stored file must have exactly the written file's length, which an empty or cut-off
        // upload would not.
        assertEquals(img.length(), server.store().file(key).length);
    }

    @Test
    public void watermarkAndAbout() throws Exception {
        MainActivity main = settings("13900000002");
        View setting = settingFragment(main).getView();
        // Picks index 3 in the watermark dialog and confirms; the row must then read "Centre" and
        // the stored status must be 3, so the chosen index is stored as the status.
        setting.findViewById(R.id.rl_water).performClick();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(d).clickOnItem(3);
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(100);
        assertTrue(texts(setting.findViewById(R.id.rl_water)).contains("Centre"));
        assertEquals(3, ShareDataManager.getDefault().getWaterMarkStatus());

        // The About page opens in a SecondActivity, and the texts under its container must include
        // the version line.
        setting.findViewById(R.id.tv_setting_about).performClick();
        SecondActivity about = follow(main, SecondActivity.class);
        List<String> shown = texts(about.findViewById(R.id.fl_container));
        assertTrue(shown.contains("Version:1.0.0"));
    }

    @Test
    public void upgradeCheck() throws Exception {
        MainActivity main = settings("13900000004");
        View setting = settingFragment(main).getView();
        // With no release stored, the check ends in the "latest version" toast; the test waits for
        // any toast because the answer comes back asynchronously.
        setting.findViewById(R.id.rl_upgrade).performClick();
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("You already have the latest version.", ShadowToast.getTextOfLatestToast());

        // staff publish a newer release: the same row now offers it
        JsonObject release = new JsonObject();
        // The release is stored under key "1.1.0" in "appVersions", with a download link on the
        // stub server's files path.
        release.addProperty("newVer", "1.1.0");
        release.addProperty("downloadUrl", server.baseUrl() + "/files/app.apk");
        server.store().put("appVersions", "1.1.0", release);
        // The second click only fetches: the test waits until UpgradeManager reports a new
        // version, and only the third click must show the dialog, so the row's action depends on
        // what UpgradeManager kept from the previous check.
        setting.findViewById(R.id.rl_upgrade).performClick();
        idleUntil(() -> UpgradeManager.getDefault().hasNewVersion());
        setting.findViewById(R.id.rl_upgrade).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void coinRulesAndInvitationPages() throws Exception {
        // The registration answer's data.haloha_id is kept because the invitation URL must carry
        // it as "hid".
        String id = JsonParser.parseString(register("13900000003", "secret12")).getAsJsonObject()
                .getAsJsonObject("data").get("haloha_id").getAsString();
        MainActivity main = startApp();
        signIn("13900000003", "secret12");
        main.findViewById(R.id.tab_person).performClick();
        idle(300);
        // From the person tab, the coin page's behaviour row must load the rules page at the
        // server's "/web/hbrule".
        main.findViewById(R.id.tv_get_hcoin).performClick();
        SecondActivity ways = follow(main, SecondActivity.class);
        ways.findViewById(R.id.ll_behavior).performClick();
        WebViewActivity web = follow(ways, WebViewActivity.class);
        WebView wv = findWebView(web.getWindow().getDecorView());
        assertEquals(server.baseUrl() + "/web/hbrule", shadowOf(wv).getLastLoadedUrl());
        ways.findViewById(R.id.rl_invite).performClick();
        WebViewActivity invite = follow(ways, WebViewActivity.class);
        assertEquals(server.baseUrl() + "/share/invite?hid=" + id,
                shadowOf(findWebView(invite.getWindow().getDecorView())).getLastLoadedUrl());
        // The page has no content height yet: share captures nothing and opens no dialog.
        android.app.Dialog shown = ShadowDialog.getLatestDialog();
        shadowOf(invite).clickMenuItem(R.id.action_share);
        idle(300);
        assertSame(shown, ShadowDialog.getLatestDialog());
    }

    /**
     * Depth-first search from the given view: returns the view itself if it is a WebView,
     * otherwise the first WebView among the children in order, or null if the subtree has none.
     */
    static WebView findWebView(View v) {
        if (v instanceof WebView) return (WebView) v;
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                WebView w = findWebView(((android.view.ViewGroup) v).getChildAt(i));
                if (w != null) return w;
            }
        }
        return null;
    }
}
