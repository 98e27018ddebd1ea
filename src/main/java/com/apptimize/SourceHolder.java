/*
 * Holds either a StyleListener or its own copy of an AttributeMap list. getItems returns the
 * listener's current sessions whenever a source is set, and falls back to the stored copy only
 * when it is not. Copying the list means later changes to the caller's list do not show through.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.List;

class SourceHolder {
    private final StyleListener source;
    private final List<AttributeMap> items;

    public static SourceHolder ofSource(StyleListener ls) {
        return new SourceHolder(ls, null);
    }

    public static SourceHolder ofItems(List<AttributeMap> items) {
        return new SourceHolder(null, items);
    }

    public SourceHolder(StyleListener bSource, List<AttributeMap> entryArray) {
        boolean debug = ViewUtils.debugFlag;
        this.source = bSource;
        if (entryArray == null && !debug) {
            this.items = null;
        } else {
            this.items = new ArrayList<>(entryArray);
        }
        if (NamedRunnable.debugMode) {
            ViewUtils.debugFlag = !debug;
        }
    }

    public StyleListener getSource() {
        return this.source;
    }

    public List<AttributeMap> getItems() {
        return this.source != null ? this.source.getSessions() : this.items;
    }
}
