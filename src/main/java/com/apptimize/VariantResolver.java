package com.apptimize;

// Finds the id of the variant a group key and value key stand for, or null.
public interface VariantResolver {
    Integer resolve(String groupKey, String valueKey);
}
