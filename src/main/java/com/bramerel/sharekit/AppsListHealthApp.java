package com.bramerel.sharekit;

/**
 * One promoted app of the cross-promotion list (Gson model: the server's list and the cached JSON).
 */
public class AppsListHealthApp {
    private String appName;
    private String iconUrl;

    public String getAppName() {
        return appName;
    }

    public String getIconUrl() {
        return iconUrl;
    }
}
