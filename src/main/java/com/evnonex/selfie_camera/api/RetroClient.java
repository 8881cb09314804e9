package com.evnonex.selfie_camera.api;

import com.bramerel.sharekit.SelfiCameraApplication;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit client of the cross-promotion server, at the app's server_url setting.
 */
public class RetroClient {
    public static ApiService getApiService() {
        return new Retrofit.Builder()
                .baseUrl(SelfiCameraApplication.serverUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(ApiService.class);
    }
}
