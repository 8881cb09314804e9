package com.evnonex.stickerlib.api;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

/**
 * Downloads and decodes the picture at a URL; null when it can't.
 */
public class GetBitmapAsyncTask extends AsyncTask<String, Void, Bitmap> {
    @Override
    protected Bitmap doInBackground(String... urls) {
        byte[] bytes = GetImageBytesAsynTask.download(urls[0]);
        return bytes == null ? null : BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }
}
