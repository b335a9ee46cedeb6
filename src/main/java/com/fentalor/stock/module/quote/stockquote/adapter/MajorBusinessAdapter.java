/*
 * Lists the parts of one main-business period for BaseProfileAdapter, which holds the data,
 * receives the row limit and calls onCreateView and onBindView. bindItem shows each part's name,
 * its income formatted by ColorUtils, and its share with a percent sign.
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
import com.fentalor.stock.module.quote.stockquote.api.response.MainbusinessResponse;
import com.yx.basic.utils.Utils;

import formatter.ColorUtils;

/**
 * The parts of a main business period: name, income and share; the first rows until expanded.
 */
public class MajorBusinessAdapter extends BaseProfileAdapter {

    public MajorBusinessAdapter(Context context, int limit) {
        // The limit is passed to BaseProfileAdapter unchanged.
        super(context, limit);
    }

    public void bindItem(ViewHolder holder, int position) {
        // mDataList must hold PartBean entries, or this cast fails.
        MainbusinessResponse.ListBean.LstMainbusinessBean.PartBean part =
                (MainbusinessResponse.ListBean.LstMainbusinessBean.PartBean) mDataList.get(position);
        holder.nameText.setText(part.mainbusiness);
        holder.incomeText.setText(ColorUtils.formatAmount(part.income));
        // The rate gets a percent sign with no scaling here, so it is shown as a percent figure.
        holder.rateText.setText(Utils.reBuildNum(2, part.rate) + "%");
    }

    @Override
    protected RecyclerView.ViewHolder onCreateView(ViewGroup parent) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_major_business, parent, false));
    }

    @Override
    protected void onBindView(RecyclerView.ViewHolder holder, int position) {
        bindItem((ViewHolder) holder, position);
    }

    /**
     * Holds the three text views so binding needs no lookups.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView nameText;
        final TextView incomeText;
        final TextView rateText;

        public ViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.business_name_tv);
            incomeText = itemView.findViewById(R.id.business_income_tv);
            rateText = itemView.findViewById(R.id.business_rate_tv);
        }
    }
}
