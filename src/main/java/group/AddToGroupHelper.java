/*
 * Builds a pick list of the user's own groups, without the group the stocks come from, and adds a
 * last entry that opens a second dialog asking for a new group's name. Either path ends in add,
 * which puts each stock into the chosen group through the OptStockManager, toasts the group's
 * name, posts a GroupChangeEvent and runs the optional callback. Both dialogs work through
 * callbacks: addToGroup returns as soon as the list is shown.
 */
package group;

import android.text.TextUtils;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.fentalor.stock.R;
import com.yx.basic.base.BaseActivity;
import com.yx.basic.common.SingleManager;
import com.yx.basic.model.optstock.OptGroup;
import com.yx.basic.model.optstock.OptStockManager;
import com.yx.quote.domainmodel.model.Stock;

import java.util.ArrayList;
import java.util.List;

import events.GroupChangeEvent;

/**
 * Adds watchlist stocks to one of the user's own groups, picked in a dialog, or to a new group
 * named there.
 */
public class AddToGroupHelper {

    private final BaseActivity activity;
    private final Runnable onAdded;

    /**
     * onAdded (may be null) runs once the stocks are in the group.
     */
    public AddToGroupHelper(BaseActivity activity, Runnable onAdded) {
        this.activity = activity;
        this.onAdded = onAdded;
    }

    /**
     * Each stock goes to the top of the group, so the last given ends first.
     */
    public void addToGroup(List<Stock> stocks, int fromGroupId) {
        List<OptGroup> groups = new ArrayList<>();
        List<String> names = new ArrayList<>();
        for (OptGroup group : SingleManager.getOptStockManager().getGroupList()) {
            // Ids below FIRST_USER_GROUP are left out, and so is the source group, so stocks are
            // never offered their own group back.
            if (group.getId() >= OptStockManager.FIRST_USER_GROUP && group.getId() != fromGroupId) {
                groups.add(group);
                names.add(group.getName());
            }
        }
        // The new-group entry comes after the groups, so its index is groups.size(): with two
        // eligible groups, which 0 and 1 pick them and 2 asks for a name.
        names.add(activity.getString(R.string.opt_new_group));
        new AlertDialog.Builder(activity)
                .setTitle(R.string.opt_add_to_group)
                .setItems(names.toArray(new String[0]), (dialog, which) -> {
                    if (which < groups.size()) {
                        add(stocks, groups.get(which).getId(), groups.get(which).getName());
                    } else {
                        askGroupName(stocks);
                    }
                })
                .show();
    }

    private void askGroupName(List<Stock> stocks) {
        EditText input = new EditText(activity);
        input.setHint(R.string.opt_group_name_hint);
        new AlertDialog.Builder(activity)
                .setTitle(R.string.opt_new_group)
                .setView(input)
                .setPositiveButton(R.string.confirm, (dialog, which) -> {
                    String name = input.getText().toString().trim();
                    // A blank or whitespace-only name creates no group and adds nothing; the
                    // button still closes the dialog.
                    if (!TextUtils.isEmpty(name)) {
                        // The id addGroup returns is the target, so the group exists before any
                        // stock is added to it.
                        add(stocks, SingleManager.getOptStockManager().addGroup(name), name);
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    private void add(List<Stock> stocks, int groupId, String groupName) {
        for (Stock stock : stocks) {
            SingleManager.getOptStockManager().addStock(groupId, stock);
        }
        SingleManager.getTipTools().toastShort(activity.getString(R.string.opt_added_to_group, groupName));
        // Posted only after every stock is in, so pages that reload on it see the whole set.
        SingleManager.getRxBus().post(new GroupChangeEvent());
        if (onAdded != null) {
            onAdded.run();
        }
    }
}
