/*
 * Preferences edit that stores one user id string under a fixed key; apply only stages the value
 * on the given editor, leaving the commit or apply of that editor to the caller.
 */
package com.apptimize;

import android.content.SharedPreferences;

/*package*/ final class UserIdPersister implements PrefsEditor
{
    /**
     * Computed once at class load through unmask.
     */
    private static final String userIdKey = unmask("");

    final String userId;

    UserIdPersister(final String userId)
    {
        this.userId = userId;
    }

    // Removes the XOR mask from an obfuscated string constant.
    private static String unmask(final String masked)
    {
        char[] chars = masked.toCharArray();
        // Each char is XORed with a key repeating every five positions, so the result has the same
        // length as the input.
        for (int i = 0; i < chars.length; i++)
        {
            int mask;
            switch (i % 5)
            {
                case 0:
                    mask = 21;
                    break;
                case 1:
                    mask = 117;
                    break;
                case 2:
                    mask = 115;
                    break;
                case 3:
                    mask = 75;
                    break;
                default:
                    mask = 98;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }

    @Override
    public void apply(final SharedPreferences preferences, final SharedPreferences.Editor editor)
    {
        editor.putString(userIdKey, userId);
    }
}
