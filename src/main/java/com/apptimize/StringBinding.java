/*
 * Binding holding a primary and a secondary string, built either from literals or from JSON and
 * written back as two JSON fields. toString appends both after the base text, secondary first,
 * with a fixed placeholder for each null.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

public
class StringBinding extends Binding {

    private final String primary;
    private final String secondary;

	private static final String[] keys = new String[8];

	// decodes the obfuscated string table
	static {
		int[] key = {92, 4, 44, 74, 6};
		String[] encoded = {"", "", "", "", "", "", "", ""};
		for (int n = 0; n < encoded.length; n++) {
			char[] chars = encoded[n].toCharArray();
			for (int i = 0; i < chars.length; i++) {
				chars[i] = (char) (chars[i] ^ key[i % 5]);
			}
			keys[n] = new String(chars).intern();
		}
	}

    public StringBinding(String primaryLiteral, String secondaryLiteral) {
        // Literal bindings pass no JSON to the base class.
        super(null);
        this.primary = primaryLiteral;
        this.secondary = secondaryLiteral;
    }

    public StringBinding(JSONObject jsonObject) throws JSONException {
        super(jsonObject);
		String primaryValue = null;
		String secondaryValue = null;
		if (jsonObject != null) {
			// getString throws JSONException if either field is missing, before the mode check is
			// reached.
			primaryValue = jsonObject.getString(keys[6]);
			secondaryValue = jsonObject.getString(keys[7]);
			// Any non-zero BindingFlags.mode discards both values that were read, leaving them
			// null.
			if (BindingFlags.mode != 0) {
				primaryValue = null;
				secondaryValue = null;
			}
		}
		this.primary = primaryValue;
		this.secondary = secondaryValue;
    }

    @Override
    public void writeJson(JSONObject jsonObject) throws JSONException {
        super.writeJson(jsonObject);
		jsonObject.put(keys[5], primary);
		jsonObject.put(keys[4], secondary);
    }

    @Override
    public void serialize(JSONObject jsonObject) throws JSONException {
        // Serialization is the same as writeJson.
        writeJson(jsonObject);
    }

    @Override
    public String getPrimary() { return primary; }

    @Override
    public String getSecondary() { return secondary; }

    @Override
    public String toString() {
        // Runs before any text is built, so every toString call triggers it.
        forceApplyConstraintsForProfiler();

        String retVal = super.toString();
		retVal += keys[3] +
				((secondary == null) ? keys[0] : secondary) +
				keys[2] +
				((primary == null)   ? keys[1] : primary);

        return retVal;
    }
}
