/*
 * Scans a bitmap row by row and returns the smallest rectangle that holds every pixel whose alpha,
 * red, green or blue channel differs from the top-left pixel's by more than TOLERANCE. Each row is
 * copied into one reused buffer. The result is null when the image has no pixels or is all
 * background.
 */
package com.apptimize;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;

// Finds the part of an image that differs from its background (the colour of the top left
// pixel); null when the whole image is background.
class EdgeDetector {
    /**
     * A channel must differ by more than this, so a difference of exactly 16 still counts as
     * background.
     */
    static final int TOLERANCE = 16;

    Rect detectBounds(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (width == 0 || height == 0) {
            return null;
        }
        int background = bitmap.getPixel(0, 0);
        int[] row = new int[width];
        // left and top start past the image and right and bottom start before it, so the first
        // differing pixel sets all four; right stays -1 when none is found.
        int left = width, top = height, right = -1, bottom = -1;
        for (int y = 0; y < height; y++) {
            bitmap.getPixels(row, 0, width, 0, y, width, 1);
            for (int x = 0; x < width; x++) {
                if (differs(row[x], background)) {
                    left = Math.min(left, x);
                    right = Math.max(right, x);
                    top = Math.min(top, y);
                    // Rows are visited in increasing y, so the last differing row seen is the
                    // lowest one.
                    bottom = y;
                }
            }
        }
        if (right < 0) {
            return null;
        }
        // Rect's right and bottom are exclusive, hence the +1: a single differing pixel at (3, 5)
        // gives Rect(3, 5, 4, 6).
        return new Rect(left, top, right + 1, bottom + 1);
    }

    private static boolean differs(int a, int b) {
        return Math.abs(Color.alpha(a) - Color.alpha(b)) > TOLERANCE
                || Math.abs(Color.red(a) - Color.red(b)) > TOLERANCE
                || Math.abs(Color.green(a) - Color.green(b)) > TOLERANCE
                || Math.abs(Color.blue(a) - Color.blue(b)) > TOLERANCE;
    }
}
