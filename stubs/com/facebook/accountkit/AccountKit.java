/*
 * Stand-in for Facebook Account Kit (the sign-in service is not rebuilt here): the current account
 * is the phone number last given in AccountKitActivity.
 */
package com.facebook.accountkit;

public class AccountKit {
    static String phoneNumber;

    public static void logIn(String number) {
        phoneNumber = number;
    }

    /**
     * Answers at once on the caller's thread; Account Kit answers later, after a server call.
     */
    public static void getCurrentAccount(AccountKitCallback<Account> callback) {
        if (phoneNumber == null) {
            callback.onError(new AccountKitError("No account is logged in"));
        } else {
            callback.onSuccess(new Account(phoneNumber));
        }
    }
}
