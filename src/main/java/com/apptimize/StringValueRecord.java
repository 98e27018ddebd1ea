package com.apptimize;

import org.json.JSONObject;

class StringValueRecord extends EventBase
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
    protected void c (JSONObject to)
    {
        to.put("", text);
    }
}
