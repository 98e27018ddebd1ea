/*
 * Keeps a de-duplicated, insertion-ordered set of settings maps with string keys, tied to an event
 * pipeline and to a method bound on the SDK dispatcher. The constructor registers a config
 * listener for the SETTINGS channel and starts the pipeline through refresh. load converts a JSON
 * object and adds it; a newly added map is posted locally with the updated checksum, and a
 * duplicate is dropped silently. setEntries replaces the whole set without posting, and checksum
 * folds per-map checksums into one Adler32 value in set order.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.zip.Adler32;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingsStore implements Refreshable {
    private static final String TAG = SettingsStore.class.getSimpleName();
    private static final String[] strings;

    /**
     * LinkedHashSet keeps insertion order for checksum and toJson and drops any map equal to one
     * already held.
     */
    private LinkedHashSet<Map<String, Object>> entries = new LinkedHashSet<>();
    private EventPipeline scheduler;
    private BoundMethod uploader;
    private SdkComponents context;

    static {
        String[] encoded = {"", "", "", ""};
        String[] decoded = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            char[] chars = encoded[index].toCharArray();
            int pos = 0;
            // each character is XOR-ed with a repeating five-value mask
            while (pos < chars.length) {
                int mask;
                switch (pos % 5) {
                    case 0:
                        mask = 63;
                        break;
                    case 1:
                        mask = 100;
                        break;
                    case 2:
                        mask = 49;
                        break;
                    case 3:
                        mask = 90;
                        break;
                    default:
                        mask = 57;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ mask);
                pos++;
            }
            decoded[index] = new String(chars).intern();
        }
        strings = decoded;
    }

    public SettingsStore(LazyDatabase timeline, SdkComponents context) {
        this.scheduler = new EventPipeline(this, timeline, context);
        this.context = context;
        this.scheduler.register(EventPipeline.SETTINGS, new ConfigListener(this));
        try {
            this.uploader = new MethodBinder(this).bind(strings[1], SettingsStore.class.getDeclaredMethod("", Map.class)).build(context.getDispatcher());
        } catch (NoSuchMethodException error) {
            Logger.errorAlwaysThrowable(TAG, strings[2], error);
        }
        // refresh runs last, after the uploader is bound, so the pipeline starts with every field
        // assigned.
        this.refresh();
    }

    /**
     * Builds the new set fully before assigning it, so a JSONException partway through leaves the
     * current entries unchanged.
     */
    synchronized void setEntries(JSONArray array) throws JSONException {
        int mode = LoopControl.mode;
        LinkedHashSet<Map<String, Object>> result = new LinkedHashSet<>();
        for (int i = 0; i < array.length(); i++) {
            Map<String, Object> item = ObjectMapper.filterByKeyType(JsonUtils.toMap(array.getJSONObject(i)), String.class);
            result.add(item);
            if (mode != 0) {
                break;
            }
        }
        entries = result;
    }

    /**
     * Adler32 depends on sequence, so the same maps held in another order give a different
     * checksum; an empty set returns Adler32's initial value of 1.
     */
    @Override
    public synchronized long checksum() {
        int mode = LoopControl.mode;
        Adler32 combined = new Adler32();
        for (Map<String, Object> entry : entries) {
            StateChecksums.updateWithLong(combined, StateChecksums.checksumOfMap(entry));
            if (mode != 0) {
                break;
            }
        }
        return combined.getValue();
    }

    /**
     * Must run on the dispatcher thread, which assertOnThread checks before flushing.
     */
    @Override
    public void flushPending() {
        context.getDispatcher().assertOnThread();
        scheduler.flush();
    }

    /**
     * Must run on the dispatcher thread; it syncs the uploader with the checksum of the current
     * entries.
     */
    @Override
    public void push() {
        context.getDispatcher().assertOnThread();
        uploader.sync(checksum());
    }

    @Override
    public synchronized void refresh() {
        scheduler.start();
    }

    /**
     * Serializes the entries in set order, one JSON object per map.
     */
    final synchronized JSONArray toJson() {
        int mode = LoopControl.mode;
        JSONArray result = new JSONArray();
        for (Map<String, Object> entry : entries) {
            result.put(new JSONObject(entry));
            if (mode != 0) {
                break;
            }
        }
        return result;
    }

    /**
     * Parse failures are logged and reported, and the store is left as it was.
     */
    public synchronized void load(JSONObject serialized) {
        try {
            add(JsonUtils.toMap(serialized));
        } catch (JSONException error) {
            Logger.warning(TAG, strings[0]);
            context.getErrorReporter().report(ErrorCode.SETTINGS_PARSE_FAILED);
        }
    }

    /**
     * Only a newly added map triggers the local post. The post carries the unfiltered fields,
     * while the set and the checksum use the filtered copy.
     */
    private synchronized void add(Map<Object, Object> fields) {
        Map<String, Object> item = ObjectMapper.filterByKeyType(fields, String.class);
        if (entries.add(item)) {
            uploader.postLocal(strings[3], checksum(), fields);
        }
    }

    /**
     * Returns a new list, so changes to it do not alter the internal set, though the maps
     * themselves are the same instances.
     */
    public synchronized List<Map<String, Object>> getEntries() {
        return new ArrayList<>(entries);
    }
}
