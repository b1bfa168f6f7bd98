/*
 * Drives the app under Robolectric against the stub backend in `server`, seeding its store and
 * then checking what screens, dialogs, toasts and shared preferences show. Most tests go through
 * launched() or start(): launched() builds a SplashActivity and idles until LaunchManager reports
 * the launch complete and the splash has queued its next activity, and start() hands that intent
 * to a MainActivity. The launch reads the served options, texts and categories, so a test must
 * seed the store before start() for the seeding to count. Registration, sign-in, idling and
 * follow() come from AppTestBase.
 */
package com.norvevex.haloha.start;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.huawei.android.pushagent.PushReceiver;
import com.norvevex.haloha.AppTestBase;
import com.norvevex.haloha.R;
import com.norvevex.haloha.application.manager.ConfigsVersionManager;
import com.norvevex.haloha.application.manager.LaunchManager;
import com.norvevex.haloha.application.manager.ShareDataManager;
import com.norvevex.haloha.bean.Category;
import com.norvevex.haloha.reciever.HwPushMessageReceiver;
import com.norvevex.haloha.ui.activity.LoginActivity;
import com.norvevex.haloha.ui.activity.MainActivity;
import com.norvevex.haloha.ui.activity.SplashActivity;
import com.norvevex.haloha.ui.fragment.ConversationFragment;
import com.norvevex.haloha.ui.fragment.MainFragment;
import com.roughike.bottombar.BottomBar;
import com.velrinix.engine.application.manager.ConfigurationManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The launch, the splash ad, the upgrade prompt, opening from a notification and the badges. */
public class StartTest extends AppTestBase {

    // ------------------------------------------------------------------ the launch

    @Test
    public void launchTakesTheServedConfigTextsAndCategories() {
        // The served localization record is edited before start(), so the new label can only
        // appear if the launch takes its texts from the backend.
        server.store().get("localization", "default").addProperty("hl.ui.login", "Sign in here");
        JsonObject night = new JsonObject();
        night.addProperty("categoryAbbr", "night");
        night.addProperty("categoryName", "Night");
        night.addProperty("type", "works");
        night.addProperty("level", 1);
        // Appended to the served subcategory array; the loop below looks for it through
        // getCategoryWork(), which matches its type "works".
        server.store().get("categories", "all").getAsJsonArray("subCate").add(night);

        // start() returns only after the launch-completed listener has fired, so the config
        // managers are filled by the time the assertions run.
        MainActivity main = start().get();

        assertTrue(texts(main.getWindow().getDecorView()).contains("Sign in here"));
        List<String> names = new ArrayList<>();
        for (Category c : ConfigsVersionManager.HLDatas.getCategoryWork().getSubCate()) {
            names.add(c.getCategoryName());
        }
        // Passing names.toString() as the message prints every served subcategory name if the
        // assertion fails.
        assertTrue(names.toString(), names.contains("Night"));
        // The version of the hl.app.settings config has to be the served value, which shows that
        // the settings config also came from the backend.
        assertEquals("0000000200", ConfigurationManager.NLConfigurations.getParam("hl.app.settings", "version"));
    }

    /**
     * Signs in, deletes the session token on the server, then uses the stored last-check time to
     * show that the token is checked again only after the interval has passed.
     */
    @Test
    public void theSessionIsCheckedOnceAnIntervalAndEndsWhenTheServerNoLongerKnowsIt() throws IOException {
        register("ann@example.com", "secret1");
        MainActivity main = start().get();
        signIn("ann@example.com", "secret1");
        launched();
        // A positive last-check time proves a token check ran during the sign-in or the launch
        // right after it.
        long checked = ShareDataManager.getDefault().getLastCheckTime();
        assertTrue(checked > 0);
        String token = ShareDataManager.getDefault().getUserInfo().getToken();
        // Removing the token from the "tokens" table makes the server forget the session, and
        // assertNotNull also proves sign-in had stored it there.
        assertNotNull(server.store().remove("tokens", token));

        // within the interval (hl.service.interval checkToken, an hour) the next launch does not ask
        launched();
        // User info is kept and the check time is unchanged, so this launch sent no token check.
        assertNotNull(ShareDataManager.getDefault().getUserInfo());
        assertEquals(checked, ShareDataManager.getDefault().getLastCheckTime());

        // an hour later it does, and the server no longer knows the session
        ShareDataManager.getDefault().saveLastCheckTime(checked - 3_601_000);
        launched();

        // The server no longer knows the token, so the stored user info is cleared.
        assertNull(ShareDataManager.getDefault().getUserInfo());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(texts(dialog.getWindow().getDecorView()).contains("Your session has expired, please sign in again"));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the click's posted work run before follow() expects MainActivity to have started
        // LoginActivity.
        idle(100);
        follow(main, LoginActivity.class);
    }

