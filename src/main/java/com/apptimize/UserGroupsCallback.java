package com.apptimize;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

// Hands changed user group members to the attributes, which refreshes the tests
final class UserGroupsCallback {
    final ExperimentManager manager;

    UserGroupsCallback(ExperimentManager owner) {
        manager = owner;
    }

    void onUserGroupsChanged(Map<String, Set<String>> groups) {
        manager.setAttributes(AttributeKey.USER_GROUPS, new HashMap<String, Object>(groups));
    }
}
