/*
 * A grid entry with fixed display data and a click listener, plus a sort position that is the only
 * state a sorter of ISortIconLabel items can change. The item id is the function id as decimal
 * text, so function 102 has item id "102".
 */
package homefunction;

import android.view.View;

import com.fentalor.stock.bean.ISortIconLabel;

/**
 * An entry of the function grid: its title, icon, id (grouped by hundreds) and what a
 * tap does.
 */
public class HomeFunctionItem implements ISortIconLabel {

    private final String title;
    private final int iconRes;
    private final int functionId;
    private final View.OnClickListener onClick;
    /**
     * The only mutable field; it is 0 until setSortPosition is called.
     */
    private int sortPosition;

    public HomeFunctionItem(String title, int iconRes, String badge, int functionId, View.OnClickListener onClick) {
        this.title = title;
        this.iconRes = iconRes;
        this.functionId = functionId;
        this.onClick = onClick;
    }

    public String getTitle() {
        return title;
    }

    public int getIconRes() {
        return iconRes;
    }

    public int getFunctionId() {
        return functionId;
    }

    public View.OnClickListener getOnClick() {
        return onClick;
    }

    @Override
    public String getItemId() {
        // Two items with the same function id share an item id.
        return String.valueOf(functionId);
    }

    @Override
    public int getSortPosition() {
        return sortPosition;
    }

    @Override
    public void setSortPosition(int position) {
        sortPosition = position;
    }
}
