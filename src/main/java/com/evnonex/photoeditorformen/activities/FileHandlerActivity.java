package com.evnonex.photoeditorformen.activities;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;

import com.bramerel.sharekit.InterstitiaAdBackUp;
import com.evnonex.photoeditorformen.util.ImageFiles;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

/**
 * The editor's base screen: the screen size and the picture file helpers its tools share.
 */
public abstract class FileHandlerActivity extends InterstitiaAdBackUp {
    // Screen size in pixels.
    public int width;
    public int height;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        width = metrics.widthPixels;
        height = metrics.heightPixels;
        super.onCreate(savedInstanceState);
    }

    public Bitmap getScaledBitamp(String path, int size) throws IOException {
        return ImageFiles.getScaledBitmap(this, path, size);
    }

    /** Saves a PNG into the folder; returns its path. */
    public String saveBitmap(String dir, Bitmap bitmap) throws IOException {
        return ImageFiles.save(new File(dir), "temp_" + UUID.randomUUID() + ".png", bitmap, Bitmap.CompressFormat.PNG, 100);
    }

    public String saveImageToSdcard(Context context, String folder, int quality, Bitmap bitmap) throws IOException {
        return ImageFiles.saveImageToSdcard(context, folder, quality, bitmap);
    }

    public void deleteFolder(File folder) {
        File[] children = folder.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFolder(child);
            }
        }
        folder.delete();
    }

    /** After a backup ad the editor simply stays where it was. */
    @Override
    public void onDismissBackUpAds() {
    }
}
