/*
 * Shows a flat list of MyModel rows and picks the layout from each row's getViewType. Type 1
 * inflates a header whose root is a TextView holding the header name. Any other value inflates an
 * item whose root is an ImageView, into which Picasso loads the drawable URL. Only template rows
 * are clickable, and they report their current adapter position to the listener.
 */
package com.alnoza.templates.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alnoza.templates.R;
import com.alnoza.templates.model.MyModel;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * The template list: a header row per category (view type 1) and a thumbnail per template (2).
 */
public class DataAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final ArrayList<MyModel> rows;
    private final Context context;
    private final RecyclerViewClickListener listener;

    public DataAdapter(ArrayList<MyModel> rows, Context context, RecyclerViewClickListener listener) {
        this.rows = rows;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        return rows.get(position).getViewType();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        int layout = viewType == 1 ? R.layout.row_template_header : R.layout.row_template_item;
        // An anonymous holder is enough because the bound view is reached through itemView alone.
        return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(layout, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        MyModel row = rows.get(position);
        // Any type other than 1 is treated as a template, matching the layout chosen in
        // onCreateViewHolder.
        if (row.getViewType() == 1) {
            ((TextView) holder.itemView).setText(row.getHeaderName());
        } else {
            // Picasso cancels an earlier request for the same ImageView, so a recycled row ends up
            // with its own thumbnail; placeholder and error drawables cover loading and failure.
            Picasso.get().load(row.getDrawable()).placeholder(R.drawable.place_holder).error(R.drawable.error)
                    .into((ImageView) holder.itemView);
            // Holders are pooled by view type, so a header holder never carries a template's click
            // listener.
            holder.itemView.setOnClickListener(v -> listener.onClick(v, holder.getAdapterPosition()));
        }
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }
}
