/*
 * Holds one row of the quote detail grid: a title resolved once from a string resource, a value
 * string, its color, an optional icon resource and a click listener. DetailBinder writes these
 * through the setters and views read them back through the getters.
 */
package quote.detail;

import android.view.View;

import com.fentalor.stock.R;
import com.fentalor.stock.utils.ResourceUtils;
import com.yx.basic.base.BaseApplication;

public class DetailItem {
    private int iconRes;
    private String title;
    private String value;
    private int valueColor;
    private int flags;
    private View.OnClickListener clickListener;

    /**
     * Until a binder overwrites them, value is "--", the color is the default text color and
     * iconRes is -1.
     */
    public DetailItem(int titleRes) {
        title = ResourceUtils.getString(titleRes);
        value = "--";
        valueColor = ResourceUtils.getColor(BaseApplication.get(), R.color.dark_default_text_color);
        iconRes = -1;
        flags = 0;
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public String getValue() {
        return value;
    }

    public String getTitle() {
        return title;
    }

    public int getValueColor() {
        return valueColor;
    }

    public int getIconRes() {
        return iconRes;
    }

    public void setValueColor(int valueColor) {
        this.valueColor = valueColor;
    }

    public View.OnClickListener getClickListener() {
        return clickListener;
    }

    /**
     * Package-private, so only code in quote.detail, such as DetailBinder, can set the icon.
     */
    void setIconRes(int iconRes) {
        this.iconRes = iconRes;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setValueText(String value) {
        setValue(value);
    }
}
