/*
 * Stores the sticker catalogue in SQLite through one process-wide SQLiteOpenHelper: a single info
 * row with the catalogue version, categories in insertion order with their lock state, ad rows,
 * and image bytes keyed by URL and category. Each instance adds one to openCount when opened, and
 * the helper is closed and dropped when the last open instance closes. Every query goes through
 * db(), which opens the instance implicitly, so even an instance that only queries must be closed
 * to release the shared helper.
 */
package com.evnonex.stickerlib.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.evnonex.stickerlib.model.Ads_Model;
import com.evnonex.stickerlib.model.Constants;
import com.evnonex.stickerlib.model.ImageModel;
import com.evnonex.stickerlib.model.MasterCategory;
import com.evnonex.stickerlib.model.StickerItem;

import java.util.ArrayList;
import java.util.List;

/**
 * SQLite store of the sticker catalogue: one info row (version), the categories in server order with
 * their lock state, the ads, and the downloaded image bytes. Every instance shares one connection,
 * which stays open while any instance has it open.
 */
public class DbDataSource {
    private static final String DB_NAME = "stickers.db";
    /**
     * The helper is shared by every instance. It is replaced when a different application context
     * opens, and set to null when openCount falls to zero.
     */
    private static Helper helper;
    /**
     * This counts the instances currently open; each instance adds at most one, and every change
     * is made while locked on DbDataSource.class.
     */
    private static int openCount;

    private final Context context;
    /**
     * This flag records whether this instance is counted in openCount. It makes a repeated open or
     * close on the same instance a no-op.
     */
    private boolean open;

    public DbDataSource(Context context) {
        // The application context is stored, so every instance in one process compares equal
        // against helper.appContext.
        this.context = context.getApplicationContext();
    }

    private static class Helper extends SQLiteOpenHelper {
        private final Context appContext;

