/*
 * Registers a new user: the phone number comes from a phone-verification login, the other fields
 * are typed, and the whole form is posted to the signup endpoint. Clicking the phone field
 * launches the Account Kit login screen; onActivityResult checks its result, and fetchAccountPhone
 * copies the verified number into the field. The signup handler validates the form and sends it
 * with method id 1, and handleResponse stores the returned profile in preferences and opens the
 * main screen. Leaving through back or the login link always returns to LoginActivity.
 */
package com.priratra.king.app.activities;

import app.example.BaseActivity;
import app.example.ApiClient;
import app.example.ApiUrls;
import app.example.NetworkUtils;
import app.example.PrefsHelper;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.PermissionChecker;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.crypto.collection.app.earn.R;
import com.facebook.accountkit.Account;
import com.facebook.accountkit.AccountKit;
import com.facebook.accountkit.AccountKitCallback;
import com.facebook.accountkit.AccountKitError;
import com.facebook.accountkit.AccountKitLoginResult;
import com.facebook.accountkit.ui.AccountKitActivity;
import com.facebook.accountkit.ui.AccountKitConfiguration;
import com.facebook.accountkit.ui.LoginType;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class SignupActivity extends BaseActivity{

    TextView loginLink,signupButton;
    EditText nameField,emailField,passwordField,referralField;
    /**
     * Held as a TextView; fetchAccountPhone is the only place this code sets its text.
     */
    TextView phoneField;
    /**
     * Request code for the Account Kit login screen, checked in onActivityResult.
     */
    private int accountKitRequestCode = 5;
    /**
     * Filled from the form just before the signup request is built.
     */
    String name,email,phone,password,referralCode;
    @Override
    public void onBackPressed(){
        // Besides the default back handling, LoginActivity is started and this activity finished,
        // so every exit, including the login link, leads to the login screen.
        super.onBackPressed();
        startActivity(new Intent(SignupActivity.this,LoginActivity.class));
        finish();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup);
        // Runtime permissions exist only from API 23; older versions grant them at install, so the
        // check is skipped there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !hasStoragePermissions()){
            requestPermission(); }
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        loginLink = (TextView) findViewById(R.id.btn_login);
        signupButton = (TextView) findViewById(R.id.btn_signup);
        nameField = (EditText) findViewById(R.id.edt_user_name);
        emailField = (EditText) findViewById(R.id.edt_user_email);
        phoneField = (TextView) findViewById(R.id.edt_user_number);
        passwordField = (EditText) findViewById(R.id.edt_user_password);
        referralField= (EditText) findViewById(R.id.edt_user_referral);
        phoneField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Intent intent = new Intent(SignupActivity.this, AccountKitActivity.class);
                // Configured for phone-number login returning an access token; the result comes
                // back to onActivityResult under accountKitRequestCode.
                AccountKitConfiguration.AccountKitConfigurationBuilder configurationBuilder
                        = new AccountKitConfiguration.AccountKitConfigurationBuilder(
                        LoginType.PHONE,
                        AccountKitActivity.ResponseType.TOKEN);
                intent.putExtra(
                        AccountKitActivity.ACCOUNT_KIT_ACTIVITY_CONFIGURATION,
                        configurationBuilder.build());
                startActivityForResult(intent, accountKitRequestCode);
            }
        });

        signupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A connectivity status of 0 is treated as offline and only shows a toast.
                if(NetworkUtils.getConnectivityStatus(getApplicationContext()) != 0) {
                    // The phone text must be 10 to 13 characters inclusive: a 10-digit local
                    // number passes, as does a plus sign with a two-digit country code and ten
                    // digits, which makes 13; an empty field, as before verification, fails.
                    if(phoneField.getText().toString().length()<10||phoneField.getText().toString().length()>13){
                        Toast.makeText(SignupActivity.this,"Enter valid phone nuber",Toast.LENGTH_SHORT).show();
                    }else if(nameField.getText().toString().length()<1||emailField.getText().toString().length()<1){
                        Toast.makeText(SignupActivity.this,"Enter all detail",Toast.LENGTH_SHORT).show();
                    }else{
                        name=nameField.getText().toString().trim();
                        email=emailField.getText().toString().trim();
                        phone=phoneField.getText().toString().trim();
                        password=passwordField.getText().toString().trim();
                        referralCode=referralField.getText().toString().trim();
                        RequestParams postData = new RequestParams();
                        postData.put("name",name);
                        postData.put("email",email);
                        postData.put("phone",phone);
                        postData.put("password",password);
                        postData.put("code",referralCode);

                        // Method id 1 is the value handleResponse checks for the signup reply.
                        new ApiClient(1, SignupActivity.this, true).postRequest(getApplicationContext(), ApiUrls.SIGNUP_URL, postData);

                    }
                }else{Toast.makeText(SignupActivity.this,"No internet Connection",Toast.LENGTH_SHORT).show();}
            }
        });
        loginLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

    }



    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the Account Kit result is handled; every request code has already gone to the
        // superclass above.
        if (requestCode == accountKitRequestCode ) { // confirm that this response matches your request
            AccountKitLoginResult loginResult = data.getParcelableExtra("account_kit_log_in_result");
            // Proceeds only on a real login: no error, not cancelled, and an access token present,
            // which matches the TOKEN response type requested.
            if (loginResult.getError() == null && !loginResult.wasCancelled()
                    && loginResult.getAccessToken() != null) {
                fetchAccountPhone();
            }
        }
    }

    /**
     * Looks up the account for the current Account Kit session and, on success, writes its phone
     * number into phoneField; errors are only logged and leave the field unchanged.
     */
    private void fetchAccountPhone() {
        AccountKit.getCurrentAccount(new AccountKitCallback<Account>() {
            @Override
            public void onSuccess(final Account account) {
                // Get Account Kit ID
                String accountKitId = account.getId();
                String number = account.getPhoneNumber().toString();

                phoneField.setText(number);
            }

            @Override
            public void onError(final AccountKitError error) {
                Log.e("AccountKit", error.toString());
            }
        });
    }
    /**
     * True only when both the read and the write external-storage permissions are granted.
     */
    public boolean hasStoragePermissions() {
        int readPermission = PermissionChecker.checkSelfPermission(getApplicationContext(), "android.permission.READ_EXTERNAL_STORAGE");
        int writePermission = PermissionChecker.checkSelfPermission(getApplicationContext(), "android.permission.WRITE_EXTERNAL_STORAGE");
        return readPermission == PackageManager.PERMISSION_GRANTED && writePermission == PackageManager.PERMISSION_GRANTED;
    }
    private void requestPermission() {

        // Requests phone-state and write-storage permissions with request code 1; the prompt is
        // asynchronous, so onCreate continues without waiting for the answer.
        ActivityCompat.requestPermissions(this, new String[]{"android.permission.READ_PHONE_STATE", "android.permission.WRITE_EXTERNAL_STORAGE"}, 1);
    }
    /**
     * Handles only method id 1. A malformed reply or a missing key throws JSONException and shows
     * a generic connection error.
     */
    public void handleResponse(int methodId, String response) {
        if(methodId==1){
            JSONObject jsonObject;
            try {jsonObject = new JSONObject(response);
                Log.d("signup",response);
                String status=jsonObject.getString("status");
                if(status.equals("1")){
                    // The profile sits in the nested data object; all four keys must be present,
                    // or getString throws before anything is saved.
                    JSONObject dataObject=jsonObject.getJSONObject("data");
                    String userId=dataObject.getString("user_id");
                    String name=dataObject.getString("name");
                    String email=dataObject.getString("email");
                    String phone=dataObject.getString("phone");
                    PrefsHelper.putString(getApplicationContext(),"user_id",userId);
                    PrefsHelper.putString(getApplicationContext(),"name",name);
                    PrefsHelper.putString(getApplicationContext(),"email",email);
                    PrefsHelper.putString(getApplicationContext(),"phone",phone);
                    if(status.equals("1")){
                        // The login flag is saved only after all four profile values; this screen
                        // is then finished so back does not return to it.
                        PrefsHelper.putBoolean(getApplicationContext(),"isLogedIn",true);
                        startActivity(new Intent(SignupActivity.this,MainActivity.class));
                        finish();
                    }
                }else if(status.equals("0")){
                    Toast.makeText(SignupActivity.this,""+jsonObject.getString("msg"),Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {e.printStackTrace();
                Toast.makeText(SignupActivity.this,"Unable to connect, try again",Toast.LENGTH_SHORT).show();}}}
}
