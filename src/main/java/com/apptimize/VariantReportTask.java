/*
 * Reports the variant ID carried by its VariantScheduleTask to the Apptimize client's store, after
 * that task queues it through Manager.schedule. An interceptor returning true on the verbose
 * message stops the report, and a missing client logs a warning and skips it.
 */
package com.apptimize;

class VariantReportTask extends NamedRunnable {

    final VariantScheduleTask scheduleTask;

    /**
     * Index 0 is the no-client warning and index 1 is the verbose text offered to the interceptor.
     */
    private static final String[] messages = {
            decode(""),
            decode(""),
    };

    VariantReportTask(VariantScheduleTask scheduleTask) {
        this.scheduleTask = scheduleTask;
    }

    // Strings are stored XOR-ed with a repeating five-value key
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        int i = 0;
        while (i < chars.length) {
            int key;
            // Position i takes the key for i % 5; for example, index 3 uses the case-3 value.
            switch (i % 5) {
                case 0:
                    key = 99;
                    break;
                case 1:
                    key = 24;
                    break;
                case 2:
                    key = 10;
                    break;
                case 3:
                    key = 34;
                    break;
                default:
                    key = 45;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
            i++;
        }
        return new String(chars).intern();
    }

    @Override
    public void run() {
        // A true return here ends the task before the client is checked or the report is made.
        if (Apptimize.logInterceptor != null && Apptimize.logInterceptor.intercept(ApptimizeOptions.LogLevel.VERBOSE, Apptimize.logTag, messages[1])) {
            return;
        }

        if (Apptimize.client == null) {
            Logger.warningAlways(Apptimize.logTag,
                messages[0]);
            return;
        }

        // variantId is a boxed Long that is passed unchanged, including when it is null.
        Apptimize.client.getStore().reportVariant(scheduleTask.variantId);
    }
}
