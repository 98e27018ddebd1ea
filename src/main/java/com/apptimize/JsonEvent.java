/*
 * A Condition whose JSON output adds a fixed key/value pair to the base fields. appendToList adds
 * the condition's value to a JSON array kept inside a caller-supplied object. isPresent tests
 * whether an object carries the STRINGS[1] key.
 */
package com.apptimize;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonEvent extends Condition
{
    private static final String[] STRINGS;

    // Decodes the XOR-obfuscated string table.
    static {
        final String[] encoded = { "", "", "", "", "", "", "" };
        final String[] array = new String[7];
        for (int n = 0; n < encoded.length; n++) {
            final char[] chars = encoded[n].toCharArray();
            int i = 0;
            while (i < chars.length) {
                final int key;
                switch (i % 5) {
                    case 0:
                        key = 46;
                        break;
                    case 1:
                        key = 24;
                        break;
                    case 2:
                        key = 4;
                        break;
                    case 3:
                        key = 10;
                        break;
                    default:
                        key = 80;
                        break;
                }
                chars[i] = (char) (chars[i] ^ key);
                i++;
            }
            array[n] = new String(chars).intern();
        }
        STRINGS = array;
    }

    public JsonEvent(final JSONObject jsonObject) {
        super(jsonObject);
    }
    
    @Override
    public void writeJson(final JSONObject jsonObject) throws JSONException {
        super.writeJson(jsonObject);
        // JSONObject.put replaces any value the base class wrote under the same key.
        jsonObject.put(JsonEvent.STRINGS[2], JsonEvent.STRINGS[3]);
    }
    
    @Override
    public void appendToList(final JSONObject jsonObject) {
        JSONArray jsonArray;
        try {
        found: {
            if (jsonObject.has(JsonEvent.STRINGS[5])) {
                jsonArray = jsonObject.getJSONArray(JsonEvent.STRINGS[4]);
                if (Condition.mode == 0) {
                    break found;
                }
            }
            jsonArray = new JSONArray();
            jsonObject.put(JsonEvent.STRINGS[6], jsonArray);
        }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        // A null value is skipped, so the array may be created yet stay empty.
        if (this.getValue() != null) {
            jsonArray.put(this.toJsonValue());
        }
    }
    
    @Override
    public String toString() {
        return super.toString() + JsonEvent.STRINGS[0];
    }
    
    public static boolean isPresent(final JSONObject jsonObject) {
        // False for a null object or an absent key. A key stored as JSONObject.NULL counts as
        // present, because opt returns that non-null marker.
        return jsonObject != null && jsonObject.opt(JsonEvent.STRINGS[1]) != null;
    }
}
