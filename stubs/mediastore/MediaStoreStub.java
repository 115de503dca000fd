/*
 * Runs on an in-memory SQLite database, so every new provider instance starts empty; unlike the
 * device's provider it has only the images and video tables, so URIs of other media tables, such
 * as audio or files, name no table here and requests on them fail.
 */
package mediastore;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import org.robolectric.Robolectric;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the device's media store, which Robolectric does not have: a ContentProvider on
 * SQLite for the authority "media", with the external images and video tables (and their /<id>
 * URIs) and the columns that the app reads and writes. Whoever starts the app under Robolectric
 * registers it; the app's manifest does not name it, since on a device the real one serves.
 */
public class MediaStoreStub extends ContentProvider {

    private SQLiteDatabase db;
    /** Photos and videos share one id space, as on the device. */
    private long lastId;

    public static void register() {
        Robolectric.setupContentProvider(MediaStoreStub.class, MediaStore.AUTHORITY);
    }

    /**
     * Adds a .jpg, .png or .mp4 file, dated by its time, as the device's media scanner would;
     * other files are passed over.
     */
    public static void add(ContentResolver resolver, File file) {
        String name = file.getName().toLowerCase();
        boolean video = name.endsWith(".mp4");
        if (!video && !name.endsWith(".jpg") && !name.endsWith(".png"))
            return;
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        values.put(MediaStore.Images.Media.DATE_TAKEN, file.lastModified());
        values.put(MediaStore.MediaColumns.MIME_TYPE, video ? "video/mp4" : name.endsWith(".png") ? "image/png" : "image/jpeg");
        resolver.insert(video ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    /** The bucket_id of a folder: one number for each path. */
    public static String bucketId(File folder) {
        return String.valueOf(folder.getAbsolutePath().hashCode());
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        for (String table : new String[]{"images", "video"})
            db.execSQL("CREATE TABLE " + table + " (_id INTEGER PRIMARY KEY, _data TEXT,"
                    + " bucket_id INTEGER, bucket_display_name TEXT, datetaken INTEGER, mime_type TEXT)");
        return true;
    }

    /** "images" or "video", from content://media/external/images/media[/<id>]. */
    private static String table(Uri uri) {
        return uri.getPathSegments().get(1);
    }

    private static boolean isItem(Uri uri) {
        return uri.getPathSegments().size() > 3;
    }

    /** The selection in parentheses, as the device's provider puts it, and the row of an /<id> URI. */
    private static String where(Uri uri, String selection) {
        List<String> parts = new ArrayList<>();
        if (selection != null)
            parts.add("(" + selection + ")");
        if (isItem(uri))
            parts.add("_id = ?");
        return parts.isEmpty() ? null : TextUtils.join(" AND ", parts);
    }

    private static String[] args(Uri uri, String[] selectionArgs) {
        List<String> args = new ArrayList<>(selectionArgs == null ? List.of() : Arrays.asList(selectionArgs));
        if (isItem(uri))
            args.add(uri.getLastPathSegment());
        return args.toArray(new String[0]);
    }

    /** Sets the bucket of the file that _data names: its folder. */
    private static void bucket(ContentValues values) {
        String data = values.getAsString(MediaStore.MediaColumns.DATA);
        if (data == null)
            return;
        File folder = new File(data).getParentFile();
        values.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, folder.getName());
        values.put(MediaStore.Images.Media.BUCKET_ID, bucketId(folder));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String where = where(uri, selection);
        return db.rawQuery("SELECT " + (projection == null ? "*" : TextUtils.join(", ", projection)) + " FROM " + table(uri)
                + (where == null ? "" : " WHERE " + where) + (sortOrder == null ? "" : " ORDER BY " + sortOrder), args(uri, selectionArgs));
    }

    @Override
    public String getType(Uri uri) {
        // For an item URI this gives the row's MIME type as the device does, but for a whole table
        // it gives the first row's type or null, where the device gives
        // vnd.android.cursor.dir/image or vnd.android.cursor.dir/video.
        try (Cursor cursor = query(uri, new String[]{MediaStore.MediaColumns.MIME_TYPE}, null, null, null)) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        bucket(values);
        values.put(MediaStore.MediaColumns._ID, ++lastId);
        return ContentUris.withAppendedId(uri, db.insert(table(uri), null, values));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        bucket(values);
        return db.update(table(uri), values, where(uri, selection), args(uri, selectionArgs));
    }

    /** Removes the rows and, as the device does, their files. */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        try (Cursor cursor = query(uri, new String[]{MediaStore.MediaColumns.DATA}, selection, selectionArgs, null)) {
            while (cursor.moveToNext())
                new File(cursor.getString(0)).delete();
        }
        return db.delete(table(uri), where(uri, selection), args(uri, selectionArgs));
    }
}
