/*
 * Serves one category's StickerItem array to a GridView and treats a null array as empty. A cell
 * is inflated only when the GridView offers no convertView to reuse. Every getView call loads the
 * image again through ImageSource, so a reused cell shows its new position's sticker rather than
 * the old one.
 */
package com.evnonex.stickerlib.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.evnonex.stickerlib.R;
import com.evnonex.stickerlib.model.StickerItem;

/**
 * The stickers of one category, for a GridView.
 */
public class StickerAdapter extends BaseAdapter {
    private final StickerItem[] items;
    private final Context context;

    public StickerAdapter(StickerItem[] items, Context context) {
        this.items = items;
        this.context = context;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.length;
    }

    @Override
    public StickerItem getItem(int position) {
        return items[position];
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id, so ids only mean anything while the array stays the
        // same.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reusing convertView saves one inflation per scrolled cell; the image is still set below
        // in both cases.
        View view = convertView != null ? convertView
                : LayoutInflater.from(parent.getContext()).inflate(R.layout.row_sticker_item, parent, false);
        ImageSource.show(context, items[position].getActualitem_url(), (ImageView) view.findViewById(R.id.stickerImage));
        return view;
    }
}
