/*
 * Record holding one int copied from its builder at construction; writeFields emits just that
 * value, while writeIdFields adds nothing, leaving the id part of its JSON empty.
 */
package com.apptimize;

import org.json.JSONObject;

class IntValueRecord extends BaseRecord
{
    private int value;
    
    protected IntValueRecord (final IntBuilder<?> builder)
    {
        super(builder);
        value = builder.getValue();
    }
    
    public static IntBuilder<?> newBuilder ()
    {
        return new IntBuilderImpl(EventTypes.m);
    }
    
    @Override
    protected void writeFields (JSONObject to) throws org.json.JSONException
    {
        to.put("", value);
    }
    
    @Override
    protected void writeIdFields (JSONObject to)
    {
        return;
    }
}
