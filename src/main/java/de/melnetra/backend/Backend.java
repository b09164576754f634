package de.melnetra.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import de.melnetra.MelneTra;

import java.io.IOException;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import net.minecraft.client.Minecraft;

/** The session with the mod's web backend; answers are handled on the client thread. */
public final class Backend {
    public enum State {OFFLINE, CONNECTING, ONLINE}

    private static final long RETRY_MS = 5_000L, REFRESH_MS = 10_000L;

    private final Minecraft mc = Minecraft.getInstance();
    private final BackendHttp http = new BackendHttp();
    private final CosmeticManager cosmetics = new CosmeticManager(this, http);
    private final Friends friends = new Friends(this);
    private final Chat chat = new Chat(this);
    private State state = State.OFFLINE;
    private int generation;
    private String token;
    private long nextConnect, nextRefresh;
    private int changes;
    private CompletableFuture<?> sending = CompletableFuture.completedFuture(null);
    private Models.Profile profile;
    private Models.Status status;
    private List<Models.NewsItem> news = List.of();
    private List<Models.Changelog> changelogs = List.of();
    private List<Models.Partner> partners = List.of();

    public State getState() { return state; }

    public int generation() { return generation; }

    public String url(String path) {
        return System.getProperty("melnetra.backend", "http://localhost:8080") + path;
    }

    public CosmeticManager cosmetics() { return cosmetics; }

    public Friends friends() { return friends; }

    public Chat chat() { return chat; }

    public Models.Profile profile() { return profile; }

    public Models.Status status() { return status; }

    public List<Models.NewsItem> news() { return news; }

    public List<Models.Changelog> changelogs() { return changelogs; }

    public List<Models.Partner> partners() { return partners; }

    public void tick() {
        long now = System.currentTimeMillis();
        if (state == State.OFFLINE && now >= nextConnect) {
            connect();
        } else if (state == State.ONLINE && now >= nextRefresh) {
            nextRefresh = now + REFRESH_MS;
            friends.refresh();
            chat.refresh();
        }
        cosmetics.tick();
    }

    private void connect() {
        state = State.CONNECTING;
        JsonObject body = Json.body("uuid", mc.getUser().getProfileId().toString());
        body.addProperty("username", mc.getUser().getName());
        http.request("POST", url("/v1/auth/session"), body, null).whenComplete((json, error) -> mc.execute(() -> {
            if (error != null) {
                offline(error);
                return;
            }
            token = Json.str(Json.obj(json), "token");
            state = State.ONLINE;
            generation++;
            cosmetics.reset();
            call("GET", "/v1/profile", null).thenAccept(this::setProfile);
            nextRefresh = 0;
        }));
    }

    private void offline(Throwable error) {
        MelneTra.LOGGER.warn("Backend offline: {}", BackendHttp.describe(error));
        state = State.OFFLINE;
        nextConnect = System.currentTimeMillis() + RETRY_MS;
    }

    /** A request with the token, completed on the client thread; no connection means offline. */
    CompletableFuture<JsonElement> call(String method, String path, JsonObject body) {
        CompletableFuture<JsonElement> result = new CompletableFuture<>();
        http.request(method, url(path), body, token).whenComplete((json, error) -> mc.execute(() -> {
            if (error == null) {
                result.complete(json);
                return;
            }
            if (error.getCause() instanceof IOException && state == State.ONLINE) offline(error);
            result.completeExceptionally(error);
        }));
        return result;
    }

    private void setProfile(JsonElement json) { setProfile(Models.Profile.of(Json.obj(json))); }

    private void setProfile(Models.Profile profile) {
        this.profile = profile;
        cosmetics.updateLocal(profile);
    }

    public void equip(String slot, Models.Cosmetic cosmetic) {
        Map<String, Models.Cosmetic> equipped = new LinkedHashMap<>(profile.equipped());
        if (cosmetic == null) equipped.remove(slot); else equipped.put(slot, cosmetic);
        setProfile(profile.withEquipped(equipped));
        JsonObject body = Json.body("slot", slot);
        body.addProperty("id", cosmetic == null ? null : cosmetic.id());
        send("/v1/cosmetics/equip", body);
    }

    public void setOffset(String slot, int offset) {
        setProfile(profile.withOffset(slot, offset));
        JsonObject body = Json.body("slot", slot);
        body.addProperty("offset", offset);
        send("/v1/cosmetics/offset", body);
    }

    /** Sends changes one at a time, so they arrive in order; the latest change's answer counts. */
    private void send(String path, JsonObject body) {
        int change = ++changes;
        sending = sending.handle((json, error) -> null).thenCompose(done -> call("POST", path, body)).whenComplete((json, error) -> {
            if (change != changes) return;
            if (error == null) setProfile(json);
            else call("GET", "/v1/profile", null).thenAccept(this::setProfile);
        });
    }

    public void loadInfo() {
        call("GET", "/v1/status?version=" + MelneTra.VERSION, null)
                .thenAccept(json -> status = Models.Status.of(Json.obj(json)));
        call("GET", "/v1/news", null)
                .thenAccept(json -> news = Json.list(Json.obj(json).get("news"), Models.NewsItem::of));
        call("GET", "/v1/changelog", null)
                .thenAccept(json -> changelogs = Json.list(Json.obj(json).get("changelogs"), Models.Changelog::of));
        call("GET", "/v1/partners", null)
                .thenAccept(json -> partners = Json.list(Json.obj(json).get("partners"), Models.Partner::of));
    }
}
