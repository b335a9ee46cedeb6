// Stand-in for the broker's offline web package service (test scope): each package's latest
// version, and the package files themselves.
package com.fentalor.stock.server;

import static com.fentalor.stock.server.Envelope.map;
import static com.fentalor.stock.server.Envelope.ok;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

/**
 * /config-server/api/web-versions lists the published packages; /web-packages/NAME.zip serves
 * each package: a zip whose KEY folder holds config.json ({version}) and index.html.
 */
public class WebPackageArea implements Area {

    private static final String PACKAGES = "/web-packages/";
    private final Map<String, Map<String, Object>> versions = new LinkedHashMap<>();
    private final Map<String, byte[]> zips = new HashMap<>();

    /**
     * Publishes the version of the package key, whose index.html holds page.
     */
    public synchronized void publish(String key, String version, String page) throws IOException, NoSuchAlgorithmException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry(key + "/config.json"));
            zip.write(("{\"version\":\"" + version + "\"}").getBytes(StandardCharsets.UTF_8));
            zip.putNextEntry(new ZipEntry(key + "/index.html"));
            zip.write(page.getBytes(StandardCharsets.UTF_8));
        }
        String name = key + "-" + version + ".zip";
        zips.put(name, bytes.toByteArray());
        String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(bytes.toByteArray())));
        versions.put(key, map("keyInfo", key, "name", key, "version", version, "status", 1, "priorityLevel", 1,
                "md5", md5, "resourcePath", PACKAGES + name));
    }

    /**
     * Withdraws the package: the apps delete their copy.
     */
    public synchronized void withdraw(String key) {
        versions.get(key).put("status", 0);
    }

    @Override
    public synchronized MockResponse dispatch(RecordedRequest request, String path) {
        if (path.equals("/config-server/api/web-versions")) {
            return ok(new ArrayList<>(versions.values()));
        }
        if (path.startsWith(PACKAGES)) {
            byte[] zip = zips.get(path.substring(PACKAGES.length()));
            return zip == null ? new MockResponse().setResponseCode(404)
                    : new MockResponse().setHeader("Content-Type", "application/zip").setBody(new Buffer().write(zip));
        }
        return null;
    }
}
