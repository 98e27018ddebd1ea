package com.apptimize;

import org.json.JSONObject;

class KeyedStringRecord extends EventBase
{
    private final String name;
    
    protected KeyedStringRecord (final KeyBuilder<?> builder)
    {
        super(builder);
        name = builder.getName();
    }
    
    public static KeyBuilder<?> newBuilder ()
    {
        return new KeyBuilderImpl(EventTypes.f);
    }
    
    @Override
    protected void c (JSONObject to)
    {
        to.put("", name);
    }
}
