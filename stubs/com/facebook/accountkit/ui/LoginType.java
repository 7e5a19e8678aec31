/*
 * Stand-in for Facebook Account Kit's login type.
 */
package com.facebook.accountkit.ui;

public enum LoginType {
    /**
     * Account Kit also has EMAIL.
     */
    PHONE
}
