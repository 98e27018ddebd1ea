/*
 * Contract exposing a list of targeting conditions and their JSON form for an EventContext.
 */
package com.apptimize;

import java.util.List;

import org.json.JSONArray;

public interface Targetable
{
    List<TargetingCondition> getPendingItems();

    JSONArray toTargetsJson(EventContext context);
}
