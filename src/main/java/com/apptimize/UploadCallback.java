/*
 * Turns the callbacks for a JSON HTTP request into calls on a ConfigChangeListener, passing the
 * stored urls hash along with a successful response. The shared AtomicBoolean is set to true on a
 * response, a cancel or completion, but never on an error, so an error by itself leaves the flag
 * unchanged. The flag is set before the listener is called, so code reading it from inside the
 * listener already sees true.
 */
package com.apptimize;

import java.net.HttpURLConnection;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

class UploadCallback implements HttpCallback<JSONObject> {

    final ConfigChangeListener configListener;
    final String urlsHash;
    final AtomicBoolean success;

    UploadCallback(ConfigChangeListener configChangeListener, AtomicBoolean booleanFlag, String hash) {
        this.configListener = configChangeListener;
        this.success = booleanFlag;
        this.urlsHash = hash;
    }

    @Override
    public void onResponse(final JSONObject object, HttpURLConnection connection) {
        success.set(true);
        configListener.handleResponse(object, connection, urlsHash);
    }

    @Override
    public void onError(HttpURLConnection connection) {
        configListener.handleError(connection);
    }

    @Override
    public void onCancel() {
        success.set(true);
        configListener.handleCancel();
    }

    @Override
    public void onComplete() {
        success.set(true);
        configListener.handleComplete();
    }
}
