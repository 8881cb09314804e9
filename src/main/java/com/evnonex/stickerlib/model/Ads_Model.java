package com.evnonex.stickerlib.model;

import java.io.Serializable;

/**
 * One ad placement of the catalogue: its id, type and target URL.
 */
public class Ads_Model implements Serializable {
    private int id;
    private String type;
    private String url;

    public Ads_Model(int id, String type, String url) {
        this.id = id;
        this.type = type;
        this.url = url;
    }

    public int getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }
}
