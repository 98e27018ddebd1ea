package com.apptimize;

import java.util.Collections;
import java.util.List;

// The styles in force, with a version that moves on each change (d() reads it, a() sets styles).
class StyleState {
    private int version;
    private List<?> styles = Collections.emptyList();

    synchronized Object d() {
        return version;
    }

    synchronized void a(List<?> styles) {
        this.styles = styles;
        version++;
    }

    synchronized List<?> getStyles() {
        return styles;
    }
}
