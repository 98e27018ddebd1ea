/*
 * Holds one cached payload with its key, Sdk, timestamp and reference count.
 */
package com.apptimize;

class CacheEntry {
    String key;
    final Sdk sdk;
    long timestamp;
    CacheValue payload;
    int refCount;

    private CacheEntry(Sdk sdk) {
        this.sdk = sdk;
    }
}
