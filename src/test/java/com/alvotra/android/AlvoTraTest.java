/*
 * Drives the tracking library end to end against a local HTTP collector that records each posted
 * body and answers every post with the same accepted reply. The reply to the post carrying
 * fa_install is held on a latch. While it is held, the test checks that the open and purchase
 * events sit in table d of the library's database. It then releases the latch and waits for the
 * deep link callback, a batched post with both events, and an empty table. The test thread follows
 * the library's background work only by polling through await.
 */
package com.alvotra.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

/** AlvoTra keeps events in its SQLite database and EventFlusher posts them to a collector on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AlvoTraTest {
    /** accepted, with a deep link and a Wi-Fi flush window of 1 ms (on Wi-Fi the next timer tick sends what is cached) */
    private static final String ACCEPTED = "{\"status_code\":\"1\",\"deep_link\":\"app://offer/7\",\"window_wifi\":\"1\"}";

    /**
     * Created in setUp on a free port, so Constants.baseUrl has to be set from the port it got.
     */
    private HttpServer server;
    /**
     * Synchronized because server threads add to it while the test thread reads it; posted() also
     * locks it while it iterates.
     */
    private final List<String> posts = Collections.synchronizedList(new ArrayList<String>());
    /**
     * A count of one: the first countDown, here in the test or in tearDown, frees every held
     * install answer at once.
     */
    private final CountDownLatch releaseInstall = new CountDownLatch(1);
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // With a cached pool, a post held on the latch does not stop later posts from being
        // answered on other threads.
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", (HttpExchange ex) -> {
            String body = read(ex.getRequestBody());
            // Stored as "path body", the form that posted() splits after the path and its space.
            posts.add(ex.getRequestURI().getPath() + " " + body);
            if (body.contains("fa_install")) {
                // holds the install answer so the cached events stay put until the test looked at them
                try {
                    // Bounded at 20 seconds, like await, so a handler thread never waits without
                    // end.
                    releaseInstall.await(20, TimeUnit.SECONDS);
                } catch (InterruptedException ignored) {
                }
            }
            byte[] answer = ACCEPTED.getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, answer.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
        // Set before AlvoTra.init, so the library posts to this server.
        Constants.baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();

        app = RuntimeEnvironment.getApplication();
        // The emulated network is connected Wi-Fi, the case where the window_wifi value of the
        // reply applies.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                        true, NetworkInfo.State.CONNECTED));
    }

    @After
    public void tearDown() {
        AlvoTra.disableTracking();
        AlvoTra.setOnAttributionListener(null);
        // Releasing the latch here too frees a handler still held when the test failed before its
        // own countDown; stop(0) then closes at once.
        releaseInstall.countDown();
        server.stop(0);
    }

    @Test
    public void keepsEventsAndFlushesThemToTheCollector() throws Exception {
        AtomicReference<Uri> deepLink = new AtomicReference<>();
        AlvoTra.setOnAttributionListener(deepLink::set);
        AlvoTra.enableEco();
        AlvoTra.init(app, "app1");
        // The install post has reached the server and its answer is now held, so the events that
        // follow stay cached.
        await(() -> posted("/ping/app1", "fa_install") != null);

        AlvoTra.createEvent("purchase").setOrderId("o-1").send();
        // the open event (install answer pending) and the eco event wait in table d
        await(() -> tokensInDatabase().equals(Arrays.asList("fa_open", "purchase")));

        // The held answer now returns, carrying the deep link for the listener and the 1 ms Wi-Fi
        // window that lets the cached events go out.
        releaseInstall.countDown();
        await(() -> deepLink.get() != null);
        assertEquals("app://offer/7", deepLink.get().toString());
        await(() -> posted("/ping/app1", "purchase") != null);
        // posted() has already removed the "path " prefix, so this is the JSON body with its
        // events array.
        JSONArray events = new JSONObject(posted("/ping/app1", "purchase")).getJSONArray("events");
        List<String> sent = new ArrayList<>();
        for (int i = 0; i < events.length(); i++) {
            sent.add(events.getJSONObject(i).getString("e_token"));
        }
        // Sorted because the order of events inside the batch is not part of what is checked.
        Collections.sort(sent);
        assertEquals(Arrays.asList("fa_open", "purchase"), sent);
        // accepted events are removed from the database
        await(() -> tokensInDatabase().isEmpty());
    }

    /** the body of the first post to path whose body contains text, or null */
    private String posted(String path, String text) {
        synchronized (posts) {
            for (String post : posts) {
                // The space after the path keeps a path like /ping/app10 from matching /ping/app1.
                if (post.startsWith(path + " ") && post.contains(text)) {
                    return post.substring(path.length() + 1);
                }
            }
        }
        return null;
    }

    private List<String> tokensInDatabase() {
        List<String> tokens = new ArrayList<>();
        // Opened afresh on each poll and closed in finally, so every poll reads the current table.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("alvotraDB.db").getPath(), null,
                SQLiteDatabase.OPEN_READONLY);
        // Ordered by token, so the result can be compared with a sorted list whatever order the
        // rows were written in.
        try (Cursor c = db.rawQuery("select e_token from d order by e_token", null)) {
            while (c.moveToNext()) {
                tokens.add(c.getString(0));
            }
        } finally {
            db.close();
        }
        return tokens;
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Deadline of 20 seconds, checked every 50 ms; the assert fails with "timed out" once it
        // has passed and the condition is still false.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
    }

    private static String read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        // The loop ends on the first count that is not positive, which includes -1 at the end of
        // the stream.
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
