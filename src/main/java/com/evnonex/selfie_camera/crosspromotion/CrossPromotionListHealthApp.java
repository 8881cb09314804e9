package com.evnonex.selfie_camera.crosspromotion;

import com.bramerel.sharekit.AppsListHealthApp;

import java.util.List;

/**
 * The promoted apps and the list's version (Gson model of the cross-promotion document).
 */
public class CrossPromotionListHealthApp {
    private List<AppsListHealthApp> appsList;
    private int healthWVersion;

    public List<AppsListHealthApp> getAppsList() {
        return appsList;
    }

    public int getHealthWVersion() {
        return healthWVersion;
    }
}
