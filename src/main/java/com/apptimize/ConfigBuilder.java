/*
 * Copies a ConfigSnapshot into mutable fields, lets callers change the key, state and values
 * through chained calls, and makes a new snapshot from them with build.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.List;

// Builds a ConfigSnapshot from another one.
public class ConfigBuilder
{
    private String key;
    private String state;
    private List<Object> values;

    public ConfigBuilder(ConfigSnapshot base)
    {
        this.key = base.key;
        this.state = base.state;
        // The snapshot's list is unmodifiable, so add works only on this copy.
        this.values = new ArrayList<Object>(base.values);
    }

    public ConfigBuilder setKey(String key)
    {
        this.key = key;
        return this;
    }

    // Takes the state and the values of the given snapshot (e.g. ConfigSnapshot.RESET).
    public ConfigBuilder setState(ConfigSnapshot snapshot)
    {
        this.state = snapshot.state;
        // Replaces any values added so far.
        this.values = new ArrayList<Object>(snapshot.values);
        return this;
    }

    public ConfigBuilder add(Object value)
    {
        values.add(value);
        return this;
    }

    public ConfigSnapshot build()
    {
        return new ConfigSnapshot(key, state, values);
    }
}
