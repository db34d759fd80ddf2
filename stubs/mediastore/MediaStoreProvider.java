// Stand-in for Android's MediaStore provider (authority "media"), which is part of the platform and
// not of Robolectric: images and videos kept in SQLite, each row backed by a file under external
// storage. Answers content://media/<volume>/images/media[/id] and .../video/media[/id], and
// .../images/thumbnails and .../video/thumbnails with no rows.
package mediastore;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Keeps images and video rows in one SQLite database, each row's _data pointing at a file under
 * external storage; the URI helpers pick the table and add the id filter, and delete and openFile
 * read _data before touching files. Unlike the platform provider, only these two collections are
 * served, thumbnail queries always come back empty, and files already on disk are never scanned
 * in.
 */
public class MediaStoreProvider extends ContentProvider {
    private static final String COLUMNS = " (_id INTEGER PRIMARY KEY AUTOINCREMENT, _display_name TEXT,"
            + " _data TEXT, relative_path TEXT, bucket_id INTEGER, bucket_display_name TEXT,"
            + " mime_type TEXT, date_modified INTEGER)";

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        helper = new SQLiteOpenHelper(getContext(), "mediastore.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE images" + COLUMNS);
                db.execSQL("CREATE TABLE video" + COLUMNS);
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    /** "images" or "video", from content://media/<volume>/<images|video>/media[/id]. */
    private static String table(Uri uri) {
        List<String> segments = uri.getPathSegments();
        if (segments.size() < 3 || segments.size() > 4 || !"media".equals(segments.get(2))
                || !("images".equals(segments.get(1)) || "video".equals(segments.get(1)))) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return segments.get(1);
    }

    private static boolean hasId(Uri uri) {
        return uri.getPathSegments().size() == 4;
    }

    /** The selection, narrowed to the row's id when the URI names one. */
    private static String where(Uri uri, String selection) {
        if (!hasId(uri)) {
            return selection;
        }
        return TextUtils.isEmpty(selection) ? "_id = ?" : "_id = ? AND (" + selection + ")";
    }

    private static String[] whereArgs(Uri uri, String[] selectionArgs) {
        if (!hasId(uri)) {
            return selectionArgs;
        }
        List<String> args = new ArrayList<>();
        args.add(String.valueOf(ContentUris.parseId(uri)));
        if (selectionArgs != null) {
            args.addAll(Arrays.asList(selectionArgs));
        }
        return args.toArray(new String[0]);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        List<String> segments = uri.getPathSegments();
        if (segments.size() == 3 && "thumbnails".equals(segments.get(2))) {
            // No thumbnails are kept, so readers (Glide) fall back to the full file.
            return new MatrixCursor(projection != null ? projection : new String[]{MediaStore.MediaColumns.DATA});
        }
        return helper.getReadableDatabase().query(table(uri), projection, where(uri, selection),
                whereArgs(uri, selectionArgs), null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        String table = table(uri);
        if (!hasId(uri)) {
            return "images".equals(table) ? "vnd.android.cursor.dir/image" : "vnd.android.cursor.dir/video";
        }
        try (Cursor cursor = query(uri, new String[]{MediaStore.MediaColumns.MIME_TYPE}, null, null, null)) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    /**
     * Adds a row and its empty file at external storage/relative_path/_display_name; relative_path
     * ends with "/" as on Android, and defaults to Pictures/ or Movies/.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String table = table(uri);
        if (hasId(uri)) {
            throw new IllegalArgumentException("Insert into a collection, not " + uri);
        }
        ContentValues row = new ContentValues(values);
        String relativePath = row.getAsString(MediaStore.MediaColumns.RELATIVE_PATH);
        if (TextUtils.isEmpty(relativePath)) {
            relativePath = "images".equals(table) ? Environment.DIRECTORY_PICTURES : Environment.DIRECTORY_MOVIES;
        }
        if (!relativePath.endsWith("/")) {
            relativePath += "/";
        }
        String name = row.getAsString(MediaStore.MediaColumns.DISPLAY_NAME);
        if (TextUtils.isEmpty(name)) {
            name = String.valueOf(System.currentTimeMillis());
        }
        File file = new File(Environment.getExternalStorageDirectory(), relativePath + name);
        File folder = file.getParentFile();
        try {
            folder.mkdirs();
            // If the file already exists, createNewFile returns false and the new row shares that
            // file, whereas the platform MediaStore gives a clashing display name a distinct one,
            // such as an added number.
            file.createNewFile();
        } catch (IOException e) {
            return null;
        }
        row.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        row.put(MediaStore.MediaColumns.RELATIVE_PATH, relativePath);
        row.put(MediaStore.MediaColumns.DATA, file.getPath());
        row.put(MediaStore.MediaColumns.BUCKET_DISPLAY_NAME, folder.getName());
        row.put(MediaStore.MediaColumns.BUCKET_ID, folder.getPath().hashCode());
        if (!row.containsKey(MediaStore.MediaColumns.DATE_MODIFIED)) {
            row.put(MediaStore.MediaColumns.DATE_MODIFIED, System.currentTimeMillis() / 1000);
        }
        long id = helper.getWritableDatabase().insert(table, null, row);
        if (id < 0) {
            return null;
        }
        return ContentUris.withAppendedId(uri, id);
    }

    /**
     * Changing _display_name or relative_path here edits only the row; the file on disk stays
     * where it is, while the platform provider moves it.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return helper.getWritableDatabase().update(table(uri), values, where(uri, selection),
                whereArgs(uri, selectionArgs));
    }

    /** Deletes the matching rows and their files. */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        try (Cursor cursor = query(uri, new String[]{MediaStore.MediaColumns.DATA}, selection, selectionArgs, null)) {
            while (cursor.moveToNext()) {
                new File(cursor.getString(0)).delete();
            }
        }
        return helper.getWritableDatabase().delete(table(uri), where(uri, selection),
                whereArgs(uri, selectionArgs));
    }

    /** Opens the file behind a row, for reading or writing ("r", "w", "rw", "wt", ...). */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        if (!hasId(uri)) {
            throw new FileNotFoundException("No row in " + uri);
        }
        try (Cursor cursor = query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            if (!cursor.moveToFirst()) {
                throw new FileNotFoundException("No row " + uri);
            }
            return ParcelFileDescriptor.open(new File(cursor.getString(0)), ParcelFileDescriptor.parseMode(mode));
        }
    }
}
