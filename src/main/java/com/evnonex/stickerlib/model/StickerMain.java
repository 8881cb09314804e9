/*
 * Holds one category's numeric id with its array of sticker items, both read back through getters.
 */
package com.evnonex.stickerlib.model;

import java.io.Serializable;

/**
 * The stickers of one category.
 */
public class StickerMain implements Serializable {
    private int cat_id;
    private StickerItem[] items;

    public int getCat_id() {
        return cat_id;
    }

    public StickerItem[] getItems() {
        return items;
    }
}
