/*
 * Declares what the monitor's pages read from their host screen, the monitor bean and the opening
 * tab and sub tab, and the one call that sets their shared note.
 */
package contract;

import com.fentalor.stock.module.quote.monitor.api.bean.MonitorElfBean;

/**
 * The monitor screen as its pages see it: the market tab it opens on (0 HK, 1 US, 2 A-shares),
 * the holdings/watchlist sub tab, and the note its pages share.
 */
public interface MonitorElfView {
    MonitorElfBean getMonitorBean();

    int getDefaultTab();

    int getDefaultOptHoldSubTab();

    void setMessage(String message);
}
