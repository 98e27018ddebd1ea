/*
 * A response handler for a url fetch that only logs. It logs the url at verbose level on success
 * and at warning level on error, and ignores cancellation and completion.
 */
package com.apptimize;

import org.json.JSONObject;

import java.net.HttpURLConnection;

final class FetchCallback implements HttpCallback<JSONObject> {
    final UrlFetchTask task;

    FetchCallback(UrlFetchTask task) {
        this.task = task;
    }

    @Override
    public void onResponse(JSONObject response, HttpURLConnection connection) {
        Logger.verbose(ConfigChangeListener.logTag, String.valueOf(connection.getURL()));
    }

    @Override
    public void onError(HttpURLConnection connection) {
        // The connection may be null on error, and then the text "null" is logged.
        Logger.warning(ConfigChangeListener.logTag, String.valueOf(connection == null ? null : connection.getURL()));
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void onComplete() {
    }
}
