package de.melnetra.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.function.Function;

/** Lenient JSON reads (a missing key, JSON null or a wrong type gives the default) and request bodies. */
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

    static JsonObject obj(JsonObject o, String key) { return obj(o.get(key)); }

    static JsonObject obj(JsonElement e) { return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject(); }

    /** A request body with one string value; the caller adds any others. */
    static JsonObject body(String key, String value) {
        JsonObject body = new JsonObject();
        body.addProperty(key, value);
        return body;
    }

    /** Each object of an array through {@code fn}; other entries are skipped. */
    static <T> List<T> list(JsonElement e, Function<JsonObject, T> fn) {
        if (e == null || !e.isJsonArray()) return List.of();
        return e.getAsJsonArray().asList().stream().filter(JsonElement::isJsonObject).map(i -> fn.apply(i.getAsJsonObject())).toList();
    }
}
