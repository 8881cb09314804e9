package com.evnonex.photoeditorformen.fragments;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;

import com.evnonex.photoeditorformen.util.AppUtils;

import java.util.UUID;

/**
 * What the crop and filter tools share: reading the picture they were given (srcUri on Android 10+,
 * srcPath below) and saving their result the way Adjust and Blur do (a gallery Uri on Android 10+,
 * a file path below).
 */
public abstract class EffectFragment extends FileFragment {

    protected Bitmap loadSource() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                try (ParcelFileDescriptor descriptor = requireActivity().getContentResolver()
                        .openFileDescriptor(Uri.parse(getArguments().getString("srcUri")), "r")) {
                    return BitmapFactory.decodeFileDescriptor(descriptor.getFileDescriptor());
                }
            }
            return BitmapFactory.decodeFile(getArguments().getString("srcPath"));
        } catch (Exception e) {
            return null;
        }
    }

    /** Saves the result; its Uri string or path, or null when it could not be saved. */
    protected String saveResult(Bitmap result, String name) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                Uri uri = saveImagetoGallery(AppUtils.APP_NAME, result, name + UUID.randomUUID());
                return uri == null ? null : uri.toString();
            }
            return saveImageToSdcard(requireActivity(), name, 100, result);
        } catch (Exception e) {
            return null;
        }
    }

    protected void close() {
        requireActivity().getSupportFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
    }
}
