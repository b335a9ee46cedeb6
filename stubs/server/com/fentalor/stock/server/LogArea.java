// Stand-in for the broker's app-log server (test scope): the log entries apps uploaded, kept in
// memory.
package com.fentalor.stock.server;

import static com.fentalor.stock.server.Envelope.ok;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * The upload of log entries (a JSON array) under /quotes-applogupload/api/v1/logjson.
 */
public class LogArea implements Area {

    private static final String UPLOAD = "/quotes-applogupload/api/v1/logjson";

    private final List<JsonObject> received = new ArrayList<>();

    /**
     * The entries received so far, oldest first.
     */
    public synchronized List<JsonObject> received() {
        return new ArrayList<>(received);
    }

    @Override
    public synchronized MockResponse dispatch(RecordedRequest request, String path) {
        if (!path.equals(UPLOAD)) {
            return null;
        }
        JsonArray logs = JsonParser.parseString(request.getBody().clone().readUtf8()).getAsJsonArray();
        for (JsonElement log : logs) {
            received.add(log.getAsJsonObject());
        }
        return ok(null);
    }
}
