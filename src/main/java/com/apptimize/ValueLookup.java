package com.apptimize;

// Supplies the value of a named attribute that a selector does not carry itself.
interface ValueLookup {
    Object lookup(String key);
}
