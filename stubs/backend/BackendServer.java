// Stand-in for the mod's web backend (the real service can't be had): a small in-memory server,
// seeded from seed.json beside this file. Every answer is computed from its state and what clients send.
package backend;

import com.google.gson.*;
import com.sun.net.httpserver.*;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.time.Instant;
import java.util.*;

/**
 * Serves JSON over the JDK HttpServer on localhost, starting from players, friend requests,
 * messages and a cosmetics catalog read from a seed file, with texture files taken from a textures
 * folder beside it. Each exchange is handled under the instance lock: paths under /textures/
 * return file bytes, and every other path goes through route. Route answers the public calls
 * first, then needs an Authorization header whose text after its first seven characters is a token
 * issued by session. Equip and offset calls raise the shared cursor and store it on the player,
 * and the changes call compares that mark with the client's since value. Failure exceptions keep
 * their status and any other runtime exception becomes 400, each with an error JSON body.
 */
public final class BackendServer {
    private static final Gson GSON = new Gson();

    private final HttpServer server;
    private final JsonObject seed;
    private final Path textures;
    /** Players by UUID as in the seed, plus when they were last seen and changed their cosmetics. */
    private final Map<String, JsonObject> players = new LinkedHashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final List<JsonElement> requests, messages;
    /** Counts equipment changes; the change sync's cursor. */
    private long cursor;
    /** The base URL of the request being answered, for texture URLs. */
    private String base;

    private static final class Failure extends RuntimeException {
        final int status;

        Failure(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    public BackendServer(int port, Path seedFile) throws IOException {
        seed = JsonParser.parseString(Files.readString(seedFile)).getAsJsonObject();
        textures = seedFile.toAbsolutePath().resolveSibling("textures");
        for (JsonElement e : seed.getAsJsonArray("players")) {
            JsonObject p = e.getAsJsonObject();
            p.addProperty("seen", p.has("online") ? System.currentTimeMillis() : 0);
            players.put(str(p, "uuid"), p);
        }
        requests = seed.getAsJsonArray("requests").asList();
        messages = seed.getAsJsonArray("messages").asList();
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        BackendServer server = new BackendServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080,
                Path.of(args.length > 1 ? args[1] : "stubs/backend/seed.json"));
        System.out.println("Backend replacement on http://localhost:" + server.port());
    }

    public int port() { return server.getAddress().getPort(); }

    public void stop() { server.stop(0); }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        int status = 200;
        byte[] out;
        try {
            synchronized (this) {
                base = "http://" + exchange.getRequestHeaders().getFirst("Host");
                out = path.startsWith("/textures/") ? texture(path.substring(10))
                        : route(exchange, path).toString().getBytes(StandardCharsets.UTF_8);
            }
        } catch (RuntimeException e) {
            status = e instanceof Failure f ? f.status : 400;
            out = obj("error", String.valueOf(e.getMessage())).toString().getBytes(StandardCharsets.UTF_8);
        }
        exchange.sendResponseHeaders(status, out.length);
        exchange.getResponseBody().write(out);
        exchange.close();
    }

