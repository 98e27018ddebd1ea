/*
 * Holds one static flag, stopEarly, shared across the package.
 */
package com.apptimize;

class SessionState {
    static boolean stopEarly;
}
