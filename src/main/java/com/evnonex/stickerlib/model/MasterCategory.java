/*
 * Holds one category as the master document sends it and as DbDataSource stores it: id, banner and
 * icon image URLs, lock type and sticker count. The field names are the JSON keys that Gson maps
 * onto, with the empty constructor leaving every field at its default. DbDataSource rebuilds rows
 * through the five-argument constructor.
 */
package com.evnonex.stickerlib.model;

import java.io.Serializable;

/**
 * One sticker category: its banner and icon image URLs, lock type (Constants.LOCK_TYPE_*) and
 * sticker count.
 */
public class MasterCategory implements Serializable {
    private int cat_Id;
    private String banner_Image;
    private String icon_Image;
    private int lock;
    private int count;

    public MasterCategory() {
    }

    public MasterCategory(int cat_Id, String banner_Image, String icon_Image, int lock, int count) {
        this.cat_Id = cat_Id;
        this.banner_Image = banner_Image;
        this.icon_Image = icon_Image;
        this.lock = lock;
        this.count = count;
    }

    public int getCat_Id() {
        return cat_Id;
    }

    public String getBanner_Image() {
        return banner_Image;
    }

    public String getIcon_Image() {
        return icon_Image;
    }

    public int getLock() {
        return lock;
    }

    public int getCount() {
        return count;
    }
}
