/*
 * Loads pictures into bitmaps and writes bitmaps out as image files. getScaledBitmap reads a
 * source twice, once for its size and once to decode it subsampled, then resizes it exactly to the
 * width limit. save is the shared writer: saveImageToSdcard uses it with a random name, and
 * saveImagetoGallery uses it below Android 10, while on Android 10 and later it writes through a
 * MediaStore entry instead. Errors reach the caller as IOException, except in saveImagetoGallery,
 * which returns null.
 */
package com.evnonex.photoeditorformen.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * Reading and saving the editor's pictures, for the editor screen and its tools alike.
 */
public final class ImageFiles {
    private ImageFiles() {
    }

    /**
     * Strings starting with content: or file: are opened through the ContentResolver, which serves
     * both schemes; anything else is taken as a plain filesystem path.
     */
    private static InputStream open(Context context, String path) throws IOException {
        if (path.startsWith("content:") || path.startsWith("file:")) {
            return context.getContentResolver().openInputStream(Uri.parse(path));
        }
        return new FileInputStream(path);
    }

    /** Decodes a file path or content/file Uri, scaled down to at most size pixels wide; null when it can't. */
    public static Bitmap getScaledBitmap(Context context, String path, int size) throws IOException {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        // With inJustDecodeBounds the decode returns no bitmap and only fills outWidth and
        // outHeight; the stream is consumed, so the second pass opens a new one.
        try (InputStream in = open(context, path)) {
            BitmapFactory.decodeStream(in, null, bounds);
        }
        // Non-positive bounds mean the decoder couldn't read the data as an image.
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        // Doubles the sample size while the halved width still reaches size: 4000 wide with size
        // 1000 gives 2, then 4, and stops before 8 because 4000/8 = 500 < 1000. A size of zero or
        // less skips both sampling and scaling, so the picture decodes at full size.
        while (size > 0 && bounds.outWidth / (options.inSampleSize * 2) >= size) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap;
        try (InputStream in = open(context, path)) {
            bitmap = BitmapFactory.decodeStream(in, null, options);
        }
        // Sampling only gets near the limit, so a wider result is resized exactly: 3000×2000 with
        // size 1000 samples by 2 to 1500×1000, then scales to 1000×666, keeping the aspect;
        // Math.max keeps the height at least 1.
        if (bitmap != null && size > 0 && bitmap.getWidth() > size) {
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, size, Math.max(1, bitmap.getHeight() * size / bitmap.getWidth()), true);
            bitmap.recycle();
            bitmap = scaled;
        }
        return bitmap;
    }

    /**
     * Creates the folder if needed and writes the compressed bitmap, replacing any file of that
     * name; returns the absolute path.
     */
    public static String save(File dir, String name, Bitmap bitmap, Bitmap.CompressFormat format, int quality) throws IOException {
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("Can't create " + dir);
        }
        File file = new File(dir, name);
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(format, quality, out);
        }
        return file.getAbsolutePath();
    }

    /** Saves a JPEG into the app's pictures folder of that name; returns its path. */
    public static String saveImageToSdcard(Context context, String folder, int quality, Bitmap bitmap) throws IOException {
        File dir = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), folder);
        // The random UUID in the name gives each save its own file.
        return save(dir, folder + "_" + UUID.randomUUID() + ".jpg", bitmap, Bitmap.CompressFormat.JPEG, quality);
    }

    /** Adds the picture to the gallery (MediaStore on Android 10+, a file below); its Uri, or null. */
    public static Uri saveImagetoGallery(Context context, String folder, Bitmap bitmap, String name) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ContentResolver resolver = context.getContentResolver();
                ContentValues values = new ContentValues();
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, name + ".jpg");
                values.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + File.separator + folder);
                Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                if (uri == null) {
                    return null;
                }
                try (OutputStream out = resolver.openOutputStream(uri)) {
                    if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)) {
                        throw new IOException("Not saved");
                    }
                } catch (Exception e) {
                    resolver.delete(uri, null, null);
                    return null;
                }
                return uri;
            }
            File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), folder);
            return Uri.fromFile(new File(save(dir, name + ".jpg", bitmap, Bitmap.CompressFormat.JPEG, 100)));
        } catch (Exception e) {
            return null;
        }
    }
}
