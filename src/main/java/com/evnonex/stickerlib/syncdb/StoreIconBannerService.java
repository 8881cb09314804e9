/*
 * Background service that downloads the banner and icon images of every category in a serialized
 * master JSON and saves their bytes to the local database. Each intent carrying the listCategory
 * extra replaces the held data source with a freshly opened one. It then loops over the categories
 * and fetches the banner and then the icon, each through a blocking wait on an async download
 * task, inserting a row whenever bytes come back. The data source field is shared between
 * onHandleIntent and onDestroy, which closes whatever is still open.
 */
package com.evnonex.stickerlib.syncdb;

import android.app.IntentService;
import android.content.Intent;

import com.evnonex.stickerlib.api.GetImageBytesAsynTask;
import com.evnonex.stickerlib.db.DbDataSource;
import com.evnonex.stickerlib.model.Constants;
import com.evnonex.stickerlib.model.ImageModel;
import com.evnonex.stickerlib.model.MasterCategory;
import com.evnonex.stickerlib.model.MasterJson;

/**
 * This class takes images URL and stores its image bytes in database
 *
 */
public class StoreIconBannerService extends IntentService {
    /**
     * Stays null until the first intent with the extra arrives, which is why onDestroy checks it.
     */
    private DbDataSource dataSource;

    public StoreIconBannerService() {
        super("ImagesService");
    }

    /**
     * Starts the download task and blocks on get() until its bytes return, then inserts an image
     * row with the given type, URL and category id. Null bytes insert nothing, and any download or
     * insert error is printed and swallowed so the caller's loop goes on.
     */
    private synchronized void storeStickerItem(int type, String url, int cat_id) {
        try {
            byte[] item_bytes = new GetImageBytesAsynTask().execute(url).get();
            if (item_bytes != null) {
                ImageModel imageModel = new ImageModel();
                imageModel.setImageBytes(item_bytes);
                imageModel.setType(type);
                imageModel.setUrl(url);
                imageModel.setCat_id(cat_id);
                dataSource.insertImage(imageModel);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            if (dataSource != null)
                dataSource.closeDatabase();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onHandleIntent(Intent intent) {

        try {
            // Intents without this extra leave the database untouched.
            if (intent.hasExtra("listCategory")) {
                // The database is opened only when the extra is present, once the previous intent's
                // is closed. onDestroy closes the last.
                if (dataSource != null) {
                    dataSource.closeDatabase();
                }
                dataSource = new DbDataSource(getApplicationContext());
                dataSource.openDatabase();
                if (dataSource != null) {
                    MasterJson masterJson = (MasterJson) intent
                            .getSerializableExtra("listCategory");
                    if (masterJson != null) {
                        MasterCategory masterCategory[] = masterJson
                                .getCategories();
                        if (masterCategory != null && masterCategory.length > 0) {
                            // Makes two calls per category, banner before icon, both under that
                            // category's id; e.g. three categories give six downloads.
                            for (int i = 0; i < masterCategory.length; i++) {
                                storeStickerItem(Constants.IMAGE_TYPE_BANNER_IMAGE, masterCategory[i].
                                        getBanner_Image(), masterCategory[i].getCat_Id());
                                storeStickerItem(Constants.IMAGE_TYPE_ICON_IMAGE, masterCategory[i]
                                        .getIcon_Image(), masterCategory[i].getCat_Id());
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
