package de.melnetra.gui.screens;

import de.melnetra.MelneTra;
import de.melnetra.backend.Backend;
import de.melnetra.backend.CosmeticManager;
import de.melnetra.backend.Models;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import net.minecraft.client.gui.GuiGraphicsExtractor;

/** Owned cosmetics by slot: a click equips or unequips, scrolling on an equipped one moves it. */
public class CosmeticsPage extends Page {
    private final Map<Row, String> equippedRows = new HashMap<>();

    @Override
    protected void draw(GuiGraphicsExtractor g) {
        Backend backend = MelneTra.get().backend();
        Models.Profile profile = backend.profile();
        equippedRows.clear();
        heading(g, "Cosmetics");
        if (profile == null) return;
        Map<String, List<Models.Cosmetic>> bySlot = profile.owned().stream()
                .collect(Collectors.groupingBy(Models.Cosmetic::type, LinkedHashMap::new, Collectors.toList()));
        bySlot.forEach((slot, cosmetics) -> {
            text(g, slot, MUTED);
            Models.Cosmetic current = profile.equipped().get(slot);
            for (Models.Cosmetic cosmetic : cosmetics) {
                boolean equipped = current != null && current.id().equals(cosmetic.id());
                Row row = row(g, cosmetic.name(), equipped ? "Equipped, offset " + profile.offset(slot) : "",
                        button -> backend.equip(slot, equipped ? null : cosmetic));
                if (equipped) equippedRows.put(row, slot);
            }
        });
    }

    @Override
    public boolean mouseScrolled(double mx, double my, double amount) {
        Backend backend = MelneTra.get().backend();
        for (Map.Entry<Row, String> entry : equippedRows.entrySet()) {
            if (entry.getKey().hit(mx, my)) {
                int offset = backend.profile().offset(entry.getValue()) + (amount > 0 ? 1 : -1);
                int limit = CosmeticManager.OFFSET_LIMIT;
                backend.setOffset(entry.getValue(), Math.max(-limit, Math.min(limit, offset)));
                return true;
            }
        }
        return false;
    }
}
