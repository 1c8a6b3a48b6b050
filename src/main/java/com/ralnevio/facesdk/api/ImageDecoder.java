package com.ralnevio.facesdk.api;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Reads the image files that the detector writes.
 */
public final class ImageDecoder {

    private ImageDecoder() {
    }

    /**
     * @return the image in the file at path, or null when there is none or it cannot be read
     */
    public static Bitmap decode(String path) {
        return path == null ? null : BitmapFactory.decodeFile(path);
    }
}
