package com.apptimize;

import android.content.SharedPreferences;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

// Reads the installation id under the preference store's lock, creating and storing one when there is none
final class InstallationIdLoader implements PrefsEditor {
    final AtomicReference<String> installationId;

    InstallationIdLoader(AtomicReference<String> installationId) {
        this.installationId = installationId;
    }

    @Override
    public void apply(SharedPreferences preferences, SharedPreferences.Editor editor) {
        String id;
        try {
            id = preferences.getString(DeviceInfo.installationIdKey(), null);
        } catch (ClassCastException e) {
            // a value of another type under the key (keys may coincide): no id stored yet
            id = null;
        }
        if (id == null) {
            id = UUID.randomUUID().toString();
            editor.putString(DeviceInfo.installationIdKey(), id);
        }
        installationId.set(id);
    }
}
