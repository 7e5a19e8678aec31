/*
 * Logs a user in against the login URL and keeps the session in PrefsHelper. A reply with status
 * "1" stores the user's id, name, email and phone and sets isLogedIn, which makes later launches
 * skip straight to MainActivity. Any other reply toasts the server's msg, a reply that cannot be
 * read toasts a connection error, and both leave the form open. Links lead to sign-up, which
 * replaces this screen, and to password reset, which returns here on Back.
 */
package com.priratra.king.app.activities;

import app.example.ApiClient;
import app.example.ApiUrls;
import app.example.BaseActivity;
import app.example.PrefsHelper;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.crypto.collection.app.earn.R;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

/**
 * The launcher: the login form, or MainActivity at once when a user is stored as logged in.
 */
public class LoginActivity extends BaseActivity {

    EditText emailField, passwordField;
    TextView loginButton, signupLink, forgotPasswordLink;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This is checked before setContentView, and the return keeps the view lookups from
        // running on a screen that is already closing.
        if (PrefsHelper.getBoolean(this, "isLogedIn")) {
            startActivity(new Intent(LoginActivity.this, MainActivity.class));
            finish();
            return;
        }
        setContentView(R.layout.activity_login);
        emailField = (EditText) findViewById(R.id.edt_user_email);
        passwordField = (EditText) findViewById(R.id.edt_user_password);
        loginButton = (TextView) findViewById(R.id.btn_login);
        signupLink = (TextView) findViewById(R.id.btn_signup);
        forgotPasswordLink = (TextView) findViewById(R.id.txt_forgot_password);

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RequestParams postData = new RequestParams();
                postData.put("email", emailField.getText().toString().trim());
                postData.put("password", passwordField.getText().toString().trim());
                // 2 is the id that handleResponse answers to.
                new ApiClient(2, LoginActivity.this, true).postRequest(getApplicationContext(), ApiUrls.loginUrl, postData);
            }
        });
        signupLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(LoginActivity.this, SignupActivity.class));
                // Login is closed, so it is not left beneath sign-up.
                finish();
            }
        });
        forgotPasswordLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Login is not finished, so Back from the reset screen comes back to this form.
                startActivity(new Intent(LoginActivity.this, ForgotPasswordActivity.class));
            }
        });
    }

    /**
     * A failed request arrives here too, with a null response.
     */
    public void handleResponse(int methodId, String response) {
        if (methodId == 2) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.getString("status").equals("1")) {
                    JSONObject dataObject = jsonObject.getJSONObject("data");
                    // A missing data field throws before isLogedIn is set, so a half-stored user
                    // is never marked as logged in.
                    PrefsHelper.putString(getApplicationContext(), "user_id", dataObject.getString("user_id"));
                    PrefsHelper.putString(getApplicationContext(), "name", dataObject.getString("name"));
                    PrefsHelper.putString(getApplicationContext(), "email", dataObject.getString("email"));
                    PrefsHelper.putString(getApplicationContext(), "phone", dataObject.getString("phone"));
                    PrefsHelper.putBoolean(getApplicationContext(), "isLogedIn", true);
                    startActivity(new Intent(LoginActivity.this, MainActivity.class));
                    finish();
                } else {
                    Toast.makeText(LoginActivity.this, "" + jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(LoginActivity.this, "Unable to connect, try again", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
