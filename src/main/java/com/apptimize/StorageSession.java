package com.apptimize;

import java.util.List;

import org.json.JSONObject;

// A transaction on the local store.
public interface StorageSession
{
    String queryString(String column);

    List<JSONObject> queryAll();

    int count();

    JSONObject queryFirst();

    void markSuccessful();

    void end();
}
