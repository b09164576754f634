package de.melnetra.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

/** Lenient JSON reads: a missing key, JSON null or a wrong type gives the default. */
final class Json {

    private Json() {
    }

    static String str(JsonObject o, String key) { return str(o, key, null); }

    static String str(JsonObject o, String key, String def) {
        JsonElement e = o.get(key);
        return e != null && e.isJsonPrimitive() && e.getAsJsonPrimitive().isString() ? e.getAsString() : def;
    }

    static boolean bool(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e != null && e.isJsonPrimitive() && e.getAsJsonPrimitive().isBoolean() && e.getAsBoolean();
    }

    static int integer(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e != null && e.isJsonPrimitive() && e.getAsJsonPrimitive().isNumber() ? e.getAsInt() : 0;
    }

    /** The object under a key, else an empty object. */
    static JsonObject obj(JsonObject o, String key) { return obj(o.get(key)); }

    /** The element as an object, else an empty object. */
    static JsonObject obj(JsonElement e) { return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject(); }

    /** Each object of an array through {@code fn}; other entries are skipped, a non-array gives an empty list. */
    static <T> List<T> list(JsonElement e, Function<JsonObject, T> fn) {
        List<T> list = new ArrayList<>();
        if (e != null && e.isJsonArray()) {
            for (JsonElement item : e.getAsJsonArray()) {
                if (item.isJsonObject()) list.add(fn.apply(item.getAsJsonObject()));
            }
        }
        return List.copyOf(list);
    }
}
