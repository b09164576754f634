package de.melnetra.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.blaze3d.platform.NativeImage;

import de.melnetra.MelneTra;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.core.ClientAsset;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.PlayerSkin;

/**
 * Fetches other players' cosmetics from the backend and applies them when rendering.
 *
 * <ul>
 *   <li><b>Lookup:</b> cosmetics of the players in the level are requested in one batch,
 *       at most once every 5 minutes per UUID.</li>
 *   <li><b>Change sync:</b> with each lookup interval the backend is asked, via a cursor,
 *       which of the known players changed their equipment.</li>
 *   <li><b>Shared textures:</b> cosmetic PNGs are downloaded once per URL, registered
 *       once and reused by all players.</li>
 * </ul>
 *
 * <p>Downloaded PNGs are validated locally (format, size); a malformed texture only
 * marks that texture as failed.
 */
public final class CosmeticManager {

    /** How fresh a player's appearance may be in the cache before being queried again. */
    private static final long ENTRY_TTL = 300_000L;
    /** How many ticks pass between lookup batches (20 ticks = 1 second -> one per 2 sec). */
    private static final int LOOKUP_INTERVAL_TICKS = 40;
    /** Size cap of a downloaded cosmetic texture. */
    private static final int MAX_TEXTURE_BYTES = 1_048_576;

    /** Maximum position offset of a cosmetic in either direction. */
    public static final int OFFSET_LIMIT = 6;

    /**
     * One equipped cosmetic: the {@code id} selects a <em>built-in</em> texture (bundled
     * with the client) when the URL is blank; {@code offset} and {@code style} are the
     * player's settings for this slot.
     */
    private record Slot(String id, String url, int offset, Map<String, String> style) {
    }

    /** Empty slots = no cosmetics equipped (negative cache entry); a URL {@code ""} = built-in texture. */
    private record PlayerEntry(long fetchedAt, boolean online, boolean admin, Map<String, Slot> slots) {
        boolean has(String slot) {
            return slots.containsKey(slot);
        }

        String url(String slot) {
            Slot s = slots.get(slot);
            // Returns null both for a missing slot and for a built-in one, so callers check has()
            // first to tell them apart.
            return s == null || s.url().isEmpty() ? null : s.url();
        }
    }

    private record SkinCache(PlayerSkin base, ClientAsset.Texture cape, PlayerSkin patched) {
    }

    private enum TextureState {LOADING, READY, FAILED}

    private static final class TextureEntry {
        TextureState state = TextureState.LOADING;
        ClientAsset.Texture asset;
    }

    private final Backend backend;
    private final BackendHttp http;
    private final Minecraft mc = Minecraft.getInstance();
    private final Map<UUID, PlayerEntry> players = new HashMap<>();
    private final Set<UUID> pending = new HashSet<>();
    private final Map<String, TextureEntry> textures = new HashMap<>();
    private final Map<UUID, SkinCache> skins = new HashMap<>();
    private int ticks;
    /** Cursor of the change sync - {@code null} until the first change sync returned one. */
    private Long syncCursor;
    private boolean syncing;

    CosmeticManager(Backend backend, BackendHttp http) {
        this.backend = backend;
        this.http = http;
    }

    void reset() {
        players.clear();
        pending.clear();
        skins.clear();
        syncCursor = null;
        syncing = false;
    }

    private boolean enabled() {
        return backend.getState() == Backend.State.ONLINE
                && MelneTra.get().settings().showCosmetics.isEnabled();
    }

