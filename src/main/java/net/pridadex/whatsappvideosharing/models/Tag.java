/*
 * Holds a tag title read from JSON; it has no setter.
 */
package net.pridadex.whatsappvideosharing.models;

public class Tag {
    private String title;

    public String getTitle() {
        return title;
    }
}
