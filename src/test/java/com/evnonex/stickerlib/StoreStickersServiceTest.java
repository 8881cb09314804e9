/*
 * Checks that StoreStickersService stores each sticker of category 6 only once and closes the
 * connection each intent opened. It fetches the sticker list from the shared server and runs the
 * same intent twice on one service by calling onHandleIntent directly. It then counts the stored
 * images through a fresh DbDataSource.
 */
package com.evnonex.stickerlib;

import android.content.Intent;

import com.evnonex.stickerlib.api.ApiClient;
import com.evnonex.stickerlib.api.ApiInterface;
import com.evnonex.stickerlib.db.DbDataSource;
import com.evnonex.stickerlib.model.StickerMain;
import com.evnonex.stickerlib.syncdb.StoreStickersService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import static com.evnonex.testing.AppTestSupport.startServer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class StoreStickersServiceTest {

    @Test
    public void eachStickerIsStoredOnce() throws Exception {
        startServer();
        // The sticker list reaches the service inside the intent, as the sticker_main extra.
        StickerMain stickers = ApiClient.getClient().create(ApiInterface.class).getStickerMain(6).execute().body();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StoreStickersService.class).putExtra("sticker_main", stickers);
        // Two intents queued to one service: each one's database is closed.
        StoreStickersService service = Robolectric.buildService(StoreStickersService.class, intent).create().get();
        service.onHandleIntent(intent);
        Object first = ReflectionHelpers.getField(service, "dataSource");
        service.onHandleIntent(intent);
        assertFalse(ReflectionHelpers.getField(first, "open"));
        // The service is driven outside its normal lifecycle, so onDestroy is called by hand.
        service.onDestroy();
        DbDataSource db = new DbDataSource(RuntimeEnvironment.getApplication());
        db.openDatabase();
        // Three images for category 6 after two identical runs means the second run added no
        // duplicates.
        assertEquals(3, db.getImagesByCatId(6, 3).length);
        assertNotNull(db.getImageByUrl(stickers.getItems()[2].getActualitem_url()));
        db.closeDatabase();
    }
}