    /** Called from the client tick - batches a lookup of players in the level whose entry is missing or stale. */
    void tick() {
        // The counter advances on every call, so work happens only on every 40th tick, one batch
        // every 2 seconds at 20 ticks per second. The level check here also guards syncChanges,
        // which reads mc.level without checking it.
        if (++ticks % LOOKUP_INTERVAL_TICKS != 0 || mc.level == null
                || backend.getState() != Backend.State.ONLINE) {
            return;
        }
        syncChanges();

        long now = System.currentTimeMillis();
        List<UUID> wanted = new ArrayList<>();
        for (AbstractClientPlayer player : mc.level.players()) {
            UUID id = player.getUUID();
            PlayerEntry entry = players.get(id);
            if (pending.contains(id) || (entry != null && now - entry.fetchedAt < ENTRY_TTL)) {
                continue;
            }
            wanted.add(id);
            // At most 100 UUIDs go in one batch; the rest are picked up on later intervals.
            if (wanted.size() == 100) {
                break;
            }
        }
        if (wanted.isEmpty()) {
            return;
        }
        // Marking them pending keeps the next interval from requesting the same UUIDs while this
        // request is still in flight.
        pending.addAll(wanted);
        JsonArray uuids = new JsonArray();
        wanted.forEach(uuid -> uuids.add(uuid.toString()));
        JsonObject body = new JsonObject();
        body.add("uuids", uuids);
        int gen = backend.generation();
        http.request("POST", backend.url("/v1/cosmetics/players/lookup"), body, null)
                .whenComplete((json, error) -> mc.execute(() -> {
                    wanted.forEach(pending::remove);
                    // If backend.generation() moved on while the request ran, the answer is
                    // dropped. pending was already cleared above, so these players are requested
                    // again on a later interval.
                    if (gen != backend.generation() || error != null) {
                        return; // offline/error -> they will be queued again later
                    }
                    long time = System.currentTimeMillis();
                    // Initial negative cache: players without cosmetics get no re-request until the TTL runs out.
                    for (UUID uuid : wanted) {
                        // This is written for every requested UUID before the response is parsed,
                        // so UUIDs the backend leaves out keep an empty entry; store() overwrites
                        // the ones it does list.
                        players.put(uuid, new PlayerEntry(time, false, false, Map.of()));
                    }
                    JsonElement list = Json.obj(json).get("players");
                    if (list == null || !list.isJsonArray()) {
                        return;
                    }
                    for (JsonElement e : list.getAsJsonArray()) {
                        if (e.isJsonObject()) {
                            store(e.getAsJsonObject(), time);
                        }
                    }
                    // Pruning runs only after a successful lookup.
                    prune(time);
                }));
    }

    /** Accepts a player entry - both from the lookup and from the change sync. */
    private void store(JsonObject p, long time) {
        try {
            // A missing or malformed "uuid" makes UUID.fromString throw IllegalArgumentException,
            // which drops the whole entry.
            UUID id = UUID.fromString(Json.str(p, "uuid", ""));
            Map<String, Slot> slots = new HashMap<>();
            for (Map.Entry<String, JsonElement> slot : Json.obj(p, "cosmetics").entrySet()) {
                JsonObject c = Json.obj(slot.getValue());
                String url = Json.str(c, "textureUrl");
                // Offsets are clamped to plus or minus OFFSET_LIMIT, e.g. 9 becomes 6 and -10
                // becomes -6.
                int offset = Math.max(-OFFSET_LIMIT, Math.min(OFFSET_LIMIT, Json.integer(c, "offset")));
                Map<String, String> style = Models.Profile.style(Json.obj(c, "style"));
                // A null textureUrl is stored as "" so the slot uses the bundled texture for its
                // id.
                slots.put(slot.getKey(), new Slot(Json.str(c, "id", ""),
                        url == null ? "" : url, offset, style));
            }
            players.put(id, new PlayerEntry(time, Json.bool(p, "online"),
                    Json.bool(p, "admin"), Map.copyOf(slots)));
            // Drops the cached patched skin so patchSkin rebuilds it with the new cape.
            skins.remove(id);
        } catch (IllegalArgumentException ignored) {
            // ignore invalid entries
        }
    }

