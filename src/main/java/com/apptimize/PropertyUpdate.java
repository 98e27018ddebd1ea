/*
 * Worker task that puts a node's stored override for one property back on a view and flags the
 * node as updating meanwhile.
 */
package com.apptimize;

import android.view.View;

// Puts a node's override back on its view after the app changed the property.
class PropertyUpdate extends NamedRunnable {
    final ViewNodeImpl node;
    final Property<?, ?, ?> property;
    final View view;

    PropertyUpdate(ViewNodeImpl node, Property<?, ?, ?> property, View view) {
        this.node = node;
        this.property = property;
        this.view = view;
    }

    @Override
    public void run() {
        // With no override recorded there is nothing to restore.
        if (!node.overrides.containsKey(property)) {
            return;
        }
        // The earlier flag is restored in finally, so nested updates keep the outer value and a
        // failing set cannot leave it stuck true.
        final boolean updatingWas = node.updating;
        node.updating = true;
        try {
            property.set(view, node.overrides.get(property));
        } finally {
            node.updating = updatingWas;
        }
    }
}
