/*
 * Wraps the static calls of the legacy android.hardware.Camera API in instance methods. The facing
 * checks scan every camera id, and getCameraDisplayOrientation combines the screen rotation with
 * the chosen camera's sensor orientation, which it reads through getCameraInfo.
 */
package com.evnonex.selfie_camera.camera;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.view.Surface;

/**
 * The device's cameras: which ones exist, opening one, and how its picture must be turned for the
 * screen.
 */
public class CameraHelper {

    /** A camera's facing and sensor orientation. */
    public static class CameraInfo2 {
        public int facing;
        public int orientation;
    }

    public CameraHelper(Context context) {
    }

    public int getNumberOfCameras() {
        return Camera.getNumberOfCameras();
    }

    public Camera openCamera(int id) {
        return Camera.open(id);
    }

    /**
     * Scans ids 0 to count-1 with one reused info object and stops at the first camera with that
     * facing; with no cameras it returns false.
     */
    private boolean hasCamera(int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int id = 0; id < getNumberOfCameras(); id++) {
            Camera.getCameraInfo(id, info);
            if (info.facing == facing) {
                return true;
            }
        }
        return false;
    }

    public boolean hasFrontCamera() {
        return hasCamera(Camera.CameraInfo.CAMERA_FACING_FRONT);
    }

    public boolean hasBackCamera() {
        return hasCamera(Camera.CameraInfo.CAMERA_FACING_BACK);
    }

    public void getCameraInfo(int cameraId, CameraInfo2 cameraInfo) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        cameraInfo.facing = info.facing;
        cameraInfo.orientation = info.orientation;
    }

    /** Degrees the camera's picture turns to stand upright on the screen as it is held. */
    public int getCameraDisplayOrientation(Activity activity, int cameraId) {
        // Maps the display rotation constant to degrees; ROTATION_0 and anything unlisted count as
        // 0.
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        int degrees = 0;
        switch (rotation) {
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
            default:
                break;
        }
        CameraInfo2 info = new CameraInfo2();
        getCameraInfo(cameraId, info);
        // Front cameras add the screen's degrees and back cameras subtract them: a front sensor at
        // 270 held at 90 gives 0, and a back sensor at 90 held at 270 gives (90 - 270 + 360) % 360
        // = 180; the added 360 keeps the result non-negative.
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            return (info.orientation + degrees) % 360;
        }
        return (info.orientation - degrees + 360) % 360;
    }
}
