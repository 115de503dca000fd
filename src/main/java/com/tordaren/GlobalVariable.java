package com.tordaren;

import java.util.ArrayList;

/**
 * Lists shared between the app's screens.
 */
public class GlobalVariable {
    /** The open album's media, as read from the media store. */
    public static ArrayList<MediaObject> data = new ArrayList<>();
    /** The same media with their thumbnails: what the grid shows. */
    public static ArrayList<MediaObject> finalData = new ArrayList<>();
    /** Every album of the device, as getAlbums() reads them. */
    public static ArrayList<ModelAlbums> albumsArrayList = new ArrayList<>();
}
