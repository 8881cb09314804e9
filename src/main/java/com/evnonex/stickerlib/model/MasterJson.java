/*
 * This is the Gson-parsed body of stickers/master.json: version, type, category count, and the
 * arrays of categories and ads. There are no setters, so Gson fills the fields from JSON keys with
 * matching names. Keys missing from the document leave null or 0.
 */
package com.evnonex.stickerlib.model;

import java.io.Serializable;

/**
 * The sticker catalogue's master document: version "v_<categories>_<ads>", categories and ads.
 */
public class MasterJson implements Serializable {
    private String version;
    private String type;
    private int category_count;
    private MasterCategory[] categories;
    private Ads_Model[] ads;

    public String getVersion() {
        return version;
    }

    public String getType() {
        return type;
    }

    public int getCategory_count() {
        return category_count;
    }

    public MasterCategory[] getCategories() {
        return categories;
    }

    public Ads_Model[] getAds() {
        return ads;
    }
}
