/*
 * Binds each CatModel to a chip whose whole item view is a TextView, showing its selected state
 * through setSelected and a white or secondary text colour. Taps go to the listener with the
 * adapter position. The adapter never changes selection itself, so the listener's owner must
 * update the CatModel flags and notify the adapter for the highlight to move.
 */
package com.alnoza.templates.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.alnoza.templates.R;
import com.alnoza.templates.model.CatModel;

import java.util.ArrayList;

/**
 * The category chips; the selected one is highlighted.
 */
public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.ChipHolder> {
    private final ArrayList<CatModel> categories;
    private final Context context;
    private final RecyclerViewClickListener listener;

    public CategoryAdapter(ArrayList<CatModel> categories, Context context, RecyclerViewClickListener listener) {
        this.categories = categories;
        this.context = context;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ChipHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ChipHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_template_category, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ChipHolder holder, int position) {
        CatModel category = categories.get(position);
        holder.name.setText(category.getName());
        holder.name.setSelected(category.isSelected());
        holder.name.setTextColor(ContextCompat.getColor(context, category.isSelected() ? R.color.white : R.color.textColorSecondary));
        // The position is read at click time so it stays correct after rows move; during a pending
        // layout it can be RecyclerView.NO_POSITION (-1).
        holder.itemView.setOnClickListener(v -> listener.onClick(v, holder.getAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    static class ChipHolder extends RecyclerView.ViewHolder {
        final TextView name;

        ChipHolder(View itemView) {
            super(itemView);
            // The row layout's root must be a TextView or this cast throws.
            name = (TextView) itemView;
        }
    }
}
