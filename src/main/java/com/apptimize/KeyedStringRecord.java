/*
 * Record holding one name string taken from its builder; writeFields emits that name, and id-field
 * writing is inherited unchanged.
 */
package com.apptimize;

import org.json.JSONObject;

class KeyedStringRecord extends BaseRecord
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
    protected void writeFields (JSONObject to) throws org.json.JSONException
    {
        to.put("", name);
    }
}
