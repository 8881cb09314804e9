/*
 * Concrete binding for template_activity_main. Its constructor has mapBindings walk the inflated
 * tree into a three-slot array, with the root at 0, rvCategories at 1 and rvData at 2 as
 * sViewsWithIds sets out, and passes the two lists to the superclass. mDirtyFlags records whether
 * a rebind is pending. The layout declares no variables or observed fields, so executeBindings
 * only clears the flag.
 */
package com.alnoza.templates.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.recyclerview.widget.RecyclerView;

import com.alnoza.templates.R;

/**
 * The binding of layout template_activity_main, in the form a data-binding build generates: the
 * layout has no variables, so there is nothing to bind beyond its two views.
 */
public class TemplateActivityMainBindingImpl extends TemplateActivityMainBinding {
    @Nullable
    private static final IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        // The values are slots in the array mapBindings fills; slot 0 is the root, which is why
        // the array size passed is 3.
        sViewsWithIds.put(R.id.rvCategories, 1);
        sViewsWithIds.put(R.id.rvData, 2);
    }

    @NonNull
    private final android.view.ViewGroup mboundView0;
    /**
     * Starts as all ones until invalidateAll in the constructor sets it to 1, marking one pending
     * rebind.
     */
    private long mDirtyFlags = 0xffffffffffffffffL;

    public TemplateActivityMainBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }

    private TemplateActivityMainBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0, (RecyclerView) bindings[1], (RecyclerView) bindings[2]);
        this.mboundView0 = (android.view.ViewGroup) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        // Every method reads or writes mDirtyFlags under this object's lock, since rebinds may be
        // requested off the UI thread.
        synchronized (this) {
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return mDirtyFlags != 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // The layout has no variables, so every id is rejected.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            mDirtyFlags = 0;
        }
    }
}
