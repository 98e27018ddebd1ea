/*
 * Applies a user ID through the ThreadHost, after checkThread, when the owner's config is enabled.
 * If config is disabled, or BaseRecord.counter is nonzero after applying, the ID is also recorded
 * in pendingCalls under a fixed tag.
 */
package com.apptimize;

class UserIdTask extends NamedRunnable {
    private static final String tag = decode("");

    final ThreadHost host;
    final String userId;

    UserIdTask(ThreadHost host, String userId) {
        this.host = host;
        this.userId = userId;
    }

    // Strings are stored XOR-ed with a repeating five-value key
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        int i = 0;
        while (i < chars.length) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 94;
                    break;
                case 1:
                    key = 62;
                    break;
                case 2:
                    key = 126;
                    break;
                case 3:
                    key = 41;
                    break;
                default:
                    key = 83;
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
            // checkThread runs before applyUserId, so the ID is applied only after it returns.
            host.checkThread();
            host.applyUserId(userId);

            // For example, enabled with counter 0 only applies the ID. Enabled with counter 2
            // applies and records it. Disabled only records it.
            if (BaseRecord.counter == 0) {
                return;
            }
        }

        host.owner.pendingCalls.add(tag, userId);
    }
}
