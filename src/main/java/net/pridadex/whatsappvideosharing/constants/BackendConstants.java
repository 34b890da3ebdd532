package net.pridadex.whatsappvideosharing.constants;

/**
 * A {@link BackendConstants} class gives you important constants regarding
 * the backend. It has following constants:
 * <ul>
 * <li><code>BASE_URL</code></li>
 * <li><code>SEND_TOKEN_PUSH</code></li>
 *
 * <li><code>GET_RANDOM_VIDEO_URL</code></li>
 * <li><code>GET_LATEST_VIDEO_URL</code></li>
 * <li><code>GET_POPULAR_VIDEO_URL</code></li>
 *
 * <li><code>GET_RANDOM_IMAGES_URL</code></li>
 * <li><code>GET_LATEST_IMAGES_URL</code></li>
 * <li><code>GET_POPULAR_IMAGES_URL</code></li>
 *
 * <li><code>GET_RANDOM_AUDIO_URL</code></li>
 * <li><code>GET_LATEST_AUDIO_URL</code></li>
 * <li><code>GET_POPULAR_AUDIO_URL</code></li>
 * </ul>
 *
 */
public class BackendConstants {

    /** The base url. */
    public static final String BASE_URL = "https://media-backend.example/";
    /**
     * Every path below begins with "/" while BASE_URL ends with "/", so joining a path to BASE_URL
     * by plain concatenation yields a double slash.
     */
    public static final String MEDIA_BASE = "/api/v1/";

    /**
     * A complete URL, not a path: use it as it stands and never append it to BASE_URL.
     */
    public static final String PLAY_STORE_APP ="http://media-backend.example/play";

    //push token
    public static final String SEND_TOKEN_PUSH = "/api/push/register";


    //videos
    public static final String UPLOAD_FILE_BASE = "/api/v1/add/video";
    /**
     * The video, image and audio groups share one shape, /api/v1/<type>/<random|latest|popular>,
     * so a new type should follow the same pattern.
     */
    public static final String GET_RANDOM_VIDEO_URL = "/api/v1/videos/random";
    public static final String GET_LATEST_VIDEO_URL = "/api/v1/videos/latest";
    public static final String GET_POPULAR_VIDEO_URL = "/api/v1/videos/popular";

    //images
    public static final String GET_RANDOM_IMAGES_URL = "/api/v1/images/random";
    public static final String GET_LATEST_IMAGES_URL = "/api/v1/images/latest";
    public static final String GET_POPULAR_IMAGES_URL = "/api/v1/images/popular";

    //audios
    public static final String GET_RANDOM_AUDIO_URL = "/api/v1/audios/random";
    public static final String GET_LATEST_AUDIO_URL = "/api/v1/audios/latest";
    public static final String GET_POPULAR_AUDIO_URL = "/api/v1/audios/popular";

}
