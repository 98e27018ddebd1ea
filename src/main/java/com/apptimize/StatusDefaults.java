/*
 * Builds a JSON object holding two fixed integer entries, 0 and 1, under names from a static array
 * that the XOR routine fills when the class loads. If a put fails, the error is logged rather than
 * thrown.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

final class StatusDefaults extends JSONObject {
   private static final String[] keys;

   StatusDefaults() {
      try {
         this.put(keys[2], 0);
         this.put(keys[1], 1);
      } catch (JSONException e) {
         // The failure is logged, not rethrown, so the object can still be built with fewer
         // entries.
         Logger.warningAlwaysThrowable(LogTag.tag, keys[0], e);
      }

   }

   // XORs each character with a five-entry key cycled by position
   private static String decrypt(String encrypted) {
      char[] chars = encrypted.toCharArray();
      for (int i = 0; i < chars.length; i++) {
         int key;
         // For example, position 7 gives 7 % 5 = 2, so that character is XORed with 10.
         switch (i % 5) {
            case 0:
               key = 17;
               break;
            case 1:
               key = 29;
               break;
            case 2:
               key = 10;
               break;
            case 3:
               key = 14;
               break;
            default:
               key = 102;
               break;
         }
         chars[i] = (char) (chars[i] ^ key);
      }
      return new String(chars).intern();
   }

   static {
      // This runs at class load, before any constructor, so keys is filled before it is read.
      String[] tmpStrings = new String[3];
      tmpStrings[1] = decrypt("C.;r<A%}");
      tmpStrings[2] = decrypt("p");
      tmpStrings[0] = decrypt("kU I$<X7(U");
      keys = tmpStrings;
   }
}
