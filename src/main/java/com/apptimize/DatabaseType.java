package com.apptimize;

import java.util.Locale;

/** Which of the SDK's databases a {@link DatabaseManager} opens. */
enum DatabaseType {
    PRIMARY,
    SECONDARY;

    String getFileName() {
        return "sdk_" + name().toLowerCase(Locale.US) + ".db";
    }
}
