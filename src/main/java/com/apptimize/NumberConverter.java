/*
 * Maps Integer entities to Number values and back; serializing returns the Integer unchanged.
 */
package com.apptimize;

/**
 * A trivial converter between Integer and Number.
 */
public class NumberConverter implements Converter<Number, Integer> {
    @Override
    public Number serialize(Integer t) {
        return t;
    }

    @Override
    public Integer deserialize(Number u) {
        // intValue narrows the Number, so a value of 2.9 becomes 2; a null argument throws
        // NullPointerException.
        return u.intValue();
    }

    @Override
    public Class<Number> getType() {
        return Number.class;
    }

    @Override
    public Class<Integer> getEntityType() {
        return Integer.class;
    }
}