    // ------------------------------------------------------------------ the splash ad

    @Test
    public void splashShowsTheServersAdWithACountdownThatCanBeSkipped() {
        // frames no longer move the clock on: the countdown runs with the clock the test moves
        ShadowChoreographer.setPaused(true);
        // With the choreographer paused, the loop below moves the looper clock in 10 ms steps, at
        // most 500 times (about five virtual seconds), until the countdown view appears.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        View countdown = splash.findViewById(R.id.cpb_countdown);
        for (int i = 0; i < 500 && countdown.getVisibility() != View.VISIBLE; i++) {
            // idleFor advances the main looper's clock, and sleep() gives background threads 10 ms
            // of real time to post their results.
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(10));
            sleep();
        }
        assertEquals(View.VISIBLE, countdown.getVisibility());
        assertNotNull(((ImageView) splash.findViewById(R.id.iv_ad)).getDrawable());
        // Nothing has started yet, because the splash is still counting down.
        assertNull(shadowOf(splash).peekNextStartedActivity());

        // Clicking the countdown skips the rest of it, so the next activity is started and the
        // splash finishes at once.
        countdown.performClick();

        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void splashGoesOnAfterTheCountdownOrWithoutAnAd() {
        // The clock runs normally here, and idleUntil waits until the countdown has run out and
        // the splash has started its next activity.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        idleUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
        assertEquals(View.VISIBLE, splash.findViewById(R.id.cpb_countdown).getVisibility());

        // An empty screenBanners table leaves the server no ad, so a second splash hides its
        // countdown and still moves on.
        server.store().table("screenBanners").clear();
        SplashActivity second = Robolectric.buildActivity(SplashActivity.class).setup().get();
        idleUntil(() -> shadowOf(second).peekNextStartedActivity() != null);
        assertEquals(View.GONE, second.findViewById(R.id.cpb_countdown).getVisibility());
    }

    // ------------------------------------------------------------------ the upgrade prompt

