package com.apptimize;

// Enrolled value of a dynamic variable declared with a variable code
public class VariableTestRecord extends ExperimentValue {
    private final String variableCode;

    public VariableTestRecord(String type, Object value, boolean isDefault, String variableCode) {
        super(type, value, isDefault);
        this.variableCode = variableCode;
    }

    public String getVariableCode() {
        return variableCode;
    }
}
