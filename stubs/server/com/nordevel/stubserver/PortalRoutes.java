/*
 * Stand-in for the game portal's login service (part of the stand-in server; the portal is a
 * sign-in service, so this is plain). It checks the URL signature as LoginRequest makes it
 * (Base64 of the MD5 hex of "login_<key>_<ts>") and the account and password against the users in
 * stub-data.json. A user with a one-time code first gets otp and otp_info, then succeeds with the
 * right code; a user marked "check" is asked to confirm the account. Replies take the LoginBean
 * shape.
 */
package com.nordevel.stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;

class PortalRoutes {
    private final StubServer server;
    private int tokens;

    PortalRoutes(StubServer server) {
        this.server = server;
        server.route("/etc/gb_app/login/", this::login);
    }

    private StubServer.Reply login(StubServer.Request request) throws Exception {
        String[] parts = request.path.split("/");
        // /etc/gb_app/login/<type>/<signature>/<ts>
        if (parts.length != 7 || !signed(parts[4], parts[5], parts[6])) return StubServer.Reply.json(base(false, "Bad signature"));
        JsonObject user = null;
        for (JsonElement e : server.data.getAsJsonArray("portal_users")) {
            if (e.getAsJsonObject().get("account").getAsString().equals(request.param("account"))) user = e.getAsJsonObject();
        }
        if (user == null || !user.get("password").getAsString().equals(request.param("password"))) {
            return StubServer.Reply.json(base(true, "Wrong account or password"));
        }
        if (user.has("otp")) {
            String code = request.param("otp");
            if (code == null || !user.get("otp").getAsString().equals(code)
                    || !("otp-" + user.get("account").getAsString()).equals(request.param("otp_token"))) {
                JsonObject reply = base(true, code == null ? "" : "Wrong one-time code");
                reply.addProperty("otp", true);
                JsonObject info = new JsonObject();
                info.addProperty("otp_token", "otp-" + user.get("account").getAsString());
                info.addProperty("login_id", user.get("account").getAsString());
                info.addProperty("mode", "sms");
                info.addProperty("check", false);
                info.addProperty("chk", 1);
                info.addProperty("ts", parts[6]);
                info.addProperty("type", "otp");
                info.addProperty("auth", "sms");
                info.addProperty("status", 0);
                info.addProperty("msg", "A one-time code was sent");
                reply.add("otp_info", info);
                return StubServer.Reply.json(reply);
            }
        }
        JsonObject reply = base(true, "");
        reply.addProperty("success", true);
        reply.addProperty("login", true);
        // A user marked for checking is asked which account to keep.
        reply.addProperty("check", user.has("check") && user.get("check").getAsBoolean());
        reply.addProperty("app_token", "app-token-" + (++tokens));
        JsonObject member = new JsonObject();
        member.addProperty("id", user.get("account").getAsString());
        member.addProperty("nickname", user.get("nickname").getAsString());
        member.addProperty("type", 1);
        member.addProperty("status", "1");
        member.addProperty("no", user.get("member_no").getAsString());
        reply.add("member_info", member);
        JsonObject cookie = new JsonObject();
        cookie.addProperty("id", user.get("account").getAsString());
        cookie.addProperty("email", user.get("email").getAsString());
        cookie.addProperty("ni", user.get("nickname").getAsString());
        cookie.addProperty("no", user.get("member_no").getAsString());
        cookie.addProperty("sid", "sid-" + tokens);
        cookie.addProperty("lt", 1);
        reply.add("cookie", cookie);
        // The portal sends an empty otp_info array on success; LoginRequest strips it.
        String json = reply.toString();
        json = json.substring(0, json.length() - 1) + ",\"otp_info\":[]}";
        return new StubServer.Reply(200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    private boolean signed(String type, String signature, String ts) throws Exception {
        JsonObject keys = server.data.getAsJsonObject("portal_keys");
        if (!keys.has(type)) return false;
        byte[] digest = MessageDigest.getInstance("MD5").digest(
                ("login_" + keys.get(type).getAsString() + "_" + ts).getBytes(StandardCharsets.UTF_8));
        String hex = String.format("%032x", new BigInteger(1, digest));
        return Base64.getEncoder().encodeToString(hex.getBytes(StandardCharsets.US_ASCII)).equals(signature);
    }

    private static JsonObject base(boolean status, String error) {
        JsonObject reply = new JsonObject();
        reply.addProperty("status", status);
        reply.addProperty("success", false);
        reply.addProperty("error", error);
        reply.addProperty("otp", false);
        reply.addProperty("check", false);
        reply.addProperty("login", false);
        return reply;
    }
}
