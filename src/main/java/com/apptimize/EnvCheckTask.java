/*
 * Refreshes configuration through the ConfigChangeListener when the SDK components report an
 * enabled config. It calls tryRefresh up to twice. If no attempt succeeds, it logs a warning and
 * calls onRefreshFailed. Once past the enabled check, it calls finishRefresh whether or not a
 * refresh succeeded.
 */
package com.apptimize;

class EnvCheckTask extends NamedRunnable {
    private static final String logMessage = decode("");

    final ConfigChangeListener owner;
    final SdkComponents env;

    EnvCheckTask(ConfigChangeListener owner, SdkComponents env) {
        this.owner = owner;
        this.env = env;
    }

    // Strings are stored XOR-ed with a repeating five-value key
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        int i = 0;
        while (i < chars.length) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 88;
                    break;
                case 1:
                    key = 73;
                    break;
                case 2:
                    key = 112;
                    break;
                case 3:
                    key = 101;
                    break;
                default:
                    key = 29;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
            i++;
        }
        return new String(chars).intern();
    }

    @Override
    public void run() {
        final boolean debugMode = ExperimentRule.debugMode;

        // A disabled config returns before any attempt, so finishRefresh is not called in that
        // case.
        if (!env.getConfig().isEnabled()) {
            return;
        }

        boolean success = false;
        // Outside debug mode, a first failure leads to one more try and a success stops the loop.
        // In debug mode the loop always ends after one pass; for example, one failed try leaves
        // success false.
        for (int retries = 0; retries < 2; retries++) {
            if (owner.tryRefresh()) {
                success = true;
                if (!debugMode) {
                    break;
                }
            }
            if (debugMode) {
                break;
            }
        }

        // This is reached only after every allowed attempt failed.
        if (!success) {
            Logger.warning(ConfigChangeListener.logTag,
                logMessage);
            owner.onRefreshFailed();
        }

        owner.finishRefresh();
    }
}
