// Stand-in for Giphy's API (not available): a small HTTP server on 127.0.0.1 that answers trending
// and search (title or tags) of gifs and stickers from giphy.json, with limit and offset, in the
// JSON shape the SDK reads. The gif and still URLs that it hands out serve the GIF file the item names.
package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class GiphyServer {
    private final JsonObject data;
    private final HttpServer server;
    public final String url;

    public GiphyServer() throws IOException {
        data = BackendServer.readJson("/giphy.json");
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        server.createContext("/v1/", this::handle);
        server.createContext("/media/", this::media);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = BackendServer.query(exchange);
        String[] p = exchange.getRequestURI().getPath().split("/");
        // Any non-empty key is accepted, whereas Giphy refuses keys it does not know.
        if (query.get("api_key") == null || query.get("api_key").isEmpty()) {
            sendError(exchange, 401, "No API key found in request.");
            return;
        }
        if (p.length != 4 || !data.has(p[2]) || !(p[3].equals("trending") || p[3].equals("search"))) {
            sendError(exchange, 404, "Not found");
            return;
        }
        String q = p[3].equals("search") ? query.getOrDefault("q", "").toLowerCase(Locale.ROOT) : null;
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement item : data.getAsJsonArray(p[2])) {
            String words = (item.getAsJsonObject().get("title").getAsString() + " " + item.getAsJsonObject().get("tags")).toLowerCase(Locale.ROOT);
            if (q == null || words.contains(q)) {
                found.add(item.getAsJsonObject());
            }
        }
        int limit = Integer.parseInt(query.getOrDefault("limit", "25"));
        int offset = Integer.parseInt(query.getOrDefault("offset", "0"));
        JsonArray media = new JsonArray();
        for (int i = offset; i < Math.min(found.size(), offset + limit); i++) {
            media.add(asMedia(found.get(i), p[2].equals("stickers") ? "sticker" : "gif"));
        }
        JsonObject pagination = new JsonObject();
        pagination.addProperty("total_count", found.size());
        pagination.addProperty("count", media.size());
        pagination.addProperty("offset", offset);
        JsonObject answer = new JsonObject();
        answer.add("data", media);
        answer.add("pagination", pagination);
        answer.add("meta", meta(200, "OK"));
        BackendServer.sendJson(exchange, 200, answer);
    }

    /** /media/{id}/200.gif and /media/{id}/200_s.gif: the item's file, both as a single-frame GIF. */
    private void media(HttpExchange exchange) throws IOException {
        String[] p = exchange.getRequestURI().getPath().split("/");
        if (p.length == 4 && (p[3].equals("200.gif") || p[3].equals("200_s.gif"))) {
            for (String kind : new String[]{"gifs", "stickers"}) {
                for (JsonElement item : data.getAsJsonArray(kind)) {
                    if (item.getAsJsonObject().get("id").getAsString().equals(p[2])) {
                        BackendServer.send(exchange, 200, "image/gif", BackendServer.shipped(item.getAsJsonObject().get("file").getAsString()));
                        return;
                    }
                }
            }
        }
        BackendServer.send(exchange, 404, "text/plain", new byte[0]);
    }

    private JsonObject asMedia(JsonObject item, String type) {
        String id = item.get("id").getAsString();
        String base = url + "media/" + id + "/";
        JsonObject fixedHeight = new JsonObject();
        fixedHeight.addProperty("url", base + "200.gif");
        // This MP4 URL is handed out, but the /media/ handler answers 404 for it, whereas Giphy
        // serves an MP4 there.
        fixedHeight.addProperty("mp4", base + "200.mp4");
        fixedHeight.add("mp4_size", item.get("size"));
        JsonObject still = new JsonObject();
        // Both 200.gif and 200_s.gif serve the same shipped file, so this still is not a separate
        // frame as Giphy's fixed_height_still is.
        still.addProperty("url", base + "200_s.gif");
        JsonObject images = new JsonObject();
        images.add("fixed_height", fixedHeight);
        images.add("fixed_height_still", still);
        // Each item carries only type, id, slug, title and two renditions, far fewer fields than a
        // Giphy GIF object has.
        JsonObject media = new JsonObject();
        media.addProperty("type", type);
        media.addProperty("id", id);
        media.addProperty("slug", item.get("title").getAsString().toLowerCase(Locale.ROOT).replace(' ', '-') + "-" + id);
        media.add("title", item.get("title"));
        media.add("images", images);
        return media;
    }

    private static JsonObject meta(int status, String message) {
        JsonObject meta = new JsonObject();
        meta.addProperty("status", status);
        meta.addProperty("msg", message);
        return meta;
    }

    private void sendError(HttpExchange exchange, int status, String message) throws IOException {
        JsonObject answer = new JsonObject();
        answer.add("meta", meta(status, message));
        BackendServer.sendJson(exchange, status, answer);
    }
}
