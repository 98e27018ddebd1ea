/*
 * Rollout levels, each with a numeric value and a fraction; only ACTIVE has fraction 1.0, every
 * other level has 0.0, and UNSET's value is -1.
 */
package com.apptimize;

public enum RolloutLevel {
    UNSET(-1, 0.0),
    DISABLED(0, 0.0),
    INACTIVE(1, 0.0),
    ACTIVE(2, 1.0),
    DEV(3, 0.0),
    OPTED_OUT(4, 0.0);

    private final int value;
    private final double fraction;

    RolloutLevel(int value, double fraction) {
        this.value = value;
        this.fraction = fraction;
    }

    public int getValue() {
        return value;
    }

    public double getFraction() {
        return fraction;
    }
}
