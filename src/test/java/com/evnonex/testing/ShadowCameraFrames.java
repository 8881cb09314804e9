package com.evnonex.testing;

import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;

/**
 * The device camera for the camera screen's tests: Robolectric's camera hands takePicture an empty
 * picture, so this one hands it the JPEG frame the test gave, and focuses at once.
 */
@Implements(Camera.class)
public class ShadowCameraFrames extends ShadowCamera {
    public static byte[] frame = new byte[0];

    @Implementation
    protected void autoFocus(Camera.AutoFocusCallback callback) {
        callback.onAutoFocus(true, null);
    }

    @Implementation
    @Override
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
        if (shutter != null) {
            shutter.onShutter();
        }
        if (jpeg != null) {
            jpeg.onPictureTaken(frame, null);
        }
    }
}
