/*
 * Stand-in for the games app's store service (part of the stand-in server): the paths that
 * com.nordevel.android.fiigame.v2.Tools.API calls under /service/. Answers come from
 * stub-data.json and the users, favourites, reports and messages that it keeps while it runs.
 */
package com.nordevel.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Registers the games store's JSON handlers on the given server and answers them from server.data,
 * the app list from server.apps() and state kept in memory: users keyed by "type:id" (the first
 * user made gets user_id 101), problem records, and a message thread per record id. Every reply
 * that is not a refusal or a notFound carries status 0. Favourite changes go through
 * server.favoritesOf and move the app's total_favorite_req_num only when add or remove reports a
 * change. A posted problem gets the next record id and a new thread holding the user's message
 * followed at once by a fixed staff answer, all numbered from one shared message counter.
 */
public class GamesRoutes {
    private final StubServer server;
    /** Users by "type:id": their JSON as the app's UserInfo reads it. */
    public final Map<String, JsonObject> users = new LinkedHashMap<>();
    public final List<JsonObject> records = new ArrayList<>();
    public final Map<Integer, List<JsonObject>> messages = new HashMap<>();
    private int nextMessageId = 1;

    GamesRoutes(StubServer server) {
        this.server = server;
        server.games = this;
        server.route("/service/market/list", r -> object("markets", server.data.get("markets")));
        server.route("/service/problem/categories", r -> object("categories", server.data.get("problem_categories")));
        server.route("/service/app/home", this::home);
        server.route("/service/app/search", this::search);
        server.route("/service/app/updates", this::updates);
        server.route("/service/app/detail", this::detail);
        server.route("/service/app/related", this::related);
        server.route("/service/favorite/list", r -> favorites(r.param("user_id"), null));
        server.route("/service/favorite/add", r -> changeFavorite(r, true));
        server.route("/service/favorite/remove", r -> changeFavorite(r, false));
        server.route("/service/user/login", this::login);
        server.route("/service/problem/post", this::postProblem);
        server.route("/service/problem/records", this::records);
        server.route("/service/problem/messages", this::messages);
        server.route("/service/problem/reply", this::reply);
    }

    static StubServer.Reply object(String name, JsonElement value) {
        JsonObject reply = new JsonObject();
        reply.addProperty("status", 0);
        reply.add(name, value);
        return StubServer.Reply.json(reply);
    }

    private static JsonArray array(List<JsonObject> list) {
        JsonArray array = new JsonArray();
        for (JsonObject o : list) array.add(o);
        return array;
    }

    private StubServer.Reply home(StubServer.Request request) {
        JsonArray columns = new JsonArray();
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
        for (JsonElement e : server.data.getAsJsonArray("columns")) {
            JsonObject column = e.getAsJsonObject().deepCopy();
            final String sort = column.remove("sort").getAsString();
            List<JsonObject> apps = server.apps();
            apps.sort(Comparator.comparingDouble((JsonObject a) -> a.get(sort).getAsDouble()).reversed());
            column.addProperty("updated_time", now);
            column.add("app_list", array(apps.subList(0, Math.min(6, apps.size()))));
            columns.add(column);
        }
        List<JsonObject> banners = new ArrayList<>();
        for (JsonObject app : server.apps()) if (app.get("banner").getAsBoolean()) banners.add(app);
        JsonObject reply = new JsonObject();
        reply.addProperty("status", 0);
        reply.addProperty("latest_version", server.data.get("latest_version").getAsInt());
        reply.add("columns", columns);
        reply.add("banners", array(banners));
        return StubServer.Reply.json(reply);
    }

    /** Apps whose title or developer holds the keyword, best ranked first; their screenshots as in-app shots. */
    private StubServer.Reply search(StubServer.Request request) {
        String keyword = String.valueOf(request.param("keyword")).toLowerCase(Locale.ROOT);
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject app : server.apps()) {
            if (app.get("title").getAsString().toLowerCase(Locale.ROOT).contains(keyword)
                    || app.get("developer").getAsString().toLowerCase(Locale.ROOT).contains(keyword)) found.add(app);
        }
        found.sort(Comparator.comparingInt(a -> a.get("rank").getAsInt()));
        JsonArray inapp = new JsonArray();
        for (JsonObject app : found) {
            for (String shot : app.get("screenshots").getAsString().split(",")) {
                JsonObject entry = app.deepCopy();
                entry.addProperty("screenshot_url", shot);
                inapp.add(entry);
            }
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("status", 0);
        reply.add("apps", array(found));
        reply.add("inapp", inapp);
        return StubServer.Reply.json(reply);
    }

