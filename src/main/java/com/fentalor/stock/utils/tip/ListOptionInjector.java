/*
 * Binds a ListOption row in a list hosted by a YXDialog: the text and hint go into the row's two
 * text views. A tap on the row reports the selection to the listener and then dismisses the
 * dialog.
 */
package com.fentalor.stock.utils.tip;

import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.fentalor.stock.R;
import com.fentalor.stock.bean.ListOption;
import com.fentalor.stock.views.dialog.YXDialog;
import com.fentalor.stock.views.recycler.SlimInjector;
import com.fentalor.stock.views.recycler.inject.IViewInjector;

class ListOptionInjector implements SlimInjector<ListOption> {
    MaterialDialog.ListCallback listener;
    YXDialog dialog;

    @Override
    public void onInject(ListOption listOption, IViewInjector iViewInjector) {
        iViewInjector.text(R.id.text_tv, listOption.getText());
        iViewInjector.text(R.id.hint_tv, listOption.getHint());
        View itemView = iViewInjector.itemView();
        // listener and dialog are read at tap time, so later changes to the fields also affect
        // rows already bound.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MaterialDialog.ListCallback listener = ListOptionInjector.this.listener;
                YXDialog dialog = ListOptionInjector.this.dialog;
                if (listener != null) {
                    // The MaterialDialog argument is null because the list lives in a YXDialog, so
                    // the row view, current position and option text are what carry the selection.
                    listener.onSelection(null, iViewInjector.itemView(),
                            iViewInjector.getItemPosition(), listOption.getText());
                }
                dialog.dismiss();
            }
        });
    }
}
