/*
 * Carries a broker code between screens as a Parcelable that holds that single string.
 */
package com.fentalor.stock.module.quote.stockquote.api.response;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A broker holding a stock, as the broker-holding list hands it to the holding detail.
 */
public class EconomicBroker implements Parcelable {
    public final String brokerCode;

    public EconomicBroker(String brokerCode) {
        this.brokerCode = brokerCode;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only brokerCode is written here, and createFromParcel reads that one string back. Any
        // further field would have to be written here and read there in the same order.
        dest.writeString(brokerCode);
    }

    public static final Creator<EconomicBroker> CREATOR = new Creator<EconomicBroker>() {
        @Override
        public EconomicBroker createFromParcel(Parcel in) {
            return new EconomicBroker(in.readString());
        }

        @Override
        public EconomicBroker[] newArray(int size) {
            return new EconomicBroker[size];
        }
    };
}
