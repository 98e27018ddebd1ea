/*
 * Reads, writes and parses a cached configuration. writeCachedConfig stores an ExperimentGroup's
 * JSON under a fixed key. readCachedConfig reads that stored string back through a ConfigSource
 * session. load then builds a DataSet from the group, the identifiers, the tests and the
 * per-experiment maps. Every failure during loading is logged and turned into a null result, so
 * callers only ever see either a DataSet or null.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfigParser
{
    private static final String TAG;
    /**
     * Keys and log messages, used by index throughout the class.
     */
    private static final String[] STRINGS;

    // Decodes the XOR-obfuscated string table.
    static
    {
        final String[] encoded = { "", "", "", "", "", "", "", "", "", "", "", "", "" };
        final String[] array = new String[13];
        for (int n = 0; n < encoded.length; n++) {
            final char[] chars = encoded[n].toCharArray();
            int i = 0;
            while (i < chars.length) {
                final int key;
                switch (i % 5) {
                    case 0:
                        key = 75;
                        break;
                    case 1:
                        key = 117;
                        break;
                    case 2:
                        key = 76;
                        break;
                    case 3:
                        key = 18;
                        break;
                    default:
                        key = 39;
                        break;
                }
                chars[i] = (char) (chars[i] ^ key);
                i++;
            }
            array[n] = new String(chars).intern();
        }
        STRINGS = array;
        TAG = ConfigParser.class.getSimpleName();
    }

    /**
     * Returns null both when nothing is stored and when the stored text is not valid JSON; the
     * latter also logs a warning.
     */
    static JSONObject readCachedConfig(final ConfigSource configSource) {
        final StorageSession session = configSource.openSession();
        final String stored;
        try {
            // Same key that writeCachedConfig writes under.
            stored = session.queryString(ConfigParser.STRINGS[1]);
            session.markSuccessful();
        }
        finally {
            // Runs even when the query throws, so the session is always ended; markSuccessful is
            // reached only after a successful query.
            session.end();
        }
        if (stored == null) {
            return null;
        }
        try {
            return new JSONObject(stored);
        }
        catch (JSONException ex) {
            Logger.warning(ConfigParser.TAG, ConfigParser.STRINGS[2]);
            return null;
        }
    }

    // Saves the config where readCachedConfig and load read it back
    static void writeCachedConfig(final DatabaseManager database, final ExperimentGroup group) {
        final JSONObject cachedConfig = new JSONObject();
        // buildSnapshot reads the group back with getJSONObject under this same key, so the two
        // must stay in step.
        JsonUtils.put(cachedConfig, ConfigParser.STRINGS[0], group.toJson());
        database.putValue(database.getWritableDatabase(), ConfigParser.STRINGS[1], cachedConfig.toString());
    }

    /**
     * Returns the nested object under STRINGS[3], or null when the input is null or has no object
     * there, and logs only when one is found.
     */
    public static JSONObject optNestedObject(final JSONObject jsonObject) {
        if (jsonObject != null) {
            final JSONObject optJSONObject = jsonObject.optJSONObject(ConfigParser.STRINGS[3]);
            if (optJSONObject != null) {
                Logger.info(ConfigParser.TAG, ConfigParser.STRINGS[4]);
            }
            return optJSONObject;
        }
        return null;
    }
    
    /**
     * Returns null when nothing is cached, when the cache is not valid JSON, when the group is not
     * a ConfigGroup, or when any Exception arises while building the result.
     */
    public static DataSet load(final ConfigSource configSource, final SdkComponents sdkComponents) {
        final JSONObject cachedConfig = readCachedConfig(configSource);
        if (cachedConfig == null) {
            Logger.info(TAG, ConfigParser.STRINGS[10]);
            return null;
        }
        Logger.info(TAG, ConfigParser.STRINGS[11]);
        try {
            return buildSnapshot(cachedConfig, sdkComponents);
        }
        catch (Exception thrown) {
            Logger.warning(ConfigParser.TAG, ConfigParser.STRINGS[12]);
            return null;
        }
    }
    
    private static DataSet buildSnapshot(final JSONObject jsonObject, final SdkComponents sdkComponents) throws JSONException {
        final ExperimentGroup configSnapshot = ExperimentGroup.fromJson(jsonObject.getJSONObject(ConfigParser.STRINGS[0]), sdkComponents);
        // Only ConfigGroup experiments produce a DataSet; for anything else null goes straight
        // back through load.
        if (!(configSnapshot.getExperiment() instanceof ConfigGroup)) {
            return null;
        }
        final HashMap<String, ExperimentValue> values = new HashMap<String, ExperimentValue>();
        final HashMap<String, Long> testIds = new HashMap<String, Long>();
        final HashSet<Long> set = new HashSet<Long>();
        // Identifiers must be read before collectTests, which takes them as input.
        final Set<String> identifiers = readIdentifiers(jsonObject, configSnapshot);
        final ArrayList list = new ArrayList();
        final Map tests = ExperimentFactory.collectTests(configSnapshot, identifiers);
        // Fills the three collections in place before they are handed to the DataSet.
        fillMaps(jsonObject, values, testIds, set);
        return new DataSet(configSnapshot, values, tests, testIds, set, identifiers, list);
    }
    
    /**
     * Parses each entry of the object under STRINGS[6] into a descriptor, records its id and
     * registers it into the value and test-id maps. A missing section leaves all three collections
     * empty.
     */
    private static void fillMaps(final JSONObject jsonObject, final Map<String, ExperimentValue> values, final Map<String, Long> testIds, final Set<Long> set) throws JSONException {
        final boolean b = DebugFlags.enabled;
        final JSONObject optJSONObject = jsonObject.optJSONObject(ConfigParser.STRINGS[6]);
        if (optJSONObject == null) {
            return;
        }
        final Iterator keys = optJSONObject.keys();
        while (keys.hasNext()) {
            final String s = (String) keys.next();
            final ExperimentDescriptor descriptor = ExperimentDescriptor.fromJson(optJSONObject.getJSONObject(s));
            // The map key must equal the descriptor's own key; otherwise the JSONException aborts
            // the whole load, which then returns null.
            if (!s.equals(descriptor.key)) {
                throw new JSONException(ConfigParser.STRINGS[5]);
            }
            set.add(descriptor.identity.getId());
            ExperimentFactory.register(descriptor, values, testIds);
            if (b) {
                break;
            }
        }
    }
    
    /**
     * Takes identifiers from the array under STRINGS[8] when the object has STRINGS[9]; otherwise
     * it uses the event type names of the group's ConfigGroup. Duplicates collapse in the set.
     */
    private static Set<String> readIdentifiers(final JSONObject jsonObject, final ExperimentGroup configSnapshot) {
        try {
            final boolean c = DebugFlags.enabled;
            final HashSet<String> set = new HashSet<String>();
            if (jsonObject.has(ConfigParser.STRINGS[9])) {
                final JSONArray jsonArray = jsonObject.getJSONArray(ConfigParser.STRINGS[8]);
                int i = 0;
                while (i < jsonArray.length()) {
                    final String string = jsonArray.getString(i);
                    // A null or empty identifier throws ConditionException, which makes load
                    // return null.
                    if (string == null || "".equals(string)) {
                        throw new ConditionException(ConfigParser.STRINGS[7]);
                    }
                    set.add(string);
                    ++i;
                    if (c) {
                        break;
                    }
                }
            }
            else {
                final ExperimentConfig experiment = configSnapshot.getExperiment();
                if (experiment instanceof ConfigGroup) {
                    final Iterator iterator = ((ConfigGroup)experiment).getEventTypes().iterator();
                    while (iterator.hasNext()) {
                        set.add(((EventType) iterator.next()).getName());
                        if (c) {
                            break;
                        }
                    }
                }
            }
            return set;
        }
        catch (Throwable thrown) {
            // The original throwable propagates unchanged, so load's catch of Exception still
            // handles checked JSON errors.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
        // Because of erasure the cast does nothing at run time, so the throwable is thrown as is.
        // The declared return type only lets callers write "throw".
        throw (T) thrown;
    }
}
