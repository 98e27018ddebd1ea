package com.apptimize;

// The operators of a condition; the JSON form is the constant's name, in any case.
enum Operator {
    EQUALS, NOT_EQUALS, MATCHES, NOT_MATCHES, GREATER_THAN, GREATER_THAN_OR_EQUAL, LESS_THAN, LESS_THAN_OR_EQUAL,
    IS_TRUE, ANY_OBJECT_MATCHES, IN, NOT_IN, INTERSECTS, AND, OR, NOT, IS_NULL, IS_NOT_NULL,
    VALUE_MISSING, VALUE_PRESENT, KEY_PRESENT, KEY_MISSING, VALID_OPERATOR, INVALID_OPERATOR, UNRECOGNIZED;

    static Operator fromString(String text) {
        for (Operator operator : values()) {
            if (operator.name().equalsIgnoreCase(text)) {
                return operator;
            }
        }
        return UNRECOGNIZED;
    }
}
