/*
 * An enum with two constants, SEND and RECEIVE, and no behaviour.
 */
package com.apptimize;

enum SyncMode
{
    SEND,
    RECEIVE
}
