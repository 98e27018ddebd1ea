/*
 * Groups attribute keys into scopes, so a store can merge the groups a scope names into one map;
 * ALL covers every key.
 */
package com.apptimize;

public enum AttributeScope {
    USER(AttributeKey.DEFAULT, AttributeKey.USER, AttributeKey.USER_PROFILE, AttributeKey.USER_PROPERTIES,
            AttributeKey.USER_GROUPS, AttributeKey.USER_SEGMENTS),
    DEVICE(AttributeKey.DEVICE, AttributeKey.DEVICE_INFO),
    ALL(AttributeKey.values());

    final AttributeKey[] keys;

    AttributeScope(AttributeKey... keys) {
        this.keys = keys;
    }
}
