/*
 * Stand-in for the back-end servers that the apps and libraries call (the games app's API, the
 * home app's API, the preview service, the ad service, the portal login, the APK downloads and
 * the image hosts). They can't be had here, so this one small server on the JDK's
 * com.sun.net.httpserver answers them on 127.0.0.1, from the made-up data in stub-data.json and
 * the state it keeps while it runs. Each answer is computed from the request and that data.
 */
package com.nordevel.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

/**
 * Each request becomes a Request (query, url-encoded or multipart form, raw body), and its path is
 * appended to requests. The route whose key matches it and is longest answers it: a key ending in
 * a slash matches that prefix or the same path without the slash, and any other key matches only
 * the exact path. Routes run one at a time under the server's lock. An exception from a route
 * becomes a 500 carrying its text, and a path with no route gets a 404. The data is read from
 * stub-data.json with {host} replaced by the server's own URL.
 */
public class StubServer {
    /** One request as the routes see it. */
    public static class Request {
        public final String method;
        public final String path;
        public final Map<String, String> query;
        public final Map<String, String> form;
        public final byte[] body;
        /** Files of a multipart body, by field name. */
        public final Map<String, byte[]> files = new LinkedHashMap<>();

        Request(HttpExchange exchange) throws IOException {
            method = exchange.getRequestMethod();
            path = exchange.getRequestURI().getPath();
            query = parseForm(exchange.getRequestURI().getRawQuery());
            body = readAll(exchange.getRequestBody());
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            form = type != null && type.startsWith("application/x-www-form-urlencoded")
                    ? parseForm(new String(body, StandardCharsets.UTF_8)) : new LinkedHashMap<String, String>();
            if (type != null && type.startsWith("multipart/form-data")) parseMultipart(type.substring(type.indexOf("boundary=") + 9));
        }

