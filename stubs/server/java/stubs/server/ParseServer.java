/*
 * Answers the Parse REST paths over plain HTTP on the loopback address, holding installations and
 * events only in memory.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the Parse server: the REST calls the Parse SDK makes for this app. Cloud functions
 * getStore (packs from stubs/data/store.json, with the translations of the asked language) and
 * extPhotoPostList (stubs/data/feed.json), the config (stubs/data/config.json), installations with
 * their channels, and analytics events, which are kept. Files under stubs/data/files are served
 * at /files/.
 */
public final class ParseServer {

    private final HttpServer mServer;
    private final Map<String, JsonObject> mInstallations = Collections.synchronizedMap(new LinkedHashMap<>());
    private final List<String> mEvents = Collections.synchronizedList(new ArrayList<>());

    ParseServer(int port) throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mServer.createContext("/parse/", this::handleParse);
        mServer.createContext("/files/", this::handleFile);
        mServer.start();
    }

    void stop() {
        mServer.stop(0);
    }

    /** Installations as saved, by object id. */
    public Map<String, JsonObject> installations() {
        return mInstallations;
    }

    /** Names of the analytics events received, in order. */
    public List<String> events() {
        return mEvents;
    }

    private void handleFile(HttpExchange exchange) throws IOException {
        Path file = StubServers.DATA.resolve(exchange.getRequestURI().getPath().substring(1)).normalize();
        if (!file.startsWith(StubServers.DATA.resolve("files")) || !Files.isRegularFile(file)) {
            StubServers.send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        String name = file.getFileName().toString();
        StubServers.send(exchange, 200, name.endsWith(".png") ? "image/png" : "application/zip", Files.readAllBytes(file));
    }

    /**
     * Unlike Parse Server, this checks no application id header and ignores the HTTP method, so
     * any request to classes/_Installation creates a new installation and any request to a known
     * installation id updates it.
     */
    private void handleParse(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/parse/".length());
        byte[] body = StubServers.readBody(exchange);
        JsonObject request = body.length == 0 ? new JsonObject()
                : JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
        if (path.startsWith("functions/")) {
            String name = path.substring("functions/".length());
            JsonElement result = function(name, request);
            if (result == null) {
                StubServers.sendJson(exchange, 400, "{\"code\":141,\"error\":\"Invalid function: " + name + "\"}");
            } else {
                JsonObject answer = new JsonObject();
                answer.add("result", result);
                StubServers.sendJson(exchange, 200, answer.toString());
            }
        } else if (path.equals("config")) {
            StubServers.sendJson(exchange, 200, "{\"params\":" + read("config.json") + "}");
        } else if (path.equals("classes/_Installation")) {
            String id = UUID.randomUUID().toString().substring(0, 10);
            mInstallations.put(id, apply(new JsonObject(), request));
            StubServers.sendJson(exchange, 201, "{\"objectId\":\"" + id + "\",\"createdAt\":\"" + Instant.now() + "\"}");
        } else if (path.startsWith("classes/_Installation/") && mInstallations.containsKey(path.substring(22))) {
            apply(mInstallations.get(path.substring(22)), request);
            StubServers.sendJson(exchange, 200, "{\"updatedAt\":\"" + Instant.now() + "\"}");
        } else if (path.startsWith("events/")) {
            mEvents.add(path.substring("events/".length()));
            StubServers.sendJson(exchange, 200, "{}");
        } else {
            StubServers.sendJson(exchange, 404, "{\"code\":101,\"error\":\"object not found\"}");
        }
    }

    private JsonElement function(String name, JsonObject params) throws IOException {
        switch (name) {
            case "getStore": {
                JsonObject store = JsonParser.parseString(read("store.json")).getAsJsonObject();
                JsonObject translations = store.remove("translations").getAsJsonObject();
                String lang = params.has("lang") ? params.get("lang").getAsString() : "en";
                JsonArray objects = new JsonArray();
                JsonElement found = translations.get(translations.has(lang) ? lang : "en");
                for (JsonElement translation : found.getAsJsonArray()) {
                    JsonObject object = translation.getAsJsonObject().deepCopy();
                    object.addProperty("__type", "Object");
                    object.addProperty("className", "Translation");
                    object.addProperty("objectId", lang + "_" + object.get("key").getAsString());
                    objects.add(object);
                }
                store.add("translations", objects);
                return store;
            }
            case "extPhotoPostList":
                return JsonParser.parseString(read("feed.json"));
            default:
                return null;
        }
    }

    /**
     * Sets the plain fields and carries out the AddUnique operations of a save.
     */
    private static JsonObject apply(JsonObject object, JsonObject changes) {
        // Operations other than AddUnique, such as Increment, Remove or Delete, are dropped
        // without effect, while Parse Server applies them to the object.
        for (Map.Entry<String, JsonElement> change : changes.entrySet()) {
            JsonElement value = change.getValue();
            if (value.isJsonObject() && value.getAsJsonObject().has("__op")) {
                JsonObject op = value.getAsJsonObject();
                if ("AddUnique".equals(op.get("__op").getAsString())) {
                    JsonArray array = object.has(change.getKey()) ? object.getAsJsonArray(change.getKey()) : new JsonArray();
                    for (JsonElement item : op.getAsJsonArray("objects")) {
                        if (!array.contains(item)) {
                            array.add(item);
                        }
                    }
                    object.add(change.getKey(), array);
                }
            } else {
                object.add(change.getKey(), value);
            }
        }
        return object;
    }

    private static String read(String name) throws IOException {
        return new String(Files.readAllBytes(StubServers.DATA.resolve(name)), StandardCharsets.UTF_8);
    }
}
