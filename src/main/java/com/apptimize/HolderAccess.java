package com.apptimize;

/** Tag type of the constructor through which {@link ValueHolder}'s private constructor is reached. */
final class HolderAccess {
    private HolderAccess() {
    }
}
