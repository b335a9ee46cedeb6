/*
 * Gives each detail row an int key that is also its title's string resource id. One value names
 * the row, keys the LinkedHashMap handed to DetailBinder.bindAll, and selects the branch that
 * fills it. Interface fields are implicitly public static final, so these are constants with no
 * instance behind them. Keys must be distinct for the map to hold both rows, and each label here
 * comes from a different resource name.
 */
package quote.detail;

import com.fentalor.stock.R;

public interface DetailLabels {
    int open = R.string.stock_detail_open;
    int prevClose = R.string.stock_detail_prve_close;
    int high = R.string.stock_detail_high;
    int low = R.string.stock_detail_low;
    /**
     * Needs no data of its own: bindAll builds it as "low-high" from the low and high formatters.
     */
    int highLow = R.string.quote_today_high_low;
    int vol = R.string.stock_detail_vol;
    int sumTrade = R.string.stock_detail_sum_trade;
    int peStatic = R.string.stock_detail_pe_static;
    int peTtm = R.string.stock_detail_pe_ttm;
    int divYield = R.string.stock_detail_div_yield;
    int dividend = R.string.stock_dividend;

    int mktCap = R.string.stock_detail_mkt_cap;
    /**
     * tradingUnit and lotSize differ only in title; both rows show ColorUtils.formatLotSize.
     */
    int tradingUnit = R.string.trading_unit;
    int lotSize = R.string.stock_detail_lot_size;
    int os =R.string.stock_detail_os;
    int iv =R.string.stock_detail_iv;
    int call = R.string.stock_detail_call;
    int turnover = R.string.stock_detail_turnover;
    int offVol = R.string.off_vol;
    int maturity = R.string.stock_detail_maturity;

    int upperStrike = R.string.warrants_upper_strike;
    int lowerStrike = R.string.warrants_lower_strike;

    /**
     * Both rows get the tip icon and, when tapped, open the ceil/floor dialog through
     * DetailCallbacks.showCeilFloorDialog.
     */
    int toUpperStrike=R.string.warrants_to_upper_strike;
    int toLowerStrike=R.string.warrants_to_lower_strike;

    int amplitude = R.string.stock_detail_amplitude;
    int high52w = R.string.stock_detail_52w_high;
    int low52w = R.string.stock_detail_52w_low;
    int high52LowRange=R.string.quote_52_high_low;

    int effectGear = R.string.stock_detail_effect_gear;
    int gearing=R.string.gearing;
    int outsQty = R.string.stock_detail_outs_qty;
    int premium = R.string.stock_detail_premium;
    int convPrice = R.string.stock_detail_conv_price;
    /**
     * strike and exercisePrice share formatStrike.
     */
    int strike = R.string.stock_detail_strike;
    int exercisePrice = R.string.exercise_price_2;
    int breakeven = R.string.stock_detail_breakeven;
    int lastTrading = R.string.stock_detail_last_trading;
    int entRatio = R.string.stock_detail_ent_ratio;
    int rateRatio = R.string.stock_detail_rate_ratio;
    int volRatio = R.string.stock_detail_vol_ratio;

    int pb = R.string.stock_detail_pb;
    int circCap = R.string.stock_detail_circ_cap;
    int totalShare = R.string.stock_detail_total_share;
    int circShares=R.string.stock_detail_circ_shares;

    int postAmount = R.string.stockdetail_post_anount;
    int postVolume = R.string.stockdetail_post_volume;

    int upperLimit=R.string.stock_detail_upper_limit;
    int lowerLimit=R.string.stock_detail_lower_limit;
    /**
     * upNum through averagePrice are the rows bindAll formats with MarketStatFormatter.
     */
    int upNum=R.string.up_num;
    int downNum=R.string.down_num;
    int drawNum=R.string.draw_num;
    int historyHigh =R.string.quote_history_high;
    int historyLow =R.string.quote_history_low;
    int averagePrice = R.string.quote_average_price;

    /**
     * Separate from optionDelta below; each has its own formatter in bindAll.
     */
    int delta=R.string.quote_delta;
    int spotVsCall=R.string.warrants_spot_vs_call;
    int inOut=R.string.warrants_in_out;

    int isProfit=R.string.quote_is_profit;
    int isSameRights=R.string.quote_is_same_rights;
    int voteDifferent=R.string.quote_vote_different;
    int protocolControl = R.string.quote_protocol_control_architecture;
    int isRegisterSystem=R.string.quote_is_register_system;

    int optionOpenCount = R.string.option_open_count;
    int impliedVolatility = R.string.option_chain_implied_volatility;
    int perContract = R.string.option_per_contract;
    int netPs =R.string.net_ps;
    int assetType =R.string.asset_type;
    int assetTotal =R.string.asset_total;
    int tradeCurrency =R.string.trade_currency;
    int optionType =R.string.quote_option_type;

    int optionDelta =R.string.option_delta;
    int optionGamma =R.string.option_gamma;
    int optionVega =R.string.option_vega;
    int optionTheta =R.string.option_theta;
    /**
     * The only option greek whose row gets a tip icon that opens a web page.
     */
    int optionRho =R.string.option_rho;

    int inValue=R.string.option_in_value;
    int timeValue=R.string.option_time_value;
    int multiplier=R.string.option_multiplier;
    /**
     * Shares ColorUtils.formatContractSize with perContract.
     */
    int contractSize =R.string.option_contract_size;

}
