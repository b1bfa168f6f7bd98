package com.velrinix.common.volley;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.velrinix.common.parser.CommonParser;
import com.velrinix.common.volley.toolbox.NLParsableObjRequest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** NLVolley over the OkHttp stack against a server on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NLVolleyTest {

    /**
     * Parse target whose field names match the keys the server sends, "text" and "count".
     */
    public static class Greeting implements CommonParser.IJSONObject {
        String text;
        int count;
    }

    private HttpServer server;
    private String base;
    /** request headers seen by the server, by path */
    private final Map<String, String> seen = new ConcurrentHashMap<>();

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", (HttpExchange ex) -> {
            String path = ex.getRequestURI().getPath();
            // Stored as "UserAgent|Cookie|body"; a missing header gives null from getFirst, so it
            // appears as the text "null", as in "NLTest/1.0|null|".
            seen.put(path, ex.getRequestHeaders().getFirst("User-Agent") + "|" + ex.getRequestHeaders().getFirst("Cookie")
                    + "|" + new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8));
            // The leading U+FEFF checks that the client strips a byte order mark before parsing;
            // the echoed request method lets the tests tell GET ("hi GET") from POST ("hi POST").
            byte[] body = ("\uFEFF{\"text\":\"hi " + ex.getRequestMethod() + "\",\"count\":3}").getBytes(StandardCharsets.UTF_8);
            // Only /fail answers 500, which drives the error listener and the exception tracker.
            int status = path.equals("/fail") ? 500 : 200;
            ex.getResponseHeaders().add("Content-Type", "application/json; charset=UTF-8");
            // Every response sets sid=abc, which the cookie test expects to see on a later
            // request.
            ex.getResponseHeaders().add("Set-Cookie", "sid=abc; Path=/");
            // Headers must be sent before the body is written; body.length is the UTF-8 byte
            // count, so the response has a fixed length.
            ex.sendResponseHeaders(status, body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        NLVolley.init(RuntimeEnvironment.getApplication(), "NLTest/1.0", false);
    }

    @After
    public void tearDown() {
        // Stops the queue's threads so they do not outlive the test and its server.
        NLVolley.getRequestQueue().stop();
        // Clears the tracker set in the cookie test so later tests do not report into its lambda.
        NLVolley.setExceptionTracker(null);
        server.stop(0);
    }

    @Test
    public void deliversParsedAnswerOnMainLooper() {
        AtomicReference<Greeting> result = new AtomicReference<>();
        AtomicReference<Looper> looper = new AtomicReference<>();
        // GET request (no method argument) with a null error listener; only success is expected
        // here.
        NLVolley.getRequestQueue().add(new NLParsableObjRequest<>(base + "/hello", Greeting.class,
                g -> { looper.set(Looper.myLooper()); result.set(g); }, null));
        await(result);

        // the BOM is stripped before parsing
        assertEquals("hi GET", result.get().text);
        assertEquals(3, result.get().count);
        assertSame(Looper.getMainLooper(), looper.get());
        // The user agent is sent, no cookie has been stored yet, and a GET has an empty body.
        assertEquals("NLTest/1.0|null|", seen.get("/hello"));
    }

    @Test
    public void cookiesAreSentBackAndErrorsReachTheTracker() {
        AtomicReference<Greeting> first = new AtomicReference<>();
        // The anonymous subclass overrides getParams, so the request carries a form-encoded body.
        NLVolley.getRequestQueue().add(new NLParsableObjRequest<Greeting>(Request.Method.POST, base + "/login", Greeting.class, first::set, null) {
            @Override
            protected Map<String, String> getParams() {
                return Collections.singletonMap("user", "ann b");
            }
        });
        await(first);
        assertEquals("hi POST", first.get().text);
        assertEquals("NLTest/1.0|null|user=ann+b", seen.get("/login"));

        AtomicReference<String> tracked = new AtomicReference<>();
        AtomicReference<VolleyError> error = new AtomicReference<>();
        // The tracker gets the URL, the exception and the status code; recording "url status" lets
        // one string check both.
        NLVolley.setExceptionTracker((url, exception, statusCode) -> tracked.set(url + " " + statusCode));
        NLVolley.getRequestQueue().add(new NLParsableObjRequest<>(base + "/fail", Greeting.class,
                (Response.Listener<Greeting>) g -> { }, error::set));
        await(error);

        // The error carries the server's response, so its status code is the 500 sent for /fail.
        assertEquals(500, error.get().networkResponse.statusCode);
        assertEquals(base + "/fail 500", tracked.get());
        // the cookie set by /login came back through the CookieHandler
        assertEquals("NLTest/1.0|sid=abc|", seen.get("/fail"));
    }

    /**
     * Reads until read returns -1 at end of stream and returns everything read as one array.
     */
    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /**
     * Polls for up to 10 s; each round idles the main looper so posted deliveries run, then sleeps
     * 10 ms to give the network thread time. It fails with a message if nothing arrives.
     */
    private static void await(AtomicReference<?> ref) {
        long end = System.currentTimeMillis() + 10000;
        while (ref.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt becomes a test failure instead of a silent early return.
                throw new AssertionError(e);
            }
        }
        assertNotNull("nothing delivered in time", ref.get());
    }
}
