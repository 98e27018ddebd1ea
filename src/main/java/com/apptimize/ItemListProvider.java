/*
 * Supplies current and pending targeting conditions and their rules as JSON.
 */
package com.apptimize;

import java.util.List;

import org.json.JSONArray;

public interface ItemListProvider {
    List<TargetingCondition> getItems();

    List<TargetingCondition> getPendingItems();

    JSONArray toRulesJson(EventContext context);
}
