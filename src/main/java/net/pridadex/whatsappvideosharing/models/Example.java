/*
 * Plain data holder that Gson fills by field name and that also works as a value key. equals and
 * hashCode both run over the same fields array, so they stay consistent, and a null field matches
 * only null.
 */
package net.pridadex.whatsappvideosharing.models;

import java.util.Arrays;

/**
 * One media item, from the backend or converted from Giphy. Two items are equal when all their
 * fields are, so a copy read back from JSON matches the item it was saved from.
 */
public class Example {
    /**
     * There is no setter, so id comes only from JSON; items built in code keep it null and match
     * only other items with a null id.
     */
    private Integer id;
    private String giphyId;
    private String title;
    private String description;
    private String size;
    private String length;
    private String mediaFile;
    private String picture;

    public Integer getId() {
        return id;
    }

    public String getGiphyId() {
        return giphyId;
    }

    public void setGiphyId(String giphyId) {
        this.giphyId = giphyId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getLength() {
        return length;
    }

    public void setLength(String length) {
        this.length = length;
    }

    public String getMediaFile() {
        return mediaFile;
    }

    public void setMediaFile(String mediaFile) {
        this.mediaFile = mediaFile;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    private Object[] fields() {
        // Both equals and hashCode read this array, so a field added here joins both at once.
        return new Object[]{id, giphyId, title, description, size, length, mediaFile, picture};
    }

    @Override
    public boolean equals(Object o) {
        // instanceof makes null and other types unequal; Arrays.equals compares element by element
        // with each element's equals, treating two nulls as equal.
        return o instanceof Example && Arrays.equals(fields(), ((Example) o).fields());
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(fields());
    }
}
