// Stand-in for the broker's app-update server (test scope): the latest release of the app and its
// APK, kept in memory.
package com.fentalor.stock.server;

import static com.fentalor.stock.server.Envelope.map;
import static com.fentalor.stock.server.Envelope.ok;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

/**
 * The update check under /app-update/api/check/v1 (query versionNo: the version the app runs) and
 * the APK of the latest release under /app-update/apk/.
 */
public class UpdateArea implements Area {

    private static final String CHECK = "/app-update/api/check/v1";
    private static final String APK = "/app-update/apk/";

    private String versionNo;
    private int updateMode;
    private String title;
    private String content;
    private byte[] apk;

    /**
     * Makes versionNo the latest release; updateMode 1 forces the update.
     */
    public synchronized void publish(String versionNo, int updateMode, String title, String content, byte[] apk) {
        this.versionNo = versionNo;
        this.updateMode = updateMode;
        this.title = title;
        this.content = content;
        this.apk = apk;
    }

    @Override
    public synchronized MockResponse dispatch(RecordedRequest request, String path) {
        HttpUrl url = request.getRequestUrl();
        if (path.equals(CHECK)) {
            // No data when nothing is published or the app already runs the latest version.
            if (versionNo == null || compare(versionNo, url.queryParameter("versionNo")) <= 0) {
                return ok(null);
            }
            String filePath = url.newBuilder().encodedPath(APK + versionNo + ".apk").query(null).build().toString();
            return ok(map("updateMode", updateMode, "title", title, "versionNo", versionNo,
                    "filePath", filePath, "content", content));
        }
        if (path.startsWith(APK)) {
            if (versionNo == null || !path.equals(APK + versionNo + ".apk")) {
                return new MockResponse().setResponseCode(404);
            }
            return new MockResponse().setHeader("Content-Type", "application/vnd.android.package-archive")
                    .setBody(new Buffer().write(apk));
        }
        return null;
    }

    /**
     * Dotted versions compared part by part as numbers: "1.10.0" is newer than "1.9.2"; a missing
     * part counts as 0.
     */
    private static int compare(String a, String b) {
        String[] left = a.split("\\.");
        String[] right = b == null ? new String[0] : b.split("\\.");
        for (int i = 0; i < Math.max(left.length, right.length); i++) {
            int l = i < left.length ? parse(left[i]) : 0;
            int r = i < right.length ? parse(right[i]) : 0;
            if (l != r) {
                return Integer.compare(l, r);
            }
        }
        return 0;
    }

    private static int parse(String part) {
        try {
            return Integer.parseInt(part.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
