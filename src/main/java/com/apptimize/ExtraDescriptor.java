/*
 * A JSON object filled, when it is built, from a view: its id, content description, tag and focus
 * state.
 */
package com.apptimize;

import android.content.res.Resources;
import android.view.View;

import org.json.JSONException;
import org.json.JSONObject;

// Extra facts about a node's view: its resource id name, content description, tag and focus.
class ExtraDescriptor extends JSONObject {
    final ViewNodeImpl node;

    ExtraDescriptor(ViewNodeImpl node, View view) {
        this.node = node;
        try {
            // A view without an id gets no id entry.
            if (view.getId() != View.NO_ID) {
                try {
                    put("id", view.getResources().getResourceEntryName(view.getId()));
                } catch (Resources.NotFoundException e) {
                    put("id", view.getId());
                }
            }
            // putOpt skips null, so a missing description or tag leaves no key.
            putOpt("contentDescription", view.getContentDescription() == null ? null : view.getContentDescription().toString());
            putOpt("tag", view.getTag() == null ? null : view.getTag().toString());
            put("focused", view.isFocused());
        } catch (JSONException e) {
            Logger.warningThrowable(ViewNodeImpl.TAG, view.getClass().getName(), e);
        }
    }
}
