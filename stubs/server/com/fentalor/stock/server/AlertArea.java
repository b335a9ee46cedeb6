// Stand-in for the broker's news server's stock alerts (test scope): each user's alerts, kept in
// memory, listed, added, switched and deleted.
package com.fentalor.stock.server;

import static com.fentalor.stock.server.Envelope.error;
import static com.fentalor.stock.server.Envelope.integer;
import static com.fentalor.stock.server.Envelope.map;
import static com.fentalor.stock.server.Envelope.ok;
import static com.fentalor.stock.server.Envelope.string;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * The alerts under /news-server/api/stock-notify/. A form alert (type 11 to 18) has no value; a
 * condition alert has its conditionValue.
 */
public class AlertArea implements Area {

    private static final String PREFIX = "/news-server/api/stock-notify/";

    private final UserArea users;
    private final QuoteArea quote;
    /**
     * Every alert: its owner's uuid beside the fields the app reads.
     */
    public final List<Map<String, Object>> alerts = new ArrayList<>();
    private int nextId = 1;

    public AlertArea(UserArea users, QuoteArea quote) {
        this.users = users;
        this.quote = quote;
    }

    /**
     * The user's alerts on the stock (all of them for an empty code).
     */
    public synchronized List<Map<String, Object>> alertsOf(long uuid, String market, String code) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> alert : alerts) {
            if (alert.get("uuid").equals(uuid) && (code == null || code.isEmpty()
                    || alert.get("stockMarket").equals(market) && alert.get("stockCode").equals(code))) {
                list.add(alert);
            }
        }
        return list;
    }

    @Override
    public synchronized MockResponse dispatch(RecordedRequest request, String path) {
        if (!path.startsWith(PREFIX)) {
            return null;
        }
        UserArea.User user = users.userFor(request);
        if (user == null) {
            return error(300101, "User not logged in");
        }
        JsonObject body = Envelope.body(request);
        switch (path.substring(PREFIX.length())) {
            case "list":
                return list(user, request.getRequestUrl().queryParameter("stockMarket"),
                        request.getRequestUrl().queryParameter("stockCode"));
            case "delete":
                return delete(user, body);
            case "form":
                return save(user, body, true);
            case "price":
                return save(user, body, false);
            default:
                return null;
        }
    }

    private MockResponse list(UserArea.User user, String market, String code) {
        List<Map<String, Object>> ntfs = new ArrayList<>();
        List<Map<String, Object>> forms = new ArrayList<>();
        for (Map<String, Object> alert : alertsOf(user.uuid, market, code)) {
            ((int) alert.get("type") >= 11 ? forms : ntfs).add(alert);
        }
        return ok(map("stockNtfs", ntfs, "stockForms", forms));
    }

    private MockResponse delete(UserArea.User user, JsonObject body) {
        List<String> ids = new ArrayList<>();
        for (String key : new String[]{"delStockForms", "delStockNtfs"}) {
            if (body.has(key) && body.get(key).isJsonArray()) {
                for (JsonElement id : body.getAsJsonArray(key)) {
                    ids.add(id.getAsString());
                }
            }
        }
        boolean removed = alerts.removeIf(a -> a.get("uuid").equals(user.uuid) && ids.contains(a.get("id")));
        return removed ? ok(null) : error(400201, "Alert not found");
    }

    private MockResponse save(UserArea.User user, JsonObject body, boolean form) {
        String market = string(body, "stockMarket");
        String code = string(body, "stockCode");
        if (quote.quoted(market + code) == null) {
            return error(400202, "Unknown stock");
        }
        int type = form ? integer(body, "formShowType", 0) : integer(body, "conditionShowType", 0);
        if (form != (type >= 11 && type <= 18)) {
            return error(400203, "Wrong alert type");
        }
        String value = string(body, "conditionValue");
        if (!form && (value == null || value.isEmpty())) {
            return error(400204, "Enter a value");
        }
        String id = string(body, "id");
        Map<String, Object> alert = null;
        for (Map<String, Object> a : alertsOf(user.uuid, market, code)) {
            if (a.get("id").equals(id) || id == null && form && a.get("type").equals(type)) {
                alert = a;
            }
        }
        if (alert == null && id != null) {
            return error(400201, "Alert not found");
        }
        if (alert == null) {
            alert = map("id", String.valueOf(nextId++), "uuid", user.uuid, "stockMarket", market, "stockCode", code);
            alerts.add(alert);
        }
        alert.put("type", type);
        alert.put(form ? "formShowType" : "conditionShowType", type);
        if (!form) {
            alert.put("conditionValue", value);
        }
        alert.put("notifyType", integer(body, "notifyType", 1));
        alert.put("status", integer(body, "status", 1));
        return ok(null);
    }
}
