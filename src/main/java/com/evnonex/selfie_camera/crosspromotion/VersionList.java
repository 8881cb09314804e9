package com.evnonex.selfie_camera.crosspromotion;

/**
 * The current versions of the app and of the promoted-apps list (Gson model).
 */
public class VersionList {
    private int photoVersion;
    private int healthwVersion;

    public int getPhotoVersion() {
        return photoVersion;
    }

    public int getHealthwVersion() {
        return healthwVersion;
    }
}
