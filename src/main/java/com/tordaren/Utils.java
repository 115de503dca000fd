/*
 * Copies each row of a media store cursor into a new MediaObject, reading id, file path and date
 * taken by column name and stamping the caller's media type on all of them.
 */
package com.tordaren;

import android.database.Cursor;
import android.provider.MediaStore;

import java.util.ArrayList;

public class Utils {

    /**
     * One MediaObject for each row of a media store cursor, in the cursor's order. The caller
     * closes the cursor.
     */
    public static ArrayList<MediaObject> extractMediaList(Cursor cursor, MediaType mediaType) {
        ArrayList<MediaObject> list = new ArrayList<>();
        // getColumnIndexOrThrow throws IllegalArgumentException if the projection lacks _id, _data
        // or datetaken.
        int idColumn = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns._ID);
        int dataColumn = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
        int dateColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_TAKEN);
        // Reading starts from the cursor's current position; an empty cursor gives an empty list.
        while (cursor.moveToNext()) {
            MediaObject mediaObject = new MediaObject();
            mediaObject.setId(cursor.getInt(idColumn));
            mediaObject.setPath(cursor.getString(dataColumn));
            mediaObject.setMediaTakenDateMillis(cursor.getLong(dateColumn));
            mediaObject.setMediaType(mediaType);
            list.add(mediaObject);
        }
        return list;
    }
}
