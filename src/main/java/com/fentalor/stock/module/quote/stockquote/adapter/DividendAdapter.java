/*
 * Shows an A-share's dividend rows: report period, plan and ex-date. BaseProfileAdapter holds the
 * list and calls onCreateView and onBindView. This class fills those in with its own holder and
 * bindDividend.
 */
package com.fentalor.stock.module.quote.stockquote.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.R;
import com.fentalor.stock.module.quote.stockquote.BaseProfileAdapter;
import com.yx.basic.model.http.api.ashare.response.AshareDividendResponse;

/**
 * An A-share's dividends: the first 3 rows (mode 1) or all (mode 2).
 */
public class DividendAdapter extends BaseProfileAdapter {

    public DividendAdapter(Context context) {
        super(context);
    }

    /**
     * Binds the dividend at the position into the row.
     */
    public void bindDividend(ViewHolder holder, int position) {
        // mDataList must hold DividendBean entries, or this cast fails. Each field is shown as
        // given.
        AshareDividendResponse.DividendBean bean = (AshareDividendResponse.DividendBean) mDataList.get(position);
        holder.periodText.setText(bean.getReportPeriod());
        holder.planText.setText(bean.getPlan());
        holder.dateText.setText(bean.getExDate());
    }

    @Override
    protected RecyclerView.ViewHolder onCreateView(ViewGroup parent) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_dividend, parent, false));
    }

    @Override
    protected void onBindView(RecyclerView.ViewHolder holder, int position) {
        bindDividend((ViewHolder) holder, position);
    }

    /**
     * Caches the three text views so binding does no lookups.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView periodText;
        final TextView planText;
        final TextView dateText;

        public ViewHolder(View itemView) {
            super(itemView);
            periodText = itemView.findViewById(R.id.dividend_period_tv);
            planText = itemView.findViewById(R.id.dividend_plan_tv);
            dateText = itemView.findViewById(R.id.dividend_date_tv);
        }
    }
}
