/*
 * Keeps media rows in memory, with ids handed out from 1 in insertion order, and keeps each row's
 * bytes in a file under the cache directory's media-store folder. insert creates the row and
 * records that file's path in DATA. openFile creates the file on first open, so a new row can be
 * written at once. query, update, delete, getType and openFile all go through select. select takes
 * the id from the URI's last segment, or else filters every row with a one-condition selection.
 */
package com.evnonex.testing;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The device's media store, which Robolectric lacks: rows keep their columns, and each row's
 * picture is a real file, so the app can insert a picture, write it, read it back, find it by name
 * and delete it, as on Android 10+.
 */
public class MediaStoreProvider extends ContentProvider {
    /**
     * Insertion-ordered, so all() and unfiltered queries list rows oldest first.
     */
    private final Map<Long, ContentValues> rows = new LinkedHashMap<>();
    /**
     * Only ever incremented, so an id is never reused after a delete.
     */
    private long nextId = 1;

    @Override
    public boolean onCreate() {
        return true;
    }

    /**
     * Creates the folder but only builds the file's path; the file itself is created by openFile.
     */
    private File fileOf(long id) {
        File dir = new File(getContext().getCacheDir(), "media-store");
        dir.mkdirs();
        return new File(dir, "media_" + id);
    }

    public List<Uri> all() {
        List<Uri> uris = new ArrayList<>();
        for (long id : rows.keySet()) {
            uris.add(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id));
        }
        return uris;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = nextId++;
        // Copies the caller's values, so later changes to them do not reach the row; null becomes
        // an empty row.
        ContentValues row = new ContentValues(values == null ? new ContentValues() : values);
        // _ID and DATA are written after the copy, so values passed by the caller cannot override
        // them.
        row.put(MediaStore.MediaColumns._ID, id);
        row.put(MediaStore.MediaColumns.DATA, fileOf(id).getAbsolutePath());
        rows.put(id, row);
        return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
    }

    private List<Long> select(Uri uri, String selection, String[] args) {
        List<Long> ids = new ArrayList<>();
        String last = uri.getLastPathSegment();
        // A numeric last segment selects that one row and ignores the selection; an unknown id
        // gives an empty list.
        if (last != null && last.matches("\\d+")) {
            if (rows.containsKey(Long.parseLong(last))) {
                ids.add(Long.parseLong(last));
            }
            return ids;
        }
        for (Map.Entry<Long, ContentValues> row : rows.entrySet()) {
            if (matches(row.getValue(), selection, args)) {
                ids.add(row.getKey());
            }
        }
        return ids;
    }

    /** Understands "column = ?" and "column LIKE ?" (with % and _), as the app asks. */
    private static boolean matches(ContentValues row, String selection, String[] args) {
        if (selection == null || selection.trim().isEmpty()) {
            return true;
        }
        // Splits on whitespace: the first word is the column, the second is the operator, and
        // anything after is ignored. Only args[0] is used.
        String[] parts = selection.trim().split("\\s+");
        String value = row.getAsString(parts[0]);
        String wanted = args[0];
        if (value == null) {
            return false;
        }
        // Any operator other than LIKE is treated as exact, case-sensitive equality.
        if (parts[1].equalsIgnoreCase("LIKE")) {
            // Quotes the pattern, then reopens the quote around each wildcard. For example, "pic%"
            // becomes \Qpic\E.*\Q\E, which with (?i) matches "Picture.png". Underscores become a
            // single any-character.
            String regex = ("\\Q" + wanted + "\\E").replace("%", "\\E.*\\Q").replace("_", "\\E.\\Q");
            return value.matches("(?i)" + regex);
        }
        return value.equals(wanted);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        // With no projection, _ID, DISPLAY_NAME and DATA are returned. Columns a row lacks come
        // back as null.
        String[] columns = projection != null ? projection
                : new String[]{MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.DATA};
        MatrixCursor cursor = new MatrixCursor(columns);
        for (long id : select(uri, selection, args)) {
            Object[] values = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                values[i] = rows.get(id).get(columns[i]);
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // A URI without a numeric id matches every row, so it opens the oldest row's file. With no
        // rows at all it throws FileNotFoundException.
        List<Long> ids = select(uri, null, null);
        if (ids.isEmpty()) {
            throw new FileNotFoundException(uri.toString());
        }
        File file = fileOf(ids.get(0));
        try {
            // Creating the file when it is absent lets a freshly inserted row be opened straight
            // away; createNewFile leaves an existing file untouched.
            file.createNewFile();
        } catch (IOException e) {
            throw new FileNotFoundException(e.getMessage());
        }
        // parseMode turns mode strings such as "r" or "w" into the open flags.
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        List<Long> ids = select(uri, selection, args);
        for (long id : ids) {
            rows.remove(id);
            // Removes the picture file together with the row.
            fileOf(id).delete();
        }
        return ids.size();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        List<Long> ids = select(uri, selection, args);
        for (long id : ids) {
            // putAll merges, so columns not named in values keep their old values.
            rows.get(id).putAll(values);
        }
        return ids.size();
    }

    @Override
    public String getType(Uri uri) {
        List<Long> ids = select(uri, null, null);
        // Reads the row's MIME_TYPE column, which is null when it was never set; null is also
        // returned when no row matches.
        return ids.isEmpty() ? null : rows.get(ids.get(0)).getAsString(MediaStore.MediaColumns.MIME_TYPE);
    }
}
