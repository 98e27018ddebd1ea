package com.apptimize;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Registry for ApptimizeVar instances. Handles equivalence checking at
 * registration time.
 */
public class VariableRegistry
{
    /**
     * Log tag.
     */
    private final static String logTag = VariableRegistry.class.getSimpleName();

    /**
     * Constant prefix for log lines.
     */
    private final static String keyPrefix = unmask("");

    /**
     * Map of registered variables by key.
     */
    private final static Map<String, List<ApptimizeVar<?>>> varsByKey = new HashMap<>();

    // Removes the XOR mask from an obfuscated string constant.
    private static String unmask(String masked) {
        char[] chars = masked.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 22;
                    break;
                case 1:
                    mask = 14;
                    break;
                case 2:
                    mask = 44;
                    break;
                case 3:
                    mask = 25;
                    break;
                default:
                    mask = 114;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }

    /**
     * Register or return the passed variable.
     *
     * @param var an ApptimizeVar, not null.
     * @param <T> the type of variable
     * @return an instance of ApptimizeVar<T>.
     */
    public synchronized static <T> ApptimizeVar<T> registerVar(ApptimizeVar<T> var) {
        final String key = VarUtil.getKey(var);
        if (varsByKey.containsKey(key)) {
            Logger.debugAlways(logTag, keyPrefix + HashUtil.hash(key));
        } else {
            varsByKey.put(key, new ArrayList<ApptimizeVar<?>>());
        }

        for (ApptimizeVar<?> maskedTmp : varsByKey.get(key)) {
            if (VarUtil.getDefaultValue(var) == null) {
                if (VarUtil.getDefaultValue(maskedTmp) == null) {
                    return (ApptimizeVar<T>) maskedTmp;
                }
            } else {
                if (VarUtil.getDefaultValue(var).equals(VarUtil.getDefaultValue(maskedTmp))) {
                    return (ApptimizeVar<T>) maskedTmp;
                }
            }
        }

        varsByKey.get(key).add(var);

        return var;
    }

    /**
     * @return the map of registered ApptimizeVar instances by key.
     */
    public synchronized static Map<String, List<ApptimizeVar<?>>> getVarsByKey() {
        return varsByKey;
    }
}
