/*
 * Value key made of owner class, method name and id, with null-tolerant equals and a hashCode
 * built from the same three fields, so equal keys hash alike in hash maps.
 */
package com.apptimize;

class HookKey {

    private final Class<?> owner;
    private final String methodName;
    private final Integer id;

    public HookKey (Class<?> owner, String methodName, Integer id) {
        this.owner = owner;
        this.methodName = methodName;
        this.id = id;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Classes must match exactly, so a subclass instance never equals a HookKey.
        if (o == null || this.getClass() != o.getClass()) return false;

        HookKey key = (HookKey) o;

        if (owner != null ? !owner.equals(key.owner) : key.owner != null) return false;
        if (methodName != null ? !methodName.equals(key.methodName) : key.methodName != null) return false;
        return id != null ? id.equals(key.id) : key.id == null;

    }

    @Override
    public int hashCode() {
        boolean toggle = JsonLoggable.toggle;
        int result = owner != null ? owner.hashCode() : 0;
        result = 31 * result + (methodName != null ? methodName.hashCode() : 0);
        result = 31 * result + (id != null ? id.hashCode() : 0);
        // When Clock.debugMode is set, each hashCode call flips JsonLoggable.toggle; the returned
        // hash does not depend on it.
        if (Clock.debugMode) {
            JsonLoggable.toggle = !toggle;
        }
        return result;
    }
}
