/*
 * Holds one static equality test for boxed numbers.
 */
package com.apptimize;

public class NumberHelper
{
    // Compares two numbers by value, whatever their boxed types.
    public static boolean equalValues(Number a, Number b)
    {
        if (a == null || b == null) {
            return a == b;
        }
        // For example, Integer 3 equals Long 3 by longValue, while any Float or Double forces a
        // double comparison.
        boolean integral = !(a instanceof Double || a instanceof Float || b instanceof Double || b instanceof Float);
        if (integral) {
            return a.longValue() == b.longValue();
        }
        // Under Double.compare, NaN equals NaN and 0.0 differs from -0.0.
        return Double.compare(a.doubleValue(), b.doubleValue()) == 0;
    }
}
