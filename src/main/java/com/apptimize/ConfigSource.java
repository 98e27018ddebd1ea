/*
 * A source of StorageSession objects, each obtained by calling openSession.
 */
package com.apptimize;

public interface ConfigSource
{
    StorageSession openSession();
}
