/*
 * Checks ListOptionInjector as the row binder of a SlimAdapter: its listener receives the tapped
 * row's position and option text, and its dialog is dismissed on the tap. The adapter is
 * registered with the bottom_dialog_item layout and given two options; the row at position 1 is
 * then created with its own view type and bound by hand, so no layout pass is needed. The expected
 * "1:Email" shows that the position is the adapter position and that the text is the option's
 * first field.
 */
package com.fentalor.stock.utils.tip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.R;
import com.fentalor.stock.bean.ListOption;
import com.fentalor.stock.views.dialog.YXDialog;
import com.fentalor.stock.views.recycler.SlimAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ListOptionInjectorTest {

    @Test
    public void aTappedOptionReportsItsTextAndPositionAndClosesTheDialog() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ListOptionInjector injector = new ListOptionInjector();
        List<String> picked = new ArrayList<>();
        // The listener and the dialog are fields assigned from outside, not constructor arguments,
        // so either can be set or replaced at any time before the tap.
        injector.listener = (dialog, view, position, text) -> picked.add(position + ":" + text);
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        SlimAdapter.create().register(R.layout.bottom_dialog_item, injector).attachTo(list)
                .updateData(List.of(new ListOption("Hotline", "852 0000"), new ListOption("Email", "cs@broker")));
        RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, list.getAdapter().getItemViewType(1));
        list.getAdapter().bindViewHolder(holder, 1);
        // the dialog may be set after the rows are bound, as long as it is before a tap
        injector.dialog = YXDialog.newBuilder(activity).layout(R.layout.bottom_tel_dialog).create();
        injector.dialog.show();
        // One tap both reports the choice and dismisses the dialog held in the field at that
        // moment.
        holder.itemView.performClick();
        assertEquals(List.of("1:Email"), picked);
        assertFalse(injector.dialog.isShowing());
    }
}
