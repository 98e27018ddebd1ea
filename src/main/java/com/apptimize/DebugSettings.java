/*
 * Holds a single static flag shared across the process; the final class cannot be subclassed.
 */
package com.apptimize;

final class DebugSettings {
    static boolean debugMode;
}
