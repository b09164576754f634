/*
 * Shows what the backend client holds: status, news, the first changelog and partners. Each time
 * the page opens it asks the backend to load this info. Every frame draw reads the backend's
 * current state and data, so whatever has been loaded shows on the next frame. Nothing here is
 * clickable; it only uses Page's heading and text.
 */
package de.melnetra.gui.screens;

import de.melnetra.MelneTra;
import de.melnetra.backend.Backend;
import de.melnetra.backend.Models;
import de.melnetra.gui.Theme;

import java.util.Comparator;

import net.minecraft.client.gui.GuiGraphicsExtractor;

/** The backend's status, news, the newest changelog and partner servers, fetched when the page opens. */
public class OnlinePage extends Page {

    @Override
    public void onOpen() { MelneTra.get().backend().loadInfo(); }

    @Override
    protected void draw(GuiGraphicsExtractor g) {
        Backend backend = MelneTra.get().backend();
        heading(g, "Online");
        // Any state but ONLINE draws only the offline line, skipping all cached data.
        if (backend.getState() != Backend.State.ONLINE) {
            text(g, "The backend is offline.", MUTED);
            return;
        }
        Models.Status status = backend.status();
        // The status can be null, for example before it has been loaded; its block is then skipped
        // and news and partners are still drawn.
        if (status != null) {
            // For a status in maintenance with 12 players, this reads like "Status: operational
            // (maintenance), 12 players online".
            text(g, "Status: " + status.state() + (status.maintenance() ? " (maintenance)" : "")
                    + ", " + status.onlinePlayers() + " players online", TEXT);
            if (status.message() != null) text(g, status.message(), MUTED);
            for (Models.StatusComponent c : status.components()) {
                text(g, c.name() + ": " + c.state() + (c.message() == null ? "" : " - " + c.message()), MUTED);
            }
            // The update line is only drawn when the backend reports one; updateRequired changes
            // its wording.
            if (status.updateAvailable()) {
                text(g, (status.updateRequired() ? "Update required: " : "Update available: ")
                        + status.latestVersion() + " at " + status.downloadUrl(), Theme.accent());
            }
        }
        heading(g, "News");
        // Sorts by !pinned: false orders before true, so pinned items come first. The sort is
        // stable, so each group keeps the backend's order.
        backend.news().stream().sorted(Comparator.comparing((Models.NewsItem n) -> !n.pinned())).forEach(n ->
                text(g, (n.pinned() ? "★ " : "") + n.title() + (n.summary() == null ? "" : " - " + n.summary()), TEXT));
        if (!backend.changelogs().isEmpty()) {
            // Index 0 is drawn as the newest changelog, so this relies on the order the backend
            // gives.
            Models.Changelog log = backend.changelogs().get(0);
            heading(g, "Changelog " + log.version() + " - " + log.title());
            for (Models.Change change : log.changes()) text(g, change.type() + ": " + change.text(), MUTED);
        }
        heading(g, "Partners");
        for (Models.Partner p : backend.partners()) {
            text(g, p.name() + (p.serverAddress() == null ? "" : " - " + p.serverAddress()), TEXT);
        }
    }
}