        Helper(Context context) {
            // The schema is at version 1 and onUpgrade does nothing. Changing a table needs a
            // higher version number plus upgrade steps, or existing installs keep their old
            // tables.
            super(context, DB_NAME, null, 1);
            appContext = context;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE info (id INTEGER PRIMARY KEY, category_count INTEGER, type TEXT, version TEXT)");
            // AUTOINCREMENT on seq records insertion order, which getAllCategories sorts by.
            // UNIQUE on cat_id lets CONFLICT_REPLACE overwrite a category by id. Because REPLACE
            // deletes the old row and inserts a new one, a re-inserted category gets a new seq and
            // moves to the end.
            db.execSQL("CREATE TABLE category (seq INTEGER PRIMARY KEY AUTOINCREMENT, cat_id INTEGER UNIQUE, banner_image TEXT,"
                    + " icon_image TEXT, lock_type INTEGER, count INTEGER, lock_status INTEGER DEFAULT 0, unlock_info TEXT)");
            db.execSQL("CREATE TABLE ads (id INTEGER PRIMARY KEY, type TEXT, url TEXT)");
            // url has no uniqueness constraint here, so storing the same URL twice keeps two rows.
            db.execSQL("CREATE TABLE images (id INTEGER PRIMARY KEY AUTOINCREMENT, cat_id INTEGER, url TEXT, type INTEGER, bytes BLOB)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    public void openDatabase() {
        synchronized (DbDataSource.class) {
            if (!open) {
                // One application context per process; a new one (as each test has) gets its own store.
                if (helper == null || helper.appContext != context) {
                    helper = new Helper(context);
                    openCount = 0;
                }
                // Each instance is counted once: opening the same instance twice still adds only
                // 1.
                openCount++;
                open = true;
            }
        }
    }

    public void closeDatabase() {
        synchronized (DbDataSource.class) {
            if (open) {
                open = false;
                // Only the last open instance closes the helper. With two instances open,
                // openCount is 2; the first close leaves 1 and the connection stays open.
                if (--openCount == 0) {
                    helper.close();
                    helper = null;
                }
            }
        }
    }

    /**
     * The instance opens on demand, so any query works without calling openDatabase first, but the
     * instance then stays counted until closeDatabase.
     */
    private SQLiteDatabase db() {
        openDatabase();
        return helper.getWritableDatabase();
    }

    private ContentValues info(int category_count, String type, String version) {
        ContentValues values = new ContentValues();
        // The id is fixed at 1, so with CONFLICT_REPLACE the info table never holds more than one
        // row.
        values.put("id", 1);
        values.put("category_count", category_count);
        values.put("type", type);
        values.put("version", version);
        return values;
    }

    public void insertIntoInfoTable(int category_count, String type, String version) {
        db().insertWithOnConflict("info", null, info(category_count, type, version), SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Behaves exactly like insertIntoInfoTable, because the replace on id 1 covers both the first
     * write and every later one.
     */
    public void updateInfoTable(int category_count, String type, String version) {
        insertIntoInfoTable(category_count, type, version);
    }

    /** The stored catalogue version, or null before the first sync. */
    public String getVersionNameFromInfo() {
        try (Cursor c = db().query("info", new String[]{"version"}, "id = 1", null, null, null, null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    /**
     * Writes or replaces a category from the server and copies in its stored lock_status and
     * unlock_info. Otherwise the replace would reset them to 0 and null.
     */
    public void insertIntoCategory(MasterCategory category) {
        ContentValues values = new ContentValues();
        values.put("cat_id", category.getCat_Id());
        values.put("banner_image", category.getBanner_Image());
        values.put("icon_image", category.getIcon_Image());
        values.put("lock_type", category.getLock());
        values.put("count", category.getCount());
        // A category unlocked before the sync stored it stays unlocked.
        try (Cursor c = category(category.getCat_Id(), "lock_status, unlock_info")) {
            if (c.moveToFirst()) {
                values.put("lock_status", c.getInt(0));
                values.put("unlock_info", c.getString(1));
            }
        }
        // The replace also overwrites a row that unLockCategory inserted with
        // LOCK_TYPE_NOT_FOUND_IN_DB, giving it the server's lock type and making it listed.
        db().insertWithOnConflict("category", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** The categories in the order the server gave them (not those stored only for an unlock). */
    public MasterCategory[] getAllCategories() {
        List<MasterCategory> list = new ArrayList<>();
        // The constant is bound as a string because selectionArgs are strings; SQLite converts it
        // to a number when comparing against the INTEGER column.
        try (Cursor c = db().query("category", new String[]{"cat_id", "banner_image", "icon_image", "lock_type", "count"},
                "lock_type != ?", new String[]{String.valueOf(Constants.LOCK_TYPE_NOT_FOUND_IN_DB)}, null, null, "seq")) {
            while (c.moveToNext()) {
                list.add(new MasterCategory(c.getInt(0), c.getString(1), c.getString(2), c.getInt(3), c.getInt(4)));
            }
        }
        return list.toArray(new MasterCategory[0]);
    }

    /**
     * Clears images and categories, and with them any unlock state, but leaves info and ads
     * untouched. The result is always true.
     */
    public boolean deleteImagesAndCategoryTable() {
        SQLiteDatabase db = db();
        db.delete("images", null, null);
        db.delete("category", null, null);
        return true;
    }

    private ContentValues ad(Ads_Model ads) {
        ContentValues values = new ContentValues();
        values.put("id", ads.getId());
        values.put("type", ads.getType());
        values.put("url", ads.getUrl());
        return values;
    }

    public void insertIntoAdsTable(Ads_Model ads) {
        db().insertWithOnConflict("ads", null, ad(ads), SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Replaces the whole ads table inside one transaction, so a failure part-way rolls back to the
     * previous rows. A null array leaves the table empty.
     */
    public void updateAdsTable(Ads_Model[] ads) {
        SQLiteDatabase db = db();
        db.beginTransaction();
        try {
            db.delete("ads", null, null);
            if (ads != null) {
                for (Ads_Model ad : ads) {
                    db.insert("ads", null, ad(ad));
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Returns the new row id, or -1 when the insert fails, as SQLiteDatabase.insert does.
     */
    public long insertImage(ImageModel image) {
        ContentValues values = new ContentValues();
        values.put("cat_id", image.getCat_id());
        values.put("url", image.getUrl());
        values.put("type", image.getType());
        values.put("bytes", image.getImageBytes());
        return db().insert("images", null, values);
    }

    /** The stored bytes of the image at this URL, or null when none is stored. */
    public byte[] getImageByUrl(String url) {
        // The limit of "1" means only one matching row's blob is read, even when the URL was
        // stored more than once.
        try (Cursor c = db().query("images", new String[]{"bytes"}, "url = ?", new String[]{String.valueOf(url)}, null, null, null, "1")) {
            return c.moveToFirst() ? c.getBlob(0) : null;
        }
    }

    public StickerItem[] getImagesByCatId(int catId, int type) {
        List<StickerItem> items = new ArrayList<>();
        // Rows are ordered by id, so stickers come back in the order insertImage stored them. Only
        // the URLs are read; the bytes stay in the table.
        try (Cursor c = db().query("images", new String[]{"url"}, "cat_id = ? AND type = ?",
                new String[]{String.valueOf(catId), String.valueOf(type)}, null, null, "id")) {
            while (c.moveToNext()) {
                items.add(new StickerItem(c.getString(0)));
            }
        }
        return items.toArray(new StickerItem[0]);
    }

    /**
     * Looks up one column by cat_id. Callers must close the returned cursor, which they do with
     * try-with-resources.
     */
    private Cursor category(int catId, String column) {
        return db().query("category", new String[]{column}, "cat_id = ?", new String[]{String.valueOf(catId)}, null, null, null);
    }

    /** The category's lock type, or Constants.LOCK_TYPE_NOT_FOUND_IN_DB when it is not stored. */
    public int getCategoryLockType(int catId) {
        try (Cursor c = category(catId, "lock_type")) {
            return c.moveToFirst() ? c.getInt(0) : Constants.LOCK_TYPE_NOT_FOUND_IN_DB;
        }
    }

    public boolean isCategoryLockStatusUnlocked(int catId) {
        try (Cursor c = category(catId, "lock_status")) {
            // A category with no stored row counts as locked.
            return c.moveToFirst() && c.getInt(0) == Constants.LOCK_STATUS_UNLOCKED;
        }
    }

    /**
     * Marks a category unlocked and stores unlockInfo, updating its row if one exists.
     */
    public void unLockCategory(int catId, String unlockInfo) {
        ContentValues values = new ContentValues();
        values.put("lock_status", Constants.LOCK_STATUS_UNLOCKED);
        values.put("unlock_info", unlockInfo);
        // update returns the number of rows changed, so 0 means no row has this cat_id.
        if (db().update("category", values, "cat_id = ?", new String[]{String.valueOf(catId)}) == 0) {
            // Not stored yet: the unlock is kept, and its lock type stays to be read elsewhere.
            values.put("cat_id", catId);
            // This placeholder lock type keeps the row out of getAllCategories until
            // insertIntoCategory replaces it with the server's data.
            values.put("lock_type", Constants.LOCK_TYPE_NOT_FOUND_IN_DB);
            db().insert("category", null, values);
        }
    }
}
