/*
 * Plain holder for an album's display name, cover file path, bucket id and source table, all kept
 * as strings with no checks.
 */
package com.tordaren;

/**
 * An album: a media store bucket, with one of its files as cover.
 */
public class ModelAlbums {
    private String albumName, image, bucketId, type;

    public String getAlbumName() {
        return albumName;
    }

    public void setAlbumName(String albumName) {
        this.albumName = albumName;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    /**
     * Kept as text, the form in which the "bucketId" intent extra carries it in the tests.
     */
    public String getBucketId() {
        return bucketId;
    }

    public void setBucketId(String bucketId) {
        this.bucketId = bucketId;
    }

    /** "image" or "video": the table the album was found in. */
    public void setType(String type) {
        this.type = type;
    }
}