    private JsonElement route(HttpExchange exchange, String path) throws IOException {
        String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        JsonObject body = text.isBlank() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
        String call = exchange.getRequestMethod() + " " + path;
        switch (call) {
            case "POST /v1/auth/session": return session(str(body, "uuid"), str(body, "username"));
            case "GET /v1/status": return status(exchange.getRequestURI().getQuery());
            case "GET /v1/news": return obj("news", seed.get("news"));
            case "GET /v1/partners": return obj("partners", seed.get("partners"));
            case "GET /v1/changelog": return obj("changelogs", seed.get("changelogs"));
            case "POST /v1/cosmetics/players/lookup": return obj("players", lookup(body.getAsJsonArray("uuids")));
            case "POST /v1/cosmetics/players/changes":
                JsonArray changed = new JsonArray();
                for (JsonElement u : body.has("since") ? body.getAsJsonArray("uuids") : new JsonArray()) {
                    JsonObject p = players.get(u.getAsString());
                    if (p != null && p.has("changed") && p.get("changed").getAsLong() > body.get("since").getAsLong()) changed.add(u);
                }
                return obj("cursor", cursor, "changed", changed, "players", lookup(changed));
            default: break;
        }
        JsonObject self = auth(exchange);
        String uuid = str(self, "uuid");
        switch (call) {
            case "GET /v1/profile": return profile(self);
            case "POST /v1/cosmetics/equip", "POST /v1/cosmetics/offset":
                String slot = str(body, "slot"), id = str(body, "id");
                if (call.endsWith("offset")) self.getAsJsonObject("offsets").add(slot, body.get("offset"));
                else if (id == null) self.getAsJsonObject("equipped").remove(slot);
                else if (!self.getAsJsonArray("owned").contains(new JsonPrimitive(id))) throw new Failure(403, "cosmetic not owned");
                else self.getAsJsonObject("equipped").addProperty(slot, id);
                self.addProperty("changed", ++cursor);
                return profile(self);
            case "GET /v1/friends": return friends(self);
            case "POST /v1/friends/request": return request(self, str(body, "username"));
            case "POST /v1/friends/accept":
                String from = str(body, "uuid");
                if (!pending(from, uuid)) throw new Failure(404, "no request from " + from);
                checkLimit(self);
                requests.removeIf(r -> Set.of(str(r, "from"), str(r, "to")).equals(Set.of(from, uuid)));
                String since = Instant.now().toString();
                self.getAsJsonObject("friends").addProperty(from, since);
                players.get(from).getAsJsonObject("friends").addProperty(uuid, since);
                return friends(self);
            case "GET /v1/chat": return chat(uuid);
            case "POST /v1/chat/send":
                String to = str(body, "to"), content = str(body, "content");
                if (content == null || content.isBlank()) throw new Failure(400, "empty message");
                if (!self.getAsJsonObject("friends").has(to)) throw new Failure(403, "not your friend");
                JsonObject message = obj("id", messages.size() + 1, "from", uuid, "to", to, "content", content,
                        "sentAt", Instant.now().toString(), "read", false);
                messages.add(message);
                return message;
            case "POST /v1/chat/read":
                messages.stream().filter(m -> str(m, "from").equals(str(body, "from")) && str(m, "to").equals(uuid))
                        .forEach(m -> m.getAsJsonObject().addProperty("read", true));
                return chat(uuid);
            default: throw new Failure(404, "unknown call " + call);
        }
    }

    /** Lets every player in (sign-in stand-in); a new player owns the default cosmetics. */
    private JsonObject session(String uuid, String username) {
        JsonObject p = players.computeIfAbsent(UUID.fromString(uuid).toString(), id -> {
            JsonArray owned = new JsonArray();
            for (JsonElement c : seed.getAsJsonArray("cosmetics")) if (c.getAsJsonObject().has("defaultOwned")) owned.add(str(c, "id"));
            return obj("uuid", id, "admin", false, "owned", owned, "equipped", new JsonObject(),
                    "offsets", new JsonObject(), "styles", new JsonObject(), "friends", new JsonObject());
        });
        p.addProperty("username", username);
        p.addProperty("seen", System.currentTimeMillis());
        String token = UUID.randomUUID().toString();
        tokens.put(token, str(p, "uuid"));
        return obj("token", token);
    }

    private JsonObject auth(HttpExchange exchange) {
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        String uuid = header == null ? null : tokens.get(header.substring(7));
        if (uuid == null) throw new Failure(401, "not signed in");
        JsonObject p = players.get(uuid);
        p.addProperty("seen", System.currentTimeMillis());
        return p;
    }

    private JsonObject status(String query) {
        JsonObject status = seed.getAsJsonObject("status").deepCopy(), client = status.getAsJsonObject("client");
        String version = query == null ? "1" : query.replace("version=", "");
        status.addProperty("onlinePlayers", players.values().stream().filter(this::online).count());
        client.addProperty("updateAvailable", older(version, str(client, "latestVersion")));
        client.addProperty("updateRequired", older(version, str(client, "minVersion")));
        return status;
    }

    private static boolean older(String a, String b) { return Arrays.compare(version(a), version(b)) < 0; }

    private static int[] version(String v) { return Arrays.stream(v.split("\\.")).mapToInt(Integer::parseInt).toArray(); }

    private boolean online(JsonObject p) { return System.currentTimeMillis() - p.get("seen").getAsLong() < 60_000L; }

    /** A catalog entry with its texture URL made absolute. */
    private JsonObject cosmetic(String id) {
        for (JsonElement c : seed.getAsJsonArray("cosmetics")) {
            if (!str(c, "id").equals(id)) continue;
            JsonObject copy = c.getAsJsonObject().deepCopy();
            if (copy.has("textureUrl")) copy.addProperty("textureUrl", base + str(copy, "textureUrl"));
            return copy;
        }
        throw new Failure(404, "unknown cosmetic " + id);
    }

