/*
 * Flushes the CacheOwner's primary stream and then its secondary stream, each while holding that
 * stream's own monitor, and then clears flushPending. A failure on one stream is logged with its
 * own message and does not stop the other from being flushed.
 */
package com.apptimize;

class StreamFlushTask extends NamedRunnable {

    final CacheOwner owner;

    /**
     * Index 0 is logged for a primary-stream failure and index 1 for a secondary-stream failure.
     */
    private static final String[] messages = {
            decode(""),
            decode(""),
    };

    StreamFlushTask(CacheOwner owner) {
        this.owner = owner;
    }

    // Strings are stored XOR-ed with a repeating five-value key
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        int i = 0;
        while (i < chars.length) {
            int key;
            // Position i uses the key for i % 5; for example, index 9 takes the default value.
            switch (i % 5) {
                case 0:
                    key = 100;
                    break;
                case 1:
                    key = 17;
                    break;
                case 2:
                    key = 71;
                    break;
                case 3:
                    key = 107;
                    break;
                default:
                    key = 127;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
            i++;
        }
        return new String(chars).intern();
    }

    @Override
    public void run() {
        if (owner.primaryStream != null) {
            // Locking on the stream object keeps this flush from interleaving with other code that
            // synchronizes on the same stream.
            synchronized (owner.primaryStream) {
                try {
                    owner.primaryStream.flush();
                } catch (Exception e) {
                    Logger.warningAlwaysThrowable(CacheOwner.logTag, messages[0], e);
                }
            }
        }

        // A null stream is skipped, so an owner with only one stream still gets flushPending
        // cleared.
        if (owner.secondaryStream != null) {
            synchronized (owner.secondaryStream) {
                try {
                    owner.secondaryStream.flush();
                } catch (Exception e) {
                    Logger.warningAlwaysThrowable(CacheOwner.logTag, messages[1], e);
                }
            }
        }

        // Cleared after both attempts, because any Exception thrown by a flush is caught above.
        owner.flushPending = false;
    }
}
