/*
 * Composite key of a string, two classes and an integer, built for hash-based lookups: equals and
 * hashCode cover all four fields, and a null field matches only a null field.
 */
package com.apptimize;

class ClassKey {
    private final String key;
    private final Class<?> os;
    private final Class<?> type;
    private final Integer value;

    public ClassKey(String key, Class<?> os, Class<?> type, Integer value) {
        this.key = key;
        this.os = os;
        this.type = type;
        this.value = value;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Requires the exact same runtime class, so an instance of a subclass never equals a
        // ClassKey.
        if (obj != null && getClass() == obj.getClass()) {
            ClassKey m = (ClassKey) obj;
            if (this.key != null ? !this.key.equals(m.key) : m.key != null) {
                return false;
            }
            if (this.os != null ? !this.os.equals(m.os) : m.os != null) {
                return false;
            }
            if (this.value != null ? !this.value.equals(m.value) : m.value != null) {
                return false;
            }
            if (this.type != null) {
                return this.type.equals(m.type);
            }
            return m.type == null;
        }
        return false;
    }

    @Override
    public int hashCode() {
        boolean boolFlag = VisualChange.enabled;
        // Nested multipliers combine the four field hashes, with null counting as 0; if every
        // field is null the result is 0.
        int result = 41 * (37 * (31 * (this.key != null ? this.key.hashCode() : 0)
                + (this.os != null ? this.os.hashCode() : 0))
                + (this.type != null ? this.type.hashCode() : 0))
                + (this.value != null ? this.value.hashCode() : 0);
        // Each hashCode call flips the shared FlagState.toggled while VisualChange.enabled is set,
        // so the number of calls affects that state.
        if (boolFlag) {
            FlagState.toggled = !FlagState.toggled;
        }
        return result;
    }
}
