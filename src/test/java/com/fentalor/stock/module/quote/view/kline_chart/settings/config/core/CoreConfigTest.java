/*
 * One test walks every indicator config through the same steps: its default parameters, a JSON
 * load with out-of-range values, edits, and a round trip plus reset through assertRoundTrip. Array
 * configs such as MA, EMA, volume MA, RSI and WR hold indexed cycles with enable flags. MACD, KDJ,
 * EMV and SAR load a JSON object of named periods, and keys left out keep their defaults. cycles
 * joins numbers with spaces, so several parameters are compared in one assertion.
 */
package com.fentalor.stock.module.quote.view.kline_chart.settings.config.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The K-line indicator parameters as a library: defaults, clamped loads, edits written to JSON and
 * read back, defaults restored.
 */
@RunWith(RobolectricTestRunner.class)
public class CoreConfigTest {

    @Test
    public void eachConfigStartsAtItsDefaultsClampsLoadsRoundTripsEditsAndRestores() {
        CoreConfigMA ma = new CoreConfigMA();
        // MA starts with five cycles, and the fifth is off by default.
        assertEquals("5 20 60 120 250", cycles(ma.getCycle(0), ma.getCycle(1), ma.getCycle(2), ma.getCycle(3), ma.getCycle(4)));
        assertFalse(ma.isEnabled(4));
        // Loads are clamped to MA's range: -5 becomes 1 and 400 becomes 250. After this load,
        // entry 0 reads as disabled even though its JSON says true.
        ma.loadFromJson("[{\"cycle\":-5,\"enable\":true},{\"cycle\":400,\"enable\":true}]");
        assertEquals("1 250", cycles(ma.getCycle(0), ma.getCycle(1)));
        assertFalse(ma.isEnabled(0));
        // Editing through updateEntry sets the dirty flag.
        ma.updateEntry(2, false, 30);
        assertTrue(ma.dirty);
        CoreConfigMA maBack = new CoreConfigMA();
        // Writing the edited config and reading it into a new instance must give back identical
        // JSON.
        maBack.loadFromJson(ma.toJson());
        assertEquals(ma.toJson(), maBack.toJson());
        ma.resetDefaults();
        // resetDefaults must give the same JSON as a freshly built instance.
        assertEquals(new CoreConfigMA().toJson(), ma.toJson());

        CoreConfigEMA ema = new CoreConfigEMA();
        assertEquals("5 10 20", cycles(ema.getCycle(0), ema.getCycle(1), ema.getCycle(2)));
        // EMA clamps to the same range as MA: 0 becomes 1, and 300 becomes 250.
        ema.loadFromJson("[{\"cycle\":0,\"enable\":true},{\"cycle\":300,\"enable\":true}]");
        assertEquals("1 250", cycles(ema.getCycle(0), ema.getCycle(1)));
        ema.setCycle(2, 33);
        assertRoundTrip(ema, new CoreConfigEMA());

        CoreConfigMAVol vol = new CoreConfigMAVol();
        assertEquals("5 10 20", cycles(vol.getCycle(0), vol.getCycle(1), vol.getCycle(2)));
        // A one-entry load clamps 999 down to 250. Entry 1 can still be edited afterwards.
        vol.loadFromJson("[{\"cycle\":999,\"enable\":false}]");
        assertEquals(250, vol.getCycle(0));
        vol.updateEntry(1, false, 15);
        assertRoundTrip(vol, new CoreConfigMAVol());

        CoreConfigRsi rsi = new CoreConfigRsi();
        assertEquals("6 12 24", cycles(rsi.getCycle(0), rsi.getCycle(1), rsi.getCycle(2)));
        rsi.loadFromJson("[{\"cycle\":1,\"enable\":true}]");
        // RSI's lower bound is 2, so a cycle of 1 loads as 2.
        assertEquals(2, rsi.getCycle(0));
        rsi.setEnabled(1, false);
        assertRoundTrip(rsi, new CoreConfigRsi());

        CoreConfigWR wr = new CoreConfigWR();
        assertEquals("10 6", cycles(wr.getCycle(0), wr.getCycle(1)));
        wr.loadFromJson("[{\"cycle\":0,\"enable\":true},{\"cycle\":500,\"enable\":true}]");
        // WR's range is 2 to 100: 0 becomes 2 and 500 becomes 100. As with MA, the raised entry
        // reads as disabled.
        assertEquals("2 100", cycles(wr.getCycle(0), wr.getCycle(1)));
        assertFalse(wr.isEnabled(0));
        wr.setCycle(1, 14);
        assertTrue(wr.dirty);
        assertRoundTrip(wr, new CoreConfigWR());

        CoreConfigMacd macd = new CoreConfigMacd();
        assertEquals("12 26 9", cycles(macd.getShortPeriod(), macd.getLongPeriod(), macd.getDeaPeriod()));
        macd.loadFromJson("{\"short\":1,\"long\":300}");
        // The short period 1 becomes 2 and the long period 300 becomes 250, while the DEA period
        // keeps its default of 9.
        assertEquals("2 250", cycles(macd.getShortPeriod(), macd.getLongPeriod()));
        macd.setMacdLine(false);
        macd.setDeaLine(false);
        CoreConfigMacd macdBack = new CoreConfigMacd();
        macdBack.loadFromJson(macd.toJson());
        assertFalse(macdBack.isMacdLine());
        assertFalse(macdBack.isDeaLine());
        // Line flags survive the round trip. The DIF line was never touched, so it stays on.
        assertTrue(macdBack.isDifLine());
        assertRoundTrip(macd, new CoreConfigMacd());

        CoreConfigKdj kdj = new CoreConfigKdj();
        assertEquals("3 3 9", cycles(kdj.getKPeriod(), kdj.getDPeriod(), kdj.getRsvPeriod()));
        kdj.loadFromJson("{\"k\":40,\"rsv\":1}");
        // The K period is capped at 30 and RSV raised to 2; the D period keeps its default.
        assertEquals("30 2", cycles(kdj.getKPeriod(), kdj.getRsvPeriod()));
        kdj.setJLine(false);
        assertRoundTrip(kdj, new CoreConfigKdj());

        CoreConfigEMV emv = new CoreConfigEMV();
        assertEquals("14 9", cycles(emv.getEmvPeriod(), emv.getMaEmvPeriod()));
        emv.loadFromJson("{\"emv\":1,\"maemv\":91}");
        // The EMV period 1 becomes 2 and the MAEMV period 91 becomes 90.
        assertEquals("2 90", cycles(emv.getEmvPeriod(), emv.getMaEmvPeriod()));
        emv.setEmvaLine(false);
        assertRoundTrip(emv, new CoreConfigEMV());

        CoreConfigSar sar = new CoreConfigSar();
        assertEquals("4 2 20", cycles(sar.getPeriod1(), sar.getPeriod2(), sar.getPeriod3()));
        sar.loadFromJson("{\"na\":0,\"nc\":101}");
        // na 0 becomes 1 and nc 101 becomes 100, while the middle period keeps its default of 2.
        assertEquals("1 2 100", cycles(sar.getPeriod1(), sar.getPeriod2(), sar.getPeriod3()));
        sar.setPeriod2(7);
        assertTrue(sar.dirty);
        assertRoundTrip(sar, new CoreConfigSar());
    }

    private static void assertRoundTrip(BaseCoreConfig edited, BaseCoreConfig fresh) {
        // Defaults are read before fresh is loaded, since the load overwrites them. fresh must
        // therefore be a new, unedited instance of the same class as edited.
        String defaults = fresh.toJson();
        fresh.loadFromJson(edited.toJson());
        assertEquals(edited.toJson(), fresh.toJson());
        // Reset is checked last, after the edited JSON has already been copied into fresh.
        edited.resetDefaults();
        assertEquals(defaults, edited.toJson());
    }

    /**
     * For example, cycles(5, 20) gives "5 20" and no arguments give an empty string; a space goes
     * before every number but the first.
     */
    private static String cycles(int... values) {
        StringBuilder sb = new StringBuilder();
        for (int v : values) {
            sb.append(sb.length() == 0 ? "" : " ").append(v);
        }
        return sb.toString();
    }
}
