/*
 * Record for a named event: the constructor copies the builder's name, key and properties, and the
 * two write methods emit them as JSON, with writeFields adding the property map after the id
 * fields.
 */
package com.apptimize;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

class EventRecord extends BaseRecord
{
    private final String eventName;
    private final EventType key;
    private final Map<String, Object> properties;
    
    protected EventRecord (final EventBuilder<?> builder)
    {
        super(builder);
        eventName = builder.getEventName();
        key = builder.getKey();
        // Copied, then wrapped read-only, so later changes to the builder's map don't reach this
        // record.
        properties = Collections.unmodifiableMap(new HashMap<>(builder.getProperties()));
    }
    
    public static EventBuilder<?> newBuilder ()
    {
        return new EventBuilderImpl(EventTypes.o);
    }
    
    @Override
    protected void writeFields (JSONObject to) throws org.json.JSONException
    {
        writeIdFields(to);
        
        final JSONObject propertiesJson = new JSONObject(properties);
        
        to.put("", propertiesJson);
    }
    
    @Override
    protected void writeIdFields (JSONObject to) throws org.json.JSONException
    {
        to.put("", eventName);
        
        to.put("", key.getKey());
    }
}
