/*
 * Bottom sheet for picking the heat map's tile sizing and plate count. The caller passes the
 * current config before showing it, and the sheet checks the matching radio buttons. Confirming
 * builds a new config from the checked buttons, hands it to the listener and dismisses the sheet.
 * FilterConfig's value equality lets a caller tell whether the choice changed.
 */
package com.fentalor.stock.module.quote;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fentalor.stock.R;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.Objects;

/**
 * The heat map's filter: what sizes a tile (turnover or market value) and how many plates show.
 */
public class HeatMapFilterBottomSheetDialog extends BottomSheetDialogFragment {

    /**
     * Used when the caller sets no config.
     */
    private FilterConfig config = FilterConfig.defaultConfig();
    private OnConfirmListener listener;

    public void setConfig(FilterConfig config) {
        this.config = config;
    }

    public void setOnConfirmListener(OnConfirmListener listener) {
        this.listener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_heat_map_filter, container, false);
        RadioGroup size = view.findViewById(R.id.rg_size);
        RadioGroup count = view.findViewById(R.id.rg_count);
        // Any sort type but 20 checks turnover and any count but 10 checks 30, so an unexpected
        // config still shows one valid choice in each group.
        size.check(config.sortType == 20 ? R.id.rb_market_value : R.id.rb_amount);
        count.check(config.quotaCount == 10 ? R.id.rb_count_10 : R.id.rb_count_30);
        view.findViewById(R.id.tv_confirm).setOnClickListener(v -> {
            // Maps back to the same codes, so a config of known values that is confirmed unchanged
            // equals the one given: (20, 30) in gives (20, 30) out.
            FilterConfig picked = new FilterConfig(size.getCheckedRadioButtonId() == R.id.rb_market_value ? 20 : 5,
                    count.getCheckedRadioButtonId() == R.id.rb_count_10 ? 10 : 30);
            // With no listener the choice is dropped, but the sheet still closes.
            if (listener != null) {
                listener.onConfirm(picked);
            }
            dismiss();
        });
        return view;
    }

    /**
     * The rank sort type sizing the tiles (5 turnover, 20 market value) and the number of plates.
     */
    public static class FilterConfig {
        public final int sortType;
        public final int quotaCount;

        public FilterConfig(int sortType, int quotaCount) {
            this.sortType = sortType;
            this.quotaCount = quotaCount;
        }

        public static FilterConfig defaultConfig() {
            return new FilterConfig(20, 30);
        }

        @Override
        public boolean equals(Object o) {
            // instanceof also rejects null and other types.
            return o instanceof FilterConfig && ((FilterConfig) o).sortType == sortType
                    && ((FilterConfig) o).quotaCount == quotaCount;
        }

        @Override
        public int hashCode() {
            // Hashes the same two fields that equals compares, so equal configs hash alike, as
            // hash-based collections need.
            return Objects.hash(sortType, quotaCount);
        }
    }

    public interface OnConfirmListener {
        void onConfirm(FilterConfig config);
    }
}
