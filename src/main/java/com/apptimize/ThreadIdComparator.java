/*
 * Orders threads by ThreadOrder.sortKey, delegating to that key's own compareTo.
 */
package com.apptimize;

import java.util.Comparator;

final class ThreadIdComparator implements Comparator<Thread> {
    @Override
    public int compare(Thread t1, Thread t2) {
        return ThreadOrder.sortKey(t1).compareTo(ThreadOrder.sortKey(t2));
    }
}
