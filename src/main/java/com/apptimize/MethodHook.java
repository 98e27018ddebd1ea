/*
 * Holds one package-visible static boolean, false until assigned.
 */
package com.apptimize;

class MethodHook {
    static boolean toggle;
}
