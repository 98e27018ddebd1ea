/*
 * Holds one static boolean flag, shared across the process and not volatile.
 */
package com.apptimize;

class FlagState {
    static boolean toggled;
}
