/*
 * Parses JSON entries of VersionInfo, key and value. A list is kept only for entries whose
 * VersionInfo label equals ObjectMapper.getLabel(); each other entry is logged and dropped.
 * Serialization delegates to SdkVersionEntryJson, and listToJson writes entries without filtering.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SdkVersionEntry
{
    private static final String TAG;
    /**
     * When true, listFromJson and listToJson stop after their first element.
     */
    public static boolean strictVersionCheck;
    /**
     * Indices 0 to 2 are JSON field names; index 3 is a format taking the current label and then
     * the entry's label.
     */
    static final String[] STRINGS;

    // Decodes the XOR-obfuscated string table.
    static {
        final String[] encoded = { "", "", "", "" };
        final String[] array = new String[4];
        for (int n = 0; n < encoded.length; n++) {
            final char[] chars = encoded[n].toCharArray();
            int i = 0;
            while (i < chars.length) {
                final int key;
                switch (i % 5) {
                    case 0:
                        key = 62;
                        break;
                    case 1:
                        key = 104;
                        break;
                    case 2:
                        key = 56;
                        break;
                    case 3:
                        key = 57;
                        break;
                    default:
                        key = 95;
                        break;
                }
                chars[i] = (char) (chars[i] ^ key);
                i++;
            }
            array[n] = new String(chars).intern();
        }
        STRINGS = array;
        TAG = SdkVersionEntry.class.getSimpleName();
    }

    public final VersionInfo info;
    public final String key;
    public final String value;

    private SdkVersionEntry(final VersionInfo info, final String key, final String value) {
        this.info = info;
        this.key = key;
        this.value = value;
    }

    public static SdkVersionEntry fromJson(final JSONObject jsonObject) throws JSONException {
        // Throws JSONException when any of the three fields is missing or of the wrong type.
        return new SdkVersionEntry(VersionInfo.fromJson(jsonObject.getJSONObject(SdkVersionEntry.STRINGS[1])), jsonObject.getString(SdkVersionEntry.STRINGS[0]), jsonObject.getString(SdkVersionEntry.STRINGS[2]));
    }
    
    public JSONObject toJson() {
        return new SdkVersionEntryJson(this);
    }
    
    /**
     * Example: labels [current, other, current] yield two entries. A parse error in any element
     * aborts the whole list.
     */
    public static List<SdkVersionEntry> listFromJson(final JSONArray jsonArray) throws JSONException {
        final boolean strictVersionCheck = SdkVersionEntry.strictVersionCheck;
        final ArrayList<SdkVersionEntry> list = new ArrayList<SdkVersionEntry>();
        int i = 0;
        while (i < jsonArray.length()) {
            final SdkVersionEntry fromJson = fromJson(jsonArray.getJSONObject(i));
            if (fromJson.isCurrentVersion()) {
                list.add(fromJson);
            }
            ++i;
            if (strictVersionCheck) {
                break;
            }
        }
        return list;
    }
    
    public static JSONArray listToJson(final List<SdkVersionEntry> list) {
        final boolean strictVersionCheck = SdkVersionEntry.strictVersionCheck;
        final JSONArray jsonArray = new JSONArray();
        final Iterator<SdkVersionEntry> iterator = list.iterator();
        while (iterator.hasNext()) {
            jsonArray.put(iterator.next().toJson());
            if (strictVersionCheck) {
                break;
            }
        }
        return jsonArray;
    }
    
    public boolean isCurrentVersion() {
        // Exact, case-sensitive string comparison; on a mismatch both labels are logged before
        // returning false.
        if (!this.info.label.equals(ObjectMapper.getLabel())) {
            Logger.debugAlways(SdkVersionEntry.TAG, String.format(SdkVersionEntry.STRINGS[3], ObjectMapper.getLabel(), this.info.label));
            return false;
        }
        return true;
    }
}
