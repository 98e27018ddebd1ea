/*
 * Flushes the Apptimize client's store after ScheduleFlushTask queues this task through
 * Manager.schedule. Before the flush it offers a verbose message to the optional log interceptor,
 * and a true return skips the flush. When no client exists it logs a warning and does nothing.
 */
package com.apptimize;

class ApptimizeFlushTask extends NamedRunnable {

    final ScheduleFlushTask scheduleTask;
    /**
     * Index 0 is the warning logged when there is no client, and index 1 is the verbose text given
     * to the interceptor.
     */
    private static final String[] messages = {
            decode(""),
            decode("")
    };

    ApptimizeFlushTask(ScheduleFlushTask scheduleFlushTask) {
        scheduleTask = scheduleFlushTask;
    }

    // Strings are stored XOR-ed with a repeating five-value key
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        int i = 0;
        while (i < chars.length) {
            int key;
            // The key cycles with the position, so index 7 takes the case-2 value. Because XOR
            // undoes itself, applying the same key again restores the input.
            switch (i % 5) {
                case 0:
                    key = 59;
                    break;
                case 1:
                    key = 118;
                    break;
                case 2:
                    key = 75;
                    break;
                case 3:
                    key = 40;
                    break;
                default:
                    key = 20;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
            i++;
        }
        // Interning lets equal decoded texts share one instance.
        return new String(chars).intern();
    }

    @Override
    public void run() {
        // A true return from the interceptor ends the task before the client check, so an
        // interceptor can suppress the flush.
        if (Apptimize.logInterceptor != null && Apptimize.logInterceptor.intercept(ApptimizeOptions.LogLevel.VERBOSE, Apptimize.logTag, messages[1])) {
            return;
        }

        if (Apptimize.client == null) {
            Logger.warningAlways(Apptimize.logTag,
                messages[0]);
            return;
        }

        Apptimize.client.getStore().flush();
    }

}
