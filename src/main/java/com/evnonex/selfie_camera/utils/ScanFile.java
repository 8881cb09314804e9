package com.evnonex.selfie_camera.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;

import com.evnonex.photoeditorformen.util.ImageFiles;

import java.io.File;
import java.io.IOException;

/**
 * Saving the camera's pictures: into the gallery, or as a plain file, and telling the gallery.
 */
public class ScanFile {
    private final Context context;

    public ScanFile(Context context) {
        this.context = context;
    }

    /** Asks the media scanner to index the file (the count is how many were saved). */
    public void refreshGallery(Context context, String path, int count) {
        MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
    }

    public Uri saveImagetoGallery(String folder, Bitmap bitmap, String name, Context context) {
        return ImageFiles.saveImagetoGallery(context, folder, bitmap, name);
    }

    public Uri saveImagetoGallery2(String folder, Bitmap bitmap, String name) {
        return ImageFiles.saveImagetoGallery(context, folder, bitmap, name);
    }

    /** Saves a JPEG named fileName in the external storage's root; its path, or null. */
    public static String saveImageToSdcard(String fileName, int quality, Bitmap bitmap, Context context) {
        try {
            return ImageFiles.save(Environment.getExternalStorageDirectory(), fileName, bitmap, Bitmap.CompressFormat.JPEG, quality);
        } catch (IOException e) {
            return null;
        }
    }

    public void deleteRecursiveFile(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursiveFile(child);
            }
        }
        file.delete();
    }
}
