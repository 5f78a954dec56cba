// Stand-in for the push SDK's server (its base URL .../3.0 on the SDK host): registration and its
// updates, timezone, phone home, event and attribute uploads, and the inbox (stubs/data/push-inbox.json).
// State is kept in memory; GET /_standin/push shows it.
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class PushSdkServer {

    /** channelId -> {installId, userId, channelId, appKey, registrationId, isPushEnabled, timezoneId, attributes{}, events[]} */
    static final JsonObject installs = new JsonObject();

    static synchronized void handle(HttpExchange ex, String path) throws IOException {
        String method = ex.getRequestMethod();
        String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        JsonObject body = text.isEmpty() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
        String[] parts = path.split("/");
        if (path.equals("/_standin/push")) {
            StandInServer.json(ex, 200, installs);
        } else if (path.startsWith("/3.0/registration/gcm/")) {
            register(ex, method, parts[parts.length - 1], body);
        } else if (parts.length >= 9 && parts[2].equals("apps") && parts[4].equals("users") && parts[6].equals("channels")) {
            channel(ex, method, parts[5], parts[7], parts[8], body);
        } else {
            StandInServer.send(ex, 404, "text/plain", ("no push SDK endpoint " + path).getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * POST makes the ids (or returns those of a known install that is not to be invalidated); PUT
     * updates the token of the channel it names, and moves it to the app key of its body.
     */
    static void register(HttpExchange ex, String method, String appKey, JsonObject body) throws IOException {
        if (appKey.isEmpty()) {
            StandInServer.send(ex, 400, "text/plain", "Invalid Application Key".getBytes(StandardCharsets.UTF_8));
            return;
        }
        if ("POST".equals(method)) {
            JsonObject install = null;
            for (String channelId : installs.keySet()) {
                if (installs.getAsJsonObject(channelId).get("installId").equals(body.get("installId"))) {
                    install = installs.getAsJsonObject(channelId);
                }
            }
            if (install == null || !body.has("installId") || body.get("invalidateExistingUser").getAsBoolean()) {
                int n = installs.size() + 1;
                install = new JsonObject();
                install.add("installId", body.get("installId"));
                install.addProperty("userId", "user-" + n);
                install.addProperty("channelId", "channel-" + n);
                install.add("attributes", new JsonObject());
                install.add("events", new JsonArray());
                installs.add("channel-" + n, install);
            }
            install.addProperty("appKey", appKey);
            copy(body, install, "timezoneId", "registrationId", "isPushEnabled");
            JsonObject answer = new JsonObject();
            answer.add("userId", install.get("userId"));
            answer.add("channelId", install.get("channelId"));
            StandInServer.json(ex, 200, answer);
            return;
        }
        JsonObject install = body.has("channelId") ? installs.getAsJsonObject(body.get("channelId").getAsString()) : null;
        if (install != null) {
            install.addProperty("appKey", appKey);
            copy(body, install, "appKey", "registrationId", "isPushEnabled");
            StandInServer.send(ex, 204, null, new byte[0]);
        } else {
            StandInServer.send(ex, 404, "text/plain", "Unknown channel".getBytes(StandardCharsets.UTF_8));
        }
    }

    static void copy(JsonObject from, JsonObject to, String... keys) {
        for (String key : keys) {
            if (from.has(key)) {
                to.add(key, from.get(key));
            }
        }
    }

    static JsonObject install(String userId, String channelId) {
        JsonObject install = installs.getAsJsonObject(channelId);
        return install != null && install.get("userId").getAsString().equals(userId) ? install : null;
    }

    static void channel(HttpExchange ex, String method, String userId, String channelId, String what, JsonObject body) throws IOException {
        JsonObject install = install(userId, channelId);
        if (install == null) {
            StandInServer.send(ex, 404, "text/plain", "Unknown channel".getBytes(StandardCharsets.UTF_8));
            return;
        }
        switch (what) {
            case "timezoneId":
                install.add("timezoneId", body.get("timezoneId"));
                StandInServer.send(ex, 202, null, new byte[0]);
                return;
            case "admin":
                JsonObject home = new JsonObject();
                home.add("registrationId", install.has("registrationId") ? install.get("registrationId") : null);
                StandInServer.json(ex, 200, home);
                return;
            case "events":
                install.getAsJsonArray("events").addAll(body.getAsJsonArray("events"));
                StandInServer.json(ex, 200, new JsonObject());
                return;
            case "attributes":
                JsonObject attributes = install.getAsJsonObject("attributes");
                if ("deleteUserAttributes".equals(body.get("operation").getAsString())) {
                    for (JsonElement key : body.getAsJsonArray("keys")) {
                        attributes.remove(key.getAsString());
                    }
                } else {
                    for (JsonElement attribute : body.getAsJsonArray("attributes")) {
                        attributes.add(attribute.getAsJsonObject().get("key").getAsString(), attribute.getAsJsonObject().get("value"));
                    }
                }
                StandInServer.json(ex, 200, new JsonObject());
                return;
            case "inbox":
                StandInServer.json(ex, 200, inbox());
                return;
            default:
                StandInServer.send(ex, 404, "text/plain", ("no push SDK endpoint " + what).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The messages not yet expired, dates as ISO-8601 (the data file holds local times). */
    static JsonObject inbox() throws IOException {
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX", Locale.US);
        iso.setTimeZone(TimeZone.getTimeZone("UTC"));
        JsonArray messages = new JsonArray();
        Date now = new Date();
        for (JsonElement e : StandInServer.read("push-inbox.json")) {
            JsonObject message = e.getAsJsonObject().deepCopy();
            Date expiration = StandInServer.time(message.get("expirationDate").getAsString());
            if (expiration.before(now)) {
                continue;
            }
            message.addProperty("sendDate", iso.format(StandInServer.time(message.get("sendDate").getAsString())));
            message.addProperty("expirationDate", iso.format(expiration));
            messages.add(message);
        }
        JsonObject answer = new JsonObject();
        answer.add("messages", messages);
        return answer;
    }
}
