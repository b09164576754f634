package de.melnetra.gui.screens;

import de.melnetra.MelneTra;
import de.melnetra.backend.Backend;
import de.melnetra.backend.BackendHttp;
import de.melnetra.backend.Models;

import java.util.concurrent.CompletableFuture;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;

/** Friends, requests and a chat per friend; the text field sends a message in a chat, else a request. */
public class FriendsPage extends Page {
    private final StringBuilder input = new StringBuilder();
    private boolean focused;
    private Models.Friend chatWith;
    private String error;

    @Override
    protected void draw(GuiGraphicsExtractor g) {
        Backend backend = MelneTra.get().backend();
        Models.Friends friends = backend.friends().get();
        Models.Friend friend = chatWith;
        if (friend != null) {
            heading(g, "Chat with " + friend.username());
            row(g, "← Back", "", button -> chatWith = null);
            for (Models.ChatMessage m : backend.chat().with(friend.uuid())) {
                text(g, (m.from().equals(friend.uuid()) ? friend.username() : "You") + ": " + m.content(), TEXT);
            }
        } else if (friends != null) {
            heading(g, "Friends - " + friends.onlineCount() + " online - "
                    + friends.friends().size() + "/" + friends.maxFriends());
            for (Models.Friend f : friends.friends()) row(g, f.username(), f.online() ? "online" : "offline", button -> openChat(f));
            for (Models.Friend f : friends.incoming()) row(g, f.username(), "Accept", button -> show(backend.friends().accept(f.uuid())));
            for (Models.Friend f : friends.outgoing()) row(g, f.username(), "pending", button -> { });
        }
        line = y + height - ROW - 13;
        if (error != null) text(g, error, 0xFFF87171);
        line = y + height - ROW;
        String placeholder = friend == null ? "Add a friend by name..." : "Message...";
        row(g, focused ? input + "_" : input.isEmpty() ? placeholder : input.toString(), "", button -> focused = true);
    }

    private void openChat(Models.Friend friend) {
        chatWith = friend;
        MelneTra.get().backend().chat().markRead(friend.uuid());
    }

    private void show(CompletableFuture<Void> result) {
        error = null;
        result.exceptionally(e -> {
            error = BackendHttp.describe(e);
            return null;
        });
    }

    private void submit() {
        String text = input.toString().trim();
        if (text.isEmpty()) return;
        input.setLength(0);
        Backend backend = MelneTra.get().backend();
        show(chatWith != null ? backend.chat().send(chatWith.uuid(), text) : backend.friends().request(text));
    }

    @Override
    public boolean mouseClicked(double mx, double my, int button) {
        focused = false;
        return super.mouseClicked(mx, my, button);
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        if (!focused) return false;
        switch (event.key()) {
            case 257 -> submit();
            case 259 -> input.setLength(Math.max(0, input.length() - 1));
            case 256 -> focused = false;
            default -> {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean charTyped(CharacterEvent event) {
        if (!focused) return false;
        input.appendCodePoint(event.codepoint());
        return true;
    }

    @Override
    public boolean isCapturingKeys() { return focused; }
}
