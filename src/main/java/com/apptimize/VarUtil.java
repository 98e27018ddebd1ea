/*
 * Reads an ApptimizeVar's default value, type and variable code straight from its fields, and
 * getKey derives the variable's enrolled-state key from its type and name, with null as the middle
 * argument.
 */
package com.apptimize;

final class VarUtil {
    private VarUtil() {
    }

    static <T> T getDefaultValue(ApptimizeVar<T> var) {
        return var.defaultValue;
    }

    static <T> String getType(ApptimizeVar<T> var) {
        return var.type;
    }

    static <T> String getVariableCode(ApptimizeVar<T> var) {
        return var.variableCode;
    }

    // Key of the variable's value in the enrolled state
    static <T> String getKey(ApptimizeVar<T> var) {
        return HashUtil.buildKey(var.type, null, var.name);
    }
}
