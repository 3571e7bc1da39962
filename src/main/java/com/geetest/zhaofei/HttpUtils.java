/*
 * Sends one HTTP request and returns the whole reply body as UTF-8 text. requestGet and
 * requestPost both pass to request, which opens the connection and writes a JSON body when one is
 * given. It reads the reply only when the status is 200. Any other status or any exception gives
 * null, and the connection is disconnected in every case.
 */
package com.geetest.zhaofei;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * The captcha's api1 and api2 requests. Each returns the reply body, or null on any failure.
 */
public class HttpUtils {

    public static String requestGet(String url) {
        return request(url, "GET", null);
    }

    public static String requestPost(String url, String body) {
        return request(url, "POST", body);
    }

    private static String request(String url, String method, String body) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod(method);
            // Both timeouts are 10 seconds; a stall past either one throws, is caught below and
            // becomes null.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            // A null body, as from requestGet, sends no output and no Content-Type header.
            if (body != null) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            // Any status other than 200, such as 204 or 404, returns null without reading the
            // body.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            try (InputStream in = conn.getInputStream()) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    bytes.write(buffer, 0, len);
                }
                return bytes.toString("UTF-8");
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
