/*
 * Describes the total insets of a chain of nested InsetDrawables, reads and writes them as a
 * four-number JSON array, and can wrap a drawable in one InsetDrawable with the same insets. of
 * adds up the insets down the chain, unwrap removes the chain, and wrap builds a single layer
 * again.
 */
package com.apptimize;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// The insets a drawable is wrapped in (InsetDrawable, possibly nested).
public class Container {
    static final String KEY_INSETS = "insets";

    final Rect insets;

    Container(Rect insets) {
        this.insets = insets;
    }

    static Container of(Drawable drawable) {
        Rect total = new Rect();
        Drawable current = drawable;
        while (current instanceof InsetDrawable) {
            Drawable inner = InsetDrawableHelper.getWrappedDrawable((InsetDrawable) current);
            Rect outer = new Rect();
            Rect innerPadding = new Rect();
            current.getPadding(outer);
            // A missing wrapped drawable counts as zero padding, and the loop ends after this
            // layer.
            if (inner != null) {
                inner.getPadding(innerPadding);
            }
            // Each layer adds its own padding minus the padding of the drawable it wraps, e.g.
            // outer left padding 10 over an inner padding of 4 adds 6 to the left total.
            total.left += outer.left - innerPadding.left;
            total.top += outer.top - innerPadding.top;
            total.right += outer.right - innerPadding.right;
            total.bottom += outer.bottom - innerPadding.bottom;
            current = inner;
        }
        return new Container(total);
    }

    static Drawable unwrap(Drawable drawable) {
        Drawable current = drawable;
        while (current instanceof InsetDrawable) {
            current = InsetDrawableHelper.getWrappedDrawable((InsetDrawable) current);
        }
        return current;
    }

    static Container fromJson(JSONObject json) {
        Rect rect = new Rect();
        JSONArray array = json.optJSONArray(KEY_INSETS);
        // Anything but an array of exactly four entries gives zero insets; the order is left, top,
        // right, bottom.
        if (array != null && array.length() == 4) {
            rect.set(array.optInt(0), array.optInt(1), array.optInt(2), array.optInt(3));
        }
        return new Container(rect);
    }

    void writeTo(JSONObject json) {
        // Zero insets write nothing, and fromJson reads a missing key back as zero.
        if (isZero()) {
            return;
        }
        try {
            json.put(KEY_INSETS, new JSONArray().put(insets.left).put(insets.top).put(insets.right).put(insets.bottom));
        } catch (JSONException e) {
            throw new TraversalException(KEY_INSETS, e);
        }
    }

    Drawable wrap(Drawable drawable) {
        if (drawable == null || isZero()) {
            return drawable;
        }
        return new InsetDrawable(drawable, insets.left, insets.top, insets.right, insets.bottom);
    }

    private boolean isZero() {
        return insets.left == 0 && insets.top == 0 && insets.right == 0 && insets.bottom == 0;
    }
}