        private void parseMultipart(String boundary) {
            String text = new String(body, StandardCharsets.ISO_8859_1);
            for (String part : text.split(java.util.regex.Pattern.quote("--" + boundary.replace("\"", "")))) {
                int split = part.indexOf("\r\n\r\n");
                if (split < 0) continue;
                String head = part.substring(0, split);
                String value = part.substring(split + 4, Math.max(split + 4, part.length() - 2));
                java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(head);
                if (!name.find()) continue;
                if (head.contains("filename=")) files.put(name.group(1), value.getBytes(StandardCharsets.ISO_8859_1));
                else form.put(name.group(1), new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }

        /** A parameter from the query or the form body. */
        public String param(String name) {
            String value = query.get(name);
            return value != null ? value : form.get(name);
        }

        public int intParam(String name, int fallback) {
            try {
                return Integer.parseInt(param(name));
            } catch (RuntimeException e) {
                return fallback;
            }
        }
    }

    /** One answer. */
    public static class Reply {
        final int status;
        final String contentType;
        final byte[] body;

        public Reply(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        public static Reply json(JsonElement json) {
            return new Reply(200, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
        }

        public static Reply notFound(String what) {
            return new Reply(404, "text/plain", ("not found: " + what).getBytes(StandardCharsets.UTF_8));
        }
    }

    public interface Route {
        Reply handle(Request request) throws Exception;
    }

    public final JsonObject data;
    private final HttpServer http;
    private final String url;
    private final Map<String, Route> routes = new LinkedHashMap<>();
    /** Every request path it was sent, in order. */
    public final List<String> requests = new ArrayList<>();
    private int adCount;
    /** Favourites per user id: current app ids, newest last. */
    public final Map<String, java.util.LinkedHashSet<Integer>> favorites = new java.util.HashMap<>();
    public PreviewRoutes preview;
    public GamesRoutes games;

    private StubServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        url = "http://127.0.0.1:" + http.getAddress().getPort();
        data = JsonParser.parseString(loadData().replace("{host}", url)).getAsJsonObject();
        http.createContext("/", this::serve);
        http.setExecutor(Executors.newCachedThreadPool());
        registerRoutes();
    }

    /** Starts the server on 127.0.0.1 at the port given, or an ephemeral one for 0. */
    public static StubServer start(int port) throws IOException {
        StubServer server = new StubServer(port);
        server.http.start();
        return server;
    }

    public String url() {
        return url;
    }

    public void stop() {
        http.stop(0);
        try {
            preview.stop();
        } catch (IOException ignored) {
            // already closed
        }
    }

    public synchronized java.util.LinkedHashSet<Integer> favoritesOf(String userId) {
        return favorites.computeIfAbsent(String.valueOf(userId), k -> new java.util.LinkedHashSet<>());
    }

    public void route(String path, Route route) {
        routes.put(path, route);
    }

    private void registerRoutes() throws IOException {
        preview = new PreviewRoutes(this);
        new PortalRoutes(this);
        new GamesRoutes(this);
        new HomeRoutes(this);
        route("/image/", r -> image(r.path));
        route("/resources/image/", r -> image(r.path));
        route("/service/proxy/image/", r -> image(r.param("src") != null ? java.net.URI.create(r.param("src")).getPath() : r.path));
        route("/service/recommend/ads/", this::ad);
        route("/service/app/appdownload", r -> apk(app("history_app_id", r.intParam("history_app_id", -1))));
        route("/game/app/download/", r -> {
            JsonObject app = app("package_name", r.param("package_name"));
            if (app == null && r.param("package_name") != null && r.param("package_name").equals(data.get("own_package").getAsString())) {
                app = new JsonObject();
                app.addProperty("package_name", r.param("package_name"));
                app.addProperty("version_code", data.get("latest_version").getAsInt());
            }
            return apk(app);
        });
    }

    private static String loadData() throws IOException {
        InputStream in = StubServer.class.getResourceAsStream("/stub-data.json");
        if (in == null) return new String(Files.readAllBytes(Paths.get("stubs/server/stub-data.json")), StandardCharsets.UTF_8);
        return new String(readAll(in), StandardCharsets.UTF_8);
    }

    private void serve(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            Request request = new Request(exchange);
            synchronized (requests) {
                requests.add(request.path);
            }
            Route route = null;
            String best = "";
            for (Map.Entry<String, Route> e : routes.entrySet()) {
                String prefix = e.getKey();
                boolean match = prefix.endsWith("/") ? request.path.startsWith(prefix) || request.path.equals(prefix.substring(0, prefix.length() - 1))
                        : request.path.equals(prefix);
                if (match && prefix.length() > best.length()) {
                    best = prefix;
                    route = e.getValue();
                }
            }
            synchronized (this) {
                reply = route == null ? Reply.notFound(request.path) : route.handle(request);
            }
        } catch (Exception e) {
            reply = new Reply(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
        exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
    }

    // ---------------------------------------------------------------- data

    /** The apps of the data, as objects. */
    public List<JsonObject> apps() {
        List<JsonObject> apps = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("apps")) apps.add(e.getAsJsonObject());
        return apps;
    }

    /** The app whose field equals the value, or null. */
    public JsonObject app(String field, Object value) {
        for (JsonObject app : apps()) {
            if (app.has(field) && app.get(field).getAsString().equals(String.valueOf(value))) return app;
        }
        JsonObject home = data.getAsJsonObject("home_app");
        return home.has(field) && home.get(field).getAsString().equals(String.valueOf(value)) ? home : null;
    }

    // ---------------------------------------------------------------- images, ads, downloads

    /** A plain placeholder PNG: one solid colour taken from the image's path, so pictures tell apart. */
    private Reply image(String path) throws IOException {
        int rgb = path.hashCode() & 0xffffff | 0x404040;
        return new Reply(200, "image/png", png(64, 64, rgb));
    }

    /** An app that the caller may preview, taking turns among those the data marks playable. */
    private Reply ad(Request request) {
        JsonObject reply = new JsonObject();
        String key = request.param("developer_key");
        boolean known = false;
        for (JsonElement k : data.getAsJsonArray("developer_keys")) known |= k.getAsString().equals(key);
        if (!known) {
            reply.addProperty("status", 1);
            reply.addProperty("error_msg", "unknown developer key");
            return Reply.json(reply);
        }
        List<JsonObject> playable = new ArrayList<>();
        for (JsonObject app : apps()) {
            if (app.get("arowsable").getAsInt() > 0) playable.add(app);
        }
        JsonObject app = playable.get(adCount++ % playable.size());
        JsonObject entry = new JsonObject();
        entry.addProperty("current_app_id", app.get("current_app_id").getAsInt());
        entry.addProperty("cmno", adCount);
        entry.addProperty("package_name", request.param("package_name"));
        JsonArray result = new JsonArray();
        result.add(entry);
        reply.addProperty("status", 0);
        reply.add("result", result);
        return Reply.json(reply);
    }

    /** A made-up APK: a zip naming the app's package and version. */
    private Reply apk(JsonObject app) throws IOException {
        if (app == null) return Reply.notFound("app");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("AndroidManifest.txt"));
            zip.write(("package=" + app.get("package_name").getAsString() + "\nversionCode="
                    + app.get("version_code").getAsInt() + "\n").getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return new Reply(200, "application/vnd.android.package-archive", bytes.toByteArray());
    }

    // ---------------------------------------------------------------- helpers

    public static Map<String, String> parseForm(String text) {
        Map<String, String> map = new LinkedHashMap<>();
        if (text == null || text.isEmpty()) return map;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return map;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    /** A PNG of one solid colour. */
    static byte[] png(int width, int height, int rgb) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        int[] pixels = new int[width * height];
        java.util.Arrays.fill(pixels, rgb);
        image.setRGB(0, 0, width, height, pixels, 0, width);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** Runs the server alone: {@code StubServer [port]}. */
    public static void main(String[] args) throws Exception {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("Stand-in server at " + server.url());
        Thread.currentThread().join();
    }
}
