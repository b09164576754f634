package de.melnetra.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.minecraft.client.Minecraft;

/** Direct messages with friends, as last loaded from the backend. */
public final class Chat {
    private final Backend backend;
    private List<Models.ChatMessage> messages = List.of();

    Chat(Backend backend) {
        this.backend = backend;
    }

    public int totalUnread() {
        String self = Minecraft.getInstance().getUser().getProfileId().toString();
        return (int) messages.stream().filter(m -> !m.read() && m.to().equals(self)).count();
    }

    public List<Models.ChatMessage> with(String friend) {
        return messages.stream().filter(m -> m.from().equals(friend) || m.to().equals(friend)).toList();
    }

    void refresh() { backend.call("GET", "/v1/chat", null).thenAccept(this::set); }

    public CompletableFuture<Void> send(String to, String content) {
        JsonObject body = Json.body("to", to);
        body.addProperty("content", content);
        return backend.call("POST", "/v1/chat/send", body).thenRun(this::refresh);
    }

    public void markRead(String from) {
        backend.call("POST", "/v1/chat/read", Json.body("from", from)).thenAccept(this::set);
    }

    private void set(JsonElement json) { messages = Json.list(Json.obj(json).get("messages"), Models.ChatMessage::of); }
}
