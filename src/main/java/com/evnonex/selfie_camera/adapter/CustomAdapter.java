/*
 * Binds one RecyclerView item per title, taking the picture and description at the same index from
 * the given arrays; the type string picks one of the two item layouts for every item.
 */
package com.evnonex.selfie_camera.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evnonex.selfie_camera.R;

/**
 * The home screen's lists: "apps_templates" rows (picture, title, description) and
 * "advertise_templates" cards (picture, title).
 */
public class CustomAdapter extends RecyclerView.Adapter<CustomAdapter.RowHolder> {
    private final Context context;
    private final TypedArray images;
    private final String[] titles;
    private final String[] descriptions;
    private final boolean rows;

    public CustomAdapter(Context context, TypedArray images, String[] titles, String[] descriptions, String type) {
        this.context = context;
        this.images = images;
        this.titles = titles;
        this.descriptions = descriptions;
        // Only the exact string apps_templates selects rows; any other type, null included, gives
        // cards.
        this.rows = "apps_templates".equals(type);
    }

    @NonNull
    @Override
    public RowHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        int layout = rows ? R.layout.row_apps_template : R.layout.row_advertise_template;
        return new RowHolder(LayoutInflater.from(context).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RowHolder holder, int position) {
        holder.image.setImageResource(images.getResourceId(position, 0));
        holder.title.setText(titles[position]);
        // A layout without a templateDescription view leaves description null, so its items skip
        // the text and never read the descriptions array.
        if (holder.description != null) {
            holder.description.setText(descriptions[position]);
        }
    }

    @Override
    public int getItemCount() {
        // The count comes from titles alone, so images and descriptions must be at least as long.
        return titles.length;
    }

    static class RowHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView title;
        final TextView description;

        /**
         * Views are looked up once per holder and reused on every bind.
         */
        RowHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.templateImage);
            title = itemView.findViewById(R.id.templateTitle);
            description = itemView.findViewById(R.id.templateDescription);
        }
    }
}
