/*
 * Runnable base whose name Sdk.nameOf computes once per instance, during construction and before
 * any subclass constructor body runs.
 */
package com.apptimize;

public abstract class NamedRunnable implements Runnable
{
    public String getName()
    {
        return name;
    }

    String name = Sdk.nameOf(this);

    public static int sequence = 0;

    public static boolean debugMode;
    public static boolean active;
    public static boolean enabled;
}
