/*
 * Tells photos from videos; Utils.extractMediaList stamps one on every item.
 */
package com.tordaren;

public enum MediaType {
    PHOTO, VIDEO
}
