/*
 * Two static switches, debugBuild and disabled, shared across the process.
 */
package com.apptimize;

final class BuildFlags {
    static boolean debugBuild;
    static boolean disabled;
}
