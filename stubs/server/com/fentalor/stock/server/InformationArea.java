// Stand-in for the broker's news server (test scope): the news lists of the news tab, kept in memory,
// their related stocks taken from the quote fixture with its current change.
package com.fentalor.stock.server;

import static com.fentalor.stock.server.Envelope.map;
import static com.fentalor.stock.server.Envelope.ok;

import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * The news lists under /news-server/api/: the recommended feed (pages of 10 by falling score, the
 * next after lastScore), the flash news of a tab (pages of 10 by falling publish time, the next
 * after lastNewsId and lastPublishTime; no list past the end), the news of a type (pages of 10
 * after lastNewsId, with pageNum and pages), the 7-day news flash of a type (count from offset,
 * published before requestTime) and the topics.
 */
public class InformationArea implements Area {

    private static final String PREFIX = "/news-server/api/";
    private static final int PAGE = 10;
    private static final long MINUTE = 60_000L;

    private final QuoteArea quote;
    /** The recommended feed {newsId, title, score, publishTime, newsType, tag, source, imgList, stocks}. */
    public final List<Map<String, Object>> recommended = new ArrayList<>();
    /** The flash news by tab id, newest first. */
    public final Map<Integer, List<Map<String, Object>>> flash = new LinkedHashMap<>();
    /** The news by type id, newest first. */
    public final Map<String, List<Map<String, Object>>> typed = new LinkedHashMap<>();
    /** The 7-day news flash by type (hk, us, a), newest first. */
    public final Map<String, List<Map<String, Object>>> weekFlash = new LinkedHashMap<>();
    public final List<Map<String, Object>> topics = new ArrayList<>();

    InformationArea(QuoteArea quote) {
        this.quote = quote;
        long now = System.currentTimeMillis();
        for (int i = 0; i < 25; i++) {
            recommended.add(news("r" + i, "Market view " + (i + 1), 100 - i, now - i * 30 * MINUTE,
                    i == 0 ? 3 : 1, stockOf(i)));
        }
        int[] tabs = {1001, 1002, 1004};
        String[] markets = {"hk", "us", "hk"};
        for (int t = 0; t < tabs.length; t++) {
            List<Map<String, Object>> list = new ArrayList<>();
            for (int i = 0; i < 15; i++) {
                list.add(news("f" + tabs[t] + "-" + i, "Flash " + tabs[t] + " news " + (i + 1), 0,
                        now - i * 20 * MINUTE, 1, stockIn(markets[t], i)));
            }
            flash.put(tabs[t], list);
        }
        List<Map<String, Object>> research = new ArrayList<>();
        for (int i = 0; i < 23; i++) {
            research.add(news("t" + i, "Research note " + (i + 1), 0, now - i * 60 * MINUTE, 1, stockOf(i)));
        }
        typed.put("research", research);
        String[] types = {"hk", "us", "a"};
        String[] typeMarkets = {"hk", "us", "sh"};
        for (int t = 0; t < types.length; t++) {
            List<Map<String, Object>> list = new ArrayList<>();
            for (int i = 0; i < 40; i++) {
                list.add(map("newsId", "w" + types[t] + i, "content", types[t].toUpperCase(Locale.ROOT)
                        + " flash " + (i + 1), "publishTime", now - i * 2 * 60 * MINUTE, "stock", stockIn(typeMarkets[t], i)));
            }
            weekFlash.put(types[t], list);
        }
        topics.add(map("topic_id", "ai-chips", "title", "AI chips"));
        topics.add(map("topic_id", "new-energy", "title", "New energy"));
    }

    private static Map<String, Object> news(String id, String title, double score, long publishTime, int newsType,
                                            QuoteArea.Security stock) {
        return map("newsId", id, "title", title, "score", score, "publishTime", publishTime, "newsType", newsType,
                "source", "Fentalor News", "stock", stock);
    }

    private QuoteArea.Security stockOf(int i) {
        return quote.securities.get(i % quote.securities.size());
    }

    private QuoteArea.Security stockIn(String market, int i) {
        List<QuoteArea.Security> in = new ArrayList<>();
        for (QuoteArea.Security security : quote.securities) {
            if (security.market.equals(market)) {
                in.add(security);
            }
        }
        return in.get(i % in.size());
    }

    /**
     * The change of the stock now, in hundredths of a percent.
     */
    private static long chg(QuoteArea.Security security) {
        return Math.round((security.price - security.lastClose) / security.lastClose * 10000);
    }

