package com.apptimize;

import java.util.List;

// A style change asked for at styleVersion: it runs on the front activity and is dropped
// if another change came first.
class StyleOwner extends NamedRunnable {
    final ActivityTracker host;
    final Object styleVersion;
    final List<?> styles;

    StyleOwner(ActivityTracker host, Object styleVersion, List<?> styles) {
        this.host = host;
        this.styleVersion = styleVersion;
        this.styles = styles;
    }

    @Override
    public void run() {
        host.scheduler.schedule(new StyleUpdateTask(this));
    }
}
