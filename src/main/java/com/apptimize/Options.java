package com.apptimize;

// Matching options for objects compared by TargetingCondition: a key an object lacks has no value to fall back on.
class Options implements ValueLookup {
    @Override
    public Object lookup(String key) {
        return null;
    }
}
