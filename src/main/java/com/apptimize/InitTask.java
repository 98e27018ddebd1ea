/*
 * A runnable that is also its own HTTP callback. run starts a fetch of the url through the api
 * client, which reports back to this object. Only a successful response changes the owner's
 * restart flag.
 */
package com.apptimize;

import org.json.JSONObject;

import java.net.HttpURLConnection;

// Asks the server whether developer mode must be turned off for this signature
final class InitTask implements Runnable, HttpCallback<JSONObject> {
    final DeveloperModeChecker owner;
    final ApiClient apiClient;
    final String url;

    InitTask(DeveloperModeChecker owner, ApiClient apiClient, String url) {
        this.owner = owner;
        this.apiClient = apiClient;
        this.url = url;
    }

    @Override
    public void run() {
        apiClient.fetch(url, "", this);
    }

    @Override
    public void onResponse(JSONObject response, HttpURLConnection connection) {
        // The flag follows the latest response: a response without "disabled" sets it to false.
        // Errors and cancellations leave it unchanged.
        owner.restartRequested.set(response.optBoolean("disabled", false));
    }

    @Override
    public void onError(HttpURLConnection connection) {
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void onComplete() {
    }
}
