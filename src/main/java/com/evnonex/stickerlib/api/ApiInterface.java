/*
 * Declares the two catalogue requests, both relative to ApiClient's base URL: the master document,
 * and one category's stickers with catId placed into the file name, so 12 requests
 * stickers/category_12.json.
 */
package com.evnonex.stickerlib.api;

import com.evnonex.stickerlib.model.MasterJson;
import com.evnonex.stickerlib.model.StickerMain;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

public interface ApiInterface {
    @GET("stickers/master.json")
    Call<MasterJson> getMasterJson();

    @GET("stickers/category_{catId}.json")
    Call<StickerMain> getStickerMain(@Path("catId") int catId);
}
