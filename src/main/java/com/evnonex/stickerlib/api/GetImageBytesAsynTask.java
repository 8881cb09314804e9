/*
 * Fetches the whole body at a URL into a byte array in memory. The static download method does the
 * work and is shared by this task's doInBackground and by GetBitmapAsyncTask. Any exception yields
 * null, including a timeout, a malformed URL or an HTTP error status.
 */
package com.evnonex.stickerlib.api;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the bytes at a URL; null when the download fails.
 */
public class GetImageBytesAsynTask extends AsyncTask<String, Void, byte[]> {

    static byte[] download(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // Ten-second limits on connecting and on each read stop a stalled server from holding
            // the background thread indefinitely.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            // An HTTP error makes getInputStream throw: no bytes then.
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int n;
                // The loop copies 8 KB at a time until read returns -1 at end of stream. A body of
                // zero length gives an empty array, not null.
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
                return out.toByteArray();
            } finally {
                // Try-with-resources closes the stream first, then this finally releases the
                // connection on both success and failure.
                connection.disconnect();
            }
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    protected byte[] doInBackground(String... urls) {
        return download(urls[0]);
    }
}
