package com.apptimize;

import java.util.regex.Pattern;

// An operand naming an attribute; describe() tells that the attribute is missing.
abstract class NamedAttributeOperand extends Operand {
    private final Pattern versionFormat;

    NamedAttributeOperand(Pattern versionFormat) {
        this.versionFormat = versionFormat != null ? versionFormat : VERSION;
    }

    public abstract void describe();

    @Override
    public void reportMissing() {
        describe();
    }

    @Override
    public boolean isVersion(Environment environment) {
        return isVersion(getValue(environment), versionFormat);
    }
}
