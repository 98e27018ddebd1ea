package com.apptimize;

import java.util.List;

import org.json.JSONArray;

public interface Targetable
{
    List<Condition2> getPendingItems();

    JSONArray toTargetsJson(EventContext context);
}
