/*
 * Binds a MasterCategory array to a row of icon views and keeps one selected position, which
 * starts at 0 or at the value passed in. Icons load through ImageSource, which prefers image bytes
 * stored in the database over a download. On a tap, the selection moves to the tapped position and
 * both the old and new rows are rebound so their highlight updates. Only after that is the
 * listener given the position.
 */
package com.evnonex.stickerlib.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evnonex.stickerlib.R;
import com.evnonex.stickerlib.model.MasterCategory;

/**
 * The row of category icons; the selected one is highlighted and a tap reports its position.
 */
public class CatagoryIconsAdapter extends RecyclerView.Adapter<CatagoryIconsAdapter.IconHolder> {

    public interface CatagoryIconsClickListner {
        void catagoryIconClicked(int position);
    }

    private final MasterCategory[] categories;
    private final Context context;
    /**
     * This is the index into categories of the highlighted icon. It is not range-checked, so a
     * value outside 0..length-1 leaves no icon highlighted.
     */
    private int selected;
    private CatagoryIconsClickListner listener;

    public CatagoryIconsAdapter(MasterCategory[] categories, Context context) {
        this(categories, context, 0);
    }

    public CatagoryIconsAdapter(MasterCategory[] categories, Context context, int selected) {
        this.categories = categories;
        this.context = context;
        this.selected = selected;
    }

    public void setOnClickListner(CatagoryIconsClickListner listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public IconHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new IconHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_sticker_category_icon, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull IconHolder holder, int position) {
        ImageSource.show(context, categories[position].getIcon_Image(), holder.icon);
        // The selected state is set on every bind, because a recycled holder may still carry
        // another position's highlight.
        holder.itemView.setSelected(position == selected);
        holder.itemView.setOnClickListener(v -> {
            // The holder's current position is read at tap time rather than the bound position,
            // since items can shift after binding.
            int tapped = holder.getAdapterPosition();
            int previous = selected;
            selected = tapped;
            // Both rows are refreshed. With selected at 2 and a tap on 5, row 2 loses its
            // highlight and row 5 gains it. Tapping the icon that is already selected refreshes
            // that one row twice.
            notifyItemChanged(previous);
            notifyItemChanged(tapped);
            if (listener != null) {
                listener.catagoryIconClicked(tapped);
            }
        });
    }

    @Override
    public int getItemCount() {
        return categories.length;
    }

    static class IconHolder extends RecyclerView.ViewHolder {
        final ImageView icon;

        IconHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.categoryIcon);
        }
    }
}
