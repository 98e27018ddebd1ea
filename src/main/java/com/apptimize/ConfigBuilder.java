package com.apptimize;

import java.util.ArrayList;
import java.util.List;

// Builds a ConfigSnapshot2 from another one.
public class ConfigBuilder
{
    private String key;
    private String state;
    private List<Object> values;

    public ConfigBuilder(ConfigSnapshot2 base)
    {
        this.key = base.key;
        this.state = base.state;
        this.values = new ArrayList<Object>(base.values);
    }

    public ConfigBuilder setKey(String key)
    {
        this.key = key;
        return this;
    }

    // Takes the state and the values of the given snapshot (e.g. ConfigSnapshot2.RESET).
    public ConfigBuilder setState(ConfigSnapshot2 snapshot)
    {
        this.state = snapshot.state;
        this.values = new ArrayList<Object>(snapshot.values);
        return this;
    }

    public ConfigBuilder add(Object value)
    {
        values.add(value);
        return this;
    }

    public ConfigSnapshot2 build()
    {
        return new ConfigSnapshot2(key, state, values);
    }
}
