package com.alnoza.templates.Changes;

import java.util.List;

/**
 * The template catalogue: the base URL of its files and its categories (Gson model).
 */
public class MasterTemplate {
    private String baseurl;
    private List<Category> categories;

    public String getBaseurl() {
        return baseurl;
    }

    public List<Category> getCategories() {
        return categories;
    }
}
