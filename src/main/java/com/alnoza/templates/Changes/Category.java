/*
 * Holds one category's name and its Template list as Gson fills them; the no-argument constructor
 * and setters also let callers build it field by field.
 */
package com.alnoza.templates.Changes;

import java.util.List;

/**
 * One template category and its templates (Gson model).
 */
public class Category {
    private String catName;
    private List<Template> templates;

    public Category() {
    }

    public String getCatName() {
        return catName;
    }

    public void setCatName(String catName) {
        this.catName = catName;
    }

    public List<Template> getTemplates() {
        return templates;
    }

    public void setTemplates(List<Template> templates) {
        this.templates = templates;
    }
}
