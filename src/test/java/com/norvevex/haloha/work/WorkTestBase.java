package com.norvevex.haloha.work;

import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.norvevex.haloha.AppTestBase;
import com.norvevex.haloha.R;
import com.norvevex.haloha.bean.Work;
import android.widget.TextView;
import stubserver.BackendServer;
import com.norvevex.haloha.ui.activity.MainActivity;
import com.norvevex.haloha.ui.activity.SecondActivity;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Helpers of the work-interaction tests: other users and their works made on the server, taps on the app's lists. */
abstract class WorkTestBase extends AppTestBase {
    static final String PASSWORD = "secret12";

    /** The app's requests still open are dropped before the server stops, so none answers into the next test. */
    @org.junit.After
    public void dropOpenRequests() {
        com.velrinix.common.volley.NLVolley.getRequestQueue().cancelAll((com.android.volley.RequestQueue.RequestFilter) r -> true);
        idle(100);
    }

    /** Registers a user as another device would and returns the session (haloha_id, token). */
    JsonObject user(String iden) throws IOException {
        JsonObject answer = JsonParser.parseString(register(iden, PASSWORD)).getAsJsonObject();
        assertEquals("0", answer.get("code").getAsString());
        return answer.getAsJsonObject("data");
    }

    /** A call to the server as the signed-in user of this session, as another device would make it. */
    JsonObject call(JsonObject session, String id, String... keysAndValues) throws IOException {
        return JsonParser.parseString(request(server, "/api/" + id, session.get("token").getAsString(), keysAndValues))
                .getAsJsonObject();
    }

    /**
     * Publishes a one-image work for this user (chainType 1 plain, 2 certified): the work, its picture put in the
     * server's file store as the cloud upload would, and the upload's completion. Returns the work id.
     */
    String publish(JsonObject session, String desc, String chainType) throws IOException {
        JsonObject sign = call(session, "hl.service.publishworks", "works_type", "image", "count", "1",
                "desc", desc, "cid", "portrait", "chainType", chainType).getAsJsonObject("data");
        String wid = sign.get("wid").getAsString();
        String key = sign.getAsJsonArray("keys").get(0).getAsJsonObject().get("key").getAsString();
        server.store().putFile(key, png());
        assertEquals("0", call(session, "hl.service.worksuploaded", "work_id", wid).get("code").getAsString());
        return wid;
    }

    /** A small PNG picture. */
    static byte[] png() throws IOException {
        android.graphics.Bitmap b = android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888);
        b.eraseColor(0xff3366cc);
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        b.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** A tap as a finger makes it (down and up), then the time a single tap waits to tell it from a double tap. */
    static void tap(View v) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(400));
        idle(50);
    }

    /** The row of the home list (first tab) that shows the work with this description. */
    static View homeRow(MainActivity main, String desc) {
        RecyclerView[] found = new RecyclerView[1];
        idleUntil(() -> (found[0] = findList(main.getWindow().getDecorView(), desc)) != null);
        RecyclerView list = found[0];
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(desc)) return list.getChildAt(i);
        }
        throw new AssertionError();
    }

    private static RecyclerView findList(View v, String text) {
        if (v instanceof RecyclerView && texts(v).contains(text)) return (RecyclerView) v;
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                RecyclerView r = findList(g.getChildAt(i), text);
                if (r != null) return r;
            }
        }
        return null;
    }

    /** Home -> the work's row -> its detail screen. */
    SecondActivity openDetail(MainActivity main, String desc) {
        tap(homeRow(main, desc).findViewById(R.id.rl_image_container));
        return follow(main, SecondActivity.class);
    }

    /** A work's detail screen as the main screen opens it for a chosen work (MediaListCallBack), once its header is filled. */
    static SecondActivity detail(MainActivity main, String wid) {
        Work work = new Work();
        work.setWid(wid);
        main.onMediaItemSelected(work, null, null);
        SecondActivity detail = follow(main, SecondActivity.class);
        idleUntil(() -> ((TextView) detail.findViewById(R.id.tv_nick_name)).getText().length() > 0);
        return detail;
    }

    /** The server's data file as loaded (settings and options of the served configuration). */
    private JsonObject data() throws ReflectiveOperationException {
        java.lang.reflect.Field api = BackendServer.class.getDeclaredField("api");
        api.setAccessible(true);
        Object a = api.get(server);
        java.lang.reflect.Field data = a.getClass().getDeclaredField("data");
        data.setAccessible(true);
        return (JsonObject) data.get(a);
    }

    /** Sets an option of the served configuration (a JSON value), as the backend's staff would. */
    void option(String id, String key, com.google.gson.JsonElement value) throws ReflectiveOperationException {
        data().getAsJsonObject("options").getAsJsonObject(id).add(key, value);
    }

    /** Sets one of the served hl.app.settings. */
    void setting(String key, String value) throws ReflectiveOperationException {
        data().getAsJsonObject("settings").addProperty(key, value);
    }

    /** The fragment a SecondActivity hosts. */
    @SuppressWarnings("unchecked")
    static <T extends Fragment> T hosted(SecondActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return (T) f;
        }
        throw new AssertionError("no " + type.getSimpleName());
    }
}