    /**
     * Asks the backend which of the known players in the level changed their appearance
     * since the cursor; their entries are reset and replaced by the player data that
     * comes with the response.
     */
    private void syncChanges() {
        // Only one change request is in flight at a time. The flag is cleared in the callback or
        // by reset().
        if (syncing) {
            return;
        }
        // Only players already in the cache are sent, at most 200.
        JsonArray uuids = new JsonArray();
        for (AbstractClientPlayer player : mc.level.players()) {
            if (players.containsKey(player.getUUID())) {
                uuids.add(player.getUUID().toString());
                if (uuids.size() == 200) {
                    break;
                }
            }
        }
        // Without a cursor the request goes out even with no UUIDs, so the first call obtains a
        // cursor. Once a cursor exists, an empty list skips the call.
        if (syncCursor != null && uuids.isEmpty()) {
            return;
        }
        JsonObject body = new JsonObject();
        if (syncCursor != null) {
            body.addProperty("since", syncCursor);
        }
        body.add("uuids", uuids);
        syncing = true;
        int gen = backend.generation();
        http.request("POST", backend.url("/v1/cosmetics/players/changes"), body, null)
                .whenComplete((json, error) -> mc.execute(() -> {
                    // This is cleared before the generation and error checks, so a failed request
                    // never blocks later syncs.
                    syncing = false;
                    if (gen != backend.generation() || error != null) {
                        return;
                    }
                    JsonObject o = Json.obj(json);
                    if (!o.has("cursor")) {
                        return;
                    }
                    // The cursor advances even when "changed" is missing or not an array.
                    syncCursor = o.get("cursor").getAsLong();
                    long time = System.currentTimeMillis();
                    JsonElement changed = o.get("changed");
                    if (changed == null || !changed.isJsonArray()) {
                        return;
                    }
                    for (JsonElement e : changed.getAsJsonArray()) {
                        try {
                            UUID id = UUID.fromString(e.getAsString());
                            // Reset first - the new data follows in "players".
                            players.put(id, new PlayerEntry(time, false, false, Map.of()));
                            skins.remove(id);
                        } catch (IllegalArgumentException | UnsupportedOperationException ignored) {
                            // skip invalid UUIDs
                        }
                    }
                    // A changed player whose data is absent from "players" keeps the empty entry
                    // until its TTL runs out; the lookup then asks for it again.
                    JsonElement list = o.get("players");
                    if (list != null && list.isJsonArray()) {
                        for (JsonElement e : list.getAsJsonArray()) {
                            if (e.isJsonObject()) {
                                store(e.getAsJsonObject(), time);
                            }
                        }
                    }
                }));
    }

    /** Cache is only cleaned up once it grows large - entries older than 30 minutes are dropped. */
    private void prune(long now) {
        // Below 2000 entries nothing is removed. At or above that, entries fetched more than 30
        // minutes ago go, even for players still in the level; the lookup then fetches them again.
        if (players.size() < 2000) {
            return;
        }
        players.values().removeIf(e -> now - e.fetchedAt > 30 * 60_000L);
    }

    /**
     * Own equipment straight from the profile response - so your own cosmetics appear
     * instantly, without waiting for the next lookup.
     */
    void updateLocal(Models.Profile profile) {
        if (mc.getUser() == null) {
            return;
        }
        UUID self = mc.getUser().getProfileId();
        Map<String, Slot> slots = new HashMap<>();
        profile.equipped().forEach((slot, cosmetic) ->
                slots.put(slot, new Slot(cosmetic.id(),
                        cosmetic.textureUrl() == null ? "" : cosmetic.textureUrl(),
                        profile.offset(slot), profile.styles().getOrDefault(slot, Map.of()))));
        // A fresh fetchedAt keeps the lookup from overwriting this entry until the TTL runs out.
        // The own player is always marked online, so an equipped badge shows.
        players.put(self, new PlayerEntry(System.currentTimeMillis(),
                true, profile.cmsAdmin(), Map.copyOf(slots)));
        skins.remove(self);
    }

    /** Is this player known to wear a badge? */
    public boolean hasBadge(UUID id) {
        if (!enabled()) {
            return false;
        }
        PlayerEntry entry = players.get(id);
        // Badge only counts while the player is online.
        return entry != null && entry.has("badge") && entry.online;
    }

    /** Is this player marked as admin by the backend? */
    public boolean isAdmin(UUID id) {
        // Unlike hasBadge, this ignores enabled(), so cached admin flags are reported even with
        // cosmetics hidden or the backend offline.
        PlayerEntry entry = players.get(id);
        return entry != null && entry.admin;
    }

    public static final Identifier DEFAULT_WINGS = MelneTra.id("textures/cosmetic/wings.png");
    /** Milliseconds per frame of the built-in cape animation - 100 ms = 10 fps. */
    private static final long CAPE_FRAME_MS = 100L;

