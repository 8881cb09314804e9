/*
 * Shows a list of promoted apps in a RecyclerView, one row per AppsListHealthApp, with the app
 * name as text and its icon loaded from a URL by Picasso.
 */
package com.bramerel.sharekit;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.util.List;

public class FirstScreenCrossPromoAdapter extends RecyclerView.Adapter<FirstScreenCrossPromoAdapter.FirstScreenCrossPromoHolder> {

    /**
     * The adapter keeps the caller's list reference, so the rows follow changes to that list once
     * notifyDataSet-style calls are made.
     */
    public List<AppsListHealthApp> appList;
    public Context context;


    public FirstScreenCrossPromoAdapter(Context context, List<AppsListHealthApp> appList) {
        this.context = context;
        this.appList = appList;
    }

    @Override
    public void onBindViewHolder(@NonNull FirstScreenCrossPromoHolder holder, int position) {

        holder.titleView.setText(appList.get(position).getAppName());

        // Picasso downloads the icon asynchronously and scales it to 280 by 280 pixels before
        // placing it in the row's ImageView.
        Picasso.get().load(appList.get(position).getIconUrl()).resize(280, 280).into(holder.imageView);

    }

    @NonNull
    @Override
    public FirstScreenCrossPromoHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;

        // attachToRoot is false because the RecyclerView adds the row view itself.
        view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_firstscreen_crosspromo, parent, false);


        return new FirstScreenCrossPromoHolder(view);

    }

    /**
     * Row count is the list size; an empty list shows no rows.
     */
    public int getItemCount() {
        return appList.size();
    }

    public class FirstScreenCrossPromoHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;
        public TextView titleView;


        public FirstScreenCrossPromoHolder(View itemView) {
            super(itemView);


            imageView = itemView.findViewById(R.id.imageCrossPromoFirst);
            titleView = itemView.findViewById(R.id.tvCrossPromoFirst);

        }

    }
}
