/*
 * Data holder for one downloaded image: the category id it belongs to, its source URL, its image
 * type code and its raw bytes. The sync services fill it through the setters and pass it to the
 * database layer for insertion.
 */
package com.evnonex.stickerlib.model;

public class ImageModel {
    private int cat_id;
    private String url;
    private int type;
    private byte[] imageBytes;

    public ImageModel(int cat_id, String url, int type, byte[] imagebytes) {
        this.cat_id = cat_id;
        this.url = url;
        this.type = type;
        this.imageBytes = imagebytes;
    }

    public ImageModel() {
    }

    public int getCat_id() {
        return cat_id;
    }

    /**
     * Returns the held array itself, so changes made by the caller reach this model.
     */
    public byte[] getImageBytes() {
        return imageBytes;
    }

    public int getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public void setCat_id(int cat_id) {
        this.cat_id = cat_id;
    }

    public void setImageBytes(byte[] imageBytes) {
        this.imageBytes = imageBytes;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
