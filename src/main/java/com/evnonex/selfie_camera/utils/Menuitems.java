package com.evnonex.selfie_camera.utils;

/**
 * An entry of the launcher's menu: its title and icon.
 */
public class Menuitems {
    private final String title;
    private final int icon;

    public Menuitems(String title, int icon) {
        this.title = title;
        this.icon = icon;
    }

    public String getTitle() {
        return title;
    }

    public int getIcon() {
        return icon;
    }
}
