/*
 * Holds one static int counter shared across the package.
 */
package com.apptimize;

final class SdkState {
    static int counter;
}
