/*
 * Shows one row per language name, with the flag at the same index, and keeps one chosen index
 * shared by all rows. A click applies the locale code at that index and rebinds every row, so only
 * the chosen row is drawn selected.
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

import com.bramerel.sharekit.CommonMethods;
import com.evnonex.selfie_camera.R;

/**
 * The language list: a flag and a name per language; choosing a row applies that language
 * (languagecodes beside languagenames) and marks the row.
 */
public class LanguageAdapter extends RecyclerView.Adapter<LanguageAdapter.LanguageHolder> {
    private final String[] names;
    private final TypedArray flags;
    private final Context context;
    private final String[] codes;
    /**
     * -1 means no row is marked yet.
     */
    private int chosen = -1;

    public LanguageAdapter(String[] names, TypedArray flags, Context context) {
        this.names = names;
        this.flags = flags;
        this.context = context;
        // Codes are matched to names by index, so languagecodes must follow the order of the names
        // passed in.
        this.codes = context.getResources().getStringArray(R.array.languagecodes);
    }

    @NonNull
    @Override
    public LanguageHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new LanguageHolder(LayoutInflater.from(context).inflate(R.layout.row_language, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull LanguageHolder holder, int position) {
        holder.flag.setImageResource(flags.getResourceId(position, 0));
        holder.name.setText(names[position]);
        holder.itemView.setSelected(position == chosen);
        holder.itemView.setOnClickListener(v -> {
            // The holder's current position is read at click time, since the position it was bound
            // with can be out of date after changes.
            chosen = holder.getAdapterPosition();
            new CommonMethods(context).updateLocale(codes[chosen]);
            // Rebinding all rows clears the old mark as well as setting the new one.
            notifyDataSetChanged();
        });
    }

    @Override
    public int getItemCount() {
        return names.length;
    }

    static class LanguageHolder extends RecyclerView.ViewHolder {
        final ImageView flag;
        final TextView name;

        LanguageHolder(View itemView) {
            super(itemView);
            flag = itemView.findViewById(R.id.languageFlag);
            name = itemView.findViewById(R.id.languageName);
        }
    }
}
