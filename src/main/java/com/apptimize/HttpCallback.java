package com.apptimize;

import java.net.HttpURLConnection;

/**
 * Callback contract for an HTTP request: typed response, error, cancellation, completion.
 */
public interface HttpCallback<T> {
    void onResponse(T response, HttpURLConnection connection);
    void onError(HttpURLConnection connection);
    void onCancel();
    void onComplete();
}
