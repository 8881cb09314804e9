/*
 * Adapts a list of menu items to rows for a list widget, inflating row_menu_item and filling its
 * icon and title from the item at each position.
 */
package com.evnonex.selfie_camera.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evnonex.selfie_camera.R;
import com.evnonex.selfie_camera.utils.Menuitems;

import java.util.List;

/**
 * The launcher menu's rows: an icon and a title.
 */
public class ListPopupWindowAdapter extends BaseAdapter {
    private final Context context;
    private final List<Menuitems> items;

    public ListPopupWindowAdapter(Context context, List<Menuitems> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Menuitems getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they don't stay fixed when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is, and both of its views are set again, so no old icon
        // or title stays.
        View row = convertView != null ? convertView : LayoutInflater.from(context).inflate(R.layout.row_menu_item, parent, false);
        ((ImageView) row.findViewById(R.id.menuIcon)).setImageResource(items.get(position).getIcon());
        ((TextView) row.findViewById(R.id.menuTitle)).setText(items.get(position).getTitle());
        return row;
    }
}
