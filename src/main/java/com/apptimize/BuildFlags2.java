package com.apptimize;

import java.util.ArrayList;
import java.util.List;

// A visual change of an experiment: the selector path to its views and the conditions there.
public class BuildFlags2 {
    static boolean enabled;

    final List<AttributeMap> path;
    final List<Condition> conditions;

    public BuildFlags2(List<AttributeMap> path, List<Condition> conditions) {
        this.path = path;
        this.conditions = conditions;
    }

    static List<Condition> collectConditions(List<BuildFlags2> list) {
        final List<Condition> all = new ArrayList<Condition>();
        for (BuildFlags2 item : list) {
            all.addAll(item.conditions);
        }
        return all;
    }
}
