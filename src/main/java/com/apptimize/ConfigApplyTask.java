/*
 * Validates the stored configs and, only if they pass, applies them through the owner's config
 * applier. When the task is built with immediate set, it then submits a ConfigApplyCallback to the
 * owner's task executor. A failed validation only logs and applies nothing. The configs are
 * fetched from configStore twice: once to validate and once to apply.
 */
package com.apptimize;

class ConfigApplyTask extends NamedRunnable {
    final boolean applyImmediately;

    final ConfigSync owner;

    private static final String logMessage = decode("");

    ConfigApplyTask(final ConfigSync configSync, boolean immediate) {
        owner = configSync;
        applyImmediately = immediate;
    }

    // Reverses the XOR masking applied to the string literal.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 14;
                    break;
                case 1:
                    key = 2;
                    break;
                case 2:
                    key = 90;
                    break;
                case 3:
                    key = 59;
                    break;
                default:
                    key = 93;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }

    @Override
    public void run() {
        boolean applyAttemptSucceeded = owner.configValidator.validate(owner.configStore.getConfigs());
        if (!applyAttemptSucceeded) {
            Logger.infoAlways(ConfigSync.LOG_TAG, logMessage);
        } else {
            owner.configApplier.apply(owner.configStore.getConfigs());
            if (applyImmediately) {
                owner.taskExecutor.submit(new ConfigApplyCallback(this));
            }
        }
    }
}
