package com.apptimize;

import java.util.List;

import org.json.JSONArray;

public interface ItemListProvider {
    List<Condition2> getItems();

    List<Condition2> getPendingItems();

    JSONArray toRulesJson(EventContext context);
}
