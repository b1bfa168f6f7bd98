package com.velrinix.common.volley;

import java.io.IOException;
import java.net.CookieHandler;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

/**
 * Lets OkHttp store and send cookies through a java.net CookieHandler (NLVolley installs a
 * CookieManager as the process default), so both HTTP stacks share one cookie store.
 */
public class JavaNetCookieJar implements CookieJar {

    private final CookieHandler mCookieHandler;

    public JavaNetCookieJar(CookieHandler cookieHandler) {
        mCookieHandler = cookieHandler;
    }

    @Override
    public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
        List<String> setCookies = new ArrayList<>();
        for (Cookie cookie : cookies) {
            setCookies.add(cookie.toString());
        }
        try {
            mCookieHandler.put(url.uri(), Collections.singletonMap("Set-Cookie", setCookies));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public List<Cookie> loadForRequest(HttpUrl url) {
        Map<String, List<String>> headers;
        try {
            headers = mCookieHandler.get(url.uri(), Collections.<String, List<String>>emptyMap());
        } catch (IOException e) {
            e.printStackTrace();
            return Collections.emptyList();
        }

        List<Cookie> cookies = new ArrayList<>();
        for (Map.Entry<String, List<String>> entry : headers.entrySet()) {
            String key = entry.getKey();
            if (!"Cookie".equalsIgnoreCase(key) && !"Cookie2".equalsIgnoreCase(key)) {
                continue;
            }
            for (String header : entry.getValue()) {
                addCookies(url, header, cookies);
            }
        }
        return cookies;
    }

    /**
     * A Cookie request header holds "name=value" pairs separated by ';' (or ','); each becomes a
     * cookie for the request's host.
     */
    private static void addCookies(HttpUrl url, String header, List<Cookie> cookies) {
        for (String pair : header.split("[;,]")) {
            pair = pair.trim();
            if (pair.isEmpty()) {
                continue;
            }
            int equalsSign = pair.indexOf('=');
            String name = equalsSign < 0 ? pair : pair.substring(0, equalsSign).trim();
            String value = equalsSign < 0 ? "" : pair.substring(equalsSign + 1).trim();
            // The $Version, $Path and $Domain attributes of RFC 2965 headers are not cookies.
            if (name.isEmpty() || name.startsWith("$")) {
                continue;
            }
            if (value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) {
                value = value.substring(1, value.length() - 1);
            }
            cookies.add(new Cookie.Builder()
                    .name(name)
                    .value(value)
                    .domain(url.host())
                    .build());
        }
    }
}
