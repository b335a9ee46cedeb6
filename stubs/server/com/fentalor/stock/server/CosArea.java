// Stand-in for the broker's object storage (test scope): temporary upload credentials from the
// config manager, and the files put with them, kept in memory.
package com.fentalor.stock.server;

import static com.fentalor.stock.server.Envelope.map;
import static com.fentalor.stock.server.Envelope.ok;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

/**
 * Credentials under /config-manager/api/get-cred-app/v1 (a secret id and the storage endpoint,
 * /cos on this server); files under /cos/BUCKET/KEY: a PUT signed with an issued secret id stores
 * the body (403 otherwise), a GET reads it back.
 */
public class CosArea implements Area {

    private static final String CREDENTIALS = "/config-manager/api/get-cred-app/v1";
    private static final String STORAGE = "/cos/";

    /**
     * The stored files by BUCKET/KEY.
     */
    public final Map<String, byte[]> files = new LinkedHashMap<>();
    private final Map<String, Boolean> secretIds = new LinkedHashMap<>();

    @Override
    public synchronized MockResponse dispatch(RecordedRequest request, String path) {
        if (path.equals(CREDENTIALS)) {
            String secretId = UUID.randomUUID().toString();
            secretIds.put(secretId, true);
            return ok(map("tmpSecretId", secretId, "endpoint", request.getRequestUrl().resolve("/cos").toString()));
        }
        if (!path.startsWith(STORAGE)) {
            return null;
        }
        String key = path.substring(STORAGE.length());
        if ("PUT".equals(request.getMethod())) {
            String auth = request.getHeader("Authorization");
            if (auth == null || !secretIds.containsKey(auth.replace("q-sign-ak=", ""))) {
                return new MockResponse().setResponseCode(403);
            }
            files.put(key, request.getBody().readByteArray());
            return new MockResponse();
        }
        byte[] file = files.get(key);
        return file == null ? new MockResponse().setResponseCode(404) : new MockResponse().setBody(new Buffer().write(file));
    }
}
