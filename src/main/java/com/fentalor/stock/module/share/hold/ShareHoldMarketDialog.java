/*
 * Shows an account's holdings as text and, on share, sends that text through the system chooser.
 * setAccount must be called before show. The text built from the account is saved with the
 * instance state, so a recreated dialog, which has no account, shows the saved text instead of
 * rebuilding it.
 */
package com.fentalor.stock.module.share.hold;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.fentalor.stock.R;
import com.fentalor.stock.module.trade.api.response.AssetsResponse;
import com.fentalor.stock.module.trade.hold.model.AssetAccount;

import java.util.Locale;

/**
 * An account card's holdings as a text to share; share hands it to the apps that send text.
 */
public class ShareHoldMarketDialog extends DialogFragment {

    private static final String KEY_MESSAGE = "share_hold_message";

    private AssetAccount account;
    private String message;

    public ShareHoldMarketDialog setAccount(AssetAccount account) {
        this.account = account;
        return this;
    }

    public void show(FragmentManager manager) {
        show(manager, "share_hold");
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (account == null && savedInstanceState != null) {
            message = savedInstanceState.getString(KEY_MESSAGE);
        } else {
            // The text starts with the account name and adds one line per holding, code then name,
            // so two holdings give three lines.
            StringBuilder text = new StringBuilder(account.getName());
            AssetsResponse.HoldAssetResp asset = account.getHoldAsset();
            if (asset != null && asset.holdInfos != null) {
                for (AssetsResponse.HoldInfo hold : asset.holdInfos) {
                    text.append(String.format(Locale.ROOT, "\n%s %s", hold.stockCode, hold.stockName));
                }
            }
            message = text.toString();
        }
        // Cancel just closes the dialog. Share opens the system chooser over apps that take plain
        // text, with the message also as the chooser title.
        return new AlertDialog.Builder(requireContext())
                .setMessage(message)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.share, (d, w) -> startActivity(Intent.createChooser(
                        new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, message), message)))
                .create();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the message rather than the account, since only the text is needed to rebuild the
        // dialog.
        outState.putString(KEY_MESSAGE, message);
    }
}
