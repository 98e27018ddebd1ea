package com.apptimize;

import android.graphics.Bitmap;

import java.net.URI;

// Hands the bitmaps the loader fetched to the cache.
class BitmapListener {
    final ImageCache owner;

    BitmapListener(ImageCache cache, Void unused) {
        owner = cache;
    }

    void onBitmapLoaded(URI uri, Bitmap bitmap, int requestId) {
        owner.deliverBitmap(uri, bitmap, requestId);
    }
}
