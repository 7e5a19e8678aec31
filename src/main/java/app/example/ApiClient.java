/*
 * Sends HTTP requests for the app's screens and routes each reply back to the screen that asked
 * for it. A caller builds an instance with a request code and its own activity or fragment, then
 * calls postRequest or getRequest with URL bytes. The URL is DES-decrypted, its spaces are
 * escaped, and the call runs asynchronously with a 60 second timeout. When the reply arrives, the
 * stored request code picks which screen field and which of its handler methods receive the body
 * as a string. postRequest also attaches a device_info field built by getDeviceInfo, which other
 * code can call statically.
 */
package app.example;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.Log;
import android.view.View;

import com.crypto.collection.app.earn.R;
import com.priratra.king.app.activities.ForgotPasswordActivity;
import com.priratra.king.app.activities.ImpressionActivity;
import com.priratra.king.app.activities.LoginActivity;
import com.priratra.king.app.activities.MainActivity;
import com.priratra.king.app.activities.RedeemHistoryActivity;
import com.priratra.king.app.activities.RedeemNowActivity;
import com.priratra.king.app.activities.SignupActivity;
import com.priratra.king.app.activities.TransactionActivity;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.io.UnsupportedEncodingException;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * One instance serves one request: the constructor fixes the request code and one target screen,
 * and the callbacks later read both from the instance fields.
 */
public class ApiClient {
    AlertDialog.Builder dialogBuilder;
    /**
     * Every constructor builds this dialog non-cancelable from login_dialog_layout; the failure
     * callbacks dismiss it if it is showing, while the success callbacks leave it as it is.
     */
    AlertDialog dialog;
    /**
     * Reply body as a string, written in onSuccess; it stays null until a success on this
     * instance, and the failure branches pass whatever it holds.
     */
    private String response;
    /**
     * Selects the handler in the callbacks: POST handles 1 to 10, 12 and 15 to 17, GET handles 11,
     * 13 and 14, and any other value reaches no handler.
     */
    private int requestCode;
    /**
     * Only the screen field matching the constructor used is set and the rest stay null, so the
     * request code must belong to that screen.
     */
    private SignupActivity signupActivity;
    private ForgotPasswordActivity forgotPasswordActivity;
    private LoginActivity loginActivity;
    private MainActivity mainActivity;
    private RedeemNowActivity redeemNowActivity;
    private RedeemHistoryActivity redeemHistoryActivity;
    private NotificationFragment notificationFragment;
    private WalletFragment walletFragment;
    private InviteFragment inviteFragment;
    private ImpressionActivity impressionActivity;
    private TransactionActivity transactionActivity;
    private TaskFragment taskFragment;
    /**
     * Starts as true and is overwritten by the argument of every constructor.
     */
    private boolean showDialog = true;

    /**
     * The activity serves both as the dialog's context and as the inflater source; the
     * constructors below repeat these steps for their own screen type.
     */
    public ApiClient(int requestCode, SignupActivity signupActivity, boolean showDialog) {
        this.requestCode = requestCode;
        this.signupActivity = signupActivity;
        this.showDialog = showDialog;
        dialogBuilder = new AlertDialog.Builder(signupActivity);

        View dialogView = signupActivity.getLayoutInflater().inflate(R.layout.login_dialog_layout, null);
        dialogBuilder.setView(dialogView);
        dialog = dialogBuilder.create();
        dialog.setCancelable(false);
    }

    /**
     * The fragment must be attached, because getActivity() supplies the context and returns null
     * for a detached fragment.
     */
    public ApiClient(int requestCode, WalletFragment fragment, boolean showDialog) {
        this.requestCode = requestCode;
        this.walletFragment = fragment;
        this.showDialog = showDialog;
        dialogBuilder = new AlertDialog.Builder(walletFragment.getActivity());

        View dialogView = walletFragment.getActivity().getLayoutInflater().inflate(R.layout.login_dialog_layout, null);
        dialogBuilder.setView(dialogView);
        dialog = dialogBuilder.create();
        dialog.setCancelable(false);
    }

