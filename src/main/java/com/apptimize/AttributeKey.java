package com.apptimize;

public enum AttributeKey {
    DEFAULT, USER, USER_PROFILE, USER_PROPERTIES, USER_GROUPS, USER_SEGMENTS, DEVICE, DEVICE_INFO, PARTICIPATION;

    boolean isUserKey() {
        return this != DEVICE && this != DEVICE_INFO && this != PARTICIPATION;
    }
}
