package com.apptimize;

// The kind of value an operator compares with.
enum ValueType {
    SCALAR, LIST, SET, OBJECT, COMPOUND, STORE, INVALID
}
