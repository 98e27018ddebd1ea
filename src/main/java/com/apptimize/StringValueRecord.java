/*
 * Record holding a single text string from its builder and writing it under one key in
 * writeFields; id-field writing is inherited unchanged.
 */
package com.apptimize;

import org.json.JSONObject;

class StringValueRecord extends BaseRecord
{
    private final String text;
    
    protected StringValueRecord (final StringBuilderBase<?> builder)
    {
        super(builder);
        text = builder.getText();
    }
    
    public static StringBuilderBase<?> newBuilder ()
    {
        return new StringBuilderImpl(EventTypes.l);
    }
    
    @Override
    protected void writeFields (JSONObject to) throws org.json.JSONException
    {
        to.put("", text);
    }
}
