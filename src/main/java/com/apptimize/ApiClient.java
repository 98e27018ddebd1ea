/*
 * Waits for the status, then reports through the callback: onComplete for 304, onResponse with the
 * parsed body for any 2xx, onError for other statuses, and onCancel or onError on an exception
 * depending on the thread's interrupt flag.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Fetches JSON documents over HTTP with a GET (every caller passes an empty body).
 */
public class ApiClient {
    private static final String TAG = ApiClient.class.getSimpleName();
    /**
     * Used for both connecting and reading, so each phase can stall at most about 15 seconds.
     */
    private static final int TIMEOUT_MILLIS = 15000;

    public void fetch(String url, String body, HttpCallback<JSONObject> callback) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            int status = connection.getResponseCode();
            if (status == HttpURLConnection.HTTP_NOT_MODIFIED) {
                callback.onComplete();
            } else if (status / 100 == 2) {
                try (InputStream in = connection.getInputStream()) {
                    String text = new String(ChecksumUtil.readFully(in), StandardCharsets.UTF_8);
                    // An empty 2xx body becomes an empty JSONObject instead of a parse error.
                    callback.onResponse(text.isEmpty() ? new JSONObject() : new JSONObject(text), connection);
                }
            } else {
                callback.onError(connection);
            }
        } catch (IOException | JSONException | RuntimeException e) {
            Logger.warningThrowable(TAG, url, e);
            // The connection passed to onError may be null if opening it failed.
            if (Thread.currentThread().isInterrupted()) {
                callback.onCancel();
            } else {
                callback.onError(connection);
            }
        } finally {
            // Runs on every path, after the callback has returned.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
