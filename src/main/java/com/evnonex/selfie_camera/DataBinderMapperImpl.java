/*
 * Maps layout ids and view tags to binding classes for the data-binding runtime, covering the
 * single layout template_activity_main, whose root must carry the tag below. Every other id or tag
 * yields null or 0.
 */
package com.evnonex.selfie_camera;

import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.alnoza.templates.databinding.TemplateActivityMainBindingImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's data-binding mapper, in the form a data-binding build generates: its one bound layout
 * is template_activity_main.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
    private static final String TEMPLATE_ACTIVITY_MAIN_TAG = "layout/template_activity_main_0";

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        // A matching id with a different root tag throws rather than returning null, so a layout
        // inflated without the expected tag fails loudly.
        if (layoutId == R.layout.template_activity_main) {
            Object tag = view.getTag();
            if (TEMPLATE_ACTIVITY_MAIN_TAG.equals(tag)) {
                return new TemplateActivityMainBindingImpl(component, view);
            }
            throw new IllegalArgumentException("The tag for template_activity_main is invalid. Received: " + tag);
        }
        return null;
    }

    /**
     * Bindings built from several root views are not supported here, so the result is always null.
     */
    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        return TEMPLATE_ACTIVITY_MAIN_TAG.equals(tag) ? R.layout.template_activity_main : 0;
    }

    @Override
    public String convertBrIdToString(int localId) {
        // Only the _all field id has a name here.
        return localId == BR._all ? "_all" : null;
    }

    @Override
    public List<DataBinderMapper> collectDependencies() {
        return new ArrayList<>();
    }
}