    /** Of the installed packages ("name:versionCode,..."), those it knows, and those with a newer version. */
    private StubServer.Reply updates(StubServer.Request request) {
        List<JsonObject> installed = new ArrayList<>();
        List<JsonObject> updated = new ArrayList<>();
        String packages = request.param("packages");
        for (String entry : packages == null || packages.isEmpty() ? new String[0] : packages.split(",")) {
            String[] parts = entry.split(":");
            JsonObject app = server.app("package_name", parts[0]);
            if (app == null) continue;
            installed.add(app);
            if (parts.length > 1 && app.get("version_code").getAsInt() > Integer.parseInt(parts[1])) updated.add(app);
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("status", 0);
        reply.add("installed", array(installed));
        reply.add("updated", array(updated));
        return StubServer.Reply.json(reply);
    }

    private StubServer.Reply detail(StubServer.Request request) {
        JsonObject app = request.param("current_app_id") != null
                ? server.app("current_app_id", request.param("current_app_id"))
                : server.app("history_app_id", request.param("history_app_id"));
        return app == null ? StubServer.Reply.notFound("app") : object("app", app);
    }

    /** Others of the same category, and others by the same developer. */
    private StubServer.Reply related(StubServer.Request request) {
        JsonObject app = server.app("current_app_id", request.param("current_app_id"));
        if (app == null) return StubServer.Reply.notFound("app");
        List<JsonObject> similar = new ArrayList<>();
        List<JsonObject> developer = new ArrayList<>();
        for (JsonObject other : server.apps()) {
            if (other == app) continue;
            if (other.get("category").equals(app.get("category"))) similar.add(other);
            if (other.get("developer").equals(app.get("developer"))) developer.add(other);
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("status", 0);
        reply.add("similar", array(similar));
        reply.add("developer", array(developer));
        return StubServer.Reply.json(reply);
    }

    private StubServer.Reply favorites(String userId, JsonObject changed) {
        JsonArray apps = new JsonArray();
        for (int id : server.favoritesOf(userId)) apps.add(server.app("current_app_id", id));
        JsonObject reply = new JsonObject();
        reply.addProperty("status", 0);
        reply.add("apps", apps);
        if (changed != null) reply.addProperty("count", changed.get("total_favorite_req_num").getAsInt());
        return StubServer.Reply.json(reply);
    }

    private StubServer.Reply changeFavorite(StubServer.Request request, boolean add) {
        String userId = request.param("user_id");
        JsonObject app = server.app("current_app_id", request.param("current_app_id"));
        if (app == null || userId == null || "0".equals(userId)) return StubServer.Reply.notFound("user or app");
        boolean changed = add ? server.favoritesOf(userId).add(app.get("current_app_id").getAsInt())
                : server.favoritesOf(userId).remove(app.get("current_app_id").getAsInt());
        if (changed) app.addProperty("total_favorite_req_num", app.get("total_favorite_req_num").getAsInt() + (add ? 1 : -1));
        return favorites(userId, app);
    }

    /** Signs in the user of that sign-in type and id, with the name, email and image sent. */
    private StubServer.Reply login(StubServer.Request request) {
        JsonObject user = user(request.param("type"), request.param("id"));
        user.addProperty("name", request.param("name"));
        user.addProperty("email", request.param("email"));
        user.addProperty("image", request.param("image"));
        return object("user", user);
    }

    /** Finds or makes the user of that sign-in type and id; both apps sign in through here. */
    JsonObject user(String type, String id) {
        String key = type + ":" + id;
        JsonObject user = users.get(key);
        if (user == null) {
            user = new JsonObject();
            user.addProperty("user_id", 100 + users.size() + 1);
            user.addProperty("type", type);
            users.put(key, user);
        }
        return user;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).format(new Date());
    }

    private StubServer.Reply postProblem(StubServer.Request request) {
        JsonObject subcategory = null;
        int categoryId = 0;
        for (JsonElement c : server.data.getAsJsonArray("problem_categories")) {
            for (JsonElement s : c.getAsJsonObject().getAsJsonArray("subcategories")) {
                if (s.getAsJsonObject().get("id").getAsString().equals(request.param("subcategory_id"))) {
                    subcategory = s.getAsJsonObject();
                    categoryId = c.getAsJsonObject().get("id").getAsInt();
                }
            }
        }
        if (subcategory == null) return StubServer.Reply.notFound("subcategory");
        String missing = required(subcategory, "content_required", request.param("content"))
                ? "content" : required(subcategory, "app_name_required", request.param("app_name"))
                ? "app_name" : subcategory.get("image_required").getAsInt() == 1 && !request.files.containsKey("image")
                ? "image" : null;
        if (missing != null) {
            JsonObject refusal = new JsonObject();
            refusal.addProperty("status", 1);
            refusal.addProperty("error", missing + " is required");
            return StubServer.Reply.json(refusal);
        }
        JsonObject record = new JsonObject();
        record.addProperty("id", records.size() + 1);
        record.addProperty("status", "open");
        record.addProperty("category_id", categoryId);
        record.addProperty("subcategory_id", subcategory.get("id").getAsInt());
        record.addProperty("user_id", request.intParam("user_id", 0));
        record.addProperty("app_name", request.param("app_name"));
        record.addProperty("title", subcategory.get("suggested_title").getAsString());
        record.addProperty("current_app_id", request.intParam("current_app_id", 0));
        record.addProperty("contact_email", request.param("contact_email"));
        record.addProperty("created_on", now());
        record.addProperty("updated_on", now());
        records.add(record);
        messages.put(record.get("id").getAsInt(), new ArrayList<JsonObject>());
        addMessage(record, request);
        return object("record", record);
    }

    private static boolean required(JsonObject subcategory, String flag, String value) {
        return subcategory.get(flag).getAsInt() == 1 && (value == null || value.trim().isEmpty());
    }

    private StubServer.Reply records(StubServer.Request request) {
        List<JsonObject> mine = new ArrayList<>();
        for (JsonObject record : records) {
            if (record.get("user_id").getAsString().equals(request.param("user_id"))) mine.add(0, record);
        }
        return object("records", array(mine));
    }

    private JsonObject record(StubServer.Request request) {
        for (JsonObject record : records) {
            if (record.get("id").getAsString().equals(request.param("record_id"))
                    && record.get("user_id").getAsString().equals(request.param("user_id"))) return record;
        }
        return null;
    }

    private StubServer.Reply messages(StubServer.Request request) {
        JsonObject record = record(request);
        return record == null ? StubServer.Reply.notFound("record")
                : object("messages", array(messages.get(record.get("id").getAsInt())));
    }

    private StubServer.Reply reply(StubServer.Request request) {
        JsonObject record = record(request);
        if (record == null) return StubServer.Reply.notFound("record");
        addMessage(record, request);
        record.addProperty("updated_on", now());
        JsonObject reply = new JsonObject();
        reply.addProperty("status", 0);
        return StubServer.Reply.json(reply);
    }

    /** The user's message (text and/or image), then the staff's answer to it. */
    private void addMessage(JsonObject record, StubServer.Request request) {
        List<JsonObject> thread = messages.get(record.get("id").getAsInt());
        JsonObject message = message(request.intParam("user_id", 0), "You", request.param("content") == null ? "" : request.param("content"), 0);
        if (request.files.containsKey("image")) {
            int n = nextMessageId;
            JsonObject image = new JsonObject();
            image.addProperty("content", server.url() + "/image/report/" + n + ".png");
            image.addProperty("content_sm", server.url() + "/image/report/" + n + "_sm.png");
            message.getAsJsonArray("images").add(image);
        }
        thread.add(message);
        String answer = request.files.containsKey("image") ? "Thank you, we got your picture."
                : "Thank you, we are looking into \"" + record.get("title").getAsString() + "\".";
        thread.add(message(0, "Staff", answer, 1));
    }

    private JsonObject message(int senderId, String senderName, String content, int isStaff) {
        JsonObject message = new JsonObject();
        message.addProperty("id", nextMessageId++);
        message.addProperty("sender_id", senderId);
        message.addProperty("sender_name", senderName);
        message.addProperty("content", content);
        message.addProperty("is_staff", isStaff);
        message.addProperty("created_on", now());
        message.addProperty("updated_on", now());
        message.add("images", new JsonArray());
        return message;
    }
}
