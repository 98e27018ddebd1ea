/*
 * JSON object that starts with the owning session's instance id under a fixed key, so everything
 * later put into it travels with that id. The key is a static field declared after the
 * constructor, but static initialization finishes before any instance exists, so it is already set
 * when put runs. The constructor requires sessionCallback and its owner to be non-null, and it
 * rethrows any JSONException raised by put.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

class ScopedJsonObject extends JSONObject {
    final SessionCallback sessionCallback;

    ScopedJsonObject(SessionCallback sessionCallback) throws JSONException {
        this.sessionCallback = sessionCallback;
        put(key, sessionCallback.owner.instanceId);
    }

    // Strings are stored XOR-masked with a repeating five-value key.
    private static String decode(String s) {
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 101;
                    break;
                case 1:
                    mask = 121;
                    break;
                case 2:
                    mask = 6;
                    break;
                case 3:
                    mask = 106;
                    break;
                default:
                    mask = 116;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }

    private static final String key = decode("");
}
