/*
 * Backend JSON becomes records through static of factories, which read fields through the Json
 * helpers and fill in fallback values where a field may be missing. Nested lists are built by
 * Json.list, using each element type's own of factory. Profile is the only record with update
 * methods: withStyle, withOffset and withEquipped each build a new Profile with one field replaced
 * and share the other fields with the old instance. Offsets and styles are stored as unmodifiable
 * map copies, but the equipped map from equipped() is a LinkedHashMap that is passed in without
 * copying.
 */
package de.melnetra.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Immutable backend models - parsed from JSON, handed to the UI read-only. */
public final class Models {

    private Models() {
    }

    public record StatusComponent(String id, String name, String state, String message) {
        /**
         * A missing state becomes "operational" and a missing id or name becomes an empty string;
         * message is read with the two-argument Json.str, which gives no fallback.
         */
        static StatusComponent of(JsonObject o) {
            return new StatusComponent(Json.str(o, "id", ""), Json.str(o, "name", ""),
                    Json.str(o, "state", "operational"), Json.str(o, "message"));
        }
    }

    /**
     * updateAvailable and updateRequired are taken as the backend sends them; nothing here
     * compares latestVersion or minVersion with the running client.
     */
    public record Status(String state, boolean maintenance, String message,
                         String latestVersion, String minVersion, String downloadUrl,
                         boolean updateAvailable, boolean updateRequired,
                         int onlinePlayers, List<StatusComponent> components) {
        static Status of(JsonObject o) {
            // The version, download and update fields come from the nested "client" object, while
            // state, maintenance, message, onlinePlayers and components come from the top level.
            JsonObject client = Json.obj(o, "client");
            return new Status(Json.str(o, "state", "operational"), Json.bool(o, "maintenance"),
                    Json.str(o, "message"), Json.str(client, "latestVersion", ""),
                    Json.str(client, "minVersion", ""), Json.str(client, "downloadUrl"),
                    Json.bool(client, "updateAvailable"), Json.bool(client, "updateRequired"),
                    Json.integer(o, "onlinePlayers"),
                    Json.list(o.get("components"), StatusComponent::of));
        }
    }

    public record NewsItem(String slug, String title, String summary, String content,
                           String imageUrl, boolean pinned, String publishedAt) {
        static NewsItem of(JsonObject o) {
            return new NewsItem(Json.str(o, "slug", ""), Json.str(o, "title", ""),
                    Json.str(o, "summary"), Json.str(o, "content"), Json.str(o, "imageUrl"),
                    Json.bool(o, "pinned"), Json.str(o, "publishedAt"));
        }
    }

    public record Change(String type, String text) {
        static Change of(JsonObject o) {
            // An entry without a type counts as "changed" and one without text gets an empty
            // string, so callers can render it without null checks.
            return new Change(Json.str(o, "type", "changed"), Json.str(o, "text", ""));
        }
    }

    public record Changelog(String version, String title, String channel, String releasedAt,
                            List<Change> changes) {
        static Changelog of(JsonObject o) {
            // A changelog with no channel is treated as "release".
            return new Changelog(Json.str(o, "version", ""), Json.str(o, "title", ""),
                    Json.str(o, "channel", "release"), Json.str(o, "releasedAt"),
                    Json.list(o.get("changes"), Change::of));
        }
    }

    public record Partner(String slug, String name, String description, String websiteUrl,
                          String logoUrl, String serverAddress, boolean featured) {
        static Partner of(JsonObject o) {
            return new Partner(Json.str(o, "slug", ""), Json.str(o, "name", ""),
                    Json.str(o, "description"), Json.str(o, "websiteUrl"),
                    Json.str(o, "logoUrl"), Json.str(o, "serverAddress"),
                    Json.bool(o, "featured"));
        }
    }

