/*
 * Fetches the app's config from the server and hands it to the ExperimentManager store.
 * onConfigChanged submits a background EnvCheckTask only while no refresh is in flight, and the
 * refreshing flag stays set until finishRefresh clears it. tryRefresh issues the fetch with an
 * UploadCallback that carries the last ETag; the handle methods process or log each outcome. A
 * parsed response becomes a ConfigGroup, its ETag is kept for the next request, any remote
 * settings are applied, and the group is sent to the store.
 */
package com.apptimize;

import org.json.JSONObject;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Downloads the experiment config from the server when it may have changed, and hands it to the store.
 */
public class ConfigChangeListener {
    static final String logTag = ConfigChangeListener.class.getSimpleName();

    private final SdkComponents env;
    private final ApiClient apiClient;
    private final String appKey;
    /**
     * Set from the moment a refresh is submitted until finishRefresh; while it is set,
     * onConfigChanged does nothing.
     */
    private final AtomicBoolean refreshing = new AtomicBoolean(false);
    private volatile ExperimentManager store;
    /**
     * The ETag of the last parsed response, passed to each fetch; reset sets it back to null.
     */
    private volatile String lastHash;

    public ConfigChangeListener(SdkComponents env, ApiClient apiClient, RemoteConfigLoader loader, String appKey) {
        this.env = env;
        this.apiClient = apiClient;
        this.appKey = appKey;
        // The loader gets this listener before any store is set, and tryRefresh returns false
        // until setStore runs.
        loader.setListener(this);
    }

    public void setStore(ExperimentManager store) {
        this.store = store;
    }

    // Starts a refresh in the background unless one is already running
    public void onConfigChanged() {
        if (refreshing.compareAndSet(false, true)) {
            ThreadPools.BACKGROUND.submit(new EnvCheckTask(this, env));
        }
    }

    public void reset() {
        // Clearing the hash first means the next fetch carries no earlier ETag.
        lastHash = null;
        onConfigChanged();
    }

    boolean tryRefresh() {
        String serverUrl = env.getOptions().getServerUrl();
        // With no server url or no store there is nowhere to fetch from or into, so no request is
        // made and the refresh reports failure.
        if (serverUrl == null || store == null) {
            return false;
        }
        AtomicBoolean success = new AtomicBoolean(false);
        apiClient.fetch(serverUrl + "/config/" + appKey, "", new UploadCallback(this, success, lastHash));
        // The result is whatever the callback has stored in success by the time fetch returns; it
        // starts out false.
        return success.get();
    }

    void handleResponse(JSONObject json, HttpURLConnection connection, String hash) {
        try {
            ConfigGroup group = ConfigGroup.fromJson(json, env);
            // Read only after the group parses, so if fromJson throws, the earlier ETag stays in
            // place.
            lastHash = connection.getHeaderField("ETag");
            // The remote settings come with the answer, as ConfigParser reads them from it
            JSONObject remoteSettings = ConfigParser.optNestedObject(json);
            if (remoteSettings != null) {
                env.getConfig().applyRemoteSettings(remoteSettings);
            }
            store.sendEvent(group);
        } catch (RuntimeException e) {
            // A response that fails here is logged with its body and never reaches the store.
            Logger.warningAlwaysThrowable(logTag, json.toString(), e);
        }
    }

    void handleCancel() {
        Logger.debugLocal(logTag, "cancelled");
    }

    void handleComplete() {
        Logger.debugLocal(logTag, "unchanged");
    }

    void handleError(HttpURLConnection connection) {
        // -1 stands for a missing connection or a status code that could not be read.
        int status = -1;
        try {
            status = connection == null ? -1 : connection.getResponseCode();
        } catch (IOException e) {
            Logger.debugLocalThrowable(logTag, "status", e);
        }
        Logger.warningAlways(logTag, "config download failed: " + status);
    }

    void onRefreshFailed() {
        Logger.warningLocal(logTag, "config refresh failed");
    }

    void finishRefresh() {
        refreshing.set(false);
    }
}