    public ApiClient(int requestCode, TaskFragment fragment, boolean showDialog) {
        this.requestCode = requestCode;
        this.taskFragment = fragment;
        this.showDialog = showDialog;
        dialogBuilder = new AlertDialog.Builder(taskFragment.getActivity());

        View dialogView = taskFragment.getActivity().getLayoutInflater().inflate(R.layout.login_dialog_layout, null);
        dialogBuilder.setView(dialogView);
        dialog = dialogBuilder.create();
        dialog.setCancelable(false);
    }

    public ApiClient(int requestCode, InviteFragment fragment, boolean showDialog) {
        this.requestCode = requestCode;
        this.inviteFragment = fragment;
        this.showDialog = showDialog;
        dialogBuilder = new AlertDialog.Builder(inviteFragment.getActivity());

        View dialogView = inviteFragment.getActivity().getLayoutInflater().inflate(R.layout.login_dialog_layout, null);
        dialogBuilder.setView(dialogView);
        dialog = dialogBuilder.create();
        dialog.setCancelable(false);
    }

    public ApiClient(int requestCode, TransactionActivity transactionActivity, boolean showDialog) {
        this.requestCode = requestCode;
        this.transactionActivity = transactionActivity;
        this.showDialog = showDialog;
        dialogBuilder = new AlertDialog.Builder(transactionActivity);

        View dialogView = transactionActivity.getLayoutInflater().inflate(R.layout.login_dialog_layout, null);
        dialogBuilder.setView(dialogView);
        dialog = dialogBuilder.create();
        dialog.setCancelable(false);
    }

    public ApiClient(int requestCode, ImpressionActivity impressionActivity, boolean showDialog) {
        this.requestCode = requestCode;
        this.impressionActivity = impressionActivity;
        this.showDialog = showDialog;
        dialogBuilder = new AlertDialog.Builder(impressionActivity);

        View dialogView = impressionActivity.getLayoutInflater().inflate(R.layout.login_dialog_layout, null);
        dialogBuilder.setView(dialogView);
        dialog = dialogBuilder.create();
        dialog.setCancelable(false);
    }

    public ApiClient(int requestCode, NotificationFragment notificationFragment, boolean showDialog) {
        this.requestCode = requestCode;
        this.notificationFragment = notificationFragment;
        this.showDialog = showDialog;

        dialogBuilder = new AlertDialog.Builder(notificationFragment.getActivity());

        // Unlike the other fragment constructors, this inflater comes from the fragment's own
        // getLayoutInflater with a null saved state, not from the activity.
        View dialogView = notificationFragment.getLayoutInflater(null).inflate(R.layout.login_dialog_layout, null);
        dialogBuilder.setView(dialogView);
        dialog = dialogBuilder.create();
        dialog.setCancelable(false);

    }

    public ApiClient(int requestCode, ForgotPasswordActivity forgotPasswordActivity, boolean showDialog) {
        this.requestCode = requestCode;
        this.forgotPasswordActivity = forgotPasswordActivity;
        this.showDialog = showDialog;
        dialogBuilder = new AlertDialog.Builder(forgotPasswordActivity);

        View dialogView = forgotPasswordActivity.getLayoutInflater().inflate(R.layout.login_dialog_layout, null);
        dialogBuilder.setView(dialogView);
        dialog = dialogBuilder.create();
        dialog.setCancelable(false);
    }

    public ApiClient(int requestCode, LoginActivity loginActivity, boolean showDialog) {
        this.requestCode = requestCode;
        this.loginActivity = loginActivity;
        this.showDialog = showDialog;
        dialogBuilder = new AlertDialog.Builder(loginActivity);

        View dialogView = loginActivity.getLayoutInflater().inflate(R.layout.login_dialog_layout, null);
        dialogBuilder.setView(dialogView);
        dialog = dialogBuilder.create();
        dialog.setCancelable(false);
    }

    public ApiClient(int requestCode, MainActivity mainActivity, boolean showDialog) {
        this.requestCode = requestCode;
        this.mainActivity = mainActivity;
        this.showDialog = showDialog;
        dialogBuilder = new AlertDialog.Builder(mainActivity);

        View dialogView = mainActivity.getLayoutInflater().inflate(R.layout.login_dialog_layout, null);
        dialogBuilder.setView(dialogView);
        dialog = dialogBuilder.create();
        dialog.setCancelable(false);
    }

