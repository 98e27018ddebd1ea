/*
 * Holds a static int, mode, shared by every caller in the process.
 */
package com.apptimize;

class BindingFlags {
    static int mode;
}
