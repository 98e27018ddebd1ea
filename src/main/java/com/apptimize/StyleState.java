package com.apptimize;

import java.util.Collections;
import java.util.List;

// The styles in force, with a version that moves on each change.
class StyleState {
    private int version;
    private List<?> styles = Collections.emptyList();

    synchronized Object getVersion() {
        return version;
    }

    synchronized void setStyles(List<?> styles) {
        this.styles = styles;
        version++;
    }

    synchronized List<?> getStyles() {
        return styles;
    }
}