    /**
     * A player's wings texture - downloaded from the URL, or the bundled one for the
     * cosmetic id; {@code null} if not equipped or still loading.
     */
    public Identifier wingsTexture(UUID id) {
        if (!enabled()) {
            return null;
        }
        PlayerEntry entry = players.get(id);
        if (entry == null || !entry.has("wings")) {
            return null;
        }
        // No URL -> bundled texture for the id.
        if (entry.url("wings") == null) {
            return builtInWings(entry.slots().get("wings").id());
        }
        // The first call for a URL starts the download and returns null. Later calls return null
        // until the texture is READY, and for good if it FAILED.
        ClientAsset.Texture texture = texture(entry.url("wings"));
        return texture == null ? null : texture.texturePath();
    }

    /** The id of the cosmetic equipped in a slot. */
    public String cosmeticId(UUID id, String slot) {
        if (!enabled()) return null;
        PlayerEntry entry = players.get(id);
        Slot s = entry == null ? null : entry.slots().get(slot);
        return s == null ? null : s.id();
    }

    /** Player's position offset in a slot - 0 by default / unknown. */
    public int offset(UUID id, String slot) {
        // This does not check enabled(); the cached offset is returned regardless.
        PlayerEntry entry = players.get(id);
        Slot s = entry == null ? null : entry.slots().get(slot);
        return s == null ? 0 : s.offset();
    }

    /** One style option of a player's slot cosmetic. */
    public String style(UUID id, String slot, String option) {
        PlayerEntry entry = players.get(id);
        Slot s = entry == null ? null : entry.slots().get(slot);
        Map<String, String> style = s == null ? null : s.style();
        return style == null ? null : style.get(option);
    }

    /** Is this cosmetic slot active for the player? */
    public boolean has(UUID id, String slot) {
        if (!enabled()) {
            return false;
        }
        PlayerEntry entry = players.get(id);
        return entry != null && entry.has(slot);
    }

    /**
     * Swaps the cape of a {@link PlayerSkin} for the equipped cosmetic. Everything else
     * (body, elytra, model type) stays as the player is - only the cape changes.
     */
    public PlayerSkin patchSkin(UUID id, PlayerSkin skin) {
        if (!enabled()) {
            return skin;
        }
        PlayerEntry entry = players.get(id);
        // Cosmetic cape only when actually equipped - otherwise the real cape applies.
        if (entry == null || !entry.has("cape")) {
            return skin;
        }
        ClientAsset.Texture cape = entry.url("cape") != null
                ? texture(entry.url("cape")) : builtInCape(entry.slots().get("cape").id());
        if (cape == null) {
            return skin; // still downloading or missing -> the real cape holds meanwhile
        }
        SkinCache cached = skins.get(id);
        // Both are compared by identity. A new PlayerSkin instance or another cape frame builds a
        // fresh patched skin, so an animated cape replaces this cache entry on every frame change.
        if (cached != null && cached.base == skin && cached.cape == cape) {
            return cached.patched;
        }
        PlayerSkin patched = new PlayerSkin(skin.body(), cape, skin.elytra(), skin.model(), skin.secure());
        skins.put(id, new SkinCache(skin, cape, patched));
        return patched;
    }

    /** Bundled capes: cosmetic id -> the textures they animate through (animation frames {@code _0}…, else a still). */
    private final Map<String, List<ClientAsset.Texture>> builtInCapes = new HashMap<>();

