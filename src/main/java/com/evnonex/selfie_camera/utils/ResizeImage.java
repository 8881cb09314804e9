package com.evnonex.selfie_camera.utils;

import android.graphics.Bitmap;

/**
 * Bitmap helpers for the preview.
 */
public class ResizeImage {

    /** A mutable copy of the bitmap (the source stays as it was). */
    public static Bitmap convertToMutable(Bitmap bitmap) {
        return bitmap.copy(Bitmap.Config.ARGB_8888, true);
    }
}
