package de.melnetra.backend;

import com.google.gson.JsonObject;

import java.util.concurrent.CompletableFuture;

/** The friend list with requests, as last loaded from the backend. */
public final class Friends {
    private final Backend backend;
    private Models.Friends friends;

    Friends(Backend backend) {
        this.backend = backend;
    }

    public Models.Friends get() { return friends; }

    void refresh() { send("GET", "/v1/friends", null); }

    /** Sends a friend request by name; fails with the backend's error text. */
    public CompletableFuture<Void> request(String username) { return send("POST", "/v1/friends/request", Json.body("username", username)); }

    public CompletableFuture<Void> accept(String uuid) { return send("POST", "/v1/friends/accept", Json.body("uuid", uuid)); }

    private CompletableFuture<Void> send(String method, String path, JsonObject body) {
        return backend.call(method, path, body).thenAccept(json -> friends = Models.Friends.of(Json.obj(json)));
    }
}
