// Stand-in for the broker's servers (test scope): the answer envelope every server of the broker uses.
package com.fentalor.stock.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Answers in the app's envelope {"code":0,"msg":"","data":...}, and reads requests' JSON bodies.
 */
public final class Envelope {

    static final Gson GSON = new GsonBuilder().serializeNulls().create();

    private Envelope() {
    }

    public static MockResponse ok(Object data) {
        return answer(0, "", data);
    }

    /**
     * A business error: HTTP 200 with the code the app branches on and its message.
     */
    public static MockResponse error(int code, String msg) {
        return answer(code, msg, null);
    }

    /**
     * A business error that carries data, as some codes do.
     */
    public static MockResponse error(int code, String msg, Object data) {
        return answer(code, msg, data);
    }

    private static MockResponse answer(int code, String msg, Object data) {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("code", code);
        body.put("msg", msg);
        body.put("data", data);
        return new MockResponse().setHeader("Content-Type", "application/json; charset=utf-8")
                .setBody(GSON.toJson(body));
    }

    /**
     * The request's JSON body; an empty object when it has none.
     */
    public static JsonObject body(RecordedRequest request) {
        String text = request.getBody().clone().readUtf8();
        if (text.isEmpty()) {
            return new JsonObject();
        }
        JsonElement json = JsonParser.parseString(text);
        return json.isJsonObject() ? json.getAsJsonObject() : new JsonObject();
    }

    public static String string(JsonObject body, String key) {
        JsonElement value = body.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    public static int integer(JsonObject body, String key, int def) {
        JsonElement value = body.get(key);
        return value == null || value.isJsonNull() ? def : value.getAsInt();
    }

    /**
     * The value rounded to the decimal places, for the figures of answers.
     */
    public static double round(double value, int places) {
        double scale = Math.pow(10, places);
        return Math.round(value * scale) / scale;
    }

    /**
     * Key-value pairs into an ordered map, for building answers.
     */
    public static Map<String, Object> map(Object... keyValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put((String) keyValues[i], keyValues[i + 1]);
        }
        return map;
    }
}