    public record Cosmetic(String id, String name, String description, String type, String rarity,
                           String textureUrl, boolean defaultOwned) {
        static Cosmetic of(JsonObject o) {
            // Rarity falls back to "common" and type to an empty string; textureUrl has no
            // fallback, and CosmeticManager maps a null value to a built-in texture.
            return new Cosmetic(Json.str(o, "id", ""), Json.str(o, "name", ""),
                    Json.str(o, "description"), Json.str(o, "type", ""),
                    Json.str(o, "rarity", "common"), Json.str(o, "textureUrl"),
                    Json.bool(o, "defaultOwned"));
        }
    }

    /**
     * Local account info with cosmetic status.
     *
     * @param owned            the cosmetics the account owns
     * @param equipped         per slot: the active cosmetic; a missing key means none is equipped
     * @param cmsAdmin         whether the backend marks the account as CMS admin
     * @param offsets          per slot: the saved position offset (missing = 0)
     * @param styles           per slot: the saved style options
     */
    public record Profile(String uuid, String username, List<Cosmetic> owned,
                          Map<String, Cosmetic> equipped, boolean cmsAdmin,
                          Map<String, Integer> offsets,
                          Map<String, Map<String, String>> styles) {

        static Profile of(JsonObject o) {
            // Owned, equipped, offsets and styles all sit inside the "cosmetics" object, but
            // cmsAdmin is read from the top level of the profile.
            JsonObject cosmetics = Json.obj(o, "cosmetics");
            Map<String, Integer> offsets = new LinkedHashMap<>();
            for (Map.Entry<String, JsonElement> entry : Json.obj(cosmetics, "offsets").entrySet()) {
                // getAsInt throws for values it cannot read as a number, and the catch drops only
                // that key, so one bad offset does not stop the other slots from loading.
                try {
                    offsets.put(entry.getKey(), entry.getValue().getAsInt());
                } catch (RuntimeException ignored) {
                    // skip non-int values
                }
            }
            Map<String, Map<String, String>> styles = new LinkedHashMap<>();
            for (Map.Entry<String, JsonElement> entry : Json.obj(cosmetics, "styles").entrySet()) {
                // Style entries that are not objects are skipped rather than stored as an empty
                // map.
                if (entry.getValue().isJsonObject()) {
                    styles.put(entry.getKey(), style(entry.getValue().getAsJsonObject()));
                }
            }
            // Offsets and styles are wrapped with Map.copyOf; the equipped map is passed in as
            // returned by equipped().
            return new Profile(Json.str(o, "uuid", ""), Json.str(o, "username", ""),
                    Json.list(cosmetics.get("owned"), Cosmetic::of),
                    equipped(Json.obj(cosmetics, "equipped")),
                    Json.bool(o, "cmsAdmin"), Map.copyOf(offsets), Map.copyOf(styles));
        }

        /** One style object to a String→String map (primitive values only). */
        public static Map<String, String> style(JsonObject o) {
            Map<String, String> map = new LinkedHashMap<>();
            for (Map.Entry<String, JsonElement> entry : o.entrySet()) {
                // Only primitives are kept, so nested objects, arrays and JSON null are dropped;
                // numbers and booleans turn into their string form, e.g. 3 becomes "3" and true
                // becomes "true".
                if (entry.getValue().isJsonPrimitive()) {
                    map.put(entry.getKey(), entry.getValue().getAsString());
                }
            }
            return Map.copyOf(map);
        }

        /** One style value of a slot ({@code null} if not set). */
        public String style(String slot, String option) {
            // Returns null both when the slot has no styles and when the option is not set in that
            // slot.
            Map<String, String> s = styles.get(slot);
            return s == null ? null : s.get(option);
        }

        Profile withStyle(String slot, String option, String value) {
            Map<String, Map<String, String>> map = new LinkedHashMap<>(styles);
            Map<String, String> s = new LinkedHashMap<>(map.getOrDefault(slot, Map.of()));
            // A null value removes the option instead of storing null, since Map.copyOf below
            // rejects null values.
            if (value == null) {
                s.remove(option);
            } else {
                s.put(option, value);
            }
            // A slot whose last option was removed is dropped entirely; e.g. {cape: {color: red}}
            // with color set to null leaves styles without a cape key, and style("cape", "color")
            // still gives null.
            if (s.isEmpty()) {
                map.remove(slot);
            } else {
                map.put(slot, Map.copyOf(s));
            }
            return new Profile(uuid, username, owned, equipped, cmsAdmin, offsets, Map.copyOf(map));
        }

        /** Offset of a slot (0 = default position). */
        public int offset(String slot) {
            // Slots with no saved offset sit at the default position 0.
            return offsets.getOrDefault(slot, 0);
        }

        /** A copy with one slot's offset replaced (or removed for 0). */
        Profile withOffset(String slot, int value) {
            Map<String, Integer> map = new LinkedHashMap<>(offsets);
            // Zero is removed rather than stored, since offset() already returns 0 for a missing
            // slot; this keeps only non-default offsets in the map.
            if (value == 0) {
                map.remove(slot);
            } else {
                map.put(slot, value);
            }
            return new Profile(uuid, username, owned, equipped, cmsAdmin, Map.copyOf(map), styles);
        }

        static Map<String, Cosmetic> equipped(JsonObject o) {
            Map<String, Cosmetic> map = new LinkedHashMap<>();
            // Slot order from the JSON is kept, and any slot whose value is not an object is left
            // out, which makes it count as not equipped.
            for (Map.Entry<String, JsonElement> entry : o.entrySet()) {
                if (entry.getValue().isJsonObject()) {
                    map.put(entry.getKey(), Cosmetic.of(entry.getValue().getAsJsonObject()));
                }
            }
            return map;
        }

        /** A copy with the given equipment - for instantly applying a local change in the client. */
        Profile withEquipped(Map<String, Cosmetic> newEquipped) {
            // Only the equipped map is replaced; the other fields are passed on from this profile
            // as they are.
            return new Profile(uuid, username, owned, newEquipped, cmsAdmin, offsets, styles);
        }
    }

