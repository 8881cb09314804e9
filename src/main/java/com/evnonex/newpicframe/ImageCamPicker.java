package com.evnonex.newpicframe;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.widget.Toast;

import java.io.InputStream;

/**
 * Picks a photo from the gallery for an activity and reads a picked (content or file) Uri back as
 * a bitmap no larger than the screen.
 */
public class ImageCamPicker {
    public static final int REQUEST_GALLERY = 1001;
    private final Activity activity;

    public ImageCamPicker(Activity context, Activity activity) {
        this.activity = activity;
    }

    public void pickFromGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        activity.startActivityForResult(intent, REQUEST_GALLERY);
    }

    /**
     * The photo of a gallery pick this picker started, scaled to the screen; null for any other
     * result, and (saying so) for a photo that can't be read.
     */
    public Bitmap getPickedBitmap(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_GALLERY || resultCode != Activity.RESULT_OK || data == null) {
            return null;
        }
        Bitmap photo = getBitmapFromContentUri(data.getData());
        if (photo == null) {
            Toast.makeText(activity, "Unsupported file..", Toast.LENGTH_SHORT).show();
        }
        return photo;
    }

    /** The middle part of the photo with the proportions of a width x height picture. */
    public static Rect centerCrop(Bitmap photo, int width, int height) {
        float scale = Math.max(width / (float) photo.getWidth(), height / (float) photo.getHeight());
        int cropW = Math.round(width / scale), cropH = Math.round(height / scale);
        return new Rect((photo.getWidth() - cropW) / 2, (photo.getHeight() - cropH) / 2,
                (photo.getWidth() + cropW) / 2, (photo.getHeight() + cropH) / 2);
    }

    /** The picture at the Uri scaled to fit the screen, or null when it can't be read. */
    public Bitmap getBitmapFromContentUri(Uri uri) {
        DisplayMetrics screen = activity.getResources().getDisplayMetrics();
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
                BitmapFactory.decodeStream(in, null, bounds);
            }
            if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
                return null;
            }
            float fit = Math.min(1f, Math.min(screen.widthPixels / (float) bounds.outWidth, screen.heightPixels / (float) bounds.outHeight));
            // Decoded at the largest power-of-two step that still covers the fitted size, then scaled to it.
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            while (fit * options.inSampleSize * 2 <= 1) {
                options.inSampleSize *= 2;
            }
            Bitmap photo;
            try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
                photo = BitmapFactory.decodeStream(in, null, options);
            }
            int width = Math.round(bounds.outWidth * fit), height = Math.round(bounds.outHeight * fit);
            if (photo == null || (photo.getWidth() == width && photo.getHeight() == height)) {
                return photo;
            }
            return Bitmap.createScaledBitmap(photo, width, height, true);
        } catch (Exception e) {
            return null;
        }
    }
}
