/*
 * Stores a pending entry into a flushing entry store through the ThreadHost when the owner's
 * config is enabled. If config is disabled, or BaseRecord.counter is nonzero after the store, the
 * entry and store are also recorded in the owner's pendingCalls under a fixed tag.
 */
package com.apptimize;

class EntryFlushTask extends NamedRunnable {
    private static final String tag = decode("");

    final FlushingEntryStore entryStoreFlushing;
    final PendingEntry entryToAddBuilder;
    final ThreadHost host;

    EntryFlushTask(ThreadHost host, PendingEntry entryToAddBuilder, FlushingEntryStore entryStoreFlushing) {
        this.host = host;
        this.entryToAddBuilder = entryToAddBuilder;
        this.entryStoreFlushing = entryStoreFlushing;
    }

    // Strings are stored XOR-ed with a repeating five-value key
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        int i = 0;
        while (i < chars.length) {
            int key;
            // Position i takes the key for i % 5; for example, index 6 uses the case-1 value.
            switch (i % 5) {
                case 0:
                    key = 96;
                    break;
                case 1:
                    key = 96;
                    break;
                case 2:
                    key = 21;
                    break;
                case 3:
                    key = 31;
                    break;
                default:
                    key = 25;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
            i++;
        }
        return new String(chars).intern();
    }

    @Override
    public void run() {
        if (host.owner.env.getConfig().isEnabled()) {
            // checkThread runs first, so storeEntry is reached only after it returns.
            host.checkThread();
            host.storeEntry(entryToAddBuilder, entryStoreFlushing);

            // A counter of zero ends the task after the store. Any other value continues below, so
            // the entry is both stored and queued.
            if (BaseRecord.counter == 0) {
                return;
            }
        }

        // This is reached either after a store with a nonzero counter or directly when config is
        // disabled.
        host.owner.pendingCalls.add(tag, entryToAddBuilder, entryStoreFlushing);
    }
}
