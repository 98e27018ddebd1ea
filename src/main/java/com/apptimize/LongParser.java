/*
 * Parses a string into a Long with Long.valueOf; malformed text throws NumberFormatException.
 */
package com.apptimize;

final class LongParser implements Parser<Long> {
    @Override
    public Long parse(String jsonString) {
        return Long.valueOf(jsonString);
    }
}
