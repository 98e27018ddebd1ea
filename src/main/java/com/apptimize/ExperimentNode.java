/*
 * Describes an experiment tree node that can be evaluated and resolved against a set of nodes,
 * exposes its rules and ConditionTree state, and serializes to JSON.
 */
package com.apptimize;

import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public interface ExperimentNode {
    void evaluate(boolean flag, Set<ExperimentNode> set);

    List<AttributeMap> getRules();

    ConditionTree getState();

    JSONObject toJson() throws JSONException;

    void resolve(Set<ExperimentNode> set);
}
