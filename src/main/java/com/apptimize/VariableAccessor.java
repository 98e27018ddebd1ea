package com.apptimize;

// Raw-typed access to a variable's values for the dashboard
final class VariableAccessor {
    private VariableAccessor() {
    }

    static String getDefaultValue(ApptimizeVar var) {
        return var.defaultValue == null ? null : String.valueOf(var.defaultValue);
    }

    static Object getLocalValue(ApptimizeVar var) {
        return var.value();
    }
}
