/*
 * Background service that downloads every sticker image listed in a serialized sticker_main extra
 * and saves the bytes to the local database under that sticker set's category id. Each handled
 * intent closes the data source left from the previous one and opens a new one, which onDestroy
 * closes at the end. An image is fetched only when no row exists yet for its URL. Each download
 * runs on an async task whose result is awaited with get(), so items are processed one after
 * another.
 */
package com.evnonex.stickerlib.syncdb;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.evnonex.stickerlib.api.GetImageBytesAsynTask;
import com.evnonex.stickerlib.db.DbDataSource;
import com.evnonex.stickerlib.model.Constants;
import com.evnonex.stickerlib.model.ImageModel;
import com.evnonex.stickerlib.model.StickerItem;
import com.evnonex.stickerlib.model.StickerMain;

public class StoreStickersService extends IntentService {
    private DbDataSource dataSource;

    public StoreStickersService() {
        super("StoreStickersService");
    }

    /**
     * Skips the download when getImageByUrl already finds a row for the URL, so sending the same
     * set again fetches nothing twice. The inner catch covers the download and insert and the
     * outer one the lookup; both only print the error.
     */
    private synchronized void storeStickerItem(int type, String url, int cat_id) {
        try {
            if (dataSource.getImageByUrl(url) == null) {
                try {
                    byte[] item_bytes = new GetImageBytesAsynTask().execute(url).get();
                    if (item_bytes != null) {
                        ImageModel imageModel = new ImageModel();
                        imageModel.setImageBytes(item_bytes);
                        imageModel.setType(type);
                        imageModel.setUrl(url);
                        imageModel.setCat_id(cat_id);
                        long insertedId = dataSource.insertImage(imageModel);
                        Log.i("image inserted :", "" + insertedId);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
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
        if (intent != null) {
            try {
                // A new data source is opened for each intent, once the previous one is closed.
                // onDestroy closes the one held last.
                if (dataSource != null) {
                    dataSource.closeDatabase();
                }
                dataSource = new DbDataSource(getApplicationContext());
                dataSource.openDatabase();
                if (dataSource != null) {
                    StickerMain sticker_main = (StickerMain) intent.getSerializableExtra("sticker_main");
                    if (sticker_main != null) {
                        StickerItem[] stickerItems = sticker_main.getItems();
                        if (stickerItems != null) {
                            if (stickerItems.length > 0) {
                                for (StickerItem stickerItem : stickerItems) {
                                    // Every item is stored with the sticker type code and the
                                    // set's category id, not a per-item id.
                                    storeStickerItem(Constants.IMAGE_TYPE_STICKER_IMAGE, stickerItem.
                                            getActualitem_url(), sticker_main.getCat_id());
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
}
