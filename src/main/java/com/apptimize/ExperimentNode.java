package com.apptimize;

import java.util.List;
import java.util.Set;

import org.json.JSONObject;

public interface ExperimentNode {
    void evaluate(boolean flag, Set<ExperimentNode> set);

    List<Session> getRules();

    ConditionTree getStrategy();

    JSONObject toJson();

    void resolve(Set<ExperimentNode> set);
}