    @Test
    public void theServedConfigAsksForAnUpgradeAtTheNextStart() {
        // One launch through start() loads the non-forced greeting option, and the prompt appears
        // on the splash of the following launch.
        greeting(false);
        start();

        // The dialog is read right after setup(), with no idling, so the prompt must already be
        // showing by the end of the splash's lifecycle setup.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        List<String> texts = texts(dialog.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("New version") && texts.contains("Please update the app."));

        // A non-forced prompt's negative button lets the splash continue to MainActivity.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(100);
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aForcedUpgradeClosesTheAppOnCancelAndOpensTheMarketOnOk() {
        // A forced prompt: the negative button finishes the splash without starting anything, and
        // the positive button opens the store link and also finishes it.
        greeting(true);
        start();

        SplashActivity refused = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(100);
        assertTrue(refused.isFinishing());
        // A null next activity means the refusal closed the app instead of moving on.
        assertNull(shadowOf(refused).getNextStartedActivity());

        SplashActivity accepted = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        Intent market = shadowOf(accepted).getNextStartedActivity();
        // The expected link names the app's package id; greeting() gave no upgrade url.
        assertEquals("market://details?id=com.norvevex.haloha", market.getDataString());
        assertTrue(accepted.isFinishing());
    }

    /**
     * Opens the settings from the fourth tab's menu, then clicks the upgrade row three times: no
     * newer version, a newer version published, and the download and install.
     */
    @Test
    public void theSettingsFindANewerPublishedVersionAndDownloadIt() throws IOException {
        register("eve@example.com", "secret1");
        MainActivity main = start().get();
        signIn("eve@example.com", "secret1");
        ((BottomBar) main.findViewById(R.id.bottomBar)).getTabAtPosition(3).performClick();
        idle(300);
        shadowOf(main).clickMenuItem(R.id.action_setting);
        idle(300);
        // visible() returns the first visible support fragment, which here is the settings screen
        // the menu opened.
        View settings = visible(main).getView();
        View upgrade = settings.findViewById(R.id.rl_upgrade);

        upgrade.performClick();
        // With no appVersions record nothing is newer, so the app says so in a toast.
        idleUntil(() -> "You already have the latest version.".equals(ShadowToast.getTextOfLatestToast()));

        byte[] apk = "a new build".getBytes(StandardCharsets.UTF_8);
        // The APK bytes are stored under a path served below baseUrl()/files, and the version
        // record's downloadUrl points at that path.
        server.store().putFile("apk/haloha-1.1.0.apk", apk);
        JsonObject version = new JsonObject();
        version.addProperty("newVer", "1.1.0");
        version.addProperty("downloadUrl", server.baseUrl() + "/files/apk/haloha-1.1.0.apk");
        server.store().put("appVersions", "1.1.0", version);
        // The second click finds 1.1.0, and the screen then shows that version code and the iv_new
        // marker.
        upgrade.performClick();
        TextView shown = settings.findViewById(R.id.tv_version_code);
        idleUntil(() -> "1.1.0".equals(shown.getText().toString()));
        assertEquals(View.VISIBLE, settings.findViewById(R.id.iv_new).getVisibility());

        // as on a device, the public Downloads folder lies in the external storage
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        // Setting external storage to the Downloads folder's parent keeps the public Downloads
        // directory inside external storage, and the granted write permission lets the download
        // save there.
        ShadowEnvironment.setExternalStorageDirectory(downloads.getParentFile().toPath());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The third click opens a dialog; its positive button starts the download, and the test
        // then waits for the installer intent and compares the saved file byte for byte with the
        // served APK.
        upgrade.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        File saved = new File(downloads, "haloha-1.1.0.apk");
        idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals("application/vnd.android.package-archive", shadowOf(main).getNextStartedActivity().getType());
        assertArrayEquals(apk, Files.readAllBytes(saved.toPath()));
    }

    /**
     * Stores the enabled hl.app.greeting option that the launch reads, in market upgrade mode,
     * with the given force flag and the title and message the dialog tests look for.
     */
    private void greeting(boolean force) {
        JsonObject local = new JsonObject();
        local.addProperty("enabled", true);
        local.addProperty("upgradeMode", "market");
        local.addProperty("forceUpgrade", force);
        JsonObject params = new JsonObject();
        params.addProperty("title", "New version");
        params.addProperty("message", "Please update the app.");
        params.addProperty("upgradeUrl", "");
        params.add("localserver", local);
        JsonObject option = new JsonObject();
        option.addProperty("enabled", true);
        option.add("params", params);
        server.store().put("options", "hl.app.greeting", option);
    }

    // ------------------------------------------------------------------ opening from a notification

    @Test
    public void aPushNotificationOpensTheConversationsAndTheHomeTab() throws IOException {
        // Calls HwPushMessageReceiver directly three times: a notification tapped before the app
        // runs, the push token's registration and binding on sign-in, and a general push tapped
        // while the app runs.
        register("bob@example.com", "secret1");
        HwPushMessageReceiver receiver = new HwPushMessageReceiver();
        // tapped before the app has started: the splash, then the main screen on the conversations
        Bundle message = new Bundle();
        message.putString("msgid", "m1");
        // A notification holding only a msgid, opened with no activity running, starts
        // SplashActivity from the application context.
        receiver.onEvent(RuntimeEnvironment.getApplication(), PushReceiver.Event.NOTIFICATION_OPENED, message);
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), opened.getComponent().getClassName());
        // The splash is built from that exact intent so its extras carry through, and the
        // MainActivity it starts opens on ConversationFragment.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, opened).setup().get();
        idleUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
        ActivityController<MainActivity> controller =
                Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup();
        idle(300);
        assertTrue(visible(controller.get()) instanceof ConversationFragment);

        // the push service's token reaches the server; signed in, the device is bound to the user
        Bundle belong = new Bundle();
        belong.putString("belongId", "1");
        // onToken sends the token with its belongId, and the server records a devices row keyed by
        // the token before anyone signs in.
        receiver.onToken(RuntimeEnvironment.getApplication(), "push-token-1", belong);
        idleUntil(() -> server.store().get("devices", "push-token-1") != null);
        signIn("bob@example.com", "secret1");
        String me = ShareDataManager.getDefault().getUserInfo().getHaloha_id();
        // Waits until the device row gains a uid equal to the signed-in user's id; has("uid") is
        // tested first so get() is never called on a missing field.
        idleUntil(() -> server.store().get("devices", "push-token-1").has("uid")
                && me.equals(server.store().get("devices", "push-token-1").get("uid").getAsString()));

