/*
 * Reads one value from a Gson JsonObject and turns every missing case into Java null instead of an
 * exception.
 */
package com.fentalor.stock.utils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Reads values out of Gson trees without failing on absent keys.
 */
public final class JsonUtils {

    private JsonUtils() {
    }

    /**
     * The key's value as text; null when the object, the key or its value is missing or JSON null.
     */
    public static String getStringOrNull(JsonObject json, String key) {
        if (json == null) {
            return null;
        }
        JsonElement value = json.get(key);
        // getAsString gives the text of a primitive, so the number 12 gives "12", while a nested
        // object throws instead of returning null.
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }
}
