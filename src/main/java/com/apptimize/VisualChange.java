package com.apptimize;

import java.util.ArrayList;
import java.util.List;

// A visual change of an experiment: the selector path to its views and the conditions there.
public class VisualChange {
    static boolean enabled;

    final List<AttributeMap> path;
    final List<Condition> conditions;

    public VisualChange(List<AttributeMap> path, List<Condition> conditions) {
        this.path = path;
        this.conditions = conditions;
    }

    static List<Condition> collectConditions(List<VisualChange> list) {
        final List<Condition> all = new ArrayList<Condition>();
        for (VisualChange item : list) {
            all.addAll(item.conditions);
        }
        return all;
    }
}
