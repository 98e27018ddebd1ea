/*
 * Keeps the bitmaps that experiments' visual changes refer to, and maps each URI to its drawable
 * and back. collectUris feeds JSON conditions whose keys are registered through converters that
 * share one UriCollector, and dispatchRequests sends each collected URI to the listener or the
 * ImageLoader according to its scheme. Every dispatch starts a new generation. Bitmaps come back
 * through deliverBitmap or handleResponse and leave the pending set; once that set is empty,
 * finishGeneration posts a BatchFlushTask and flushes the disk index. The methods that change the
 * pending set, the request ids and the drawable maps are synchronized on the instance.
 */
package com.apptimize;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the drawables loaded for experiments, keyed by URI.
 */
public class ImageCache implements ChannelCallback, ManagedComponent {

    // Masked message and key strings, unmasked once when the class is loaded.
    private static final String[] STRINGS = {
            decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""), decode("")
    };

    /**
     * Static, so every instance shares it; the constructor may flip it, and most branches below
     * test it.
     */
    public static boolean enabled = false;

    final DiskIndex diskStore;
    final ImageLoader bitmapLoader;
    final SdkComponents environment;

    // These two structures store the active drawables, indexed by URI and vice-versa.
    Map<URI, Drawable> drawablesByUri = new HashMap<>();
    /**
     * Reverse index; the WeakHashMap holds its drawable keys weakly, so an entry can vanish once
     * nothing else refers to that drawable.
     */
    Map<Drawable, URI> uriByDrawable = new WeakHashMap<>();

    /**
     * URIs of the current generation still awaited; finishGeneration completes a batch only when
     * this set is empty.
     */
    private Set<URI> pendingUris = new HashSet<>();
    /**
     * Generation in which each URI was handed to the listener; handleResponse delivers only URIs
     * it finds here.
     */
    private Map<URI, Integer> requestIds = new HashMap<>();
    /**
     * Completion callbacks keyed by generation number; each dispatch clears the map and registers
     * one list for the new generation.
     */
    Map<Integer, List<NamedRunnable>> callbacksById = new ConcurrentHashMap<>();
    /**
     * Raised by every dispatch, so results tagged with an older number are ignored by
     * finishGeneration.
     */
    private int generation = 0;
    private final Context appContext;

    BoundMethod fetcher;
    EventCounter refresher;

    ScreenCapture listener;
    private final ActivityScheduler dispatcher;


    /**
     * One converter per registered key name, looked up by collectUris for each JSON condition.
     */
    private Map<String, Converter<?,?>> typeHandlers;

    private static final Set<String> registeredNames = Collections.unmodifiableSet(
            new RegisteredTypeSet());


    /**
     * @param name Key type.
     * @return true if a handler has been registered for this key type, false otherwise.
     */
    public static boolean isRegistered(String name) {
        return registeredNames.contains(name);
    }

    private UriCollector queue;

    public ImageCache(Context context,
                      ActivityScheduler dispatcher,
                      ExecutorService executor,
                      NetworkMonitor monitor,
                      SdkComponents environment) {
        // Read before anything else, so the checks below see the flag's value from before this
        // construction.
        boolean wasEnabled = enabled;
        // Holds the application-wide context rather than the one passed in; getResources and
        // storeBitmap use it.
        this.appContext = context.getApplicationContext();

        this.dispatcher = dispatcher;

        this.diskStore = new DiskIndex(this, null);
        this.environment = environment;
        try {
            // Reflective bindings built on the environment's dispatcher; if a lookup fails, the
            // error is logged and any field not yet assigned stays null.
            this.fetcher = new MethodBinder(this)
                    .bind(STRINGS[8], ImageCache.class.getDeclaredMethod("", String.class))
                    .build(environment.getDispatcher());
            this.refresher = new EventCounterBinder(this)
                    .bind(STRINGS[9], ImageCache.class.getDeclaredMethod("", String.class))
                    .build(environment.getDispatcher());
        } catch (NoSuchMethodException e) {
            Logger.errorAlwaysThrowable(TAG, STRINGS[10], e);
        }
        // The loader reports results to a BitmapListener over this cache and shares its disk
        // index.
        this.bitmapLoader = new ImageLoader(new BitmapListener(this, null), context, executor, monitor, diskStore);

        queue = new UriCollector(this, null);

        // Every converter is created around the same queue, which collectUris clears and then
        // reads.
        typeHandlers = new HashMap<>();
        for (String name : registeredNames) {
            typeHandlers.put(name, ConverterFactory.create(queue));
            if (wasEnabled) {
                break;
            }
        }

        // The flag changes only when NamedRunnable.enabled is set, and then it becomes the
        // opposite of its value on entry.
        if (!NamedRunnable.enabled) {
            return;
        }
        enabled = !wasEnabled;
    }

    /**
     * XORs each character with one of five keys picked by index mod 5 and interns the result. For
     * example, index 7 gives 7 % 5 = 2 and key 28, and index 10 wraps back to key 83.
     */
    private static String decode(String masked) {
        char[] chars = masked.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 83;
                    break;
                case 1:
                    key = 59;
                    break;
                case 2:
                    key = 28;
                    break;
                case 3:
                    key = 38;
                    break;
                default:
                    key = 122;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * Marks a URI as used in the disk index; a string that does not parse is logged and dropped.
     */
    private void touchUri(String uriString) {
        URI uri = null;
        try {
            uri = new URI(uriString);
        } catch (URISyntaxException e) {
            Logger.warningAlwaysThrowable(TAG, STRINGS[0], e);
        }
        if (uri != null) {
            diskStore.touch(uri);
        }
    }

    /**
     * Must run on the dispatcher's thread. A single parsed URI is dispatched as its own batch,
     * which starts a new generation and drops whatever the previous one still had pending.
     */
    private void fetchUri(String uriString) {
        environment.getDispatcher().assertOnThread();
        URI uri = null;
        try {
            uri = new URI(uriString);
        } catch (URISyntaxException e) {
            Logger.warningAlwaysThrowable(TAG, STRINGS[18], e);
        }
        if (uri != null) {
            List<URI> uris = new LinkedList<>();
            uris.add(uri);
            dispatchRequests(uris, new UriFetchCallback(this));
        }
    }

    public Resources getResources() {
        return appContext.getResources();
    }

    /**
     * Set the listener for handling requests for external Drawables.
     */
    public void setListener(ScreenCapture listener) {
        this.listener = listener;
    }

    /**
     * Returns zero, and the lifecycle hooks below do nothing.
     */
    @Override
    public long getDelay() {
        return 0L;
    }

    @Override
    public void start() {
    }

    @Override
    public void reset() {
    }

    @Override
    public void stop() {
    }


    /**
     * Feeds a value to the converter only when it matches the converter's declared type. A value
     * of any other type reaches the throw and becomes a JSONException.
     */
    private static <S,T> void applyHandler(Converter<S,T> converter, Object serialized) throws JSONException {
        if (converter.getType().isInstance(serialized)) {
            converter.deserialize(converter.getType().cast(serialized));
            if (!enabled) {
                return;
            }
        }
        throw new JSONException(STRINGS[19] + serialized);
    }

    /**
     * Returns the URIs that the converters gather from the experiments' JSON conditions.
     * Conditions with unregistered keys are skipped, and on a JSONException or TraversalException
     * the error is logged and the URIs gathered so far are still returned.
     */
    private synchronized List<URI> collectUris(List<VisualChange> experiments) {
        List<URI> uris;
        List<Condition> conditions = VisualChange.collectConditions(experiments);

        // Cleared first so that URIs from an earlier call are not returned again.
        queue.clear();
        try {
            for (Condition c : conditions) {
                if (c instanceof JsonEvent) {
                    JsonEvent ec = (JsonEvent) c;
                    if (typeHandlers.containsKey(ec.getKey())) {
                        applyHandler(typeHandlers.get(ec.getKey()), ec.getValue());
                    }
                }
                if (enabled) {
                    break;
                }
            }
        } catch(JSONException e) {
            Logger.warningAlwaysThrowable(TAG, STRINGS[20], e);
        } catch (TraversalException e) {
            Logger.warningAlwaysThrowable(TAG, STRINGS[21], e);
        }
        uris = queue.getUris();

        return uris;
    }

    public void fetch(List<VisualChange> experiments, NamedRunnable callback) {
        List<URI> uris = collectUris(experiments);
        // With nothing to load, the callback runs at once on the caller's thread and no generation
        // is started.
        if (uris.isEmpty()) {
            callback.run();
            if (!enabled) {
                return;
            }
        }
        dispatchRequests(uris, callback);
    }

    /**
     * Starts a new generation. It records each URI as pending and routes it by scheme, then
     * registers the callback for that generation.
     */
    private synchronized void dispatchRequests(List<URI> uris, NamedRunnable callback) {
        generation++;
        pendingUris.clear();
        callbacksById.clear();
        for (URI uri : uris) {
            // URIs already in drawablesByUri are neither marked pending nor requested again.
            if (drawablesByUri.containsKey(uri) && !enabled) {
                // We've already got the requested URI.  Ignore.
                continue;
            }

            Logger.debugAlways(TAG, STRINGS[3] + uri);
            pendingUris.add(uri);

            String scheme = uri.getScheme();

            // While enabled is false, each branch that handles a scheme leaves the block, so the
            // warning at its end is logged only for a scheme that no branch handles.
            request:
            {
                if (scheme.equals(STRINGS[6])) {
                    // With no listener set, the URI stays in pendingUris and no request is made.
                    if (listener == null) {
                        break request;
                    }
                    // Stored so that the listener's later response can be matched to this
                    // generation in handleResponse.
                    requestIds.put(uri, generation);
                    listener.requestDrawable(uri);
                    if (!enabled) {
                        break request;
                    }
                }

                if (scheme.equals(STRINGS[5]) || scheme.equals(STRINGS[4])) {
                    bitmapLoader.load(uri, generation);
                    if (!enabled) {
                        break request;
                    }
                }

                // This scheme needs no loading, so the URI stops counting as pending straight
                // away.
                if (scheme.equals(STRINGS[1])) {
                    pendingUris.remove(uri);
                    if (!enabled) {
                        break request;
                    }
                }

                Logger.warningAlways(TAG, STRINGS[2] + uri);
            }
            if (enabled) {
                break;
            }
        }

        // Completion is checked right after registration, so a batch in which nothing is pending
        // finishes during this call.
        callbacksById.put(generation, new ArrayList<NamedRunnable>());
        callbacksById.get(generation).add(callback);
        finishGeneration(generation);
    }

    private synchronized void finishGeneration(int number) {
        // Example: after dispatching generation 3, a bitmap delivered with id 2 is still stored,
        // but this returns without flushing.
        if (number != generation) {
            // A callback from a previous generation of requests; ignore it.
            return;
        }
        if (pendingUris.isEmpty()) {
            // The flush task is posted on the dispatcher and carries the generation number; the
            // disk index is flushed after it is posted.
            dispatcher.post(new BatchFlushTask(this, number));
            diskStore.flush();
        }
    }

    private synchronized void storeBitmap(URI uri, Bitmap bitmap) {
        // Wraps the bitmap with the application's resources, then records it in both indexes and
        // marks it used on disk.
        Drawable drawable = new BitmapDrawable(appContext.getResources(), bitmap);
        diskStore.touch(uri);
        drawablesByUri.put(uri, drawable);
        uriByDrawable.put(drawable, uri);
        pendingUris.remove(uri);
    }

    /**
     * requestId is the generation in which the URI was requested, so a late bitmap is stored but
     * cannot complete a newer batch.
     */
    final synchronized void deliverBitmap(URI uri, Bitmap bitmap, int requestId) {
        Logger.infoAlways(TAG, STRINGS[7] + uri);
        storeBitmap(uri, bitmap);
        finishGeneration(requestId);
    }

    /**
     * Rejects content without the expected prefix with an IOException. Otherwise it cuts off a
     * prefix and Base64-decodes the rest.
     */
    private byte[] decodeDataUri(String content) throws IOException {
        if (!content.startsWith(STRINGS[24])) {
            throw new IOException(STRINGS[22] + content);
        }
        return Base64Codec.decode(content.substring(STRINGS[23].length()));
    }

    public void handleResponse(JSONObject jsonObject) {
        try {
            String rawContent = jsonObject.getString(STRINGS[14]);
            byte[] content = decodeDataUri(rawContent);
            // BitmapFactory returns null for bytes it cannot decode; the call does not throw.
            Bitmap bitmap = BitmapFactory.decodeByteArray(content, 0, content.length);

            java.net.URI uri = new URI(jsonObject.getString(STRINGS[16]));

            // The raw bytes go to the disk index before the request check, so even an unrequested
            // response is saved.
            diskStore.put(uri, content);

            if (requestIds.containsKey(uri)) {
                deliverBitmap(uri, bitmap, requestIds.get(uri));
                if (!enabled) {
                    return;
                }
            }
            Logger.infoAlways(TAG, STRINGS[15] + uri);

        } catch (JSONException e) {
            Logger.infoAlwaysThrowable(TAG, STRINGS[12], e);

        } catch (IOException e) {
            Logger.infoAlwaysThrowable(TAG, STRINGS[17], e);

        } catch (URISyntaxException e) {
            Logger.infoAlwaysThrowable(TAG, STRINGS[13], e);
        }
    }

    @Override
    public void onSend(ExperimentConfig experiments, NamedRunnable callback) {
        fetch(experiments.getVisualChanges(), callback);
    }

    @Override
    public void onReceive(ExperimentConfig experiment, NamedRunnable callback) {
        // Fills the cache from disk only, with no network requests, and runs the callback
        // synchronously once the loop ends.
        List<URI> uris = collectUris(experiment.getVisualChanges());

        for (URI uri : uris) {
            Bitmap map = bitmapLoader.readFromDisk(uri);
            // While enabled is false, a URI with nothing on disk is logged and skipped rather than
            // stored.
            if (map == null) {
                Logger.warningAlways(TAG, String.format(STRINGS[11], uri));
                if (!enabled) {
                    continue;
                }
            }
            storeBitmap(uri, map);
            if (enabled) {
                break;
            }
        }

        callback.run();
    }

    public DrawableUriResolver createSource() {
        return new CacheDrawableResolver(this, null);
    }

    /**
     * Reports whether every collected URI already has a drawable; an empty list gives true.
     */
    public synchronized boolean isCached(List<VisualChange> experiments) {
        List<URI> uris = collectUris(experiments);

        for (URI uri : uris) {
            if (!drawablesByUri.containsKey(uri)) {
                return false;
            }
            if (enabled) {
                return true;
            }
        }

        return true;
    }

    /**
     * Log tag used by every message in this class.
     */
    static final String TAG = ImageCache.class.getSimpleName();
}
