/*
 * Hands out an EventContext through its single getConfig method.
 */
package com.apptimize;

public interface ConfigProvider {
    EventContext getConfig();
}
