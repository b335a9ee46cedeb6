/*
 * Binds each news flash to a row: a day heading shown only for a flash flagged as its day's first,
 * its time, its text, and one inflated chip per related stock coloured by its change. The adapter
 * holds the caller's list itself and never copies it, so changes the caller makes to that list
 * show only after a notify call.
 */
package com.fentalor.stock.module.information.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.R;
import com.fentalor.stock.module.information.api.bean.NewsBean;
import com.fentalor.stock.module.information.api.bean.NewsFlash;
import com.fentalor.stock.utils.MarketUtils;
import com.yx.basic.utils.DateUtil;
import com.yx.basic.utils.Utils;

import java.util.ArrayList;

/**
 * The 7-day news flash rows: the date above the first flash of a day, the time, the text and a
 * chip per related stock. A chip is tagged market + code + row position, so a quote can be
 * written into it where it shows.
 */
public class SeventDaysNewsAdapter extends RecyclerView.Adapter<SeventDaysNewsAdapter.Holder> {

    private final Activity activity;
    private final ArrayList<NewsFlash> list;

    public SeventDaysNewsAdapter(Activity activity, ArrayList<NewsFlash> list) {
        this.activity = activity;
        this.list = list;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        return new Holder(LayoutInflater.from(activity).inflate(R.layout.item_seven_days_news, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        NewsFlash flash = list.get(position);
        // The date text is set even when hidden, so a recycled row that later becomes a day's
        // first shows the right day.
        holder.date.setVisibility(flash.isTitleBar() ? View.VISIBLE : View.GONE);
        holder.date.setText(DateUtil.getStrTimeFormat(flash.getPublishTime(), "yyyy-MM-dd"));
        holder.time.setText(DateUtil.getStrTimeFormat(flash.getPublishTime(), "HH:mm"));
        holder.content.setText(flash.getContent());
        // Recycled rows still hold the chips of their previous flash, so they are cleared before
        // the early return for a flash without stocks.
        holder.stocks.removeAllViews();
        if (flash.getRelationStocks() == null) {
            return;
        }
        for (NewsBean.RelationStock stock : flash.getRelationStocks()) {
            View chip = LayoutInflater.from(activity).inflate(R.layout.item_seven_days_stock, holder.stocks, false);
            // The tag joins market, code and position with no separator: market "hk", code "00700"
            // and position 3 give "hk007003". A lookup by tag must build the string the same way.
            chip.setTag(stock.getMarket() + stock.getCode() + position);
            TextView name = chip.findViewById(R.id.stock_name_tv);
            TextView chg = chip.findViewById(R.id.stock_chg_tv);
            TextView code = chip.findViewById(R.id.stock_code_tv);
            name.setText(stock.getName());
            // chg is in hundredths of a percent. The cast to double keeps the fraction: 250
            // becomes 2.5, where integer division would give 2. That value goes to
            // reBuildNumWidthSign with 2, and "%" is appended.
            chg.setText(Utils.reBuildNumWidthSign(2, (double) stock.getChg() / 100) + "%");
            code.setText(String.format(activity.getString(R.string.conmon_code_string), stock.getCode()));
            // One colour, taken from the raw change, is applied to the name, the change and the
            // code alike.
            int color = MarketUtils.getPriceColor(stock.getChg());
            name.setTextColor(color);
            chg.setTextColor(color);
            code.setTextColor(color);
            holder.stocks.addView(chip);
        }
    }

    /**
     * Looks up the row's four views once per inflated row, so binding never searches the view tree
     * again.
     */
    static class Holder extends RecyclerView.ViewHolder {
        final TextView date;
        final TextView time;
        final TextView content;
        final LinearLayout stocks;

        Holder(View view) {
            super(view);
            date = view.findViewById(R.id.news_date_tv);
            time = view.findViewById(R.id.news_time_tv);
            content = view.findViewById(R.id.news_content_tv);
            stocks = view.findViewById(R.id.news_stocks_ll);
        }
    }
}
