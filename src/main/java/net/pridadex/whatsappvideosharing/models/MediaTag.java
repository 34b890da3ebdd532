/*
 * Orders a media load can request; loadMore maps only Latest to "latest" and sends any other value
 * as "random".
 */
package net.pridadex.whatsappvideosharing.models;

public enum MediaTag {
    Latest,
    Random,
    Populate
}
