package net.pridadex.whatsappvideosharing.models;

/**
 * A media category of the backend; the slug (video, audio, image, gif, sticker) picks the screens.
 */
public class Category {
    private Integer id;
    private String name;
    private String slug;

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getSlug() {
        return slug;
    }
}
