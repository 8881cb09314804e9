/*
 * Async task that writes a parsed master JSON into the local database in one background pass. It
 * opens the database built from the constructor's context, stores the summary fields, each
 * category and each ad, then closes it. The Boolean result tells whether the whole write finished
 * without an exception.
 */
package com.evnonex.stickerlib.syncdb;

import android.content.Context;
import android.os.AsyncTask;

import com.evnonex.stickerlib.db.DbDataSource;
import com.evnonex.stickerlib.model.Ads_Model;
import com.evnonex.stickerlib.model.MasterCategory;
import com.evnonex.stickerlib.model.MasterJson;

/**
 * This class sync JSON data to database
 *
 */
public class StoreMasterJSONAsynTask extends
        AsyncTask<MasterJson, Void, Boolean> {

    private DbDataSource dataSource;

    /**
     * The data source is only created here; it is opened in doInBackground.
     */
    public StoreMasterJSONAsynTask(Context context) {
        this.dataSource = new DbDataSource(context);
    }

    /**
     * Writes the info row, then every category, then every ad. Any error is printed, the database
     * closed and false returned.
     */
    @Override
    public Boolean doInBackground(MasterJson... params) {
        try {
            // Only the first argument is used; with none, the index error is caught and false is
            // returned.
            MasterJson master_json = params[0];
            if (dataSource != null) {
                dataSource.openDatabase();
                int category_count = master_json.getCategory_count();
                String type = master_json.getType();
                String version = master_json.getVersion();
                dataSource.insertIntoInfoTable(category_count, type, version);
                MasterCategory[] listCategory = master_json.getCategories();
                if (listCategory != null) {
                    if (listCategory.length > 0) {
                        for (MasterCategory masterCategory : listCategory) {
                            dataSource.insertIntoCategory(masterCategory);
                        }
                    }
                }
                Ads_Model[] listAds_Model = master_json.getAds();
                // A null ads array lands in the catch, so the task reports false although the info
                // row and categories have already been written.
                for (Ads_Model ads : listAds_Model) {
                    dataSource.insertIntoAdsTable(ads);
                }
                dataSource.closeDatabase();
            }
        } catch (Exception e) {
            e.printStackTrace();
            dataSource.closeDatabase();
            return false;
        }
        return true;
    }


}
