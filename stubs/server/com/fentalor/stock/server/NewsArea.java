// Stand-in for the broker's news and information server (test scope): the broker list of the
// broker queue, versioned, kept in memory.
package com.fentalor.stock.server;

import static com.fentalor.stock.server.Envelope.map;
import static com.fentalor.stock.server.Envelope.ok;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * The news server under /news-server/api/.
 */
public class NewsArea implements Area {

    private static final String PREFIX = "/news-server/api/";

    private final List<Map<String, Object>> brokers = new ArrayList<>();
    private int brokerVersion;

    public NewsArea() {
        publishBroker("1011", "Harbour Capital");
        publishBroker("2233", "Peak Brokerage");
        publishBroker("8866", "Fentalor Securities");
    }

    /**
     * Adds a broker to the list, which is then published under a new version.
     */
    public synchronized void publishBroker(String code, String name) {
        brokers.add(map("brokerCode", code, "brokerName", name));
        brokerVersion++;
    }

    @Override
    public synchronized MockResponse dispatch(RecordedRequest request, String path) {
        if (!path.equals(PREFIX + "broker-list")) {
            return null;
        }
        String version = request.getRequestUrl().queryParameter("version");
        // An app holding the current version gets no data, so it keeps its list.
        if (version != null && Integer.parseInt(version) >= brokerVersion) {
            return ok(null);
        }
        return ok(map("version", brokerVersion, "brokerList", brokers));
    }
}
