/*
 * Record holding a list of session attribute maps copied from its builder; writeFields serializes
 * the whole list through AttributeMap.listToJson under one key.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

class SessionListRecord extends BaseRecord
{
    private final List<AttributeMap> sessions;
    
    protected SessionListRecord (final ListBuilder<?> builder)
    {
        super(builder);
        
        // Shallow copy, so later changes to the builder's list don't show here.
        sessions = new ArrayList<>(builder.getSessions());
    }
    
    public static ListBuilder<?> newBuilder ()
    {
        return new ListBuilderImpl(EventTypes.i);
    }
    
    @Override
    protected void writeFields (JSONObject to) throws org.json.JSONException
    {
        to.put("", AttributeMap.listToJson(sessions));
    }
}
