package com.apptimize;

/**
 * A trivial converter between Integer and Number.
 */
public class NumberConverter implements Converter<Number, Integer> {
    @Override
    public Number toNumber(Integer t) {
        return t;
    }

    @Override
    public Integer toInteger(Number u) {
        return u.intValue();
    }

    @Override
    public Class<Number> getNumberType() {
        return Number.class;
    }

    @Override
    public Class<Integer> getIntegerType() {
        return Integer.class;
    }
}
