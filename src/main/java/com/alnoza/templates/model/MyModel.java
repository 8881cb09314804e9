/*
 * Immutable row value for DataAdapter. A header row uses viewType 1 and headerName. A template row
 * carries its category name, the thumbnail URL in drawable, and its preview and metafile. Every
 * field is set once in the constructor, and the fields that don't apply to a row's kind hold
 * whatever the caller passed.
 */
package com.alnoza.templates.model;

/**
 * A row of the template list: a category header (view type 1) or a template (view type 2).
 */
public class MyModel {
    private final int viewType;
    private final String headerName;
    private final String categoryname;
    private final String drawable;
    private final String preview;
    private final String metafile;
    private final boolean selected;

    public MyModel(int viewType, String headerName, String categoryname, String drawable, String preview, String metafile, boolean selected) {
        this.viewType = viewType;
        this.headerName = headerName;
        this.categoryname = categoryname;
        this.drawable = drawable;
        this.preview = preview;
        this.metafile = metafile;
        this.selected = selected;
    }

    public int getViewType() {
        return viewType;
    }

    public String getHeaderName() {
        return headerName;
    }

    public String getCategoryname() {
        return categoryname;
    }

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
