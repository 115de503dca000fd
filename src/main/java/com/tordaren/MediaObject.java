/*
 * Holds one media store row (id, file path, photo or video, and date taken in milliseconds);
 * Utils.extractMediaList fills every field but the bitmap, which stays null until set.
 */
package com.tordaren;

import android.graphics.Bitmap;

/**
 * One photo or video of the media store, with its thumbnail once LoadImagesVideo has made it.
 */
public class MediaObject {
    private int id;
    private String path;
    /**
     * Comes from the caller of extractMediaList, which passes one type for a whole cursor, not
     * from the file's name or MIME type.
     */
    private MediaType mediaType;
    private long mediaTakenDateMillis;
    private Bitmap bitmap;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public MediaType getMediaType() {
        return mediaType;
    }

    public void setMediaType(MediaType mediaType) {
        this.mediaType = mediaType;
    }

    public long getMediaTakenDateMillis() {
        return mediaTakenDateMillis;
    }

    public void setMediaTakenDateMillis(long mediaTakenDateMillis) {
        this.mediaTakenDateMillis = mediaTakenDateMillis;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
