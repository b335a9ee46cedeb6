// Stand-in for the broker's config server (test scope): the navigation config (feature map), the
// broker's info and the system settings, kept in memory.
package com.fentalor.stock.server;

import static com.fentalor.stock.server.Envelope.map;
import static com.fentalor.stock.server.Envelope.ok;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * The config server under /config-server/api/. Tests change the fields (or switch features) to
 * set what the app is served.
 */
public class ConfigArea implements Area {

    private static final String PREFIX = "/config-server/api/";

    private final Map<String, Boolean> functions = new LinkedHashMap<>();
    private int navigationVersion = 1;
    public String shortName = "Fentalor Securities";
    public String centerNo = "8866";
    /**
     * Customer service: the online-service page (a path on this server), phones, e-mail and the
     * chat key the online-service page is opened with.
     */
    public String onlineServicePath = "/cs/chat.udesk.html?channel=app";
    public final List<String> csTels = new ArrayList<>(Arrays.asList("+852 2888 0000"));
    public String csEmail = "service@fentalor.example";
    public String imUserKey = "im-key-8866";
    public String recommendKeys = "app_trade,app_order,app_fund_records";
    public String watchListHk = "00700,09988";
    public String watchListUs = "AAPL,TSLA";
    public String watchListFund = "";
    /**
     * The order query ranges on offer, in days.
     */
    public String orderQueryRange = "7,30,90,180,365";
    public final Map<String, String> middlePlatform = new HashMap<>();
    public String gtdExpireDays = "90";
    public final List<Map<String, Object>> vaDerivatives = new ArrayList<>();
    public boolean domainSwitch;
    /**
     * The function grid's config (GNPZ): its section of server functions ({key, name, icon, url,
     * isShow}), shown or not.
     */
    public final List<Map<String, Object>> gridFunctions = new ArrayList<>();
    public boolean gridSectionShown = true;

    public ConfigArea() {
        for (String code : new String[]{"MARKET_HK", "MARKET_US", "MARKET_CN", "OPTIONAL_HK", "OPTIONAL_US",
                "NEWS_FAST_HK", "NEWS_FAST_US", "NEWS_FAST_CN", "TRADE_ACCOUNT_HK", "TRADE_ACCOUNT_US"}) {
            functions.put(code, true);
        }
    }

    /**
     * Switches a feature (a Feature code) and publishes the map under a new version.
     */
    public synchronized void setFeature(String code, boolean on) {
        functions.put(code, on);
        navigationVersion++;
    }

    @Override
    public synchronized MockResponse dispatch(RecordedRequest request, String path) {
        if (!path.startsWith(PREFIX)) {
            return null;
        }
        String key = request.getRequestUrl().queryParameter("key");
        switch (path.substring(PREFIX.length())) {
            case "navigation-config":
                return ok(map("version", navigationVersion, "function", functions));
            case "organization-info/v2":
                return ok(map("shortName", shortName, "centerNo", centerNo,
                        "onlineServiceUrl", request.getRequestUrl().resolve(onlineServicePath).toString(),
                        "csTelArr", csTels, "csEmail", csEmail, "imUserKey", imUserKey));
            case "system-config":
                return ok(map("recommendKeys", "GNTJ".equals(key) ? recommendKeys : ""));
            case "default-watch-list":
                return ok(map("hk", watchListHk, "us", watchListUs, "fund", watchListFund));
            case "server-time":
                return ok(map("serverDate", new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(new Date())));
            case "order-query-range":
                return ok(map("value", orderQueryRange));
            case "middle-platform-config":
                return ok(map("content", middlePlatform.getOrDefault(key, "")));
            case "gtd-expire-day":
                return ok(map("orderExpiryDate", gtdExpireDays));
            case "va-derivative":
                return ok(vaDerivatives);
            case "system-config-other":
                return ok("GNPZ".equals(key) ? Arrays.asList(map("key", key, "sections", Arrays.asList(map("type", "more",
                        "sectionName", "More functions", "isShow", gridSectionShown, "linkList", gridFunctions)))) : new ArrayList<>());
            case "domain-config":
                return ok(map("switch", domainSwitch));
            default:
                return null;
        }
    }
}