    @Override
    public synchronized MockResponse dispatch(RecordedRequest request, String path) {
        if (!path.startsWith(PREFIX)) {
            return null;
        }
        HttpUrl url = request.getRequestUrl();
        switch (path.substring(PREFIX.length())) {
            case "recommend-news":
                return ok(map("newsBeanList", recommendPage(Envelope.body(request))));
            case "recommend-flash":
                return ok(map("newsBeanList", flashPage(url)));
            case "recommend-list":
                return ok(typedPage(url));
            case "news-flash":
                return ok(weekPage(url));
            case "topics":
                return ok(topics);
            default:
                return null;
        }
    }

    private List<Map<String, Object>> recommendPage(JsonObject body) {
        boolean top = body.has("top") && body.get("top").getAsBoolean();
        double lastScore = top || !body.has("lastScore") ? Double.MAX_VALUE : body.get("lastScore").getAsDouble();
        List<Map<String, Object>> page = new ArrayList<>();
        for (Map<String, Object> news : recommended) {
            if ((double) news.get("score") < lastScore && page.size() < PAGE) {
                page.add(newsBean(news));
            }
        }
        return page;
    }

    private List<Map<String, Object>> flashPage(HttpUrl url) {
        List<Map<String, Object>> list = flash.getOrDefault(Integer.parseInt(url.queryParameter("tabId")), new ArrayList<>());
        String lastNewsId = url.queryParameter("lastNewsId");
        long lastTime = Long.parseLong(url.queryParameter("lastPublishTime"));
        List<Map<String, Object>> page = new ArrayList<>();
        boolean after = lastNewsId == null;
        for (Map<String, Object> news : list) {
            if (after && (lastNewsId == null || (long) news.get("publishTime") <= lastTime) && page.size() < PAGE) {
                page.add(newsBean(news));
            }
            after |= news.get("newsId").equals(lastNewsId);
        }
        return page.isEmpty() ? null : page;
    }

    private Map<String, Object> typedPage(HttpUrl url) {
        List<Map<String, Object>> list = typed.getOrDefault(url.queryParameter("typeId"), new ArrayList<>());
        String lastNewsId = url.queryParameter("lastNewsId");
        int from = 0;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).get("newsId").equals(lastNewsId)) {
                from = i + 1;
            }
        }
        List<Map<String, Object>> page = new ArrayList<>();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT);
        for (Map<String, Object> news : list.subList(from, Math.min(from + PAGE, list.size()))) {
            QuoteArea.Security stock = (QuoteArea.Security) news.get("stock");
            page.add(map("id", news.get("newsId"), "titleForLang", news.get("title"), "source", news.get("source"),
                    "createdTime", format.format(new Date((long) news.get("publishTime"))),
                    "relatedStocksList", List.of(map("exchange", stock.market, "code", stock.code, "id", stock.id(),
                            "stockName", stock.name, "chg", chg(stock)))));
        }
        return map("list", page, "pageNum", from / PAGE + 1, "pages", (list.size() + PAGE - 1) / PAGE);
    }

    private Map<String, Object> weekPage(HttpUrl url) {
        List<Map<String, Object>> list = weekFlash.getOrDefault(url.queryParameter("type"), new ArrayList<>());
        int offset = Integer.parseInt(url.queryParameter("offset"));
        int count = Integer.parseInt(url.queryParameter("count"));
        long before = Long.parseLong(url.queryParameter("requestTime"));
        List<Map<String, Object>> published = new ArrayList<>();
        for (Map<String, Object> flash : list) {
            if ((long) flash.get("publishTime") / 1000 <= before) {
                QuoteArea.Security stock = (QuoteArea.Security) flash.get("stock");
                published.add(map("newsId", flash.get("newsId"), "content", flash.get("content"),
                        "publishTime", flash.get("publishTime"), "relationStocks", List.of(relationStock(stock))));
            }
        }
        List<Map<String, Object>> page = published.subList(Math.min(offset, published.size()),
                Math.min(offset + count, published.size()));
        return map("newsFlashList", page, "offset", offset + page.size());
    }

    private static Map<String, Object> relationStock(QuoteArea.Security stock) {
        return map("stockId", stock.id(), "market", stock.market, "code", stock.code, "name", stock.name,
                "chg", chg(stock));
    }

    private static Map<String, Object> newsBean(Map<String, Object> news) {
        Map<String, Object> bean = new LinkedHashMap<>(news);
        QuoteArea.Security stock = (QuoteArea.Security) bean.remove("stock");
        bean.put("relationStocks", List.of(relationStock(stock)));
        return bean;
    }
}
