/*
 * Holds one static int, level, shared across the package.
 */
package com.apptimize;

final class ScheduleFlags {
    static int level;
}
