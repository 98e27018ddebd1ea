/*
 * An Environment subtype that takes the same constructor arguments and passes all of them straight
 * to the superclass, so it can be used wherever an Environment is expected.
 */
package com.apptimize;

import java.util.List;
import java.util.Map;
import java.util.Set;

// The environment taken when events are recorded; the same thing as Environment.
public class EventContext extends Environment {
    public EventContext(AttributeProvider attributeStore, Map<String, Object> userAttributes, Map<String, Object> deviceAttributes,
                        Map<String, Boolean> featureFlags, List<Map<String, Object>> customAttributes,
                        Map<String, Set<String>> userGroups, ConfigSnapshot config, int configId) {
        super(attributeStore, userAttributes, deviceAttributes, featureFlags, customAttributes, userGroups, config, configId);
    }
}
