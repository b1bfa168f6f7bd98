package com.norvevex.haloha.browse;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.norvevex.haloha.AppTestBase;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import stubserver.BackendServer;

/**
 * Another user's device talking to the backend: signs in and publishes works the way the app does (publish call,
 * the file to the cloud store through the proxy the tests set, then the upload-finished call).
 */
final class Backend {
    private final BackendServer server;
    final String token;
    final String id;

    Backend(BackendServer server, JsonObject session) {
        this.server = server;
        this.token = session.get("token").getAsString();
        this.id = session.get("haloha_id").getAsString();
    }

    /** Sends a form with this user's token and returns the answer's envelope. */
    JsonObject call(String api, String... kv) throws IOException {
        return call(server, token, api, kv);
    }

    static JsonObject call(BackendServer server, String token, String api, String... kv) throws IOException {
        return JsonParser.parseString(AppTestBase.request(server, "/api/" + api, token, kv)).getAsJsonObject();
    }

    /** Publishes a one-picture work in the category and returns its id. */
    String publish(String cid, String desc, String tags) throws IOException {
        JsonObject sign = call("hl.service.publishworks", "works_type", "image", "count", "1", "desc", desc,
                "tags", tags, "cid", cid, "ispublic", "1").getAsJsonObject("data");
        JsonObject key = sign.getAsJsonArray("keys").get(0).getAsJsonObject();
        upload(key.get("key").getAsString(), key.get("sig").getAsString(), PNG);
        String wid = sign.get("wid").getAsString();
        call("hl.service.worksuploaded", "work_id", wid);
        return wid;
    }

    /** Publishes a video work (its cover picture, then the video file) and returns its id. */
    String publishVideo(String cid, String desc) throws IOException {
        JsonObject sign = call("hl.service.publishworks", "works_type", "video", "count", "2", "desc", desc,
                "tags", "", "cid", cid, "ispublic", "1").getAsJsonObject("data");
        for (int i = 0; i < 2; i++) {
            JsonObject key = sign.getAsJsonArray("keys").get(i).getAsJsonObject();
            upload(key.get("key").getAsString(), key.get("sig").getAsString(), i == 0 ? PNG : new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        }
        String wid = sign.get("wid").getAsString();
        call("hl.service.worksuploaded", "work_id", wid);
        return wid;
    }

    /** Form upload to the cloud store's host (reached through the proxy the tests set). */
    private void upload(String key, String sig, byte[] file) throws IOException {
        String boundary = "b" + System.nanoTime();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        part(body, boundary, "token", null, sig.getBytes(StandardCharsets.UTF_8));
        part(body, boundary, "key", null, key.getBytes(StandardCharsets.UTF_8));
        part(body, boundary, "file", "w.bin", file);
        body.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
        HttpURLConnection c = (HttpURLConnection) new URL("http://up-z1.qiniup.com/").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        try (OutputStream out = c.getOutputStream()) {
            body.writeTo(out);
        }
        if (c.getResponseCode() != 200) throw new IOException("upload " + c.getResponseCode());
    }

    private static void part(ByteArrayOutputStream out, String boundary, String name, String file, byte[] value)
            throws IOException {
        out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + name + "\""
                + (file == null ? "" : "; filename=\"" + file + "\"") + "\r\n\r\n").getBytes(StandardCharsets.UTF_8));
        out.write(value);
        out.write("\r\n".getBytes(StandardCharsets.UTF_8));
    }

    /** A 1x1 PNG. */
    private static final byte[] PNG = java.util.Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==");
}
