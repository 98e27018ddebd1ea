package com.apptimize;

/** Source of the value a {@link ValueHolder} keeps. */
interface ValueReader<T> {
}
