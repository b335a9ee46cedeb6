// Stand-in for the broker's servers (test scope): one local HTTP server that answers for all of
// them, started by the tests and the start example.
package com.fentalor.stock.server;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * A MockWebServer whose one dispatcher routes each request by path to the area that owns it. It
 * sets the stock.server property to its URL, so every host the app looks up points here.
 * <pre>
 * StubServer server = StubServer.start();
 * ...
 * String code = server.user().lastCode("91234567");   // read the SMS as its owner would
 * server.shutdown();
 * </pre>
 */
public class StubServer {

    private final MockWebServer server = new MockWebServer();
    private final UserArea user = new UserArea();
    private final ConfigArea config = new ConfigArea();
    private final NewsArea news = new NewsArea();
    private final StrategyArea strategy = new StrategyArea(user);
    private final QuoteArea quote = new QuoteArea();
    private final TradeArea trade = new TradeArea(user, quote, config);
    private final UpdateArea update = new UpdateArea();
    private final LogArea log = new LogArea();
    private final DailyMarginArea dailyMargin = new DailyMarginArea(quote);
    private final MarketingArea marketing = new MarketingArea(quote);
    private final CosArea cos = new CosArea();
    private final MarketArea market = new MarketArea(quote);
    private final AlertArea alert = new AlertArea(user, quote);
    private final F10Area f10 = new F10Area(quote);
    private final IpoArea ipo = new IpoArea(user);
    private final InformationArea information = new InformationArea(quote);
    private final WebPackageArea webPackages = new WebPackageArea();
    private final MonitorArea monitor = new MonitorArea(user, quote);
    private final OptionArea option = new OptionArea(quote);
    private final WarrantArea warrant = new WarrantArea(quote);
    /**
     * Every area; a new one is added here.
     */
    private final List<Area> areas = Arrays.asList(user, config, news, trade, strategy, quote, update, log,
            dailyMargin, marketing, alert, ipo, information, webPackages, f10, cos, market, monitor, option,
            warrant);

    private StubServer() {
    }

    public static StubServer start() throws IOException {
        StubServer stub = new StubServer();
        stub.server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String path = request.getRequestUrl().encodedPath();
                for (Area area : stub.areas) {
                    MockResponse response = area.dispatch(request, path);
                    if (response != null) {
                        return response;
                    }
                }
                return new MockResponse().setResponseCode(404).setBody("No route for " + path);
            }
        });
        stub.server.start();
        System.setProperty("stock.server", stub.url());
        return stub;
    }

    public String url() {
        String url = server.url("/").toString();
        return url.substring(0, url.length() - 1);
    }

    public UserArea user() {
        return user;
    }

    public ConfigArea config() {
        return config;
    }

    public NewsArea news() {
        return news;
    }

    public TradeArea trade() {
        return trade;
    }

    public StrategyArea strategy() {
        return strategy;
    }

    public QuoteArea quote() {
        return quote;
    }

    public UpdateArea update() {
        return update;
    }

    public LogArea log() {
        return log;
    }

    public DailyMarginArea dailyMargin() {
        return dailyMargin;
    }

    public AlertArea alert() {
        return alert;
    }

    public MarketingArea marketing() {
        return marketing;
    }

    public IpoArea ipo() {
        return ipo;
    }

    public InformationArea information() {
        return information;
    }

    public WebPackageArea webPackages() {
        return webPackages;
    }

    public CosArea cos() {
        return cos;
    }

    public MarketArea market() {
        return market;
    }

    public MonitorArea monitor() {
        return monitor;
    }

    public OptionArea option() {
        return option;
    }

    public WarrantArea warrant() {
        return warrant;
    }

    public void shutdown() throws IOException {
        System.clearProperty("stock.server");
        server.shutdown();
    }
}
