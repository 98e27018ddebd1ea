/*
 * Tracks cached image files by URI together with a last-use time. They are kept in an
 * access-ordered map, so iteration runs from least to most recently used. The map is loaded lazily
 * from the index file on first use. record and touch update it as images are written or reused,
 * and flush trims and saves it. Every non-private method is synchronized on the index, and the
 * private helpers are reached only from those methods.
 */
package com.apptimize;

import android.os.StrictMode;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

// The index of the images kept on disk, in order of last use. flush() saves it and deletes
// the files of the least recently used images beyond MAX_ENTRIES.
class DiskIndex {
    static final int MAX_ENTRIES = 100;
    static final String INDEX_FILE = "index.json";

    final ImageCache owner;
    private final File directory;
    /**
     * Built lazily by entries() and null until first use.
     */
    private LinkedHashMap<URI, Long> entries;

    DiskIndex(ImageCache cache, File directory) {
        owner = cache;
        this.directory = directory;
    }

    private File getDirectory() {
        // Falls back to the image loader's cache directory when no directory was given.
        return directory != null ? directory : ImageLoader.getCacheDir(owner.bitmapLoader.context);
    }

    private Map<URI, Long> entries() {
        if (entries == null) {
            // The access-order flag makes put and get move an entry to the end, so iteration
            // starts at the least recently used entry.
            entries = new LinkedHashMap<URI, Long>(16, 0.75f, true);
            // Disk reads are allowed on this thread only while the index loads; the previous
            // policy is restored in the finally block.
            StrictMode.ThreadPolicy policy = StrictMode.allowThreadDiskReads();
            try {
                File file = new File(getDirectory(), INDEX_FILE);
                if (file.exists()) {
                    JSONObject json = new JSONObject(new String(ChecksumUtil.readFully(new FileInputStream(file)), "UTF-8"));
                    List<Map.Entry<URI, Long>> sorted = new ArrayList<Map.Entry<URI, Long>>();
                    for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                        String key = keys.next();
                        sorted.add(new java.util.AbstractMap.SimpleEntry<URI, Long>(new URI(key), json.getLong(key)));
                    }
                    // The JSON object does not keep order, so sorting by stored time rebuilds the
                    // oldest-first order; for example, times 300, 100 and 200 are inserted as 100,
                    // 200, 300.
                    java.util.Collections.sort(sorted, new java.util.Comparator<Map.Entry<URI, Long>>() {
                        @Override
                        public int compare(Map.Entry<URI, Long> a, Map.Entry<URI, Long> b) {
                            return a.getValue().compareTo(b.getValue());
                        }
                    });
                    for (Map.Entry<URI, Long> entry : sorted) {
                        entries.put(entry.getKey(), entry.getValue());
                    }
                }
            } catch (IOException | JSONException | URISyntaxException e) {
                // After a bad index file, the map keeps whatever was filled so far, which may be
                // nothing. Since entries is no longer null, the file is not read again.
                Logger.warningAlwaysThrowable(ImageCache.TAG, INDEX_FILE, e);
            } finally {
                StrictMode.setThreadPolicy(policy);
            }
        }
        return entries;
    }

    synchronized boolean contains(URI uri) {
        // containsKey does not change the access order, so a check does not count as use; both the
        // index entry and the file must exist.
        return entries().containsKey(uri)
                && new File(getDirectory(), owner.bitmapLoader.toFileName(uri)).exists();
    }

    synchronized void record(URI uri) {
        entries().put(uri, System.currentTimeMillis());
    }

    synchronized void touch(URI uri) {
        // Only URIs already in the index are refreshed; a put on an existing key moves it to the
        // most recent end.
        if (entries().containsKey(uri)) {
            entries().put(uri, System.currentTimeMillis());
        }
    }

    synchronized void put(URI uri, byte[] data) {
        // The file is written to disk before its entry is recorded.
        owner.bitmapLoader.writeToDisk(uri, data);
        record(uri);
    }

    synchronized void flush() {
        Map<URI, Long> all = entries();
        StrictMode.ThreadPolicy policy = StrictMode.allowThreadDiskWrites();
        try {
            Iterator<URI> eldest = all.keySet().iterator();
            // Removes entries from the least recently used end until at most MAX_ENTRIES remain;
            // for example, with 103 entries the 3 oldest are removed and their files deleted.
            while (all.size() > MAX_ENTRIES && eldest.hasNext()) {
                URI uri = eldest.next();
                eldest.remove();
                new File(getDirectory(), owner.bitmapLoader.toFileName(uri)).delete();
            }
            JSONObject json = new JSONObject();
            for (Map.Entry<URI, Long> entry : all.entrySet()) {
                json.put(entry.getKey().toString(), entry.getValue().longValue());
            }
            // Rewrites the whole index file with every remaining entry and its time.
            FileOutputStream out = new FileOutputStream(new File(getDirectory(), INDEX_FILE));
            try {
                out.write(json.toString().getBytes("UTF-8"));
            } finally {
                out.close();
            }
        } catch (IOException | JSONException e) {
            Logger.warningAlwaysThrowable(ImageCache.TAG, INDEX_FILE, e);
        } finally {
            StrictMode.setThreadPolicy(policy);
        }
    }
}
