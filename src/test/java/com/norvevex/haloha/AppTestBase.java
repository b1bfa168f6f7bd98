package com.norvevex.haloha;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norvevex.haloha.ui.activity.LoginActivity;
import com.norvevex.haloha.ui.activity.MainActivity;
import com.norvevex.haloha.ui.activity.SplashActivity;
import com.norvevex.haloha.utils.StringUtils;
import com.velrinix.common.volley.NLVolley;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.BackendServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app as its host runs it: the backend replacement on the port the built-in configuration names, the app
 * started from its launcher activity, and the main looper turned while the app's network threads work.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /** The port of dynamic_configuration_feed in res/xml/builtin_configuration.xml. */
    protected static final int PORT = 18080;

    protected BackendServer server;

    @Before
    public void startServer() throws IOException {
        server = BackendServer.start(PORT);
    }

    /** Drops the app's pending requests first, so that no answer reaches the next test's app. */
    @After
    public void stopServer() {
        NLVolley.getRequestQueue().cancelAll(request -> true);
        idle(50);
        server.stop();
    }

    /** Turns the main looper until the condition holds; fails after ten seconds. */
    protected static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle(20);
        }
    }

    /** Turns the main looper for about this many milliseconds. */
    protected static void idle(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        } while (System.currentTimeMillis() < end);
    }

    /** The launcher activity, on through its launch, to the activity it starts next. */
    protected static Intent launch() {
        final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        final Intent[] next = new Intent[1];
        idleUntil(() -> (next[0] = shadowOf(splash).peekNextStartedActivity()) != null);
        return next[0];
    }

    /** The app from its launcher to its main screen. */
    protected static MainActivity startApp() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launch()).setup().get();
        idle(300);
        return main;
    }

    /** Starts the activity that this one started last. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue("no " + type.getSimpleName() + " started", intent != null
                && type.getName().equals(intent.getComponent().getClassName()));
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle(300);
        return activity;
    }

    /**
     * Registers a user on the backend as another device of the app would: a verification code, then the sign-up
     * with the password as the app sends it.
     */
    protected String register(String iden, String password) throws IOException {
        post("hl.service.security.code", "iden", iden, "type", "register");
        return post("hl.service.register", "iden", iden, "vcode", server.lastCode(iden),
                "password", StringUtils.getPwd(password));
    }

    /** Signs in through the app's own sign-in screen. */
    protected static void signIn(String iden, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((TextInputLayout) login.findViewById(R.id.cell_phone)).getEditText().setText(iden);
        ((TextInputLayout) login.findViewById(R.id.password)).getEditText().setText(password);
        login.findViewById(R.id.btn_signin).performClick();
        idleUntil(login::isFinishing);
    }

    /** POSTs a form to one of the backend's calls and returns the answer. */
    protected String post(String id, String... keysAndValues) throws IOException {
        return request(server, "/api/" + id, null, keysAndValues);
    }

    /** POSTs a form to a path of the backend, with a user's token header when one is given. */
    public static String request(BackendServer server, String path, String token, String... keysAndValues)
            throws IOException {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(keysAndValues[i]).append('=')
                    .append(URLEncoder.encode(keysAndValues[i + 1], "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        if (token != null) {
            connection.setRequestProperty("token", token);
        }
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** The texts a person sees in this view tree. */
    protected static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collectTexts(view, texts);
        return texts;
    }

    private static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
