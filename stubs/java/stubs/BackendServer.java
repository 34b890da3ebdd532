// Stand-in for the app's media backend (not available): a small HTTP server on 127.0.0.1 that
// answers every path of remote/*ApiService.java from backend.json and from the uploads it takes,
// and serves the pictures that the data names from data/files/.
package stubs;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

public class BackendServer {
    private final JsonObject data;
    private final List<JsonObject> media = Collections.synchronizedList(new ArrayList<>());
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final int pageSize;
    private final HttpServer server;
    public final String url;

    public BackendServer() throws IOException {
        data = readJson("/backend.json");
        for (JsonElement item : data.getAsJsonArray("media")) media.add(item.getAsJsonObject());
        pageSize = data.get("pageSize").getAsInt();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    static JsonObject readJson(String resource) throws IOException {
        try (InputStream in = BackendServer.class.getResourceAsStream(resource)) {
            return new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), JsonObject.class);
        }
    }

    /** A file shipped with the data, such as files/red-fox.jpg; null if there is none. */
    static byte[] shipped(String path) throws IOException {
        try (InputStream in = BackendServer.class.getResourceAsStream("/" + path)) {
            return in == null ? null : readAll(in);
        }
    }

    static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    static void sendJson(HttpExchange exchange, int status, JsonElement body) throws IOException {
        send(exchange, status, "application/json", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    static Map<String, String> query(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                params.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
        }
        return params;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String[] p = exchange.getRequestURI().getPath().substring(1).split("/");
            for (int i = 0; i < p.length; i++) p[i] = URLDecoder.decode(p[i], "UTF-8");
            String path = String.join("/", p);
            String device = query(exchange).get("deviceid");
            byte[] file = p.length == 2 && p[0].equals("files") ? files.getOrDefault(p[1], shipped(path)) : null;
            if (exchange.getRequestMethod().equals("POST")) {
                if (path.equals("api/v1/add/video")) sendJson(exchange, 200, upload(exchange));
                else if (path.equals("api/push/register")) sendJson(exchange, 200, new JsonObject());
                else send(exchange, 404, "text/plain", new byte[0]);
            } else if (path.equals("api/v1/categories.json")) {
                sendJson(exchange, 200, data.get("categories"));
            } else if (path.equals("api/v1/tags")) {
                sendJson(exchange, 200, data.get("tags"));
            } else if (file != null) {
                send(exchange, 200, "application/octet-stream", file);
            } else if (!path.startsWith("api/v1/")) {
                send(exchange, 404, "text/plain", new byte[0]);
            } else if (p.length == 4 && isType(p[2])) {
                // /api/v1/{type}/{latest|random|popular}: the whole list in that order
                List<JsonObject> list = ordered(p[2], p[3], device, item -> true);
                answer(exchange, list, 0, list.size());
            } else if (p.length == 5 && isType(p[2])) {
                // /api/v1/{nature}/{page}/{method}
                answer(exchange, ordered(p[2], p[4], device, item -> true), Integer.parseInt(p[3]), pageSize);
            } else if (p.length == 6 && isType(p[2]) && p[4].equals("tag")) {
                // /api/v1/{nature}/{tag}/tag/{page}
                answer(exchange, ordered(p[2], "latest", device, item -> hasTag(item, p[3])), Integer.parseInt(p[5]), pageSize);
            } else if (p.length == 7 && p[2].equals("search") && p[4].equals("by") && p[6].equals("keyword")) {
                // /api/v1/search/{keyword}/by/{next}/keyword: title, description or tag, any type
                String keyword = p[3].toLowerCase(Locale.ROOT);
                answer(exchange, ordered(null, "latest", device, item -> text(item).contains(keyword)), Integer.parseInt(p[5]), pageSize);
            } else {
                send(exchange, 404, "text/plain", new byte[0]);
            }
        } catch (RuntimeException e) {
            send(exchange, 400, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private boolean isType(String type) {
        return type.equals("videos") || type.equals("audios") || type.equals("images");
    }

    private static boolean hasTag(JsonObject item, String tag) {
        for (JsonElement t : item.getAsJsonArray("tags")) {
            if (t.getAsString().equalsIgnoreCase(tag)) return true;
        }
        return false;
    }

    private static String text(JsonObject item) {
        String description = item.has("description") ? item.get("description").getAsString() : "";
        return (item.get("title").getAsString() + " " + description + " " + item.get("tags")).toLowerCase(Locale.ROOT);
    }

    /** The items of a type (null: all) that pass the filter, in the order named; unknown orders are refused. */
    private List<JsonObject> ordered(String type, String order, String device, Predicate<JsonObject> filter) {
        List<JsonObject> list = new ArrayList<>();
        synchronized (media) {
            for (JsonObject item : media) {
                if ((type == null || item.get("type").getAsString().equals(type)) && filter.test(item)) list.add(item);
            }
        }
        list.sort(Comparator.comparing((JsonObject item) -> item.get("id").getAsInt()));
        switch (order) {
            case "latest":
                list.sort(Comparator.comparing((JsonObject item) -> item.get("date").getAsString()).reversed());
                break;
            case "popular":
                list.sort(Comparator.comparing((JsonObject item) -> item.get("views").getAsInt()).reversed());
                break;
            case "random":
                // One shuffle per device, so its pages neither repeat nor skip items.
                Collections.shuffle(list, new Random(String.valueOf(device).hashCode()));
                break;
            default:
                throw new IllegalArgumentException("unknown order " + order);
        }
        return list;
    }

    private void answer(HttpExchange exchange, List<JsonObject> list, int page, int size) throws IOException {
        JsonArray out = new JsonArray();
        for (int i = page * size; i < Math.min(list.size(), (page + 1) * size); i++) out.add(asExample(list.get(i)));
        sendJson(exchange, 200, out);
    }

    /** The item in the shape of the app's Example, its file and picture paths made absolute. */
    private JsonObject asExample(JsonObject item) {
        JsonObject example = new JsonObject();
        for (String key : new String[]{"id", "title", "description", "size", "length"}) {
            if (item.has(key)) example.add(key, item.get(key));
        }
        if (item.has("file")) example.addProperty("mediaFile", url + item.get("file").getAsString());
        example.addProperty("picture", url + item.get("picture").getAsString());
        return example;
    }

    /**
     * Takes the multipart upload: title, description (the tag), base64_image (the category id) and
     * the video file. Stores the file and a new item of that category, and answers with the item.
     */
    private JsonArray upload(HttpExchange exchange) throws IOException {
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9);
        Map<String, String> fields = new HashMap<>();
        String fileName = null;
        byte[] fileBytes = null;
        String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.ISO_8859_1);
        for (String part : body.split(boundary)) {
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd < 0) continue;
            String headers = part.substring(0, headerEnd);
            String value = part.substring(headerEnd + 4, part.length() - 2);
            String name = headers.replaceAll("(?s).*name=\"([^\"]*)\".*", "$1");
            if (headers.contains("filename=\"")) {
                fileName = headers.replaceAll("(?s).*filename=\"([^\"]*)\".*", "$1");
                fileBytes = value.getBytes(StandardCharsets.ISO_8859_1);
            } else {
                fields.put(name, new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
        if (fileBytes == null || !fields.containsKey("title")) throw new IllegalArgumentException("title and video are required");
        String type = "videos";
        for (JsonElement category : data.getAsJsonArray("categories")) {
            if (category.getAsJsonObject().get("id").getAsString().equals(fields.get("base64_image"))) {
                type = category.getAsJsonObject().get("slug").getAsString() + "s";
            }
        }
        JsonObject item = new JsonObject();
        synchronized (media) {
            int id = 0;
            for (JsonObject m : media) id = Math.max(id, m.get("id").getAsInt());
            item.addProperty("id", id + 1);
            item.addProperty("type", type);
            item.addProperty("title", fields.get("title"));
            item.addProperty("description", fields.getOrDefault("description", ""));
            JsonArray tags = new JsonArray();
            tags.add(fields.getOrDefault("description", ""));
            item.add("tags", tags);
            item.addProperty("date", java.time.LocalDateTime.now().toString());
            item.addProperty("views", 0);
            item.addProperty("size", fileBytes.length / 1024 + "KB");
            item.addProperty("length", "");
            String stored = (id + 1) + "-" + fileName;
            files.put(stored, fileBytes);
            item.addProperty("file", "files/" + stored);
            item.addProperty("picture", "files/" + stored);
            media.add(item);
        }
        JsonArray answer = new JsonArray();
        answer.add(asExample(item));
        return answer;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }
}
