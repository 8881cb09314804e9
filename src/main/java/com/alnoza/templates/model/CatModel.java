/*
 * Holds a chip's name, fixed at construction, and a selected flag that can change and that
 * CategoryAdapter reads to highlight the chip.
 */
package com.alnoza.templates.model;

/**
 * A category chip of the template picker.
 */
public class CatModel {
    private boolean selected;
    private final String name;

    public CatModel(boolean selected, String name) {
        this.selected = selected;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
