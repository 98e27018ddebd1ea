/*
 * Models a state-list drawable as two parallel lists, states[i] paired with children[i]. They are
 * filled from a live StateListDrawable or taken as given, and createDrawable builds a new
 * StateListDrawable from them.
 */
package com.apptimize;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

import java.util.ArrayList;
import java.util.List;

// A StateListDrawable: one child model for each state set.
public class StateListElement extends ApiModel {
    private final List<int[]> states;
    private final List<ApiModel> children;

    public StateListElement(Container container, StateListDrawable drawable, List<ApiModel> children) {
        super(container);
        this.states = new ArrayList<int[]>();
        this.children = children;
        // Appends to the caller's children list, so the index pairing with states holds only if
        // that list starts empty.
        for (int i = 0; i < drawable.getStateCount(); i++) {
            states.add(drawable.getStateSet(i));
            children.add(DrawableWrapperFactory.wrapDrawable(drawable.getStateDrawable(i)));
        }
    }

    StateListElement(Container container, List<int[]> states, List<ApiModel> children) {
        super(container);
        this.states = states;
        this.children = children;
    }

    List<int[]> getStates() {
        return states;
    }

    List<ApiModel> getChildren() {
        return children;
    }

    @Override
    public void applyTo(DrawableUriResolver resolver) {
        // Passes the resolver down to every child model in order.
        for (ApiModel child : children) {
            child.applyTo(resolver);
        }
    }

    @Override
    public Drawable createDrawable(ApiModel parent) {
        StateListDrawable drawable = new StateListDrawable();
        for (int i = 0; i < states.size(); i++) {
            // A child that yields no drawable is skipped, so its state set is left out; children
            // must have at least as many entries as states.
            Drawable child = children.get(i).toDrawable(this);
            if (child != null) {
                drawable.addState(states.get(i), child);
            }
        }
        return drawable;
    }

    @Override
    public String getLabel() {
        return ConverterFactory.TYPE_STATE_LIST;
    }
}
