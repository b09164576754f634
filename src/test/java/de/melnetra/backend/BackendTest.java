/*
 * Checks the cosmetics client against the shared host and backend from TestHost. It covers other
 * players' equipped cosmetics reaching their skins and the change sync taking over from repeated
 * lookups. It also covers the player's own equip and offset showing at once and being stored on
 * the server, and the JSON parsers' fallbacks. Server-side changes are made through separate
 * BackendHttp clients with their own session tokens, and a test that flips a shared setting flips
 * it back.
 */
package de.melnetra.backend;

import static de.melnetra.TestHost.*;
import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.*;

import de.melnetra.MelneTra;
import de.melnetra.gui.screens.CosmeticsPage;

import java.util.*;
import java.util.concurrent.*;

import org.junit.jupiter.api.Test;

class BackendTest {

    private static String url(String path) { return MelneTra.get().backend().url(path); }

    /**
     * Lets JSON be written with single quotes inside Java strings: {'a': 1} becomes {"a": 1}.
     */
    private static JsonObject json(String text) { return JsonParser.parseString(text.replace('\'', '"')).getAsJsonObject(); }

    @Test
    void lookupAppliesOtherPlayersCosmetics() throws Exception {
        start();
        run("join " + NOVA + " Nova", "join " + KAI + " Kai", "join " + RIN + " Rin", "join " + GLITCH + " Glitch");
        // Waits until both Nova's and Glitch's skins carry textures under melnetra:cosmetic/, so
        // their lookups and downloads are done. The (?s) flag lets .* cross the newline between
        // the two outputs.
        until(() -> run("skin " + NOVA, "skin " + GLITCH).matches("(?s)cape melnetra:cosmetic/.*wings melnetra:cosmetic/.*"));
        // Nova has both slots as downloaded textures, a badge, and a wings offset of 2.
        assertTrue(run("skin " + NOVA).matches("cape melnetra:cosmetic/\\w+, wings melnetra:cosmetic/\\w+, badge true, admin false, offset cape 0 wings 2\n"));
        // Built in: cape frames, and the default wings.
        assertTrue(run("skin " + KAI).matches("cape melnetra:textures/cosmetic/cape/anim/aurora_[01].png, wings melnetra:textures/cosmetic/wings.png, badge false, admin true, .*\n"));
        // Glitch has wings but no cape.
        assertTrue(run("skin " + GLITCH).matches("cape null, wings melnetra:cosmetic/\\w+, badge false, .*\n"));
        // Rin has nothing equipped, so every part is null or 0.
        assertEquals("cape null, wings null, badge false, admin false, offset cape 0 wings 0\n", run("skin " + RIN));
        // A 10-byte cap fails the download. The future wraps the error in an ExecutionException,
        // and describe gives the text of its cause.
        ExecutionException tooLarge = assertThrows(ExecutionException.class, () -> new BackendHttp().download(url("/textures/red_cape.png"), 10).get());
        assertEquals("larger than 10 bytes", BackendHttp.describe(tooLarge.getCause()));
        // With cosmetics hidden even Nova's skin reports none. The setting is switched back at the
        // end because the host is shared by all tests.
        MelneTra.get().settings().showCosmetics.toggle();
        assertTrue(run("skin " + NOVA).startsWith("cape null, wings null, badge false"));
        MelneTra.get().settings().showCosmetics.toggle();
    }

    @Test
    void playersWithoutCosmeticsAreNotAskedAgainButTheirChangesArrive() throws Exception {
        start();
        List<String> lookups = new CopyOnWriteArrayList<>();
        // A second manager whose HTTP client records the body of every lookup request it sends.
        CosmeticManager cosmetics = new CosmeticManager(MelneTra.get().backend(), new BackendHttp() {
            @Override
            public CompletableFuture<JsonElement> request(String method, String url, JsonObject body, String token) {
                if (url.endsWith("/lookup")) lookups.add(body.toString());
                return super.request(method, url, body, token);
            }
        });
        BackendHttp other = new BackendHttp();
        String zed = UUID.randomUUID().toString();
        // Zed signs in through another client, so the server knows the player with nothing
        // equipped; the token comes from the session answer.
        String token = Json.str(Json.obj(other.request("POST", url("/v1/auth/session"), json("{'uuid': '" + zed + "', 'username': 'Zed'}"), null).get()), "token");
        run("join " + zed + " Zed");
        // Ticks only this test's manager; 40 ticks give it time to do its first lookup of Zed.
        for (int i = 0; i < 40; i++) cosmetics.tick();
        run("tick 10");
        // Zed equips red_cape after that first lookup, so the manager can only learn of it through
        // the change sync.
        other.request("POST", url("/v1/cosmetics/equip"), json("{'slot': 'cape', 'id': 'red_cape'}"), token).get();
        for (int i = 0; i < 40; i++) cosmetics.tick();
        until(() -> cosmetics.has(UUID.fromString(zed), "cape"));
        // One lookup in all: Zed, found without cosmetics, was not looked up again, yet the cape
        // still arrived.
        assertEquals(1, lookups.size());
        assertTrue(lookups.get(0).contains(zed));
    }

    @Test
    void ownEquipAndOffsetShowAtOnceAndPersist() throws Exception {
        menu().showPage(CosmeticsPage.class);
        click("Angel Wings", 0);
        // The player's own equip shows on the skin at once, with the built-in wings texture.
        assertTrue(run("skin " + SELF).contains("wings melnetra:textures/cosmetic/wings.png"));
        String row = find("Angel Wings");
        // Eight scroll steps over the row push the wings offset up until it stops at OFFSET_LIMIT.
        for (int i = 0; i < 8; i++) run("scroll " + row + " 1");
        assertEquals(CosmeticManager.OFFSET_LIMIT, MelneTra.get().backend().profile().offset("wings"));
        JsonObject lookup = json("{'uuids': ['" + SELF + "']}");
        // Waits until the server's lookup answer holds angel wings with offset 6 and no texture
        // URL, so the offset was stored on the server.
        until(() -> new BackendHttp().request("POST", url("/v1/cosmetics/players/lookup"), lookup, null).join().toString()
                .contains("\"wings\":{\"id\":\"angel\",\"textureUrl\":null,\"offset\":6"));
        click("Angel Wings", 0);
    }

    @Test
    void parsersFallBackToDefaultsAndSkipWrongTypes() {
        // A friend without a username reads "?". One without since takes its sentAt, "t".
        // maxFriends falls back to 200, and only the friend marked online is counted, not the
        // incoming request.
        Models.Friends friends = Models.Friends.of(json("{'friends': [{'online': true}, {'sentAt': 't'}], 'incoming': [{'online': true}]}"));
        assertEquals(List.of(200, 1L, "?", "t"), List.of(friends.maxFriends(), friends.onlineCount(),
                friends.friends().get(1).username(), friends.friends().get(1).since()));
        // Values of the wrong type are dropped: offset 'x' reads 0, the number style for cape and
        // the {} inside wings are skipped, and the number equipped for cape leaves only wings. The
        // number 1 in a style is kept as the string "1".
        Models.Profile profile = Models.Profile.of(json("{'cosmetics': {'offsets': {'cape': 'x', 'wings': 3},"
                + " 'styles': {'cape': 5, 'wings': {'a': 1, 'b': {}}}, 'equipped': {'cape': 1, 'wings': {'id': 'w'}}}}"));
        assertEquals(List.of(0, 3, Map.of("wings", Map.of("a", "1")), Set.of("wings")),
                List.of(profile.offset("cape"), profile.offset("wings"), profile.styles(), profile.equipped().keySet()));
    }
}
