// Stand-in for the broker's strategy server (test scope): the message strategies each user
// subscribes to, kept in memory.
package com.fentalor.stock.server;

import static com.fentalor.stock.server.Envelope.error;
import static com.fentalor.stock.server.Envelope.ok;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * The strategy server under /strategy-server/api/; a user is known by the user server's session.
 */
public class StrategyArea implements Area {

    private final UserArea users;
    private final Map<Long, Set<String>> subscriptions = new HashMap<>();

    public StrategyArea(UserArea users) {
        this.users = users;
    }

    public synchronized Set<String> subscriptions(long uuid) {
        return subscriptions.computeIfAbsent(uuid, k -> new LinkedHashSet<>());
    }

    @Override
    public synchronized MockResponse dispatch(RecordedRequest request, String path) {
        if (!path.equals("/strategy-server/api/subscribe/merge")) {
            return null;
        }
        UserArea.User user = users.userFor(request);
        if (user == null) {
            return error(300101, "User not logged in");
        }
        String ids = Envelope.string(Envelope.body(request), "ids");
        for (String id : ids == null ? new String[0] : ids.split(",")) {
            if (!id.trim().isEmpty()) {
                subscriptions(user.uuid).add(id.trim());
            }
        }
        return ok(null);
    }
}
