/*
 * An operand that reads one user attribute by key from the environment's user attributes, writes
 * that key into JSON, and logs it. Its fixed text pieces come from a table the static initializer
 * builds once, when the class loads. getValue returns whatever the attribute map holds for the
 * key, including null.
 */
package com.apptimize;

import org.json.JSONObject;

class UserAttributeOperand extends NamedAttributeOperand {
    private String attributeKey;
    
    /**
     * Index 2 serves as the JSON field name; indexes 0 and 1 surround the key in the log line.
     */
    private static final String[] stringTable;

    public UserAttributeOperand(String key) {
        // The parent gets null; this operand keeps its key in its own field.
        super(null);
        attributeKey = key;
    }

    @Override
    public Object getValue(Environment environment) {
        // A missing attribute and one stored as null both give null here.
        return environment.getUserAttributes().get(attributeKey);
    }

    @Override
    public void writeTo(JSONObject json) {
        JsonUtils.put(json, stringTable[2], attributeKey);
    }

    @Override
    public void describe() {
        Logger.verboseAlways(TargetingCondition.tag, stringTable[0] + attributeKey + stringTable[1]);
    }

    static {
        String[] encoded = {"", "", ""};
        String[] decoded = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            char[] chars = encoded[index].toCharArray();
            int pos = 0;
            // each character is XOR-ed with a repeating five-value mask
            while (pos < chars.length) {
                int mask;
                switch (pos % 5) {
                    case 0:
                        mask = 2;
                        break;
                    case 1:
                        mask = 44;
                        break;
                    case 2:
                        mask = 126;
                        break;
                    case 3:
                        mask = 41;
                        break;
                    default:
                        mask = 80;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ mask);
                pos++;
            }
            // Interning lets equal table entries share one string instance.
            decoded[index] = new String(chars).intern();
        }
        stringTable = decoded;
    }
}
