package com.evnonex.photoeditorformen.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;

import com.evnonex.photoeditorformen.activities.RotateActivity;

/**
 * Starts the rotate screen on a picture (request 69) and reads its answer: RESULT_OK with the output
 * Uri, or RESULT_ERROR with the error.
 */
public class URotate {
    public static final int REQUEST_ROTATE = 69;
    public static final int RESULT_ERROR = 96;
    public static final String EXTRA_INPUT_URI = "com.evnonex.rotate.InputUri";
    public static final String EXTRA_OUTPUT_URI = "com.evnonex.rotate.OutputUri";
    public static final String EXTRA_ERROR = "com.evnonex.rotate.Error";
    public static final String EXTRA_ASPECT_RATIO_X = "com.evnonex.rotate.AspectRatioX";
    public static final String EXTRA_ASPECT_RATIO_Y = "com.evnonex.rotate.AspectRatioY";

    private final Bundle extras = new Bundle();

    private URotate(Uri source, Uri destination) {
        extras.putParcelable(EXTRA_INPUT_URI, source);
        extras.putParcelable(EXTRA_OUTPUT_URI, destination);
    }

    public static URotate of(Uri source, Uri destination) {
        return new URotate(source, destination);
    }

    public URotate withAspectRatio(float x, float y) {
        extras.putFloat(EXTRA_ASPECT_RATIO_X, x);
        extras.putFloat(EXTRA_ASPECT_RATIO_Y, y);
        return this;
    }

    public URotate withOptions(Options options) {
        extras.putAll(options.bundle);
        return this;
    }

    public void start(Activity activity) {
        activity.startActivityForResult(new Intent(activity, RotateActivity.class).putExtras(extras), REQUEST_ROTATE);
    }

    public static Uri getOutput(Intent result) {
        return result.getParcelableExtra(EXTRA_OUTPUT_URI);
    }

    public static Throwable getError(Intent result) {
        return (Throwable) result.getSerializableExtra(EXTRA_ERROR);
    }

    public static class Options {
        public static final String EXTRA_COMPRESSION_FORMAT = "com.evnonex.rotate.CompressionFormat";
        public static final String EXTRA_COMPRESSION_QUALITY = "com.evnonex.rotate.CompressionQuality";
        public static final String EXTRA_HIDE_BOTTOM_CONTROLS = "com.evnonex.rotate.HideBottomControls";
        public static final String EXTRA_FREE_STYLE_CROP = "com.evnonex.rotate.FreeStyleCrop";
        private final Bundle bundle = new Bundle();

        public void setCompressionFormat(Bitmap.CompressFormat format) {
            bundle.putString(EXTRA_COMPRESSION_FORMAT, format.name());
        }

        public void setCompressionQuality(int quality) {
            bundle.putInt(EXTRA_COMPRESSION_QUALITY, quality);
        }

        public void setHideBottomControls(boolean hide) {
            bundle.putBoolean(EXTRA_HIDE_BOTTOM_CONTROLS, hide);
        }

        public void setFreeStyleCropEnabled(boolean enabled) {
            bundle.putBoolean(EXTRA_FREE_STYLE_CROP, enabled);
        }
    }
}
