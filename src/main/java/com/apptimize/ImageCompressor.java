/*
 * Rescales bitmaps so that their longer side becomes 700 px, then JPEG-encodes them. The image is
 * either encoded whole or first cropped to bounds found by EdgeDetector. Each result records the
 * encoded bytes, the scale factor, the bounds in scaled coordinates and whether the whole image
 * was kept.
 */
package com.apptimize;

import android.graphics.Bitmap;
import android.graphics.Rect;

import java.io.ByteArrayOutputStream;

public class ImageCompressor
{
    private EdgeDetector detector;
    
    public ImageCompressor() {
        this.detector = new EdgeDetector();
    }
    
    private double scaleFactor(final Bitmap bitmap) {
        // Example: 1400x700 gives 0.5 and 350x500 gives 2.0, so small images are enlarged too.
        return 700.0 / Math.max(bitmap.getWidth(), bitmap.getHeight());
    }
    
    private Bitmap scaleBitmap(final Bitmap bitmap, final double n) {
        // Adding 0.5 rounds to the nearest pixel, e.g. 0.5*701=350.5 becomes 351.
        return Bitmap.createScaledBitmap(bitmap, (int)(n * bitmap.getWidth() + 0.5), (int)(n * bitmap.getHeight() + 0.5), true);
    }
    
    private CompressedResult buildResult(final Bitmap bitmap, final double scale, final Rect bounds, final boolean fullImage, final int n) {
        final ByteArrayOutputStream output = new ByteArrayOutputStream();
        // JPEG quality ranges from 0 to 100; callers here pass 30, 80 or a fixed 80.
        bitmap.compress(Bitmap.CompressFormat.JPEG, n, output);
        final CompressedResult compressedResult = new CompressedResult(this);
        compressedResult.output = output;
        compressedResult.bounds = bounds;
        compressedResult.scale = scale;
        compressedResult.fullImage = fullImage;
        return compressedResult;
    }
    
    public CompressedResult compress(final Bitmap bitmap, final boolean lowQuality) {
        final boolean debug = CompressedResult.debug;
        final double scaleFactor = this.scaleFactor(bitmap);
        int quality;
        if (lowQuality) {
            quality = 30;
        }
        else {
            quality = 80;
        }
        final Bitmap scaleBitmap = this.scaleBitmap(bitmap, scaleFactor);
        // Bounds cover the whole scaled bitmap, and fullImage is true.
        final CompressedResult buildResult = this.buildResult(scaleBitmap, scaleFactor, new Rect(0, 0, scaleBitmap.getWidth(), scaleBitmap.getHeight()), true, quality);
        if (debug) {
            NamedRunnable.debugMode = (!NamedRunnable.debugMode);
        }
        return buildResult;
    }
    
    public CompressedResult compressCropped(final Bitmap bitmap) {
        final double scaleFactor = this.scaleFactor(bitmap);
        final Bitmap scaleBitmap = this.scaleBitmap(bitmap, scaleFactor);
        // The bounds are measured on the scaled bitmap, so they share the result's coordinate
        // space.
        final Rect bounds = this.detector.detectBounds(scaleBitmap);
        if (bounds == null) {
            // No detected bounds means no result, so callers must handle null.
            return null;
        }
        return this.buildResult(this.cropBitmap(scaleBitmap, bounds), scaleFactor, bounds, false, 80);
    }
    
    private Bitmap cropBitmap(final Bitmap bitmap, final Rect rect) {
        // Converts the Rect edges to a width and height, e.g. left=10 and right=110 give a width
        // of 100.
        return Bitmap.createBitmap(bitmap, rect.left, rect.top, rect.right - rect.left, rect.bottom - rect.top);
    }
}
