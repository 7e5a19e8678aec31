package app.example;

import java.nio.charset.StandardCharsets;

/**
 * The API's URLs, each built from one base URL: the system property api.base.url, which points at
 * the stand-in server on this machine unless it is set. ApiClient takes them as bytes.
 */
public class ApiUrls {
    public static final String BASE_URL = System.getProperty("api.base.url", "http://localhost:8089/");

    public static byte[] SIGNUP_URL = url("signup");
    public static byte[] loginUrl = url("login");
    public static byte[] balanceUrl = url("balance");
    public static byte[] impressionUrl = url("impression");
    public static byte[] NOTIFICATIONS = url("notifications");
    public static byte[] TRANSACTIONS_URL = url("transactions");
    public static byte[] redeemHistoryUrl = url("redeem_history");
    public static byte[] REDEEM_URL = url("redeem");
    public static byte[] forgotPasswordUrl = url("forgot_password");
    public static byte[] appConfigUrl = url("app_config");
    public static byte[] REFERRALS = url("referrals");
    public static byte[] MIN_REDEEM_AMOUNT_URL = url("min_redeem_amount");
    public static byte[] rewardUrl = url("reward");
    public static byte[] walletBalanceUrl = url("wallet_balance");
    public static byte[] offersUrl = url("offers");

    /**
     * Appended to the card keys; the app config (code 11) sets it to the server's day, so the
     * tasks start again each day.
     */
    public static String cardSuffix = "";
    public static String responseCache;
    public static String ratedKey = "rated";

    /**
     * Each field gets its bytes once, at class load, in UTF-8.
     */
    private static byte[] url(String path) {
        return (BASE_URL + path).getBytes(StandardCharsets.UTF_8);
    }
}
