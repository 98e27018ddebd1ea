package com.apptimize;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

import java.net.URI;
import java.util.Arrays;
import java.util.concurrent.ScheduledExecutorService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// Captures the activity in front for the dashboard: draws its views into a bitmap, takes the
// activity tree's JSON and sends both, with the screenshot compressed, over the connection.
// Also asks the dashboard for the images the ImageCache cannot fetch itself.
class ScreenCapture {
    static final String TAG = ScreenCapture.class.getSimpleName();
    static final String KEY_TYPE = "type";
    static final String KEY_REQUEST_ID = "requestId";
    static final String KEY_IMAGE = "image";
    static final String KEY_SCALE = "scale";
    static final String KEY_BOUNDS = "bounds";
    static final String KEY_FULL = "fullImage";
    static final String KEY_VIEWS = "views";
    static final String KEY_ACTIVITY = "activity";
    static final String KEY_URI = "uri";
    static final String KEY_LOW_QUALITY = "lowQuality";
    static final String KEY_SCREENSHOT = "screenshot";
    static final String TYPE_HIERARCHY = "viewHierarchy";
    static final String TYPE_SCREENSHOT = "screenshot";
    static final String TYPE_DRAWABLE_REQUEST = "drawableRequest";
    static final long RETRY_DELAY = 200L;

    private final WebConnection connection;
    private final ActivityTracker views;
    private final ScheduledExecutorService executor;
    private final ImageCompressor compressor = new ImageCompressor();
    final DelayedScheduler retryTimer;
    // the options of the capture asked for last
    volatile JSONObject captureSettings = new JSONObject();
    volatile int lastRequestId;
    private int lastHash;

    ScreenCapture(WebConnection connection, ActivityTracker views, ActivityScheduler scheduler,
                  ScheduledExecutorService executor) {
        this.connection = connection;
        this.views = views;
        this.executor = executor;
        this.retryTimer = new DelayedScheduler(executor, new ScheduleCaptureTask(this, scheduler));
    }

    // captures the activity in front (or the next one) with the given options; sent even when
    // it shows the same as the capture sent last
    void capture(JSONObject settings) {
        captureSettings = settings == null ? new JSONObject() : settings;
        synchronized (this) {
            lastHash = 0;
        }
        retryTimer.runNow();
    }

    void requestDrawable(URI uri) {
        JSONObject json = new JSONObject();
        try {
            json.put(KEY_TYPE, TYPE_DRAWABLE_REQUEST);
            json.put(KEY_URI, uri.toString());
        } catch (JSONException e) {
            Logger.warningAlwaysThrowable(TAG, KEY_URI, e);
            return;
        }
        connection.send(json.toString());
    }

    // on the main thread: draws the views and takes the tree's JSON, then leaves the rest to the executor
    static void captureActivity(ScreenCapture owner, Activity activity) {
        View root = activity.getWindow().getDecorView().getRootView();
        if (root.getWidth() == 0 || root.getHeight() == 0) {
            owner.retryTimer.reschedule(RETRY_DELAY);
            return;
        }
        Bitmap bitmap = BitmapUtil.createBitmap(activity.getResources().getDisplayMetrics(),
                root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        if (owner.captureSettings.optBoolean(KEY_SCREENSHOT)) {
            owner.executor.execute(new ScreenshotSaveTask(owner, activity, bitmap));
            return;
        }
        JSONArray views = new JSONArray();
        try {
            views.put(owner.views.toJson());
        } catch (JSONException e) {
            Logger.warningAlwaysThrowable(TAG, KEY_VIEWS, e);
            return;
        }
        owner.executor.execute(new ViewHierarchyTask(owner, bitmap, views));
    }

    // the message for one capture, or null when it shows the same as the one sent last
    static JSONObject buildViewHierarchy(ScreenCapture owner, Bitmap bitmap, Object settings, int requestId,
                                         JSONArray views) throws CaptureException {
        if (bitmap == null || bitmap.isRecycled() || views.length() == 0) {
            throw new CaptureException(TYPE_HIERARCHY);
        }
        boolean lowQuality = settings instanceof JSONObject && ((JSONObject) settings).optBoolean(KEY_LOW_QUALITY);
        CompressedResult shot = owner.compressor.compress(bitmap, lowQuality);
        byte[] image = shot.toByteArray();
        int hash = 31 * views.toString().hashCode() + Arrays.hashCode(image);
        synchronized (owner) {
            if (hash == owner.lastHash) {
                return null;
            }
            owner.lastHash = hash;
        }
        try {
            JSONObject json = new JSONObject();
            json.put(KEY_TYPE, TYPE_HIERARCHY);
            json.put(KEY_REQUEST_ID, requestId);
            json.put(KEY_SCALE, shot.scale);
            json.put(KEY_IMAGE, Base64Codec.encode(image));
            json.put(KEY_VIEWS, views);
            return json;
        } catch (JSONException e) {
            throw new CaptureException(e.getMessage());
        }
    }

    static void sendHierarchy(ScreenCapture owner, JSONObject hierarchy) {
        owner.connection.send(hierarchy.toString());
    }

    // sends a screenshot: the whole (cropped to `crop` if given) image, or only its content
    static void saveScreenshot(ScreenCapture owner, Activity activity, Bitmap bitmap, Rect crop, boolean fullImage) {
        Bitmap source = crop == null ? bitmap
                : Bitmap.createBitmap(bitmap, crop.left, crop.top, crop.width(), crop.height());
        CompressedResult shot = fullImage ? owner.compressor.compress(source, false)
                : owner.compressor.compressCropped(source);
        if (shot == null) {
            return;
        }
        try {
            JSONObject json = new JSONObject();
            json.put(KEY_TYPE, TYPE_SCREENSHOT);
            json.put(KEY_ACTIVITY, activity.getClass().getName());
            json.put(KEY_SCALE, shot.scale);
            json.put(KEY_FULL, shot.fullImage);
            json.put(KEY_BOUNDS, new JSONArray().put(shot.bounds.left).put(shot.bounds.top)
                    .put(shot.bounds.right).put(shot.bounds.bottom));
            json.put(KEY_IMAGE, Base64Codec.encode(shot.toByteArray()));
            owner.connection.send(json.toString());
        } catch (JSONException e) {
            Logger.warningAlwaysThrowable(TAG, KEY_IMAGE, e);
        }
    }
}
