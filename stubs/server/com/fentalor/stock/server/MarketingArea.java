// Stand-in for the broker's marketing content server (test scope): what the broker posts on its
// pages, kept in memory, empty until set.
package com.fentalor.stock.server;

import static com.fentalor.stock.server.Envelope.map;
import static com.fentalor.stock.server.Envelope.ok;

import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

/**
 * The content under /marketing-server/api/: banners by page type, and the search screen's
 * sections (fund picks, recommendations, multi-asset columns, popular searches).
 */
public class MarketingArea implements Area {

    private static final String PREFIX = "/marketing-server/api/";

    private final QuoteArea quote;
    /** {title, imageUrl, jumpUrl} by page type. */
    public final Map<Integer, List<Map<String, Object>>> banners = new HashMap<>();
    /**
     * The launch screen's splash ads ({id, createTime, effectiveStart, effectiveEnd, imageUrl,
     * jumpType, jumpUrl}), empty until set; an imageUrl may point at splash.png here.
     */
    public final List<Map<String, Object>> splashAds = new ArrayList<>();
    /**
     * A 1x1 blue PNG, the picture splash.png serves.
     */
    private static final byte[] SPLASH_PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg==");
    /** The fund section's title and its funds {title, fundId, apyTypeName, apy, typeDesc}. */
    public String fundTitle = "";
    public final List<Map<String, Object>> funds = new ArrayList<>();
    /** {title, subTitle, items: [{icon, title, subTitle, jumpType, jumpUrl}]}. */
    public final List<Map<String, Object>> recommends = new ArrayList<>();
    /** {clomunId, columnHeading, columnSubhead, blocks: [{name, desc, stockIds}]}. */
    public final List<Map<String, Object>> multiAssets = new ArrayList<>();
    /** The ids (market+code) of the popular stocks, answered with the quote fixture's names. */
    public final List<String> popular = new ArrayList<>();

    MarketingArea(QuoteArea quote) {
        this.quote = quote;
    }

    @Override
    public synchronized MockResponse dispatch(RecordedRequest request, String path) {
        if (!path.startsWith(PREFIX)) {
            return null;
        }
        switch (path.substring(PREFIX.length())) {
            case "banners":
                String type = request.getRequestUrl().queryParameter("pageType");
                return ok(banners.getOrDefault(type == null ? 0 : Integer.parseInt(type), new ArrayList<>()));
            case "splash-ads":
                return ok(map("list", splashAds));
            case "splash.png":
                return new MockResponse().setHeader("Content-Type", "image/png").setBody(new Buffer().write(SPLASH_PNG));
            case "fund-home":
                return ok(map("masterTitle", fundTitle, "data", funds));
            case "search-recommend":
                return ok(map("list", recommends));
            case "multi-finance":
                return ok(map("multiasset", multiAssets));
            case "popular-searches":
                List<Map<String, Object>> stocks = new ArrayList<>();
                for (String id : popular) {
                    for (QuoteArea.Security security : quote.securities) {
                        if (security.id().equalsIgnoreCase(id)) {
                            stocks.add(security.stock());
                        }
                    }
                }
                return ok(stocks);
            default:
                return null;
        }
    }
}
