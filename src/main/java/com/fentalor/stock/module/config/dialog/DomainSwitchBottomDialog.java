/*
 * Shows the environments as a single-choice list with the current one checked. Picking an entry
 * switches only when it differs from the current value, and the dialog closes either way.
 */
package com.fentalor.stock.module.config.dialog;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.fentalor.stock.R;
import com.yx.basic.bean.DomainChangeEvent;
import com.yx.basic.common.AppConnEnvMgr;
import com.yx.basic.common.SingleManager;

/**
 * Lets the user pick the server domain (environment) the app talks to. Picking another one stores
 * it and posts DomainChangeEvent, so the pages built on the old domain are rebuilt.
 */
public class DomainSwitchBottomDialog extends DialogFragment {

    /**
     * The order here is the list order, and the tapped index maps straight back into this array.
     */
    private static final String[] ENV_VALUES = {"prd", "sit", "uat"};

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        String[] names = new String[ENV_VALUES.length];
        // This stays 0 when the current value matches none of the three, so the first entry is
        // shown as checked.
        int checked = 0;
        for (int i = 0; i < ENV_VALUES.length; i++) {
            names[i] = AppConnEnvMgr.getEnvName(ENV_VALUES[i]);
            if (ENV_VALUES[i].equals(AppConnEnvMgr.getCurrEnvValue())) {
                checked = i;
            }
        }
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.domain_switch)
                .setSingleChoiceItems(names, checked, (dialog, which) -> {
                    // Picking the entry already in use stores and posts nothing, so no rebuild is
                    // triggered.
                    if (!ENV_VALUES[which].equals(AppConnEnvMgr.getCurrEnvValue())) {
                        AppConnEnvMgr.setCurrEnvValue(ENV_VALUES[which]);
                        SingleManager.getRxBus().post(new DomainChangeEvent());
                    }
                    dialog.dismiss();
                })
                .create();
    }
}
