/*
 * Access-ordered map that, after each insert, evicts the least recently used entry only if size
 * exceeds Sdk.maxEntries and its refCount is zero.
 */
package com.apptimize;

import java.util.LinkedHashMap;
import java.util.Map;

class SdkCache extends LinkedHashMap<Long, CacheEntry> {

    final Sdk sdk;

    SdkCache(Sdk ubiq) {
        super(50, 0.5f, true);
        this.sdk = ubiq;
    }

    @Override
    protected boolean removeEldestEntry(Map.Entry<Long, CacheEntry> eldest) {
        return this.size() > Sdk.maxEntries &&
                eldest.getValue().refCount == 0;
    }
}