        // a general push with the app's own url, tapped while the app runs: back to the home tab
        Bundle general = new Bundle();
        // pushMsg holds a JSON array whose url is the app's own scheme root, and opened while the
        // app runs it targets MainActivity itself.
        general.putString("pushMsg", "[{\"url\":\"haloha://\"}]");
        receiver.onEvent(RuntimeEnvironment.getApplication(), PushReceiver.Event.NOTIFICATION_OPENED, general);
        Intent again = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), again.getComponent().getClassName());
        // newIntent hands the push to the existing activity, which switches to the home tab,
        // MainFragment.
        controller.newIntent(again);
        idle(300);
        assertTrue(visible(controller.get()) instanceof MainFragment);
    }

    // ------------------------------------------------------------------ the badges

    @Test
    public void theBadgesShowTheUnreadCountsTheServerHolds() throws IOException {
        // Two users are registered by API; data() unwraps each reply, the first user's token makes
        // the calls and the second user's id is their target.
        JsonObject dan = data(register("dan@example.com", "secret1"));
        String ann = data(register("ann@example.com", "secret1")).get("haloha_id").getAsString();
        // another user follows ann and, under his own work, replies to her
        JsonObject work = new JsonObject();
        work.addProperty("work_id", "w1");
        work.addProperty("haloha_id", dan.get("haloha_id").getAsString());
        // A works record owned by the first user gives the comment below a work to belong to.
        server.store().put("works", "w1", work);
        String token = dan.get("token").getAsString();
        // As the first user, follows the second user and then comments under the first user's own
        // work, addressed to the second user.
        as(token, "hl.service.user.follow", "follow_id", ann);
        as(token, "hl.service.comments.manager", "work_id", "w1", "comments", "Nice", "to_hid", ann);

        MainActivity main = start().get();
        signIn("ann@example.com", "secret1");
        BottomBar bar = main.findViewById(R.id.bottomBar);
        // After the second user signs in, the wait lasts until the person tab's badge text
        // contains 2, and txtCount must then show 1.
        idleUntil(() -> texts(bar.getTabWithId(R.id.tab_person)).contains("2"));
        View count = main.findViewById(R.id.txtCount);
        assertEquals(View.VISIBLE, count.getVisibility());
        assertEquals("1", ((TextView) count).getText().toString());
    }

    // ------------------------------------------------------------------ helpers

    private static void sleep() {
        // Waits 10 ms of real time; an interruption fails the test as an AssertionError.
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** A launch from the launcher activity, until the launch has finished and the splash has moved on. */
    private static SplashActivity launched() {
        // A one-element array lets the lambda set the flag, because a captured local must be
        // effectively final.
        boolean[] done = new boolean[1];
        // The listener is registered before the splash is built, so a completion during setup() is
        // not missed.
        LaunchManager.getDefault().registerOnLaunchCompletedListener(result -> done[0] = true);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Both conditions must hold, because either the completion callback or the splash's next
        // activity alone could end the wait too early.
        idleUntil(() -> done[0] && shadowOf(splash).peekNextStartedActivity() != null);
        return splash;
    }

    /** The app from its launcher to its main screen, once the launch has finished. */
    private static ActivityController<MainActivity> start() {
        // MainActivity is built from the intent the splash started, so whatever extras the splash
        // set reach it.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
                shadowOf(launched()).getNextStartedActivity()).setup();
        // Lets MainActivity's posted startup work run before tests inspect it.
        idle(300);
        return main;
    }

    /**
     * Returns the first visible fragment in the support manager's list, or null when none is
     * visible.
     */
    private static android.support.v4.app.Fragment visible(MainActivity main) {
        for (android.support.v4.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f.isVisible()) {
                return f;
            }
        }
        return null;
    }

    private static JsonObject data(String answer) {
        // Reads the "data" object of a JSON reply; Gson throws if the reply is not a JSON object.
        return JsonParser.parseString(answer).getAsJsonObject().getAsJsonObject("data");
    }

    /** Calls the server as another signed-in user (with that user's token). */
    private String as(String token, String id, String... keysAndValues) throws IOException {
        // Uses the shared request helper with the given token, so the backend treats the call as
        // coming from that token's user.
        return request(server, "/api/" + id, token, keysAndValues);
    }
}
