package com.apptimize;

/** Parses a value of type T from its string form. */
interface Parser<T> {
    T parse(String text);
}
