package com.apptimize;

import android.graphics.Rect;

import java.io.ByteArrayOutputStream;

// A JPEG made by ImageCompressor: the bytes, the part of the scaled image they show, and
// the scale from the original to the scaled image.
class CompressedResult {
    static boolean debug;

    final ImageCompressor owner;
    ByteArrayOutputStream output;
    Rect bounds;
    double scale;
    boolean fullImage;

    CompressedResult(ImageCompressor compressor) {
        owner = compressor;
    }

    byte[] toByteArray() {
        return output.toByteArray();
    }
}
