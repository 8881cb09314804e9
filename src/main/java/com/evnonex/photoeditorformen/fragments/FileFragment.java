/*
 * Gives the editor tools the screen width, the tool-bar colours and bitmap helpers. The fields are
 * filled in onAttach from the context, so they read 0 until the fragment is attached. The save and
 * scale helpers hand the work to ImageFiles and use requireContext, which throws when the fragment
 * is not attached.
 */
package com.evnonex.photoeditorformen.fragments;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.evnonex.photoeditorformen.R;
import com.evnonex.photoeditorformen.util.ImageFiles;

import java.io.IOException;

/**
 * The editor tools' base: screen width, the tool-bar colours and the picture file helpers.
 */
public abstract class FileFragment extends Fragment {
    public int width;
    public int activeColor;
    public int textDeactiveColor;
    public int drawableDeactiveColor;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // This is the screen's width, not the fragment's own width.
        width = context.getResources().getDisplayMetrics().widthPixels;
        activeColor = ContextCompat.getColor(context, R.color.colorAccent);
        textDeactiveColor = ContextCompat.getColor(context, R.color.textColorSecondary);
        // Text and drawables use the same inactive colour resource.
        drawableDeactiveColor = ContextCompat.getColor(context, R.color.textColorSecondary);
    }

    /** Recycles the bitmap unless it is null or already recycled. */
    public void recycleBitmap(@Nullable Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    public Bitmap getScaledBitamp(String path, int size) throws IOException {
        return ImageFiles.getScaledBitmap(requireContext(), path, size);
    }

    /**
     * Android 10+ saving path; EffectFragment.saveResult turns the returned Uri into a string, and
     * null means the save failed.
     */
    public Uri saveImagetoGallery(String folder, Bitmap bitmap, String name) {
        return ImageFiles.saveImagetoGallery(requireContext(), folder, bitmap, name);
    }

    public String saveImageToSdcard(Context context, String folder, int quality, Bitmap bitmap) throws IOException {
        return ImageFiles.saveImageToSdcard(context, folder, quality, bitmap);
    }
}
