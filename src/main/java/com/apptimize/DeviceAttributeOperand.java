/*
 * Targeting operand whose value is one device attribute, read by key from the environment passed
 * in. It also writes that key into a JSON description and logs a readable form of it. Its three
 * texts come from a table built once when the class loads.
 */
package com.apptimize;

import org.json.JSONObject;

class DeviceAttributeOperand extends NamedAttributeOperand {
    private String key;
    
    private static final String[] stringTable;

    public DeviceAttributeOperand(String key) {
        // Passes null to the parent constructor; the key is kept in this class instead.
        super(null);
        this.key = key;
    }

    @Override
    public Object getValue(Environment environment) {
        // Looked up on each call, so the value reflects the environment passed in, not one
        // captured at construction.
        return environment.getDeviceAttributes().get(key);
    }

    @Override
    public void writeTo(JSONObject json) {
        JsonUtils.put(json, stringTable[0], key);
    }

    @Override
    public void describe() {
        Logger.verboseAlways(TargetingCondition.tag, stringTable[1] + key + stringTable[2]);
    }

    static {
        String[] encoded = {"", "", ""};
        // One output slot per encoded entry, all filled before any instance or method reads
        // stringTable.
        String[] decoded = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            char[] chars = encoded[index].toCharArray();
            int pos = 0;
            // each character is XOR-ed with a repeating five-value mask
            while (pos < chars.length) {
                int mask;
                // For example, position 6 uses 94, because 6 % 5 is 1.
                switch (pos % 5) {
                    case 0:
                        mask = 67;
                        break;
                    case 1:
                        mask = 94;
                        break;
                    case 2:
                        mask = 8;
                        break;
                    case 3:
                        mask = 46;
                        break;
                    default:
                        mask = 69;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ mask);
                pos++;
            }
            decoded[index] = new String(chars).intern();
        }
        stringTable = decoded;
    }
}
