/*
 * Worker task that, when run, passes the ERROR level's tag, the name and a built message to
 * ErrorReporter.logError.
 */
package com.apptimize;

import java.util.Arrays;

// Reports that two processes hold different state for the same name
final class MismatchReportTask extends NamedRunnable {
    final Object owner;
    final String name;
    final String event;
    final Object[] arguments;
    final long expected;
    final long actual;

    MismatchReportTask(Object owner, String name, String event, Object[] arguments, long expected, long actual) {
        this.owner = owner;
        this.name = name;
        this.event = event;
        this.arguments = arguments;
        this.expected = expected;
        this.actual = actual;
    }

    @Override
    public void run() {
        // For example, event "sync", arguments {1, "a"}, expected 3 and actual 5 give "sync [1, a]
        // 3 != 5".
        ErrorReporter.logError(ApptimizeOptions.LogLevel.ERROR.getTag(), name,
                event + " " + Arrays.toString(arguments) + " " + expected + " != " + actual, null);
    }
}
