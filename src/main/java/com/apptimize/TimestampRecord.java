/*
 * Record holding a start and end time copied from its builder; writeFields emits both longs, start
 * first, and writeIdFields adds nothing.
 */
package com.apptimize;

import org.json.JSONObject;

class TimestampRecord extends BaseRecord
{
    private long startTime;
    private long endTime;
    
    protected TimestampRecord (final TimeBuilder<?> builder)
    {
        super(builder);
        startTime = builder.getStartTime();
        endTime = builder.getEndTime();
    }
    
    public static TimeBuilder<?> newBuilder ()
    {
        return new TimeBuilderImpl(EventTypes.e);
    }
    
    @Override
    protected void writeFields (JSONObject to) throws org.json.JSONException
    {
        to.put("", startTime);
        to.put("", endTime);
    }
    
    @Override
    protected void writeIdFields (JSONObject to)
    {
        return;
    }
}
