/*
 * Stand-in for Facebook Account Kit's account (the sign-in service is not rebuilt here): the phone
 * number given in AccountKitActivity.
 */
package com.facebook.accountkit;

public class Account {
    private final String phoneNumber;

    Account(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    /**
     * Built from the phone number; Account Kit issues its own ID.
     */
    public String getId() {
        return "account-" + phoneNumber;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }
}
