package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

class DefaultSettings extends JSONObject {
	final SessionCallback owner;

	private static final String[] keys;
	static {
		String[] tmpStrings = new String[7];
		tmpStrings[6] = decrypt("");
		tmpStrings[3] = decrypt("z\u000038w\u0006=McJrl");
		tmpStrings[4] = decrypt("\\C;fYrJ75\u001C6!\u001C7R+");
		tmpStrings[5] = decrypt("\u000E\nqU6mxzh2*");
		tmpStrings[0] = decrypt("\f");
		tmpStrings[2] = decrypt("hPO");
		tmpStrings[1] = decrypt("#\u0005c\u000F");
		keys = tmpStrings;
	}

	// XORs each character with a five-entry key cycled by position
	private static String decrypt(String encrypted) {
		char[] chars = encrypted.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 121;
					break;
				case 1:
					key = 59;
					break;
				case 2:
					key = 122;
					break;
				case 3:
					key = 9;
					break;
				default:
					key = 83;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

	DefaultSettings(SessionCallback owner) throws JSONException {
		this.owner = owner;
		put(keys[6], 4);
		put(keys[3], LogSettings.isEnabledAndReady() ? 1 : 0);
		put(keys[4], 2);
		put(keys[5], 1);
		put(keys[0], 1);
		put(keys[2], 2);
		put(keys[1], 1);
	}
}
