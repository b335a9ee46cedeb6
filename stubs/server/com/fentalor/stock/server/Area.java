// Stand-in for the broker's servers (test scope): one area of the stand-in, as StubServer routes it.
package com.fentalor.stock.server;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * The requests of one server of the broker (user, config, news...), each under its own path prefix.
 * A new area is a class implementing this, added to StubServer's list.
 */
public interface Area {

    /**
     * The answer to the request, or null when the path is not this area's.
     */
    MockResponse dispatch(RecordedRequest request, String path);
}
