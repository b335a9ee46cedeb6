/*
 * Wraps the list of logged-in devices. Each device entry implements Parcelable, so it can travel
 * between Android components, writing and reading its four strings in one fixed order through
 * writeToParcel, the Parcel constructor and CREATOR.
 */
package com.yx.basic.model.http.api.user.response;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * The devices the user is logged in on.
 */
public class LoginDeviceInfoResponse {

    private List<TokenRespV0Model> list;

    public List<TokenRespV0Model> getList() {
        return list;
    }

    /**
     * One device: its id, the name the user gave it, its model, and its last login time.
     */
    public static class TokenRespV0Model implements Parcelable {

        private String deviceID;
        private String deviceName;
        private String deviceInfo;
        private String loginTime;

        /**
         * Reads the strings back in the order writeToParcel writes them; changing one order
         * without the other would put, say, the name into deviceID.
         */
        protected TokenRespV0Model(Parcel in) {
            deviceID = in.readString();
            deviceName = in.readString();
            deviceInfo = in.readString();
            loginTime = in.readString();
        }

        public String getDeviceID() {
            return deviceID;
        }

        public String getDeviceName() {
            return deviceName;
        }

        /**
         * deviceName is the only field that can change after parsing.
         */
        public void setDeviceName(String deviceName) {
            this.deviceName = deviceName;
        }

        public String getDeviceInfo() {
            return deviceInfo;
        }

        public String getLoginTime() {
            return loginTime;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(deviceID);
            dest.writeString(deviceName);
            dest.writeString(deviceInfo);
            dest.writeString(loginTime);
        }

        @Override
        public int describeContents() {
            // Returns 0 since an entry holds no file descriptors.
            return 0;
        }

        /**
         * Android looks up this static CREATOR to rebuild entries from a Parcel and to size arrays
         * of them.
         */
        public static final Creator<TokenRespV0Model> CREATOR = new Creator<TokenRespV0Model>() {
            @Override
            public TokenRespV0Model createFromParcel(Parcel in) {
                return new TokenRespV0Model(in);
            }

            @Override
            public TokenRespV0Model[] newArray(int size) {
                return new TokenRespV0Model[size];
            }
        };
    }
}
