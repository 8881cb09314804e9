/*
 * Declares the typed view fields of template_activity_main's binding and two static entry points.
 * inflate has DataBindingUtil inflate the layout and return its binding, and bind returns the
 * binding for an already inflated root. Both delegate to DataBindingUtil, which creates the
 * concrete TemplateActivityMainBindingImpl through the mapper it loads.
 */
package com.alnoza.templates.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.alnoza.templates.R;

/**
 * The binding of layout template_activity_main, in the form a data-binding build generates.
 */
public abstract class TemplateActivityMainBinding extends ViewDataBinding {
    @NonNull
    public final RecyclerView rvCategories;

    @NonNull
    public final RecyclerView rvData;

    /**
     * Subclasses pass in the views they located; the fields are set once and never change.
     */
    protected TemplateActivityMainBinding(Object _bindingComponent, View _root, int _localFieldCount,
                                          RecyclerView rvCategories, RecyclerView rvData) {
        super(_bindingComponent, _root, _localFieldCount);
        this.rvCategories = rvCategories;
        this.rvData = rvData;
    }

    @NonNull
    public static TemplateActivityMainBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return DataBindingUtil.inflate(inflater, R.layout.template_activity_main, root, attachToRoot);
    }

    @NonNull
    public static TemplateActivityMainBinding bind(@NonNull View view) {
        return DataBindingUtil.bind(view);
    }
}
