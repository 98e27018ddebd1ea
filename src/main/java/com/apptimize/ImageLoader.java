package com.apptimize;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.StrictMode;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URLConnection;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.Set;
import java.util.concurrent.ExecutorService;

/**
 * Wraps the logic required to retrieve a bitmap from the web.
 */
public class ImageLoader {

    private ExecutorService executor;
    private BitmapListener listener;
    private final NetworkMonitor connectivity;
    Context context;
    private final DiskIndex cacheIndex;

    private static final String TAG = ImageLoader.class.getSimpleName();

    private static final String[] strings = decode("", "", "", "", "", "", "", "", "");

    // Strings are stored XOR-encoded with a repeating five-value key
    private static String[] decode(String... encoded) {
        final int[] key = {23, 27, 3, 23, 11};
        String[] decoded = new String[encoded.length];
        for (int i = 0; i < encoded.length; i++) {
            char[] chars = encoded[i].toCharArray();
            for (int j = 0; j < chars.length; j++) {
                chars[j] = (char) (chars[j] ^ key[j % key.length]);
            }
            decoded[i] = new String(chars).intern();
        }
        return decoded;
    }

    /**
     * Create a new image loader that notifies the provided listener when a
     * bitmap is available, and schedules creation of the cache directory.
     * @param listener listener to call when a bitmap has been loaded.
     */
    public ImageLoader(BitmapListener listener, Context context, ExecutorService executor,
                       NetworkMonitor connectivity, DiskIndex cacheIndex) {
        this.listener = listener;
        this.context = context;
        this.executor = executor;
        this.connectivity = connectivity;
        this.cacheIndex = cacheIndex;

        executor.submit(new CacheDirTask(this));
    }

    /**
     * Load a bitmap and notify the listener when complete.
     */
    public void load(URI uri, int test) {
        executor.submit(new LoadTask(this, uri, test));
    }

    /**
     * Load an image, trying the disk cache first for remote URIs, and notify
     * the listener when a bitmap is available.
     * 
     * Note: Do not call this from the main thread!
     */
    void loadInto(URI url, int test) {
        Bitmap bitmap = null;

        // first try the cache
        if (isRemote(url)) {
            bitmap = readFromDisk(url);
            if (bitmap != null) {
                cacheIndex.record(url);
                listener.onBitmapLoaded(url, bitmap, test);
                return;
            }
        }

        //grab the image from network
        bitmap = fetchBitmap(url);

        //notify listener
        if (bitmap != null) {
            cacheIndex.record(url);
            listener.onBitmapLoaded(url, bitmap, test);
        }
    }

    private Bitmap fetchBitmap(URI url) {
        if (connectivity.isOffline()) {
            Logger.debug(TAG, strings[4] + url);
            return null;
        }
        if (cacheIndex.contains(url)) {
            cacheIndex.touch(url);
            return readFromDisk(url);
        }
        URLConnection connection;
        try {
            DeviceInfo.setThreadStatsTag();
            connection = url.toURL().openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.connect();
            InputStream in = new BufferedInputStream(connection.getInputStream());
            byte[] resourceData = ChecksumUtil.readFully(in);
            writeToDisk(url, resourceData);
            return BitmapFactory.decodeByteArray(resourceData, 0, resourceData.length);
        } catch (MalformedURLException e) {
            Logger.infoAlwaysThrowable(TAG, strings[2], e);
        } catch (SocketTimeoutException e) {
            Logger.infoAlways(TAG, strings[3] + url);
        } catch (IOException e) {
            Logger.warningAlwaysThrowable(TAG, strings[1], e);
        }
        return null;
    }

    /**
     * Read the specified bitmap from disk, or null if it doesn't currently exist.
     */
    public Bitmap readFromDisk(URI url) {
        File localCache = new File(ImageLoader.getCacheDir(context), toFileName(url));

        StrictMode.ThreadPolicy originalPolicy = StrictMode.allowThreadDiskWrites();
        try {
            if (!localCache.exists()) {
                return null;
            }

            InputStream in = null;
            try {
                in = new BufferedInputStream(new FileInputStream(localCache));
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                in.close();
                return bitmap;
            } catch (Exception e) {
                Logger.infoAlwaysThrowable(TAG, strings[0] + url, e);
                try {
                    if (in != null) {
                        in.close();
                    }
                } catch (Exception nestedException) {
                    // Can't do anything to cleanly close this internal stream
                }
                return null;
            }
        } finally {
            StrictMode.setThreadPolicy(originalPolicy);
        }
    }

    /**
     * Write the specified bitmap data to disk.
     */
    public void writeToDisk(URI url, byte[] data) {
        File localCache = new File(ImageLoader.getCacheDir(context), toFileName(url));
        try {
            StrictMode.ThreadPolicy originalPolicy = StrictMode.allowThreadDiskWrites();
            try {
                FileChannel channel = new FileOutputStream(localCache).getChannel();
                try {
                    channel.write(ByteBuffer.wrap(data));
                } finally {
                    channel.close();
                }
            } finally {
                StrictMode.setThreadPolicy(originalPolicy);
            }
        } catch (Exception e) {
            Logger.infoAlwaysThrowable(TAG, strings[8] + url, e);
        }
    }

    /**
     * @return true if the uri is remote, false otherwise
     */
    public boolean isRemote(URI uri) {
        String scheme = uri.getScheme();
        return scheme.equals(strings[7]) || scheme.equals(strings[6]);
    }

    /**
     * Get the directory used for caching, may access the filesystem but will be permitted
     * on the main thread.
     */
    public static File getCacheDir(Context context) {
        StrictMode.ThreadPolicy originalPolicy = StrictMode.allowThreadDiskWrites();
        try {
            return new File(context.getFilesDir().getPath(), strings[5]);
        } finally {
            StrictMode.setThreadPolicy(originalPolicy);
        }
    }

    final void createCacheDir() {
        StrictMode.ThreadPolicy originalPolicy = StrictMode.allowThreadDiskWrites();
        try {
            getCacheDir(context).mkdir();
        } finally {
            StrictMode.setThreadPolicy(originalPolicy);
        }
    }

    /**
     * @return an ideally unique file name suitable for the current file system.
     */
    String toFileName(URI url) {
        return url.toString().replace('/', '_');
    }

    /**
     * Given a set of URLs, preload all of them that need to be fetched.
     */
    public void preload(Set<URI> preloadURLs) {
        executor.submit(new PreloadTask(this, preloadURLs));
    }
  
}
