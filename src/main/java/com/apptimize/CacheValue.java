package com.apptimize;

// The value a CacheEntry holds.
class CacheValue {
    final Object value;

    CacheValue(Object value) {
        this.value = value;
    }
}
