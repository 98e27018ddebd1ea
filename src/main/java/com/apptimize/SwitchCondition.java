package com.apptimize;

import org.json.JSONObject;

// A condition that switches a view between alternatives; ConditionTree.getSwitches() picks these out.
abstract class SwitchCondition extends Condition {
    SwitchCondition(JSONObject jsonObject) {
        super(jsonObject);
    }
}
