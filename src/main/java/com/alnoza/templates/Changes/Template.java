package com.alnoza.templates.Changes;

/**
 * One template: its thumbnail (drawable, a full URL), its preview and its metafile (paths under
 * the catalogue's base URL). The metafile is the template picture; its transparent area is where
 * the user's photo shows.
 */
public class Template {
    private String drawable;
    private String preview;
    private String metafile;

    public String getDrawable() {
        return drawable;
    }

    public String getPreview() {
        return preview;
    }

    public String getMetafile() {
        return metafile;
    }
}
