package com.apptimize;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

// What conditions are evaluated against: the attributes and user groups known when it was taken.
public class Environment {
    private final AttributeProvider attributeStore;
    private final Map<String, Object> userAttributes;
    private final Map<String, Object> deviceAttributes;
    private final Map<String, Set<String>> userGroups;
    private final ConfigSnapshot config;
    private final int configId;

    public Environment(AttributeProvider attributeStore, Map<String, Object> userAttributes, Map<String, Object> deviceAttributes,
                        Map<String, Boolean> featureFlags, List<Map<String, Object>> customAttributes,
                        Map<String, Set<String>> userGroups, ConfigSnapshot config, int configId) {
        this.attributeStore = attributeStore;
        this.userAttributes = userAttributes != null ? userAttributes : new HashMap<String, Object>();
        this.deviceAttributes = deviceAttributes != null ? deviceAttributes : new HashMap<String, Object>();
        this.userGroups = userGroups != null ? userGroups : new HashMap<String, Set<String>>();
        this.config = config;
        this.configId = configId;
    }

    public AttributeProvider getAttributeStore() {
        return attributeStore;
    }

    public Map<String, Object> getUserAttributes() {
        return userAttributes;
    }

    public Map<String, Object> getDeviceAttributes() {
        return deviceAttributes;
    }

    public Map<String, Set<String>> getUserGroups() {
        return userGroups;
    }

    public ConfigSnapshot getConfig() {
        return config;
    }

    // Values for the placeholders of a URL template: the device attributes, overridden by the user's.
    public Map<String, Object> getPlaceholderValues() {
        Map<String, Object> values = new HashMap<String, Object>(deviceAttributes);
        values.putAll(userAttributes);
        return values;
    }

    // The config id sent along with a templated URL.
    public int getQueryValue() {
        return configId;
    }
}
