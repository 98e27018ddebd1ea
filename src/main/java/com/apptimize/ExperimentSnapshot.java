/*
 * Holds a snapshot of enrollments, both keyed by id and as an ordered list, with a timestamp.
 * fromJson parses the keyed map, then the list, reads the timestamp, and merges descriptor-built
 * entries into the map before the constructor copies everything into unmodifiable collections;
 * toJson writes the same three parts back. The JSON keys and log text come from lookupStrings,
 * filled once in the static initializer through decode. A second constructor instead carries
 * metric counts, values and a sequence number, leaving the enrollment parts empty.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExperimentSnapshot {
    private static final String[] lookupStrings;
    private static final String tag;

    /**
     * Keys come from the JSON object's keys, and each must equal the id of the enrollment stored
     * under it.
     */
    private final Map<Long, Enrollment> entriesById;
    private final List<Enrollment> entries;
    private final long timestamp;

    ExperimentSnapshot() {
        this.entriesById = Collections.unmodifiableMap(new HashMap<Long, Enrollment>());
        this.entries = Collections.unmodifiableList(new ArrayList<Enrollment>());
        // The no-argument snapshot starts with empty collections and a timestamp of 1.
        this.timestamp = 1;
    }

    ExperimentSnapshot(Map<Long, Enrollment> entriesById, List<Enrollment> entries, long timestamp) {
        // The arguments are copied before wrapping, so later changes to the caller's map or list
        // do not show through the snapshot.
        this.entriesById = Collections.unmodifiableMap(new HashMap<>(entriesById));
        this.entries = Collections.unmodifiableList(new ArrayList<>(entries));
        this.timestamp = timestamp;
        if (entriesById == null || entries == null) {
            throw new NullPointerException();
        }
    }

    public static ExperimentSnapshot fromJson(JSONObject json, SdkComponents configProvider) throws JSONException {
        Map<Long, Enrollment> entriesById = parseEntriesById(json, configProvider);
        List<Enrollment> entries = parseEntries(json, configProvider);
        long timestamp = json.getLong(lookupStrings[0]);
        // Runs after the map has been parsed, so descriptor entries are added by
        // ExperimentFactory.addToMap into that same map before it is copied at construction.
        mergeDirectEntries(json, entriesById);
        return new ExperimentSnapshot(entriesById, entries, timestamp);
    }

    private static Map<Long, Enrollment> parseEntriesById(JSONObject json, SdkComponents configProvider) throws JSONException {
        int loopFlag = BaseRecord.loopFlag;
        Map<Long, Enrollment> result = new HashMap<>();
        if (!json.has(lookupStrings[9])) {
            return result;
        }
        JSONObject entriesJson = json.getJSONObject(lookupStrings[11]);
        Iterator<String> idIterator = entriesJson.keys();
        while (idIterator.hasNext()) {
            String idStr = idIterator.next();
            Long id;
            try {
                // A key that is not a decimal long, such as "abc", aborts the whole parse with a
                // JSONException whose message ends with that key.
                id = Long.parseLong(idStr);
            } catch (NumberFormatException e) {
                throw new JSONException(lookupStrings[10] + idStr);
            }
            Enrollment entry = Enrollment.fromJson(entriesJson.getJSONObject(idStr), configProvider);
            // An entry whose own id differs from its key rejects the whole snapshot rather than
            // being skipped.
            if (!id.equals(entry.info.getId())) {
                throw new JSONException(lookupStrings[8]);
            }
            result.put(Long.parseLong(idStr), entry);
            if (loopFlag != 0) {
                break;
            }
        }
        return result;
    }

    private static List<Enrollment> parseEntries(JSONObject json, SdkComponents configProvider) throws JSONException {
        // When BaseRecord.loopFlag is nonzero, this loop and the other loops in this class stop
        // after their first element.
        int loopFlag = BaseRecord.loopFlag;
        List<Enrollment> result = new ArrayList<>();
        // Unlike the keyed section, the list is required here: getJSONArray throws if it is
        // missing.
        JSONArray array = json.getJSONArray(lookupStrings[4]);
        int i = 0;
        while (i < array.length()) {
            Enrollment experiment;
            try {
                // An element that Enrollment.fromJson cannot parse is logged and then rebuilt from
                // its descriptor; if that also throws, the exception propagates out of fromJson.
                experiment = Enrollment.fromJson(array.getJSONObject(i), configProvider);
            } catch (JSONException e) {
                experiment = null;
                Logger.debug(tag, lookupStrings[3]);
            }
            // Fall back to building the entry from its descriptor
            if (experiment == null) {
                experiment = ExperimentFactory.fromDescriptor(ExperimentDescriptor.fromJson(array.getJSONObject(i)));
            }
            // A null from the descriptor fallback is dropped, so the list can be shorter than the
            // JSON array.
            if (experiment != null) {
                result.add(experiment);
            }
            i++;
            if (loopFlag != 0) {
                break;
            }
        }
        return result;
    }

    private static void mergeDirectEntries(JSONObject json, Map<Long, Enrollment> entriesById) throws JSONException {
        int loopFlag = BaseRecord.loopFlag;
        // optJSONObject yields null both when the key is absent and when its value is not an
        // object, making this section optional.
        JSONObject directData = json.optJSONObject(lookupStrings[1]);
        if (directData == null) {
            return;
        }
        Iterator<String> directEntryIterator = directData.keys();
        while (directEntryIterator.hasNext()) {
            String id = directEntryIterator.next();
            ExperimentDescriptor experimentDescriptor = ExperimentDescriptor.fromJson(directData.getJSONObject(id));
            // Each key must match the descriptor's own key, or the whole snapshot is rejected.
            if (!id.equals(experimentDescriptor.key)) {
                throw new JSONException(lookupStrings[2]);
            }
            ExperimentFactory.addToMap(experimentDescriptor, entriesById);
            if (loopFlag != 0) {
                break;
            }
        }
    }

    public synchronized JSONObject toJson() throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put(lookupStrings[6], this.entriesByIdToJson());
        obj.put(lookupStrings[5], this.entriesToJson());
        obj.put(lookupStrings[7], this.timestamp);
        return obj;
    }

    private synchronized JSONObject entriesByIdToJson() throws JSONException {
        int loopFlag = BaseRecord.loopFlag;
        JSONObject obj = new JSONObject();
        for (Map.Entry<Long, Enrollment> entry : this.entriesById.entrySet()) {
            obj.put(String.valueOf(entry.getKey()), entry.getValue().toJson());
            if (loopFlag != 0) {
                break;
            }
        }
        return obj;
    }

    private synchronized JSONArray entriesToJson() {
        int loopFlag = BaseRecord.loopFlag;
        JSONArray array = new JSONArray();
        for (Enrollment entry : this.entries) {
            array.put(entry.toJson());
            if (loopFlag != 0) {
                break;
            }
        }
        return array;
    }

    public Map<Long, Enrollment> getEntriesById() {
        return this.entriesById;
    }

    public List<Enrollment> getEntries() {
        return this.entries;
    }

    public long getTimestamp() {
        return this.timestamp;
    }

    // Metric data recorded by UserData up to a sequence number
    private Map<String, Long> counts = Collections.emptyMap();
    private Map<String, Double> values = Collections.emptyMap();
    private long sequenceNumber;

    /**
     * Delegates to the no-argument constructor for empty enrollments and timestamp 1, then copies
     * the metric maps into unmodifiable views.
     */
    ExperimentSnapshot(Map<String, Long> counts, Map<String, Double> values, long sequenceNumber) {
        this();
        this.counts = Collections.unmodifiableMap(new HashMap<>(counts));
        this.values = Collections.unmodifiableMap(new HashMap<>(values));
        this.sequenceNumber = sequenceNumber;
    }

    public Map<String, Long> getCounts() {
        return this.counts;
    }

    public Map<String, Double> getValues() {
        return this.values;
    }

    public long getSequenceNumber() {
        return this.sequenceNumber;
    }

    // XOR-decodes an obfuscated string with a repeating five-value key
    private static String decode(String encoded) {
        // Each character is XORed with one of five keys chosen by its index modulo 5, so index 5
        // reuses the key of index 0; applying the same pass again restores the input.
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 121;
                    break;
                case 1:
                    key = 75;
                    break;
                case 2:
                    key = 102;
                    break;
                case 3:
                    key = 19;
                    break;
                default:
                    key = 95;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interning makes equal results share one String instance.
        return new String(chars).intern();
    }

    static {
        String[] strings = new String[12];
        strings[0] = decode("");
        strings[1] = decode("");
        strings[2] = decode("");
        strings[3] = decode("");
        strings[4] = decode("");
        strings[5] = decode("");
        strings[6] = decode("");
        strings[7] = decode("");
        strings[8] = decode("");
        strings[9] = decode("");
        strings[10] = decode("");
        strings[11] = decode("");
        lookupStrings = strings;
        // The simple class name serves as the log tag for the fallback message in parseEntries.
        tag = ExperimentSnapshot.class.getSimpleName();
    }
}
