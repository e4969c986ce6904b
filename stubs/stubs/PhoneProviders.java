/*
 * Keeps all rows in an in-memory SQLite database opened in onCreate, so they last only as long as
 * this provider object. Any path becomes its own table with one shared column set, created on
 * first use, and getType and openFile answer only for a uri ending in a row id.
 */
package stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;

/**
 * Stand-in for the phone's media and contacts providers, which Robolectric lacks: one SQLite table
 * per path (content://media/external/audio/media, content://com.android.contacts/contacts), a
 * trailing number being a row id. getType answers a row's mime_type and openFile opens its _data.
 */
public class PhoneProviders extends ContentProvider {
    private static final String COLUMNS = "_data TEXT, title TEXT, mime_type TEXT, _size INTEGER, artist TEXT,"
            + " duration INTEGER, album_id INTEGER, album_art TEXT, is_music INTEGER, is_ringtone INTEGER,"
            + " is_notification INTEGER, is_alarm INTEGER, display_name TEXT, custom_ringtone TEXT";
    private SQLiteDatabase db;

    /** Registers one provider for both authorities and returns it. */
    public static PhoneProviders register() {
        ProviderInfo info = new ProviderInfo();
        info.authority = "media;com.android.contacts";
        return Robolectric.buildContentProvider(PhoneProviders.class).create(info).get();
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        return true;
    }

    private String table(Uri uri) {
        List<String> segments = rowId(uri) == null ? uri.getPathSegments()
                : uri.getPathSegments().subList(0, uri.getPathSegments().size() - 1);
        String table = String.join("_", segments);
        db.execSQL("CREATE TABLE IF NOT EXISTS " + table + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, " + COLUMNS + ")");
        return table;
    }

    private static String rowId(Uri uri) {
        String last = uri.getLastPathSegment();
        return last != null && last.matches("\\d+") ? last : null;
    }

    /** The caller's selection, narrowed to the uri's row where it names one. */
    private static String where(Uri uri, String selection) {
        String id = rowId(uri);
        if (id == null) {
            return selection;
        }
        return "_id = " + id + (selection == null ? "" : " AND (" + selection + ")");
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return db.query(table(uri), projection, where(uri, selection), selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = db.insert(table(uri), null, values);
        return id < 0 ? null : ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update(table(uri), values, where(uri, selection), selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return db.delete(table(uri), where(uri, selection), selectionArgs);
    }

    private String column(Uri uri, String column) {
        if (rowId(uri) == null) {
            return null;
        }
        Cursor cursor = query(uri, new String[]{column}, null, null, null);
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    @Override
    public String getType(Uri uri) {
        return column(uri, "mime_type");
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        String path = column(uri, "_data");
        if (path == null) {
            throw new FileNotFoundException(uri.toString());
        }
        return ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.parseMode(mode));
    }
}
