/*
 * Holds the views of the hidden asset card item: a LinearLayout root with a tip text, a top image
 * and an edit text. Both inflate overloads and bind end in the private constructor, which resolves
 * the three children a single time.
 */
package com.fentalor.stock.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.fentalor.stock.R;

/**
 * View binding of item_asset_card_hidden.xml.
 */
public final class ItemAssetCardHiddenBinding implements ViewBinding {

    @NonNull
    private final LinearLayout rootView;
    @NonNull
    public final TextView itemTvTip;
    @NonNull
    public final ImageView itemIvTop;
    @NonNull
    public final TextView itemTvEdit;

    /**
     * All three ids must exist in item_asset_card_hidden, because findViewById returns null for an
     * id it cannot find.
     */
    private ItemAssetCardHiddenBinding(@NonNull LinearLayout rootView) {
        this.rootView = rootView;
        itemTvTip = rootView.findViewById(R.id.item_tv_tip);
        itemIvTop = rootView.findViewById(R.id.item_iv_top);
        itemTvEdit = rootView.findViewById(R.id.item_tv_edit);
    }

    @NonNull
    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemAssetCardHiddenBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemAssetCardHiddenBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating detached and adding the view afterwards means bind always gets the item's own
        // root rather than the parent.
        View root = inflater.inflate(R.layout.item_asset_card_hidden, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemAssetCardHiddenBinding bind(@NonNull View rootView) {
        return new ItemAssetCardHiddenBinding((LinearLayout) rootView);
    }
}