    public record Friend(String uuid, String username, boolean online, String since) {
        static Friend of(JsonObject o) {
            // When "since" is absent the "sentAt" value is used instead, so the one since field
            // carries whichever of the two timestamps the entry has.
            String since = Json.str(o, "since");
            return new Friend(Json.str(o, "uuid", ""), Json.str(o, "username", "?"),
                    Json.bool(o, "online"), since != null ? since : Json.str(o, "sentAt"));
        }
    }

    /** Konsolidiertes Freundes-Update: Freunde mit Presence + Online-Zähler. */
    public record Friends(List<Friend> friends, List<Friend> incoming, List<Friend> outgoing,
                          int maxFriends) {
        static Friends of(JsonObject o) {
            // The limit is read from the nested "limits" object; any value of 0 or below is
            // treated as unset.
            int max = Json.integer(Json.obj(o, "limits"), "maxFriends");
            return new Friends(Json.list(o.get("friends"), Friend::of),
                    Json.list(o.get("incoming"), Friend::of),
                    Json.list(o.get("outgoing"), Friend::of),
                    // Default of 200 when the server sends no limit.
                    max > 0 ? max : 200);
        }

        /** Number of friends currently online. */
        public long onlineCount() {
            // Only accepted friends are counted; incoming and outgoing requests are not part of
            // this number.
            return friends.stream().filter(Friend::online).count();
        }
    }

    public record ChatMessage(long id, String from, String to, String content,
                              String sentAt, boolean read) {
        static ChatMessage of(JsonObject o) {
            // Unlike the other fields, id has no fallback: an entry without "id" makes get return
            // null and the getAsLong call throws.
            return new ChatMessage(o.get("id").getAsLong(), Json.str(o, "from", ""),
                    Json.str(o, "to", ""), Json.str(o, "content", ""),
                    Json.str(o, "sentAt"), Json.bool(o, "read"));
        }
    }
}
