/*
 * Decides which rollout level this installation belongs to and exposes it through static queries.
 * init first loads any level persisted in a file, then either reuses that level or derives one
 * from the consent gate and a repeatable sample of the installation UUID, and logs the outcome.
 * All state is static and shared, so the queries report UNSET until init runs and DISABLED if the
 * installation id is not a valid UUID.
 */
package com.apptimize;

import android.content.Context;

import java.io.File;
import java.util.UUID;

public class RolloutManager {
    private static final String strings[];
    private static final String TAG;
    private static RolloutLevel state;
    private static RolloutLevel cachedState;

    public static void init(Context context, String installationId, ConsentGate consentGate) {
        // Reset before loading so that an early return on a bad id leaves the level DISABLED
        // rather than a value from an earlier call.
        state = RolloutLevel.DISABLED;
        loadState(context);
        UUID uuid;
        try {
            uuid = UUID.fromString(installationId);
        } catch (Exception exception) {
            return;
        }
        // When consent is forced, a persisted level wins; otherwise the gate alone chooses ACTIVE
        // or DISABLED, with no sampling.
        if (consentGate.isForced()) {
            if (cachedState != RolloutLevel.UNSET) {
                state = cachedState;
            } else if (consentGate.isEnabled()) {
                state = RolloutLevel.ACTIVE;
            } else {
                state = RolloutLevel.DISABLED;
            }
        } else if (cachedState != RolloutLevel.UNSET) {
            state = cachedState;
        } else if (consentGate.isEnabled()) {
            if (isSampled(uuid, RolloutLevel.ACTIVE)) {
                state = RolloutLevel.ACTIVE;
            } else {
                state = RolloutLevel.INACTIVE;
            }
            // Only installations already placed in ACTIVE are checked for promotion to DEV.
            if (state == RolloutLevel.ACTIVE && isSampled(uuid, RolloutLevel.DEV)) {
                state = RolloutLevel.DEV;
            }
        } else if (isSampled(uuid, RolloutLevel.OPTED_OUT)) {
            state = RolloutLevel.OPTED_OUT;
        } else if (isSampled(uuid, RolloutLevel.DEV)) {
            state = RolloutLevel.DEV;
        }
        Logger.debugLocal(TAG, strings[0] + state.getValue());
    }

    public static int getStateValue() {
        return state.getValue();
    }

    public static boolean isActive() {
        // DEV counts as active as well.
        return state == RolloutLevel.ACTIVE || state == RolloutLevel.DEV;
    }

    public static boolean isOptedOut() {
        return state == RolloutLevel.OPTED_OUT;
    }

    public static boolean isDev() {
        return state == RolloutLevel.DEV;
    }

    // A level stored on disk always matches; otherwise the UUID's low bits pick a bucket
    private static boolean isSampled(UUID uuid, RolloutLevel rolloutLevel) {
        if (cachedState == rolloutLevel) {
            return true;
        }
        // The low 28 bits, divided by their maximum 268435455, give a value from 0 to 1 that stays
        // the same for a given UUID; for example, low bits of 134217728 give about 0.5, which is
        // sampled only when the level's fraction is above that.
        return ((uuid.getLeastSignificantBits() & 0xfffffffL) / 268435455.0) < rolloutLevel.getFraction();
    }

    private static void loadState(Context context) {
        cachedState = RolloutLevel.UNSET;
        // Defaults to UNSET's value, which is kept if the file has no token or the token does not
        // parse as a long.
        long value = cachedState.getValue();
        String token = ObjectMapper.readFirstToken(new File(strings[2], strings[1]));
        if (token != null) {
            try {
                value = Long.parseLong(token);
            } catch (Exception exception) {
                Logger.debugLocalThrowable(TAG, strings[3] + token, exception);
            }
        }

        RolloutLevel[] levels = RolloutLevel.values();
        int length = levels.length;
        int index = 0;
        // Maps the numeric value back to a level; a value that matches no level leaves cachedState
        // as UNSET.
        while (index < length) {
            RolloutLevel level = levels[index];
            if (level.getValue() == value) {
                cachedState = level;
                break;
            }
            index++;
        }
        if (token != null) {
            Logger.debugLocal(TAG, strings[4] + cachedState.getValue());
        }
    }

    static {
        String[] decryptedStrings = new String[5];
        decryptedStrings[0] = decode("");
        decryptedStrings[1] = decode("");
        decryptedStrings[2] = decode("");
        decryptedStrings[3] = decode("");
        decryptedStrings[4] = decode("");
        strings = decryptedStrings;
        TAG = RolloutManager.class.getSimpleName();
        state = RolloutLevel.UNSET;
        cachedState = RolloutLevel.UNSET;
    }

    // XOR-decodes an obfuscated string literal
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        int line = 0;
        while (line < chars.length) {
            int key;
            switch (line % 5) {
                case 0:
                    key = 103;
                    break;
                case 1:
                    key = 102;
                    break;
                case 2:
                    key = 114;
                    break;
                case 3:
                    key = 126;
                    break;
                default:
                    key = 46;
                    break;
            }
            chars[line] = (char) (chars[line] ^ key);
            line++;
        }
        return new String(chars).intern();
    }

}
