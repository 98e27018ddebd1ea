package com.apptimize;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

// Hands changed user group members to the attributes, which refreshes the tests
final class UserGroupsCallback {
    final ExperimentManager this$0;

    UserGroupsCallback(ExperimentManager owner) {
        this$0 = owner;
    }

    void onUserGroupsChanged(Map<String, Set<String>> groups) {
        this$0.setAttributes(AttributeKey.USER_GROUPS, new HashMap<String, Object>(groups));
    }
}
