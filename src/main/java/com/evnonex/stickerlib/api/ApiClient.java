/*
 * Holds one Retrofit instance with a Gson converter, built for SelfiCameraApplication.serverUrl.
 * It is rebuilt whenever that URL no longer matches the base URL of the last build.
 */
package com.evnonex.stickerlib.api;

import com.bramerel.sharekit.SelfiCameraApplication;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit client of the sticker catalogue server, at the app's server_url setting.
 */
public class ApiClient {
    private static Retrofit retrofit;

    public static synchronized Retrofit getClient() {
        // The method is synchronized so that callers on different threads see and share the same
        // rebuilt instance.
        if (retrofit == null || !retrofit.baseUrl().toString().equals(SelfiCameraApplication.serverUrl)) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(SelfiCameraApplication.serverUrl)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        return retrofit;
    }
}
