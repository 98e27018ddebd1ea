/*
 * Builds a new JSON object from three ViewGroup getters: the child count, whether children are
 * clipped, and the descendant focusability as its int constant.
 */
package com.apptimize;

import android.view.ViewGroup;

import org.json.JSONException;
import org.json.JSONObject;

// What a container adds to its view's description.
class ViewGroupJson {
    static JSONObject toJson(ViewGroup group) throws JSONException {
        final JSONObject json = new JSONObject();
        json.put("childCount", group.getChildCount());
        json.put("clipChildren", group.getClipChildren());
        json.put("descendantFocusability", group.getDescendantFocusability());
        return json;
    }
}
