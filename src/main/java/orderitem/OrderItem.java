/*
 * Holds one order's row data for a list adapter. The order's id and texts are final and set by the
 * constructor. The three actions and the date-title fields are mutable, and whoever builds the
 * list sets them afterwards. Actions are Kotlin Function0 values, so a row runs one with invoke(),
 * and a null action means the button or tap does nothing.
 */
package orderitem;

import kotlin.jvm.functions.Function0;

/**
 * One order as a list row: its stock, what it asks (side, price, quantity), its status, and the
 * actions its buttons and a tap run (none when null).
 */
public class OrderItem {

    private final long orderId;
    private final String name;
    private final String code;
    private final String detail;
    private final String statusText;
    /**
     * Fixed at construction; OrderRow passes the negation of its closed flag here.
     */
    private final boolean selected;
    /**
     * Null until set, so a fresh row has no buttons or tap action.
     */
    private Function0<?> cancelAction;
    private Function0<?> modifyAction;
    private Function0<?> onItemClick;
    /**
     * These default to null and false, and only the setters change them, never the constructor.
     */
    private String dateTitle;
    private boolean titleBar;

    public OrderItem(long orderId, String name, String code, String detail, String statusText, boolean selected) {
        this.orderId = orderId;
        this.name = name;
        this.code = code;
        this.detail = detail;
        this.statusText = statusText;
        this.selected = selected;
    }

    public long getOrderId() {
        return orderId;
    }

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }

    public String getDetail() {
        return detail;
    }

    public String getStatusText() {
        return statusText;
    }

    /**
     * True for an order still waiting to be filled.
     */
    public boolean isSelected() {
        return selected;
    }

    public Function0<?> getCancelAction() {
        return cancelAction;
    }

    public void setCancelAction(Function0<?> cancelAction) {
        this.cancelAction = cancelAction;
    }

    public Function0<?> getModifyAction() {
        return modifyAction;
    }

    public void setModifyAction(Function0<?> modifyAction) {
        this.modifyAction = modifyAction;
    }

    public Function0<?> getOnItemClick() {
        return onItemClick;
    }

    public void setOnItemClick(Function0<?> onItemClick) {
        this.onItemClick = onItemClick;
    }

    public String getDateTitle() {
        return dateTitle;
    }

    public void setDateTitle(String dateTitle) {
        this.dateTitle = dateTitle;
    }

    public boolean isTitleBar() {
        return titleBar;
    }

    public void setTitleBar(boolean titleBar) {
        this.titleBar = titleBar;
    }
}
