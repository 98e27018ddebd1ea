package com.apptimize;

// A dynamic variable: a named, typed value that tests can change; an app makes one and hands it to
// VariableRegistry.registerVar, then reads value()
public class ApptimizeVar<T> {
    final String name;
    final String type;
    final T defaultValue;
    final String variableCode;

    public ApptimizeVar(String name, String type, T defaultValue, String variableCode) {
        this.name = name;
        this.type = type;
        this.defaultValue = defaultValue;
        this.variableCode = variableCode;
    }

    public T value() {
        ApptimizeCore client = Apptimize.client;
        return client == null ? defaultValue : client.getVariableValue(this);
    }
}
