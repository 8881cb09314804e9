package com.evnonex.stickerlib.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.evnonex.stickerlib.R;
import com.evnonex.stickerlib.db.DbDataSource;
import com.squareup.picasso.Picasso;

/**
 * Shows a catalogue image: from the bytes stored in the database when there are some, else from
 * the server.
 */
class ImageSource {
    static void show(Context context, String url, ImageView into) {
        DbDataSource dataSource = new DbDataSource(context);
        dataSource.openDatabase();
        byte[] bytes = dataSource.getImageByUrl(url);
        dataSource.closeDatabase();
        if (bytes != null) {
            into.setImageBitmap(BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
        } else {
            Picasso.get().load(url).placeholder(R.drawable.place_holder).error(R.drawable.error).into(into);
        }
    }
}