    private JsonObject profile(JsonObject p) {
        JsonArray owned = new JsonArray();
        p.getAsJsonArray("owned").forEach(id -> owned.add(cosmetic(id.getAsString())));
        JsonObject equipped = new JsonObject();
        p.getAsJsonObject("equipped").entrySet().forEach(e -> equipped.add(e.getKey(), cosmetic(e.getValue().getAsString())));
        return obj("uuid", p.get("uuid"), "username", p.get("username"), "cmsAdmin", p.get("admin"), "cosmetics",
                obj("owned", owned, "equipped", equipped, "offsets", p.get("offsets"), "styles", p.get("styles")));
    }

    private JsonArray lookup(JsonArray uuids) {
        JsonArray answer = new JsonArray();
        for (JsonElement u : uuids) {
            JsonObject p = players.get(u.getAsString());
            if (p == null || p.getAsJsonObject("equipped").size() == 0) continue;
            JsonObject cosmetics = new JsonObject();
            p.getAsJsonObject("equipped").entrySet().forEach(e -> {
                JsonObject c = cosmetic(e.getValue().getAsString());
                cosmetics.add(e.getKey(), obj("id", c.get("id"), "textureUrl", c.get("textureUrl"),
                        "offset", p.getAsJsonObject("offsets").get(e.getKey()), "style", p.getAsJsonObject("styles").get(e.getKey())));
            });
            answer.add(obj("uuid", p.get("uuid"), "online", online(p), "admin", p.get("admin"), "cosmetics", cosmetics));
        }
        return answer;
    }

    private JsonObject friends(JsonObject self) {
        String uuid = str(self, "uuid");
        JsonArray friends = new JsonArray(), incoming = new JsonArray(), outgoing = new JsonArray();
        self.getAsJsonObject("friends").entrySet().forEach(e -> friends.add(person(e.getKey(), "since", e.getValue())));
        for (JsonElement r : requests) {
            if (str(r, "to").equals(uuid)) incoming.add(person(str(r, "from"), "sentAt", r.getAsJsonObject().get("sentAt")));
            if (str(r, "from").equals(uuid)) outgoing.add(person(str(r, "to"), "sentAt", r.getAsJsonObject().get("sentAt")));
        }
        return obj("friends", friends, "incoming", incoming, "outgoing", outgoing, "limits", obj("maxFriends", seed.get("maxFriends")));
    }

    private JsonObject person(String uuid, String timeKey, JsonElement time) {
        JsonObject p = players.get(uuid);
        return obj("uuid", uuid, "username", p.get("username"), "online", online(p), timeKey, time);
    }

    private JsonObject request(JsonObject self, String username) {
        JsonObject target = players.values().stream().filter(p -> username.equalsIgnoreCase(str(p, "username")))
                .findFirst().orElseThrow(() -> new Failure(404, "unknown player " + username));
        String from = str(self, "uuid"), to = str(target, "uuid");
        if (self.getAsJsonObject("friends").has(to)) throw new Failure(409, "already friends");
        checkLimit(self);
        if (!pending(from, to)) requests.add(obj("from", from, "to", to, "sentAt", Instant.now().toString()));
        return friends(self);
    }

    private boolean pending(String from, String to) {
        return requests.stream().anyMatch(r -> str(r, "from").equals(from) && str(r, "to").equals(to));
    }

    private void checkLimit(JsonObject p) {
        if (p.getAsJsonObject("friends").size() >= seed.get("maxFriends").getAsInt()) throw new Failure(409, "friend limit reached");
    }

    private JsonObject chat(String uuid) {
        JsonArray list = new JsonArray();
        messages.stream().filter(m -> str(m, "from").equals(uuid) || str(m, "to").equals(uuid)).forEach(list::add);
        return obj("messages", list);
    }

    private byte[] texture(String name) throws IOException {
        Path file = textures.resolve(name);
        if (!Files.isRegularFile(file)) throw new Failure(404, "no texture " + name);
        return Files.readAllBytes(file);
    }

    private static JsonObject obj(Object... pairs) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) {
            o.add((String) pairs[i], pairs[i + 1] instanceof JsonElement e ? e : GSON.toJsonTree(pairs[i + 1]));
        }
        return o;
    }

    private static String str(JsonElement o, String key) {
        JsonElement e = o.getAsJsonObject().get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }
}
