/*
 * Stand-in for Facebook Account Kit's login result, returned by AccountKitActivity: a token when a
 * number was given, none when the screen was left. This stand-in has no errors.
 */
package com.facebook.accountkit;

import android.os.Parcel;
import android.os.Parcelable;

public class AccountKitLoginResult implements Parcelable {
    private final String accessToken;

    public AccountKitLoginResult(String accessToken) {
        this.accessToken = accessToken;
    }

    /**
     * Always null, unlike Account Kit, which reports failed logins here.
     */
    public AccountKitError getError() {
        return null;
    }

    public boolean wasCancelled() {
        return accessToken == null;
    }

    public String getAccessToken() {
        return accessToken;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(accessToken);
    }

    public static final Creator<AccountKitLoginResult> CREATOR = new Creator<AccountKitLoginResult>() {
        @Override
        public AccountKitLoginResult createFromParcel(Parcel parcel) {
            return new AccountKitLoginResult(parcel.readString());
        }

        @Override
        public AccountKitLoginResult[] newArray(int size) {
            return new AccountKitLoginResult[size];
        }
    };
}
