/*
 * Base for runnables; carries a static debugMode switch.
 */
package com.apptimize;

abstract class Clock extends NamedRunnable {
    static boolean debugMode;
}
