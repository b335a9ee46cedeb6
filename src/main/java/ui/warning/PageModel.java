/*
 * Answers each question from two inputs fixed at construction, the stock and an integer permission
 * level. Nothing is cached.
 */
package ui.warning;

import com.yx.quote.domainmodel.model.Stock;

/**
 * What the quote tab shows for a stock at the user's quote permission: the broker queue (HK level
 * 2), the capital flow and the analysis (stocks; options get their own analysis), and whether its
 * quotes are delayed (no permission outside HK, whose free quotes are BMP snapshots).
 */
public class PageModel {

    private final Stock stock;
    private final int permission;

    public PageModel(Stock stock, int permission) {
        this.stock = stock;
        this.permission = permission;
    }

    public boolean showBroker() {
        // An HK stock at level 1 shows no broker queue; at level 2 or higher it does.
        return stock.isHKStock() && permission >= 2;
    }

    public boolean showCashFlow() {
        return stock.getType1() == 1;
    }

    public boolean showAnalyze() {
        return stock.getType1() == 1 || stock.isUSStockOpt();
    }

    public boolean isDelayed() {
        // A US stock at level 0 is delayed; an HK stock never is, whatever the level.
        return permission == 0 && !stock.isHKStock();
    }
}
