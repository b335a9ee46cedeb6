/*
 * Shows a broker's holding history rows for BaseProfileAdapter, which owns the data list and calls
 * onCreateView and onBindView. Each row formats one HoldBean: the day is reformatted, the volumes
 * go through EconomicChartHelper, and the ratio goes through Utils.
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
import com.fentalor.stock.module.quote.stockquote.api.response.EconomicHistoryResponse;
import com.fentalor.stock.module.quote.view.economic.EconomicChartHelper;
import com.yx.basic.utils.DateUtil;
import com.yx.basic.utils.Utils;

/**
 * A broker's daily holdings: day, shares held, holding ratio and the change in shares.
 */
public class EconomicHoldAdapter extends BaseProfileAdapter {

    public EconomicHoldAdapter(Context context) {
        super(context);
        // Mode 2 is set in the constructor, so it holds before any data arrives.
        setMode(2);
    }

    @Override
    protected RecyclerView.ViewHolder onCreateView(ViewGroup parent) {
        return new RecyclerView.ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_economic_hold, parent, false)) {
        };
    }

    @Override
    protected void onBindView(RecyclerView.ViewHolder holder, int position) {
        // The list must hold HoldBean entries. Views are looked up on each bind, since the holder
        // keeps no fields.
        EconomicHistoryResponse.HoldBean bean = (EconomicHistoryResponse.HoldBean) mDataList.get(position);
        View item = holder.itemView;
        ((TextView) item.findViewById(R.id.hold_date_tv)).setText(DateUtil.changeDateFormat(bean.date, "yyyyMMdd", "yyyy-MM-dd"));
        ((TextView) item.findViewById(R.id.hold_volume_tv)).setText(EconomicChartHelper.formatVolume(bean.holdVolume));
        ((TextView) item.findViewById(R.id.hold_ratio_tv)).setText(Utils.reBuildNum(2, bean.holdRatio) + "%");
        ((TextView) item.findViewById(R.id.hold_change_tv)).setText(EconomicChartHelper.formatVolume(bean.changeVolume));
    }
}
