/*
 * A Parcelable snapshot of an order's prices (last, open, high, low, close), its quantity, status
 * and direction, and two timestamps. Setters exist for most fields. lastPrice, orderTime and
 * updateTime get values only from a Parcel, so a snapshot built with the no-arg constructor keeps
 * them at zero.
 */
package com.fentalor.stock.module.trade.order;

import android.os.Parcel;
import android.os.Parcelable;

public class OrderPriceSnapshot implements Parcelable {

    private double lastPrice;
    private double openPrice;
    private double highPrice;
    private double lowPrice;
    private int quantity;
    private int status;
    private int direction;
    private double closePrice;
    private long orderTime;
    private long updateTime;

    public void setClosePrice(double closePrice) {
        this.closePrice = closePrice;
    }

    public void setHighPrice(double highPrice) {
        this.highPrice = highPrice;
    }

    public void setLowPrice(double lowPrice) {
        this.lowPrice = lowPrice;
    }

    public void setOpenPrice(double openPrice) {
        this.openPrice = openPrice;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    /**
     * Android uses this CREATOR to rebuild snapshots from a Parcel and to allocate typed arrays of
     * them.
     */
    public static final Creator<OrderPriceSnapshot> CREATOR = new Creator<OrderPriceSnapshot>() {
        @Override
        public OrderPriceSnapshot createFromParcel(Parcel in) {
            return new OrderPriceSnapshot(in);
        }

        @Override
        public OrderPriceSnapshot[] newArray(int size) {
            return new OrderPriceSnapshot[size];
        }
    };

    /**
     * Reads fields in exactly the order writeToParcel writes them: last, high, low, open, close,
     * quantity, status, orderTime, updateTime, direction. This differs from the order the fields
     * are declared in, so the parcel order is what must stay in sync.
     */
    protected OrderPriceSnapshot(Parcel in) {
        lastPrice=in.readDouble();
        highPrice=in.readDouble();
        lowPrice=in.readDouble();
        openPrice=in.readDouble();
        closePrice=in.readDouble();
        quantity=in.readInt();
        status=in.readInt();
        orderTime=in.readLong();
        updateTime=in.readLong();
        direction=in.readInt();
    }

    /**
     * Leaves every field at zero until the setters are called.
     */
    public OrderPriceSnapshot() {}

    @Override
    public int describeContents() {
        // Returns 0 because the snapshot holds only primitives and no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(lastPrice);
        dest.writeDouble(highPrice);
        dest.writeDouble(lowPrice);
        dest.writeDouble(openPrice);
        dest.writeDouble(closePrice);
        dest.writeInt(quantity);
        dest.writeInt(status);
        dest.writeLong(orderTime);
        dest.writeLong(updateTime);
        dest.writeInt(direction);

    }
}
