package com.apptimize;

import android.content.Context;

import java.util.Map;

import org.json.JSONException;

// Looks attribute values up for targeting and describes the device
public class AttributeProvider {
    private final AttributeStore store;
    private final Context context;

    public AttributeProvider(AttributeStore store, Context context) {
        this.store = store;
        this.context = context;
    }

    public boolean containsKey(String key) {
        return store.getAllAttributes().containsKey(key);
    }

    public Object getValue(String key) {
        return store.getAllAttributes().get(key);
    }

    // The device facts as DeviceInfo describes them; the SDK is started when they are read
    public Map<String, Object> getDeviceInfo() {
        try {
            return JsonUtils.toMap(DeviceInfo.getDeviceInfo(context, true), Object.class);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