    private ClientAsset.Texture builtInCape(String cosmeticId) {
        // Only lowercase letters, digits and underscores are accepted before the id is put into a
        // resource path; any other id has no bundled cape.
        if (cosmeticId == null || !cosmeticId.matches("[a-z0-9_]+")) {
            return null;
        }
        // The probe result is cached per id, an empty list included. The map is not cleared by
        // reset(), so resources added later are not seen for ids already asked for.
        List<ClientAsset.Texture> frames = builtInCapes.computeIfAbsent(cosmeticId, key -> {
            List<ClientAsset.Texture> found = new ArrayList<>();
            // Frames must be numbered without gaps from _0; at most 64 are used.
            for (int i = 0; i < 64; i++) { // {id}_0, {id}_1, … until a frame goes missing
                ClientAsset.ResourceTexture frame = new ClientAsset.ResourceTexture(
                        MelneTra.id("cosmetic/cape/anim/" + key + "_" + i));
                if (!exists(frame)) {
                    break;
                }
                found.add(frame);
            }
            if (found.isEmpty()) { // no animation frames -> single still texture
                ClientAsset.ResourceTexture still = new ClientAsset.ResourceTexture(
                        MelneTra.id("cosmetic/cape/" + key));
                if (exists(still)) {
                    found.add(still);
                }
            }
            return List.copyOf(found);
        });
        if (frames.isEmpty()) {
            return null;                       // no bundled texture
        }
        // The frame is chosen from wall-clock time, so every player with the same cape animates in
        // step. Example: 4 frames at 12_345 ms gives 123 % 4 = frame 3.
        return frames.size() == 1 ? frames.get(0)
                : frames.get((int) ((System.currentTimeMillis() / CAPE_FRAME_MS) % frames.size()));
    }

    /**
     * A wings id's bundled texture if the resources provide one, else {@link #DEFAULT_WINGS}.
     */
    private final Map<String, Identifier> builtInWings = new HashMap<>();

    private Identifier builtInWings(String cosmeticId) {
        // Ids outside [a-z0-9_]+ fall back to DEFAULT_WINGS without a resource lookup. Results,
        // the fallback included, are cached per id.
        if (cosmeticId == null || !cosmeticId.matches("[a-z0-9_]+")) {
            return DEFAULT_WINGS;
        }
        return builtInWings.computeIfAbsent(cosmeticId, key -> {
            Identifier own = MelneTra.id("textures/cosmetic/wings/" + key + ".png");
            return mc.getResourceManager().getResource(own).isPresent() ? own : DEFAULT_WINGS;
        });
    }

    /** Whether a bundled texture exists in the loaded resources. */
    private boolean exists(ClientAsset.ResourceTexture texture) {
        return mc.getResourceManager().getResource(texture.texturePath()).isPresent();
    }

    /** Shared download + registration of a cosmetic texture per URL. */
    private ClientAsset.Texture texture(String url) {
        TextureEntry entry = textures.get(url);
        if (entry != null) {
            return entry.state == TextureState.READY ? entry.asset : null;
        }
        // The entry is stored before the download starts, so repeated calls while rendering never
        // start a second download for the same URL.
        TextureEntry created = new TextureEntry();
        textures.put(url, created);
        http.download(url, MAX_TEXTURE_BYTES).whenComplete((bytes, error) -> mc.execute(() -> {
            if (error != null) {
                // FAILED is final. The entry stays in the map and reset() does not clear textures,
                // so this URL is never downloaded again.
                created.state = TextureState.FAILED;
                MelneTra.LOGGER.warn("Could not download cosmetic texture {}: {}", url, BackendHttp.describe(error));
                return;
            }
            try {
                NativeImage image = NativeImage.read(bytes); // PNG-Format validieren
                // Images wider or taller than 2048 pixels are closed and rejected; the catch below
                // marks them FAILED.
                if (image.getWidth() > 2048 || image.getHeight() > 2048) {
                    image.close();
                    throw new IllegalStateException("texture too large");
                }
                // The identifier is derived from the URL hash, so one URL always maps to the same
                // registered texture.
                Identifier id = MelneTra.id("cosmetic/" + hash(url));
                mc.getTextureManager().register(id,
                        new DynamicTexture(() -> "melnetra cosmetic " + url, image));
                created.asset = new ClientAsset.ResourceTexture(id, id);
                created.state = TextureState.READY;
            } catch (Exception e) {
                created.state = TextureState.FAILED;
                MelneTra.LOGGER.warn("Invalid cosmetic texture {}: {}", url, e.getMessage());
            }
        }));
        return null;
    }

    private static String hash(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8));
            // Only the first 10 digest bytes are used, which gives 20 hex characters.
            return HexFormat.of().formatHex(digest, 0, 10);
        } catch (Exception e) {
            // If SHA-1 is unavailable, this falls back to the hex of String.hashCode, which may
            // collide between URLs.
            return Integer.toHexString(text.hashCode());
        }
    }
}
