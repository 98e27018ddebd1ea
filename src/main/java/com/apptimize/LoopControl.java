/*
 * Holds one package-visible static int, mode, which starts at zero.
 */
package com.apptimize;

final class LoopControl {
    static int mode;
}
