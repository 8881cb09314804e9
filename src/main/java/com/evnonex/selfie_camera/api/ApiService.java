package com.evnonex.selfie_camera.api;

import com.evnonex.selfie_camera.crosspromotion.CrossPromotionListHealthApp;
import com.evnonex.selfie_camera.crosspromotion.VersionList;

import retrofit2.Call;
import retrofit2.http.GET;

/**
 * Retrofit endpoints relative to the client's base URL: the promoted-apps document and the version
 * document, each parsed by the converter into its model.
 */
public interface ApiService {
    @GET("crosspromotion/apps.json")
    Call<CrossPromotionListHealthApp> getMyJSONHealthApp();

    @GET("crosspromotion/version.json")
    Call<VersionList> getVersion();
}
