/*
 * Stand-in for the home app's service (part of the stand-in server): the paths that
 * com.nordevel.fiihome.Tools.API calls under /service/home/. Answers come from stub-data.json,
 * the users that GamesRoutes keeps (both apps sign in to one service) and the favourites per user.
 */
package com.nordevel.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Registers the home app's JSON handlers on the server and answers them from server.data and
 * server.apps(), sharing the favourites that server.favoritesOf keeps. Users are made through
 * server.games.user, so a home login needs server.games set, which the GamesRoutes constructor
 * does. Most app lists pass through home(), which copies each app and adds its counts under
 * record_info, giving 0 for a missing key. Rankings come from top(), the best 8 by a numeric
 * field, and a category ranking stays empty unless the category has at least 8 apps. Token and
 * session ids share one counter, and most replies here carry no status field, unlike the
 * categories reply.
 */
public class HomeRoutes {
    private final StubServer server;
    private int tokens;

    HomeRoutes(StubServer server) {
        this.server = server;
        server.route("/service/home/categories", r -> GamesRoutes.object("categories", server.data.get("categories")));
        server.route("/service/home/token", r -> {
            JsonObject reply = new JsonObject();
            reply.addProperty("token", "token-" + r.param("user_id") + "-" + (++tokens));
            return StubServer.Reply.json(reply);
        });
        server.route("/service/home/favorite", r -> favorites(r.param("user_id")));
        server.route("/service/home/favorite/add", r -> changeFavorite(r, true));
        server.route("/service/home/favorite/remove", r -> changeFavorite(r, false));
        server.route("/service/home/detail", r -> one(r));
        server.route("/service/home/live", r -> one(r));
        server.route("/service/home/related", this::related);
        server.route("/service/home/top", r -> columns(
                column(1, "Most played", "Played most", top("play_num", null)),
                column(2, "Best rated", "Rated highest", top("rating", null)),
                column(3, "Most added", "Added most", top("add_num", null))));
        server.route("/service/home/new", r -> banners(top("current_app_id", null)));
        server.route("/service/home/demo", r -> {
            List<JsonObject> playable = new ArrayList<>();
            for (JsonObject app : server.apps()) if (app.get("arowsable").getAsInt() > 0 && !app.get("banner").getAsBoolean()) playable.add(app);
            return banners(playable);
        });
        server.route("/service/home/category", this::category);
        server.route("/service/home/search", r -> {
            String keyword = String.valueOf(r.param("keyword")).toLowerCase(Locale.ROOT);
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject app : server.apps()) {
                if (app.get("title").getAsString().toLowerCase(Locale.ROOT).contains(keyword)) found.add(app);
            }
            return list("apps", found);
        });
        server.route("/service/home/login", this::login);
    }

    /** The app as the home app reads it: its counts under record_info. */
    private static JsonObject home(JsonObject app) {
        JsonObject copy = app.deepCopy();
        JsonObject record = new JsonObject();
        for (String key : new String[]{"add_num", "download_num", "play_num", "online_num"}) {
            record.addProperty(key, app.has(key) ? app.get(key).getAsInt() : 0);
        }
        copy.add("record_info", record);
        return copy;
    }

    private static StubServer.Reply list(String name, List<JsonObject> apps) {
        JsonArray array = new JsonArray();
        for (JsonObject app : apps) array.add(home(app));
        JsonObject reply = new JsonObject();
        reply.add(name, array);
        return StubServer.Reply.json(reply);
    }

    private static JsonObject tile(int id, String title) {
        JsonObject tile = new JsonObject();
        tile.addProperty("current_app_id", id);
        tile.addProperty("title", title);
        tile.addProperty("app_icon", "");
        return tile;
    }

    /** The built-in store and settings tiles, then the user's apps in the order they were added. */
    private StubServer.Reply favorites(String userId) {
        List<JsonObject> apps = new ArrayList<>();
        apps.add(tile(-100, "Store"));
        apps.add(tile(-101, "Settings"));
        for (int id : server.favoritesOf(userId)) apps.add(server.app("current_app_id", id));
        return list("apps", apps);
    }

    private StubServer.Reply changeFavorite(StubServer.Request request, boolean add) {
        JsonObject app = server.app("current_app_id", request.param("current_app_id"));
        if (app == null) return StubServer.Reply.notFound("app");
        int id = app.get("current_app_id").getAsInt();
        if (add ? server.favoritesOf(request.param("user_id")).add(id) : server.favoritesOf(request.param("user_id")).remove(id)) {
            app.addProperty("add_num", app.get("add_num").getAsInt() + (add ? 1 : -1));
        }
        return favorites(request.param("user_id"));
    }

    private StubServer.Reply one(StubServer.Request request) {
        JsonObject app = server.app("current_app_id", request.param("current_app_id"));
        if (app == null) return StubServer.Reply.notFound("app");
        List<JsonObject> one = new ArrayList<>();
        one.add(app);
        return list("apps", one);
    }

    /** The best 8 by the field, of those that pass the filter (null: all). */
    private List<JsonObject> top(final String field, java.util.function.Predicate<JsonObject> filter) {
        List<JsonObject> apps = new ArrayList<>();
        for (JsonObject app : server.apps()) if (filter == null || filter.test(app)) apps.add(app);
        apps.sort(Comparator.comparingDouble((JsonObject a) -> a.get(field).getAsDouble()).reversed());
        return apps.subList(0, Math.min(8, apps.size()));
    }

    private static JsonObject column(int id, String title, String description, List<JsonObject> apps) {
        JsonObject column = new JsonObject();
        column.addProperty("id", id);
        column.addProperty("title", title);
        column.addProperty("description", description);
        column.addProperty("type", 0);
        column.addProperty("updated_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
        JsonArray list = new JsonArray();
        for (JsonObject app : apps) list.add(home(app));
        column.add("app_list", list);
        return column;
    }

    private static StubServer.Reply columns(JsonObject... columns) {
        JsonArray array = new JsonArray();
        for (JsonObject column : columns) array.add(column);
        JsonObject reply = new JsonObject();
        reply.add("columns", array);
        return StubServer.Reply.json(reply);
    }

    private StubServer.Reply banners(List<JsonObject> apps) {
        List<JsonObject> banners = new ArrayList<>();
        for (JsonObject app : server.apps()) if (app.get("banner").getAsBoolean()) banners.add(app);
        JsonArray bannerArray = new JsonArray();
        for (JsonObject app : banners) bannerArray.add(home(app));
        JsonArray appArray = new JsonArray();
        for (JsonObject app : apps) appArray.add(home(app));
        JsonObject reply = new JsonObject();
        reply.add("banners", bannerArray);
        reply.add("apps", appArray);
        return StubServer.Reply.json(reply);
    }

    /** Same category, then same developer; each filled up with the most played others to 4. */
    private StubServer.Reply related(StubServer.Request request) {
        final JsonObject app = server.app("current_app_id", request.param("current_app_id"));
        if (app == null) return StubServer.Reply.notFound("app");
        return columns(
                column(1, "More like this", "Like " + app.get("title").getAsString(), fill(app, top("play_num", a -> a != app && a.get("category").equals(app.get("category"))))),
                column(2, "More from " + app.get("developer").getAsString(), "Also by " + app.get("developer").getAsString(),
                        fill(app, top("play_num", a -> a != app && a.get("developer").equals(app.get("developer"))))));
    }

    private List<JsonObject> fill(JsonObject app, List<JsonObject> apps) {
        List<JsonObject> filled = new ArrayList<>(apps);
        for (JsonObject other : top("play_num", a -> a != app)) {
            if (filled.size() >= 4) break;
            if (!filled.contains(other)) filled.add(other);
        }
        return filled;
    }

    /** A ranking takes 8 apps: a category with fewer has no rankings yet. */
    private StubServer.Reply category(StubServer.Request request) {
        final String id = request.param("category_id");
        java.util.function.Predicate<JsonObject> inCategory = a -> a.get("category").getAsString().equals(id);
        List<JsonObject> weekly = top("play_num", inCategory);
        List<JsonObject> daily = top("online_num", inCategory);
        List<JsonObject> best = top("rating", inCategory);
        JsonObject reply = new JsonObject();
        for (Object[] ranking : new Object[][]{{"weekly", weekly}, {"daily", daily}, {"top", best}}) {
            @SuppressWarnings("unchecked") List<JsonObject> apps = (List<JsonObject>) ranking[1];
            JsonArray array = new JsonArray();
            if (apps.size() == 8) for (JsonObject app : apps) array.add(home(app));
            reply.add((String) ranking[0], array);
        }
        return StubServer.Reply.json(reply);
    }

    /** Finds or makes the user of that sign-in type and id; answers as UserInfo.login reads it. */
    private StubServer.Reply login(StubServer.Request request) {
        String type = request.param("login_type");
        JsonObject user = server.games.user(type, request.param("id"));
        String name = request.param("displayName") != null ? request.param("displayName") : request.param("name");
        user.addProperty("name", name);
        user.addProperty("email", request.param("email"));
        user.addProperty("image", request.param("imageUrl"));
        JsonObject answer = new JsonObject();
        answer.addProperty("login_type", type);
        answer.addProperty("user_id", user.get("user_id").getAsInt());
        answer.addProperty("email", request.param("email"));
        answer.addProperty("displayName", name);
        answer.addProperty("name", name);
        if (request.param("imageUrl") != null) answer.addProperty("imageUrl", request.param("imageUrl"));
        answer.addProperty("user_token", request.param("user_token"));
        answer.addProperty("session_id", "session-" + user.get("user_id").getAsInt() + "-" + (++tokens));
        JsonObject reply = new JsonObject();
        reply.add("user", answer);
        return StubServer.Reply.json(reply);
    }
}
