/*
 * A marker interface that declares no methods.
 */
package com.apptimize;

public interface DataListener {
}
