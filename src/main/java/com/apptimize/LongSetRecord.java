/*
 * Record holding a set of ids and a list of exposures taken from its builder. writeFields first
 * writes the id set, then adds an array of ids from exposures whose start and end are both set,
 * and leaves that array out when no exposure qualifies.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

class LongSetRecord extends BaseRecord
{
    private final Set<Long> ids;
    private final List<Exposure> records;
    
    protected LongSetRecord (final SetBuilder<?> builder)
    {
        super(builder);
        
        // The id set is an unmodifiable snapshot, while the exposure list is copied but left
        // mutable.
        ids = Collections.unmodifiableSet(new HashSet<>(builder.getIds()));
        records = new ArrayList<>(builder.getRecords());
    }
    
    public static SetBuilder<?> newBuilder ()
    {
        return new SetBuilderImpl(EventTypes.g);
    }

    private static final String countKey = unmask("");

    // Removes the XOR mask from an obfuscated string constant.
    private static String unmask (String masked)
    {
        char[] chars = masked.toCharArray();
        // Each char is XORed with a key that repeats every five positions, so applying it twice
        // gives back the input.
        for (int i = 0; i < chars.length; i++)
        {
            int mask;
            switch (i % 5)
            {
                case 0:
                    mask = 90;
                    break;
                case 1:
                    mask = 6;
                    break;
                case 2:
                    mask = 9;
                    break;
                case 3:
                    mask = 6;
                    break;
                default:
                    mask = 33;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }

    @Override
    protected void writeFields (JSONObject to) throws org.json.JSONException
    {
        writeIdFields(to);

        final JSONArray array = new JSONArray();
        for (final Exposure record : records)
        {
            // An exposure whose start or end equals -1 is left out; for example, start 5 with end
            // -1 adds nothing.
            if (record.getStart() != -1 && record.getEnd() != -1)
            {
                array.put(record.getId());
            }
        }

        // When nothing qualifies, countKey is absent rather than mapped to an empty array.
        if (array.length() > 0)
        {
            to.put(countKey, array);
        }
    }
    
    @Override
    protected void writeIdFields (JSONObject to) throws org.json.JSONException
    {
        to.put("", new JSONArray(ids));
    }
}
