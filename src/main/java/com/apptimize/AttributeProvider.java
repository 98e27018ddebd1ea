package com.apptimize;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

// Looks attribute values up for targeting and describes the device
public class AttributeProvider {
    static final String KEY_MODEL = "model";
    static final String KEY_MANUFACTURER = "manufacturer";
    static final String KEY_OS_VERSION = "os_version";
    static final String KEY_SDK_INT = "sdk_int";
    static final String KEY_LOCALE = "locale";
    static final String KEY_APP_VERSION = "app_version";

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

    public Map<String, Object> getDeviceInfo() {
        Map<String, Object> info = new HashMap<>();
        info.put(KEY_MODEL, Build.MODEL);
        info.put(KEY_MANUFACTURER, Build.MANUFACTURER);
        info.put(KEY_OS_VERSION, Build.VERSION.RELEASE);
        info.put(KEY_SDK_INT, Build.VERSION.SDK_INT);
        info.put(KEY_LOCALE, Locale.getDefault().toString());
        if (context != null) {
            try {
                PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                info.put(KEY_APP_VERSION, pi.versionName);
            } catch (Exception e) {
                Logger.debugLocal(AttributeProvider.class.getSimpleName(), String.valueOf(e));
            }
        }
        return info;
    }
}
