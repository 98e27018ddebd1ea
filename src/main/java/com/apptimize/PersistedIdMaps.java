package com.apptimize;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class PersistedIdMaps
{
    private Map<Long, Long> primaryIds;
    private Map<Long, Long> secondaryIds;

    PersistedIdMaps()
    {
        primaryIds = Collections.emptyMap();
        secondaryIds = new HashMap<Long, Long>();
    }

    private PersistedIdMaps(Map<Long, Long> primaryIds, Map<Long, Long> secondaryIds)
    {
        this.primaryIds = Collections.unmodifiableMap(new HashMap<Long, Long>(primaryIds));
        this.secondaryIds = new HashMap<Long, Long>(secondaryIds);
    }

    static PersistedIdMaps fromJson(JSONObject json) throws JSONException
    {
        Map<Long, Long> primaryIds = parseLongMap(strings[3], json);
        Map<Long, Long> secondaryIds = parseLongMap(strings[4], json);
        return new PersistedIdMaps(primaryIds, secondaryIds);
    }

    private static Map<Long, Long> parseLongMap(String jsonKey, JSONObject json) throws JSONException
    {
        Map<String, Long> jsonMap = JsonUtils.getTypedMap(jsonKey, json, Long.class);
        Map<Long, Long> result = new HashMap<Long, Long>();
        for (Map.Entry<String, Long> entry : jsonMap.entrySet()) {
            String keyString = entry.getKey();
            try {
                Long keyLong = Long.parseLong(keyString);
                result.put(keyLong, entry.getValue());
            } catch (NumberFormatException e) {
                throw new JSONException(strings[2] + keyString);
            }
        }
        return result;
    }

    synchronized JSONObject toJson() throws JSONException
    {
        JSONObject json = new JSONObject();
        json.put(strings[0], toJsonObject(primaryIds));
        json.put(strings[1], toJsonObject(secondaryIds));
        return json;
    }

    private synchronized JSONObject toJsonObject(Map<Long, Long> map)
    {
        Map<String, Long> stringKeyedMap = new HashMap<String, Long>();
        for (Map.Entry<Long, Long> entry : map.entrySet()) {
            stringKeyedMap.put(String.valueOf(entry.getKey()), entry.getValue());
        }
        return new JSONObject(stringKeyedMap);
    }

    /**
     * Rebuild both maps so that they only contain the given keys.  Keys already in the primary
     * map keep their value; new keys are mapped to {@code epoch}.  Keys in the secondary map are
     * kept there.
     * @param keys the keys to keep; null clears both maps.
     * @param epoch the value used for keys that were not yet in the primary map.
     * @return true if any changes were made to either map, false if nothing changed.
     */
    synchronized boolean updateIds(Set<Long> keys, long epoch)
    {
        Map<Long, Long> updatedPrimaryIds = new HashMap<Long, Long>();
        Map<Long, Long> updatedSecondaryIds = new HashMap<Long, Long>();

        if (keys != null) {
            for (Long key : keys) {
                if (primaryIds.containsKey(key)) {
                    updatedPrimaryIds.put(key, primaryIds.get(key));
                } else {
                    updatedPrimaryIds.put(key, epoch);
                }

                if (secondaryIds.containsKey(key)) {
                    updatedSecondaryIds.put(key, secondaryIds.get(key));
                }
            }
        }

        boolean changed = false;
        if (!this.primaryIds.equals(updatedPrimaryIds)) {
            this.primaryIds = Collections.unmodifiableMap(updatedPrimaryIds);
            changed = true;
        }
        if (!this.secondaryIds.equals(updatedSecondaryIds)) {
            this.secondaryIds = updatedSecondaryIds;
            changed = true;
        }
        return changed;
    }

    /**
     * Map the key to the value in the secondary map unless the key is already mapped there.
     * @param key the key to add
     * @param weight unused
     * @param value the value stored if the key has no current mapping
     * @return true if the mapping was added
     */
    synchronized boolean addIfAbsent(long key, long weight, long value)
    {
        if (!secondaryIds.containsKey(key)) {
            secondaryIds.put(key, value);
            return true;
        } else {
            return false;
        }
    }

    synchronized boolean containsId(long key)
    {
        return secondaryIds.containsKey(key);
    }

    synchronized Map<Long, Long> getPrimary()
    {
        return primaryIds;
    }

    synchronized Map<Long, Long> getSecondary()
    {
        return Collections.unmodifiableMap(secondaryIds);
    }

    private static final String[] strings = new String[]{decode(""), decode(""), decode(""), decode(""), decode("")};

    // Strings are stored XOR-masked with a repeating five-value key.
    private static String decode(String masked)
    {
        char[] chars = masked.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 52;
                    break;
                case 1:
                    mask = 25;
                    break;
                case 2:
                    mask = 94;
                    break;
                case 3:
                    mask = 26;
                    break;
                default:
                    mask = 4;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }
}