    public ApiClient(int requestCode, RedeemHistoryActivity redeemHistoryActivity, boolean showDialog) {
        this.requestCode = requestCode;
        this.redeemHistoryActivity = redeemHistoryActivity;
        this.showDialog = showDialog;
        dialogBuilder = new AlertDialog.Builder(redeemHistoryActivity);

        View dialogView = redeemHistoryActivity.getLayoutInflater().inflate(R.layout.login_dialog_layout, null);
        dialogBuilder.setView(dialogView);
        dialog = dialogBuilder.create();
        dialog.setCancelable(false);
    }

    public ApiClient(int requestCode, RedeemNowActivity redeemNowActivity, boolean showDialog) {
        this.requestCode = requestCode;
        this.redeemNowActivity = redeemNowActivity;
        this.showDialog = showDialog;
        dialogBuilder = new AlertDialog.Builder(redeemNowActivity);

        View dialogView = redeemNowActivity.getLayoutInflater().inflate(R.layout.login_dialog_layout, null);
        dialogBuilder.setView(dialogView);
        dialog = dialogBuilder.create();
        dialog.setCancelable(false);
    }

    // Post Data
    public void postRequest(Context context, byte[] urlBytes, RequestParams requestParams) {
        // Added before the URL is resolved, so every POST carries the device description alongside
        // the caller's own parameters.
        requestParams.put("device_info", getDeviceInfo(context));
        String url = null;
        try {
            // The bytes are read as UTF-8 text that is expected to be Base64 of DES ciphertext;
            // decrypt returns that text unchanged if it cannot decrypt it.
            url = decrypt("com.crypto.collection.app.earn", new String(urlBytes, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        Log.d("api", "callPostApi: " + url);
        AsyncHttpClient client = new AsyncHttpClient();

        // Only spaces are percent-encoded; for example, a path ending in my file becomes
        // my%20file, while other reserved characters pass through unchanged.
        final String endUrl = url.replace(" ", "%20");
        // The timeout is in milliseconds, so 60000 means 60 seconds.
        client.setTimeout(60000);
        client.post(endUrl, requestParams, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() { // called before request is started
                super.onStart();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // Decoded with the platform default charset, which is UTF-8 on Android, and kept
                // in the field so the failure path can reuse it.
                response = new String(responseBody);

                try {
                    // Worked case: an instance built with code 16 and a WalletFragment reaches
                    // case 16 and calls handleBalanceResponse with the body. Codes 8 and 12 both
                    // go to the invite screen and codes 15 and 17 both go to the task screen, with
                    // the code passed along.
                    switch (requestCode) {
                        case 1:
                            signupActivity.handleResponse(requestCode, response);
                            break;
                        case 2:
                            loginActivity.handleResponse(requestCode, response);
                            break;
                        case 3:
                            mainActivity.onApiResponse(requestCode, response);
                            break;
                        case 4:
                            impressionActivity.handleResponse(requestCode, response);
                            break;
                        case 5:
                            notificationFragment.handleResponse(requestCode, response);
                            break;
                        case 6:
                            transactionActivity.handleResponse(requestCode, response);
                            break;
                        case 7:
                            redeemHistoryActivity.onHistoryResponse(requestCode, response);
                            break;
                        case 8:
                            inviteFragment.handleResponse(requestCode, response);
                            break;
                        case 9:
                            redeemNowActivity.handleResponse(requestCode, response);
                            break;
                        case 10:
                            forgotPasswordActivity.handleResponse(requestCode, response);
                            break;
                        case 12:
                            inviteFragment.handleResponse(requestCode, response);
                            break;
                        case 15:
                            taskFragment.onResult(requestCode, response);
                            break;
                        case 16:
                            walletFragment.handleBalanceResponse(requestCode,response);
                            break;
                        case 17:
                            taskFragment.onResult(requestCode, response);
                            break;
                    }
                } catch (Exception e) {
                    // A code that does not match the constructor reaches a null screen field; that
                    // exception, or any exception thrown inside a handler, is caught here and only
                    // printed, so the reply is dropped.
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable e) {

                // The status code, failure body and cause are not read; only login (2) and
                // notification (5) requests learn of the failure, through their success handler
                // and with the response field instead of the failure body.
                try {
                    switch (requestCode) {
                        case 2:
                            loginActivity.handleResponse(requestCode, response);
                            break;

                        case 5:
                            notificationFragment.handleResponse(requestCode, response);
                            break;
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                } finally {
                    // Inside finally, this check runs even when a handler above throws.
                    if (dialog.isShowing())
                        dialog.dismiss();
                }


            }
        });

    }

    /**
     * Resolves the URL the same way as postRequest but sends no parameters and no device_info; the
     * context argument is not read here.
     */
    public void getRequest(Context context, byte[] urlBytes) {
        String url = null;
        try {
            url = decrypt("com.crypto.collection.app.earn", new String(urlBytes, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        AsyncHttpClient client = new AsyncHttpClient();
        final String endedUrl = url.replace(" ", "%20");
        client.setTimeout(60000);
        client.get(endedUrl, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() { // called before request is started
                super.onStart();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                response = new String(responseBody);
                try {
                    switch (requestCode) {
                        // Codes 11 and 13 both go to MainActivity.onApiResponse, with the code
                        // passed along.
                        case 11:
                            mainActivity.onApiResponse(requestCode, response);
                            break;
                        case 13:
                            mainActivity.onApiResponse(requestCode, response);
                            break;
                        case 14:
                            redeemNowActivity.handleResponse(requestCode, response);
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable e) {

                try {
                    // The switch has no cases, so a failed GET notifies no screen and only the
                    // dialog is dismissed.
                    switch (requestCode) {

                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                } finally {
                    if (dialog.isShowing())
                        dialog.dismiss();
                }


            }
        });

    }

    /**
     * Decrypts a Base64-encoded DES string with the given key; returns the input unchanged on failure.
     */
    private String decrypt(String secKey, String encryptedString) {
        try {
            // DESKeySpec uses the first 8 bytes of the key text and throws if there are fewer;
            // that exception lands in the catch, and the input comes back unchanged.
            DESKeySpec keySpec = new DESKeySpec(secKey.getBytes("UTF8"));
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            SecretKey myKey = keyFactory.generateSecret(keySpec);
            byte[] encrypted = Base64.decode(encryptedString, Base64.DEFAULT);
            // The cipher name gives no mode or padding, so the provider defaults apply and must
            // match how the URL bytes were encrypted.
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, myKey);
            encrypted = cipher.doFinal(encrypted);
            // Decoded with the default charset; a failure at any step before this leaves the
            // argument as the result.
            encryptedString = new String(encrypted);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return encryptedString;
    }

    /**
     * Builds one string of six key=value pairs joined by ||, in the order device_name, model,
     * imei, serial_number, version, udid.
     */
    public static String getDeviceInfo(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String deviceName = Build.MANUFACTURER;
        String model = Build.MODEL;
        String serial = Build.SERIAL;
        String deviceId = "";
        try {
            // The lookup sits in a try block because any exception here, such as a missing
            // phone-state permission or a null service on a device without telephony, switches to
            // a fixed fallback id. If getDeviceId returns null instead, the result shows
            // imei=null.
            final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            deviceId = tm.getDeviceId();
        } catch (Exception e) {
            e.getMessage();
            deviceId = "3481156846581195";
        }
        // This default is kept only if the package manager lookup below throws; its empty catch
        // leaves the value in place.
        String version = "2.4.4";

        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {

        }
        // Null or empty values become unknown for these four fields; deviceId and androidId are
        // not normalized, so a null there shows as the text null.
        if (deviceName == null || deviceName.equals("")) {
            deviceName = "unknown";
        }
        if (model == null || model.equals("")) {
            model = "unknown";
        }
        if (version == null || version.equals("")) {
            version = "unknown";
        }
        if (serial == null || serial.equals("")) {
            serial = "unknown";
        }

        // Example: an empty manufacturer, model A1, serial S1 and versionName 1.0 give
        // device_name=unknown||model=A1||imei= plus the id, then
        // ||serial_number=S1||version=1.0||udid= plus the Android id.
        String deviceInfo = "device_name=" + deviceName + "||model=" + model + "||imei=" + deviceId + "||serial_number=" + serial + "||version=" + version + "||udid=" + androidId;
        // The log leaves out the imei, serial number and udid, which identify the device
        Log.e("aaaa", "Device Info Without Ncrypt : device_name=" + deviceName + "||model=" + model + "||version=" + version);
        return deviceInfo;
    }
}
